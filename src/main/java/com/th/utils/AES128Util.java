/*
 * Wraps AES in ECB mode without padding, returning results as lowercase hex through DecodeUtil.
 * encryptXOR builds a keystream on top of it: it encrypts one 16-byte counter block per 16 payload
 * bytes and XORs the output into the payload in place, so the same call with the same inputs also
 * undoes itself.
 */
package com.th.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES128Util {

	/**
	 * Prints a message and returns null when the key is null or not 16 bytes; with no padding,
	 * infoArr must be a whole number of 16-byte blocks or doFinal throws.
	 */
	public static String encrypt(byte[] infoArr, byte[] keyArr) throws Exception {
		if (keyArr == null) {
			System.out.print("Key为空null");
			return null;
		}
		if (keyArr.length != 16) {
			System.out.print("Key长度不是16位");
			return null;
		}
		SecretKeySpec skeySpec = new SecretKeySpec(keyArr, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

		byte[] encrypted = cipher.doFinal(infoArr);

		return DecodeUtil.bytesToHex(encrypted);
	}

	/**
	 * Same key checks and block-length rule as encrypt; the plaintext comes back as hex.
	 */
	public static String decrypt(byte[] infoArr, byte[] keyArr) throws Exception {
		if (keyArr == null) {
			System.out.print("Key为空null");
			return null;
		}
		if (keyArr.length != 16) {
			System.out.print("Key长度不是16位");
			return null;
		}
		SecretKeySpec skeySpec = new SecretKeySpec(keyArr, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);// 解密
		byte[] decrypted = cipher.doFinal(infoArr);

		return DecodeUtil.bytesToHex(decrypted);

	}

	public static String encryptXOR(String info, int startIndex, String key, String meterNum,
									String pktSer) throws Exception {
		byte[] infoArr = DecodeUtil.hexStrToByteArray(info);
		byte[] keyArr = DecodeUtil.hexStrToByteArray(key);
		byte[] meterNumArr = DecodeUtil.hexStrToByteArray(meterNum);
		DecodeUtil.arrayReverse(meterNumArr);
		byte[] pktSerArr = DecodeUtil.hexStrToByteArray(pktSer);
		DecodeUtil.arrayReverse(pktSerArr);

		// The length is the fourth byte of the hex frame minus 18, e.g. 0x25 gives 37 - 18 = 19:
		// one full block, then a 3-byte tail.
		int iLen = Integer.parseInt(info.substring(6, 8), 16) - 18; // 要加密数据的实际数据长度
		int index = 1;

		// Counter block: byte 0 is 1, bytes 6-9 hold the reversed meterNum, 10-11 the reversed
		// pktSer, and 15 the block index; the rest stay zero.
		byte bFactor[] = new byte[16];

		bFactor[0] = 1;
		bFactor[6] = meterNumArr[0];
		bFactor[7] = meterNumArr[1];
		bFactor[8] = meterNumArr[2];
		bFactor[9] = meterNumArr[3];

		bFactor[10] = pktSerArr[0];
		bFactor[11] = pktSerArr[1];
		int bufIndex = 0;
		while (iLen >= 16) {
			bFactor[15] = (byte) (index & 0xFF);
			byte bNewFactor[] = DecodeUtil.hexStrToByteArray(encrypt(bFactor, keyArr));

			for (int i = 0; i < 16; i++) {
				infoArr[startIndex + bufIndex + i] =
						(byte) (infoArr[startIndex + bufIndex + i] ^ bNewFactor[i]);
			}
			index++;
			iLen -= 16;
			bufIndex += 16;
		}

		// The tail uses only the first iLen keystream bytes, and index continues from the last
		// full block.
		if (iLen > 0) {
			bFactor[15] = (byte) (index & 0xFF);
			byte bNewFactor[] = DecodeUtil.hexStrToByteArray(encrypt(bFactor, keyArr));
			for (int i = 0; i < iLen; i++) {
				infoArr[startIndex + bufIndex + i] =
						(byte) (infoArr[startIndex + bufIndex + i] ^ bNewFactor[i]);
			}
		}
		return DecodeUtil.bytesToHex(infoArr).toUpperCase();
	}
}
