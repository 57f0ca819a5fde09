/*
 * Computes a 16-bit CRC over len bytes from startIndex, seeded with 0xFFFF, and returns it as
 * lowercase hex with the low byte first.
 */
package com.th.utils;

public class XACRC16Utils {

	public static String CRC16(byte[] data, int startIndex, int len) {
		int crc = 0xFFFF;

		for (int i = startIndex; i < startIndex + len; i++) {
			crc = (crc >> 8) | (crc << 8);
			crc ^= (data[i] & 0xFF);
			crc ^= ((crc & 0xFF) >> 4);
			crc ^= (crc << 8) << 4;
			crc ^= (((crc & 0xFF) << 4) << 1);
			crc &= 0xFFFF;
		}

		byte hi = (byte) ((crc & 0xFF00) >> 8); //高位置
		byte lo = (byte) (crc & 0x00FF); //低位置

		byte val2Bytes[] = {lo, hi};
		return DecodeUtil.bytesToHex(val2Bytes);
	}
}
