/*
 * Checks the encoders' input rules. When several fields are missing, the first check in order
 * names the error, whichever style of check the encoder uses. A read that catches its exception
 * returns null after writing commandCode. Values go low byte first, and flowmeter numbers are
 * padded to 28 characters. A single map is changed step by step in the first test, so each step
 * relies on the state left by the steps before it.
 */
package com.th.encode;

import com.th.Frames;
import com.th.utils.MyUtils;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class EncodeRulesTest {

    /**
     * Passes only on an Exception with exactly this message; fail()'s AssertionError is not an
     * Exception and escapes the catch.
     */
    private static void assertMessage(String message, Callable<String> call) {
        try {
            call.call();
            fail("no exception, expected " + message);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void eachCheckStyleThrowsTheFirstEmptyFieldsMessage() {
        final Map<String, String> map = new HashMap<String, String>();
        // nested checks
        assertMessage("协议版本不能为空", () -> EncodeAllowAlarm.encode(map));
        map.putAll(Frames.header());
        map.put("countType", "01");
        // empty strings made at run time, as a request parser makes them
        map.put("surplusOne", new String(""));
        assertMessage("剩余量1不能为空", () -> EncodeAllowAlarm.encode(map));
        // flat checks
        map.put("money", "1");
        // money is now set, so the first missing field is unitPrice.
        assertMessage("终端单价不能为空", () -> EncodePushTerminalMessage.encode(map));
        // if/else chain
        assertMessage("阀控标识不能为空", () -> EncodeValveControl.valveControl(map));
        map.put("key", new String(""));
        // flag is still missing, yet the key message wins, so the header is checked before flag.
        assertMessage("密钥号不能为空", () -> EncodeValveControl.valveControl(map));
        map.remove("deviceAddr");
        // readInfo's flat checks
        assertMessage("设备编号不能为空", () -> EncodeReadTerminalNumber.read(map));
        map.put("deviceType", new String(""));
        // deviceAddr, key and unitPrice are all still bad, but deviceType is checked first and
        // wins.
        assertMessage("设备类型不能为空", () -> EncodePushTerminalMessage.encode(map));
    }

    @Test
    public void readsThatCatchReturnNullAndLeaveTheCommandCode() {
        Map<String, String> map = new HashMap<String, String>();
        // The empty map makes read fail; it returns null instead of throwing, and the map keeps
        // commandCode 46, written before the failure.
        assertNull(EncodeClearEx.read(map));
        assertEquals("46", map.get("commandCode"));
    }

    @Test
    public void valuesGoLowByteFirst() {
        assertEquals("78563412", MyUtils.restoreHighLow("12345678"));
        assertEquals("E2040000", MyUtils.intToHex(1250));
        // doubleToHexString gives lower-case hex of the value × 100. So −0.01 → −1 → ffffffff in
        // two's complement.
        assertEquals("d2040000", EncodeAllowAlarm.doubleToHexString("12.34"));
        assertEquals("ffffffff", EncodeAllowAlarm.doubleToHexString("-0.01"));
        // Two bytes, low first: 300 = 0x012C → 2C01.
        assertEquals("2C01", EncodeReportingCycle.intToHex(300));
        assertEquals("2C01", EncodeRetransmissionInterva.intToHex(300));
    }

    /**
     * The timeout fails the test if any padding call does not return within five seconds.
     */
    @Test(timeout = 5000)
    public void flowmeterNumbersArePaddedTo28() {
        // A 6-character number gets 11 zeros on each side. A 16-character number gets 12 zeros in
        // front only. A 29-character number comes back unchanged.
        assertEquals("00000000000" + "123456" + "00000000000", EncodeReadReportInfoCommand.addLengthTo28("123456"));
        assertEquals("000000000000" + "1234567890123456", EncodeReadReportInfoCommand.addLengthTo28("1234567890123456"));
        assertEquals("00000000000" + "123456" + "00000000000", EncodeHistoryRecord.addLengthTo28("123456"));
        assertEquals("000000000000" + "1234567890123456", EncodeHistoryRecord.addLengthTo28("1234567890123456"));
        assertEquals("12345678901234567890123456789", EncodeReadReportInfoCommand.addLengthTo28("12345678901234567890123456789"));
        assertEquals("12345678901234567890123456789", EncodeHistoryRecord.addLengthTo28("12345678901234567890123456789"));
    }
}
