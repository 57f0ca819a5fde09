/*
 * Builds report frames from a hand-laid 118-byte plaintext with its CRC and eight fill bytes,
 * wrapped by Frames.report. It runs them through MainDecode.mainDecode and looks for fields in the
 * returned JSON. The same plaintext, edited in place, covers countType 00 and negative totals. The
 * last test checks the messages for a wrong outer CRC, a wrong data CRC and a too-short string,
 * and the 未知类型 result for command code 07.
 */
package com.th.decode;

import com.th.Frames;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MainDecodeTest {

    /**
     * 118 data bytes plus 2 CRC bytes plus these 8 fill bytes give 128 bytes, eight AES blocks.
     * Each fill byte holds the count, 0x08.
     */
    private static final String FILL = "0808080808080808";

    /** 118 data bytes; countType (chars 214-216) is left out so that each test sets it. */
    private static String plain(String countType) {
        // The pieces follow the order the decoder reads them, so every offset used by the tests
        // depends on the length of each piece before it. For example, chars 92-108 hold the value
        // asserted as flowMeterLJBK.
        return "01" + "1A" + "24" + "11" + "81" + "00" + "03" + "20261217103045" + "F6FF" + "10"
                + "30303030303030303030303030303030303030303030" + "544832303236" + "01"
                + "0000000000005940" + "000000000000F83F" + "000080BF" + "00002040" + "00000000" + "00000000"
                + "00" + "00" + "0000000000000000" + "0000000000000000" + "12345678" + "20261217103045"
                + countType + "10270000" + "E8030000" + "480D";
    }

    /**
     * The data CRC covers only the 118 data bytes. Frames.report adds control word 388000: command
     * 38 and body length 0x0080 = 128.
     */
    private static String report(String countType) throws Exception {
        String plain = plain(countType);
        return Frames.report(plain + Frames.crc(plain) + FILL);
    }

    /**
     * Passes only when mainDecode throws with exactly this message. fail() raises an
     * AssertionError, which is not an Exception, so a frame that decodes is not caught here.
     */
    private static void assertFails(String message, String frame) {
        try {
            MainDecode.mainDecode(frame);
            fail("no exception, expected " + message);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void reportFrameDecodesIntoJson() throws Exception {
        String json = MainDecode.mainDecode(report("01"));
        String[] fields = {"\"reportType\":\"定时上报\"", "\"supplyVoltage\":\"3.6\"", "\"valveStatus\":\"阀门打开\"",
                "\"balanceStatus\":\"余额不足\"", "\"overdrawStatus\":\"非透支状态\"", "\"fourEightFiveStatus\":\"流量计485通讯异常\"",
                "\"valveCheck\":\"正常\"", "\"outOfFactory\":\"已置出厂标志\"", "\"operationKey\":\"已下发运营密钥\"",
                "\"ipOne\":\"使用测试IP\"", "\"date\":\"2026/12/17 10:30:45\"", "\"temperature\":\"-10\"",
                "\"flowerCount\":\"1/0\"", "\"flowerNumOver\":\"0000000000000000000000TH2026\"",
                "\"flowMeterLJBK\":\"100.0\"", "\"flowMeterLJGK\":\"1.5\"", "\"flowMeterSSBK\":\"-1.0\"",
                "\"flowMeterSSGK\":\"2.5\"", "\"kFactor\":\"12345678\"", "\"unitPriceDouble\":\"1.0\"",
                "\"surplusDouble\":\"10.0\"", "\"soundVelDouble\":\"340.0\"", "\"deviceAddr\":\"0000000012345678\"",
                "\"commandCode\":\"38\""};
        for (String field : fields) {
            assertTrue(field, json.contains(field));
        }
    }

    @Test
    public void countTypeZeroLeavesTheUnitPriceUnread() throws Exception {
        // With countType 00 the price comes out 0.0, while the surplus next to it in the JSON is
        // still read.
        String json = MainDecode.mainDecode(report("00"));
        assertTrue(json, json.contains("\"unitPriceDouble\":\"0.0\",\"surplusDouble\":\"10.0\""));
    }

    @Test
    public void negativeTotalsDecode() throws Exception {
        String plain = plain("01");
        // The replaced pieces keep their lengths, so no later offset moves. Chars 92-108 are the
        // total asserted as flowMeterLJBK, and chars 160-192 are the two error totals.
        plain = plain.substring(0, 92) + "00000000000059C0" + plain.substring(108, 160)
                + "00000000000004C0" + "000000000000F0BF" + plain.substring(192);
        String json = MainDecode.mainDecode(Frames.report(plain + Frames.crc(plain) + FILL));
        assertTrue(json, json.contains("\"flowMeterLJBK\":\"-100.0\""));
        assertTrue(json, json.contains("\"errTotalLJBK\":\"-2.5\",\"errTotalLJGK\":\"-1.0\""));
    }

    @Test
    public void badFramesAreRefused() throws Exception {
        String frame = report("01");
        int crcAt = frame.length() - 6;
        // Changes the first hex digit of the outer CRC: 0 becomes 1 and anything else becomes 0,
        // so it always differs.
        String badCrc = frame.substring(0, crcAt) + (frame.charAt(crcAt) == '0' ? '1' : '0') + frame.substring(crcAt + 1);
        assertFails("CRC出错", badCrc);
        // Frames.report computes a correct outer CRC over the wrong data CRC "0000", so only the
        // inner check can fail.
        assertFails("数据域CRC出错", Frames.report(plain("01") + "0000" + FILL));
        assertFails("数据无效", "A");
        // This frame has no body and no CRC, yet command code 07 yields 未知类型 as a returned value
        // rather than an exception.
        assertEquals("未知类型", MainDecode.mainDecode("AA" + Frames.HEADER + "071000"));
    }
}
