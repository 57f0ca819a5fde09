/*
 * Hex-text helpers for frame building, plus readInfo, which turns a header map into a complete
 * read command. The helpers pad, reverse byte order and convert between hex, binary, decimal and
 * ASCII text. readInfo checks the four header fields and pads them. It encrypts one fixed 16-byte
 * block with the key chosen by number. It then joins header, command code, length and ciphertext,
 * appends a CRC over them, and wraps the result in AA … 55.
 */
package com.th.utils;

import java.util.Map;

public class MyUtils {

	/* 十六进制字符串转字节数组 */
	public static byte[] parseHexStr2Byte(String hexStr) {
		return DecodeUtil.hexStrToByteArray(hexStr);
	}

	/* 字节数组转十六进制字符串 */
	public static String parseByte2HexStr(byte[] bytes) {
		return DecodeUtil.bytesToHex(bytes);
	}

	/* 左补0到指定长度 */
	public static String addLength(String str, int len) {
		// Zeros are inserted at the front until the length is at least len, so "1" with len 2
		// gives "01", and a longer string comes back unchanged.
		StringBuffer addStr = new StringBuffer(str);
		while (addStr.length() < len) {
			addStr.insert(0, "0");
		}
		return addStr.toString();
	}

	/* 高低位互换：按字节倒序 */
	public static String restoreHighLow(String hexStr) {
		StringBuffer res = new StringBuffer();
		// Pairs are copied from the end, so "12345678" gives "78563412". With an odd length the
		// leading character is not copied.
		for (int i = hexStr.length(); i >= 2; i -= 2) {
			res.append(hexStr, i - 2, i);
		}
		return res.toString();
	}

	/* int转4字节，低位在前 */
	public static String intToHex(int data) {
		// For example, 1250 gives E2040000: four bytes with the low byte first.
		return restoreHighLow(DecodeUtil.stringAddLength(String.valueOf(data), 8, true));
	}

	/* 二进制字符串转十六进制，每4位一个十六进制数 */
	public static String binToHex(String binStr) {
		StringBuffer res = new StringBuffer();
		// Takes four bits at a time from the left, so "10100000" gives "A0". Trailing bits short
		// of four are not read.
		for (int i = 0; i + 4 <= binStr.length(); i += 4) {
			res.append(Integer.toHexString(Integer.parseInt(binStr.substring(i, i + 4), 2)).toUpperCase());
		}
		return res.toString();
	}

	/* 一个字节的8位，下标0为最高位 */
	public static byte[] getBooleanArray(String hexStr) {
		int b = Integer.parseInt(hexStr, 16);
		byte[] array = new byte[8];
		// Index 7 gets the lowest bit and index 0 the eighth. Bits above the first byte are not
		// kept, and "C3" gives 1,1,0,0,0,0,1,1.
		for (int i = 7; i >= 0; i--) {
			array[i] = (byte) (b & 1);
			b = b >> 1;
		}
		return array;
	}

	/* 字符串转ASCII码，逗号分隔 */
	public static String stringToAscii(String str) {
		StringBuffer res = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			if (i > 0) {
				res.append(",");
			}
			res.append((int) str.charAt(i));
		}
		return res.toString();
	}

	/* ASCII码转十六进制，每个码两位 */
	public static String asciiToHex(String ascii) {
		StringBuffer res = new StringBuffer();
		for (String code : ascii.split(",")) {
			res.append(DecodeUtil.stringAddLength(code, 2, true));
		}
		return res.toString();
	}

	/* 十六进制字符串每个字节转十进制，逗号分隔 */
	public static String hexStringToTen(String hexStr) {
		StringBuffer res = new StringBuffer();
		for (byte b : DecodeUtil.hexStrToByteArray(hexStr)) {
			if (res.length() > 0) {
				res.append(",");
			}
			// Masking with 0xFF reads each byte unsigned, so "FF01" gives "255,1" rather than
			// "-1,1".
			res.append(b & 0xFF);
		}
		return res.toString();
	}

	/* ASCII码转字符串 */
	public static String asciiToString(String ascii) {
		StringBuffer res = new StringBuffer();
		for (String code : ascii.split(",")) {
			// "84,72" gives "TH". An empty input splits into one empty code, which
			// Integer.parseInt rejects.
			res.append((char) Integer.parseInt(code));
		}
		return res.toString();
	}

	/**
	 * 通用读取指令：数据域为00，命令码取自map的commandCode
	 */
	public static String readInfo(Map map) throws Exception {
		// The checks run in this order and only the first failing one throws. commandCode is not
		// checked here; callers put it in the map before calling.
		if (map.get("version") == null || "".equals(map.get("version"))) {
			throw new Exception("协议版本不能为空");
		}
		if (map.get("deviceType") == null || "".equals(map.get("deviceType"))) {
			throw new Exception("设备类型不能为空");
		}
		if (map.get("deviceAddr") == null || "".equals(map.get("deviceAddr"))) {
			throw new Exception("设备编号不能为空");
		}
		if (map.get("key") == null || "".equals(map.get("key"))) {
			throw new Exception("密钥号不能为空");
		}
		String version = addLength(map.get("version").toString(), 2);
		String deviceType = addLength(map.get("deviceType").toString(), 2);
		String deviceAddr = addLength(map.get("deviceAddr").toString(), 16);
		// The key number is padded for the header and then read as a decimal to pick the AES key.
		String key = addLength(map.get("key").toString(), 2);

		// One data byte plus its two-byte CRC plus thirteen fill bytes of 0x0D make exactly one
		// 16-byte AES block. The fill value equals the fill count, as Frames.open checks.
		String dataCheck = "00";
		String dataCheckCrc = XACRC16Utils.CRC16(parseHexStr2Byte(dataCheck), 0, dataCheck.length() / 2);
		String encrypt = AesUtils.encrypt(dataCheck + dataCheckCrc + "0D0D0D0D0D0D0D0D0D0D0D0D0D", KeyUtils.getKey(Integer.parseInt(key)));

		// "1000" is the encrypted body's length, 16 (0x0010), with the low byte first.
		String command = version + deviceType + deviceAddr + key + map.get("commandCode") + "1000" + encrypt;
		// The CRC covers everything from version to the last ciphertext byte; the AA and 55
		// markers are outside it.
		String commandCrc = XACRC16Utils.CRC16(parseHexStr2Byte(command), 0, command.length() / 2);
		return "AA" + command + commandCrc + "55";
	}
}
