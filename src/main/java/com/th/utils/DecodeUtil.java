/*
 * Converts between hex strings and bytes, and turns raw meter readings into display values. The
 * voltage methods scale a raw count by device type. The status decoders reverse the parsed bytes
 * so that index 0 is the last pair in the string, then test single bits to build a JSON-shaped
 * string by hand.
 */
package com.th.utils;

import java.text.DecimalFormat;

public class DecodeUtil {

	private static final char[] HEX_CHAR = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
			'b', 'c', 'd', 'e', 'f'};

	/**
	 * Type 0 scales by 1500/4096 and 2510/510, then divides by 1000, so 4096 gives about 7.382;
	 * type 2 only divides by 1000; any other type yields an empty string.
	 */
	public static String computeMainVotage(DecimalFormat df, double mainVotage, int deviceType) {
		if (deviceType == 0) {
			return df.format(mainVotage * 1500 / 4096 * 2510 / 510 / 1000);
		} else if (deviceType == 2) {
			return df.format(mainVotage / 1000);
		}
		return "";
	}

	/**
	 * Same as computeMainVotage but with 1510/510 for type 0, so 4096 gives about 4.441.
	 */
	public static String computeBakVotage(DecimalFormat df, double bakVotage, int deviceType) {
		if (deviceType == 0) {
			return df.format(bakVotage * 1500 / 4096 * 1510 / 510 / 1000);
		} else if (deviceType == 2) {
			return df.format(bakVotage / 1000);
		}
		return "";
	}


	/**
	 * Null or blank input yields an empty array; an odd trailing character is dropped and non-hex
	 * pairs throw NumberFormatException. Values above 7F wrap negative, e.g. "FF" becomes -1.
	 */
	public static byte[] hexStrToByteArray(String str) {
		if (str == null || str.trim().equals("")) {
			return new byte[0];
		}

		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < str.length() / 2; i++) {
			String subStr = str.substring(i * 2, i * 2 + 2);
			bytes[i] = (byte) Integer.parseInt(subStr, 16);
		}

		return bytes;
	}

	/**
	 * 进制转化
	 * 转String
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] buf = new char[bytes.length * 2];
		int index = 0;
		for (byte b : bytes) { // 利用位运算进行转换
			// The byte is sign-extended before the shift, so the 0xf mask is what keeps only the
			// high nibble, e.g. 0xAB yields 'a'; output is lowercase.
			buf[index++] = HEX_CHAR[b >>> 4 & 0xf];
			buf[index++] = HEX_CHAR[b & 0xf];
		}

		return new String(buf);
	}

	/* 将字符串补齐一定长度，补齐内容为0 */
	public static String stringAddLength(String str, int len, boolean isToHex) {
		// With isToHex the input is parsed as decimal and rewritten in hex, e.g. "255" with len 4
		// gives "00FF"; longer strings are uppercased, not truncated.
		String hexStr = null;
		if (isToHex) {
			hexStr = Integer.toHexString(Integer.parseInt(str));
		} else {
			hexStr = str;
		}
		StringBuffer addStr = new StringBuffer(hexStr);
		for (int i = addStr.length(); i < len; i++) {
			// insert(0, 0) adds the character '0'.
			addStr.insert(0, 0);
		}
		return addStr.toString().toUpperCase();
	}

	/**
	 * 将字符串调整，使2位呈现一个空格
	 */
	public static String getFileAddSpace(String replace) {
		// Every full pair gets a trailing space, so "A1B2" becomes "A1 B2 " and "A1B2C" becomes
		// "A1 B2 C".
		String regex = "(.{2})";
		replace = replace.replaceAll(regex, "$1 ");
		return replace;
	}

	/* 数组倒序 */
	public static void arrayReverse(byte[] array) {
		// Works in place; the middle element of an odd-length array stays put.
		for (int i = 0; i < array.length / 2; i++) {
			byte temp = array[i];
			array[i] = array[array.length - 1 - i];
			array[array.length - 1 - i] = temp;
		}
	}

	/**
	 * Needs at least three bytes of hex or indexing throws; null or empty input returns a plain
	 * message rather than the braces form.
	 */
	public static String encodeMeterStatus(String hexString) {
		if (hexString == null || hexString.isEmpty()) {
			return "数据异常";
		} else {
			StringBuffer meterStatus = new StringBuffer("{");
			byte[] statusArr = DecodeUtil.hexStrToByteArray(hexString);
			DecodeUtil.arrayReverse(statusArr);
			// Each two-bit field maps a pattern to a label, and a pattern without one, such as 01
			// here, gives an empty string.
			String mainPower = (statusArr[0] & 0x03) == 0x03 ? "正常"
					: ((statusArr[0] & 0x03) == 0x02 ? "欠压"
					: ((statusArr[0] & 0x03) == 0x00 ? "请换电池" : ""));
			meterStatus.append("\"mainPower\":\"" + mainPower + "\"");
			String standbyPower =
					(statusArr[0] & 0x0C) == 0x0C ? "正常" : ((statusArr[0] & 0x0C) == 0x08 ? "欠压"
							: ((statusArr[0] & 0x0C) == 0x00 ? "请换电池" : ""));
			meterStatus.append(",\"standbyPower\":\"" + standbyPower + "\"");

			// All four valve patterns are mapped, so this field is never empty.
			String valveStatus =
					(statusArr[0] & 0x30) == 0x30 ? "开正常" : ((statusArr[0] & 0x30) == 0x20 ? "开异常"
							: ((statusArr[0] & 0x30) == 0x10 ? "关异常"
							: ((statusArr[0] & 0x30) == 0x00 ? "关正常" : "")));
			meterStatus.append(",\"valveStatus\":\"" + valveStatus + "\"");

			String stealingGasCheck = (statusArr[0] & 0x40) == 0x40 ? "正常" : "异常";
			meterStatus.append(",\"stealingGasCheck\":\"" + stealingGasCheck + "\"");

			String singlePulse = (statusArr[0] & 0x80) == 0x80 ? "正常" : "异常";
			meterStatus.append(",\"singlePulse\":\"" + singlePulse + "\"");

			String overCurrent = (statusArr[1] & 0x01) == 0x01 ? "正常" : "异常";
			meterStatus.append(",\"overCurrent\":\"" + overCurrent + "\"");

			String leakageCheck = (statusArr[1] & 0x02) == 0x02 ? "正常" : "异常";
			meterStatus.append(",\"leakageCheck\":\"" + leakageCheck + "\"");

			String lowPressureCheck = (statusArr[1] & 0x04) == 0x04 ? "正常" : "异常";
			meterStatus.append(",\"lowPressureCheck\":\"" + lowPressureCheck + "\"");

			String breakageCheck = (statusArr[1] & 0x08) == 0x08 ? "正常" : "异常";
			meterStatus.append(",\"breakageCheck\":\"" + breakageCheck + "\"");

			String dataStorage = (statusArr[1] & 0x10) == 0x10 ? "正常" : "异常";
			meterStatus.append(",\"dataStorage\":\"" + dataStorage + "\"");

			// In this field and the next, a set bit yields 无, the reverse of how most fields read.
			String forcedClosureValve = (statusArr[1] & 0x20) == 0x20 ? "无" : "有";
			meterStatus.append(",\"forcedClosureValve\":\"" + forcedClosureValve + "\"");

			String forcedOpenValve = (statusArr[1] & 0x40) == 0x40 ? "无" : "有";
			meterStatus.append(",\"forcedOpenValve\":\"" + forcedOpenValve + "\"");

			String backoutMeterCheck = (statusArr[1] & 0x80) == 0x80 ? "正常" : "异常";
			meterStatus.append(",\"backoutMeterCheck\":\"" + backoutMeterCheck + "\"");

			//第三位
			String microLeakCheck = (statusArr[2] & 0x01) == 0x01 ? "正常" : "异常";
			meterStatus.append(",\"microLeakCheck\":\"" + microLeakCheck + "\"");
			String lostContactCheck = (statusArr[2] & 0x02) == 0x02 ? "正常" : "异常";
			meterStatus.append(",\"lostContactCheck\":\"" + lostContactCheck + "\"");
			String noUseGasCheck = (statusArr[2] & 0x04) == 0x04 ? "正常" : "异常";
			meterStatus.append(",\"noUseGasCheck\":\"" + noUseGasCheck + "\"");
			String comCheck = (statusArr[2] & 0x08) == 0x08 ? "正常" : "异常";
			meterStatus.append(",\"comCheck\":\"" + comCheck + "\"");
			String externalPowerCheck = (statusArr[2] & 0x10) == 0x10 ? "有" : "无";
			meterStatus.append(",\"externalPowerCheck\":\"" + externalPowerCheck + "\"");
			String insideLeakCheck = (statusArr[2] & 0x20) == 0x20 ? "正常" : "异常";
			meterStatus.append(",\"insideLeakCheck\":\"" + insideLeakCheck + "\"");

			return meterStatus.append("}").toString();
		}
	}



	/**
	 * Needs at least two bytes; it reads bits 0-3 of the last byte and bits 4-6 of the one before
	 * it.
	 */
	public static String encodeFlowerMeterStatus(String hexString) {
		if (hexString == null || hexString.isEmpty()) {
			return "数据异常";
		} else {
			StringBuffer meterStatus = new StringBuffer("{");
			byte[] statusArr = DecodeUtil.hexStrToByteArray(hexString);
			DecodeUtil.arrayReverse(statusArr);
			String pressLowCheck = (statusArr[0] & 0x01) == 0x01 ? "正常" : "异常";
			meterStatus.append("\"pressLowCheck\":\"" + pressLowCheck + "\"");
			String pressHighCheck = (statusArr[0] & 0x02) == 0x02 ? "正常" : "异常";
			meterStatus.append(",\"pressHighCheck\":\"" + pressHighCheck + "\"");
			String tempHighCheck = (statusArr[0] & 0x04) == 0x04 ? "正常" : "异常";
			meterStatus.append(",\"tempHighCheck\":\"" + tempHighCheck + "\"");
			String tempLowCheck = (statusArr[0] & 0x08) == 0x08 ? "正常" : "异常";
			meterStatus.append(",\"tempLowCheck\":\"" + tempLowCheck + "\"");
			String tempSensorCheck = (statusArr[1] & 0x10) == 0x10 ? "正常" : "异常";
			meterStatus.append(",\"tempSensorCheck\":\"" + tempSensorCheck + "\"");
			String pressSensorCheck = (statusArr[1] & 0x20) == 0x20 ? "正常" : "异常";
			meterStatus.append(",\"pressSensorCheck\":\"" + pressSensorCheck + "\"");
			String magenetCheck = (statusArr[1] & 0x40) == 0x40 ? "正常" : "异常";
			meterStatus.append(",\"magenetCheck\":\"" + magenetCheck + "\"");
			return meterStatus.append("}").toString();
		}
	}

	/**
	 * Reads the first eight hex characters as a big-endian int, e.g. "000001F4" gives 500 and
	 * "FFFFFFFF" gives -1; shorter input throws, and any extra characters are parsed but ignored.
	 */
	public static int StringToInt(String str) {
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < str.length() / 2; i++) {
			String subStr = str.substring(i * 2, i * 2 + 2);
			bytes[i] = (byte) Integer.parseInt(subStr, 16);
		}
		// Masking after each shift stops the sign extension of negative bytes from spilling into
		// other bytes.
		return ((0x000000FF & bytes[3]) | ((bytes[2] << 8) & 0x0000FF00)
				| ((bytes[1] << 16) & 0x00FF0000) | ((bytes[0] << 24) & 0xFF000000));
	}
}
