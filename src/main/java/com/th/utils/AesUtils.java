package com.th.utils;

/**
 * AES-128/ECB over hex text: the callers append their own fill bytes, so no padding is added.
 */
public class AesUtils {

	public static String encrypt(String hexStr, byte[] key) throws Exception {
		return AES128Util.encrypt(DecodeUtil.hexStrToByteArray(hexStr), key);
	}

	/**
	 * 解密结果为大写
	 */
	public static String decrypt(String hexStr, byte[] key) throws Exception {
		return AES128Util.decrypt(DecodeUtil.hexStrToByteArray(hexStr), key).toUpperCase();
	}
}
