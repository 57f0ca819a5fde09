/*
 * Maps a numeric selector to one of the static byte arrays; callers get the shared array itself,
 * so writing into it changes it for every later caller.
 */
package com.th.utils;

public class KeyUtils {

	// 密钥为占位值，实际值需另行配置

	//测试 密钥
	static byte[] testKey = new byte[16];

	static byte[] proKey2 = new byte[16];

	static byte[] proKey3 = new byte[16];

	static byte[] proKey4 = new byte[16];

	static byte[] proKey5 = new byte[16];

	static byte[] proKey6 = new byte[16];

	static byte[] proKey7 = new byte[16];

	static byte[] proKey8 = new byte[16];

	static byte[] proKey9 = new byte[16];

	static byte[] crc = new byte[9];

	/**
	 * 1 to 9 return the 16-byte keys, 10 returns the 9-byte crc array, and any other value returns
	 * null.
	 */
	public static byte[] getKey(int key) {
		switch (key) {
			case 1:
				return testKey;
			case 2:
				return proKey2;
			case 3:
				return proKey3;
			case 4:
				return proKey4;
			case 5:
				return proKey5;
			case 6:
				return proKey6;
			case 7:
				return proKey7;
			case 8:
				return proKey8;
			case 9:
				return proKey9;

			case 10:
				return crc;
			default:
				return null;
		}
	}
}
