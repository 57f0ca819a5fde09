/*
 * Checks the low-level helpers. AES128Util block encryption must undo itself, and CRC16 must have
 * its output form. encryptXOR must cover the declared data range and reverse itself. The two
 * status decoders must produce JSON, and both voltage formulas are tested for each device type.
 * Four-byte text must parse to a signed int.
 */
package com.th.utils;

import org.junit.Test;

import java.text.DecimalFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class UtilsTest {

	@Test
	public void aesBlockMatchesTheStandardVector() throws Exception {
		String cipher = "66e94bd4ef8a2c3b884cfa59ca342b2e";
		// encrypt returns lower-case hex, while decrypt returns the plain block as hex;
		// AesUtils.decrypt upper-cases that result.
		assertEquals(cipher, AES128Util.encrypt(new byte[16], new byte[16]));
		assertEquals("00000000000000000000000000000000", AES128Util.decrypt(DecodeUtil.hexStrToByteArray(cipher), new byte[16]));
	}

	@Test
	public void crcMatchesTheStandardCheckValueLowByteFirst() {
		// The result is four lower-case hex digits with the low byte first, for nine bytes from
		// offset 0.
		assertEquals("b129", XACRC16Utils.CRC16("123456789".getBytes(), 0, 9));
	}

	@Test
	public void xorEncryptionCoversEveryBlockAndUndoesItself() throws Exception {
		// length byte 0x30 gives 30 data bytes from index 4: one whole block and 14 bytes more
		String packet = "68000030" + "000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D" + "ABCD";
		String key = "000102030405060708090A0B0C0D0E0F";
		// The offset 4 counts bytes, so the range starts at char 8 and ends at char 68. The same
		// key, "12345678" and "0001" must be passed again to undo it.
		String once = AES128Util.encryptXOR(packet, 4, key, "12345678", "0001");
		// The four bytes before the offset are left as they are.
		assertEquals(packet.substring(0, 8), once.substring(0, 8));
		assertNotEquals(packet.substring(8, 40), once.substring(8, 40));
		// The 14-byte partial block after the first whole block is also changed.
		assertNotEquals(packet.substring(40, 68), once.substring(40, 68));
		// ABCD lies past the declared 30 bytes and is not touched.
		assertEquals(packet.substring(68), once.substring(68));
		// XOR with the same keystream twice restores the input, so a second call with equal
		// arguments decodes.
		assertEquals(packet, AES128Util.encryptXOR(once, 4, key, "12345678", "0001"));
	}

	@Test
	public void meterStatusWordsBecomeJson() {
		// low byte first: C3 is the first status byte
		String meter = DecodeUtil.encodeMeterStatus("0000C3");
		String[] fields = {"\"mainPower\":\"正常\"", "\"standbyPower\":\"请换电池\"", "\"valveStatus\":\"关正常\"",
				"\"singlePulse\":\"正常\"", "\"overCurrent\":\"异常\"", "\"forcedClosureValve\":\"有\"",
				"\"externalPowerCheck\":\"无\""};
		for (String field : fields) {
			assertTrue(meter, meter.contains(field));
		}
		String flowMeter = DecodeUtil.encodeFlowerMeterStatus("4001");
		// An empty or null status string yields the text 数据异常 rather than JSON.
		assertTrue(flowMeter, flowMeter.contains("\"pressLowCheck\":\"正常\",\"pressHighCheck\":\"异常\""));
		assertTrue(flowMeter, flowMeter.contains("\"tempSensorCheck\":\"异常\""));
		assertTrue(flowMeter, flowMeter.contains("\"magenetCheck\":\"正常\""));
		assertEquals("数据异常", DecodeUtil.encodeMeterStatus(""));
		assertEquals("数据异常", DecodeUtil.encodeFlowerMeterStatus(null));
	}

	@Test
	public void voltagesDependOnTheDeviceType() {
		DecimalFormat df = new DecimalFormat("0.00");
		// Types 0 and 2 use different formulas. For type 2 the raw value is divided by 1000, so
		// 3600 → 3.60.
		assertEquals("7.38", DecodeUtil.computeMainVotage(df, 4096, 0));
		assertEquals("4.44", DecodeUtil.computeBakVotage(df, 4096, 0));
		assertEquals("3.60", DecodeUtil.computeMainVotage(df, 3600, 2));
		assertEquals("3.10", DecodeUtil.computeBakVotage(df, 3100, 2));
		// Device type 1 gives an empty string.
		assertEquals("", DecodeUtil.computeMainVotage(df, 3600, 1));
	}

	@Test
	public void fourHexBytesBecomeASignedInt() {
		// Read high byte first as a signed 32-bit value: 0xFFFFFB2E is −1234 in two's complement.
		assertEquals(-1234, DecodeUtil.StringToInt("FFFFFB2E"));
	}
}
