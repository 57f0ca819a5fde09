/*
 * One test for each encoder job builds a frame from the shared header map plus the job's fields.
 * Frames.open checks the framing, outer CRC, control word, declared length, data CRC and fill,
 * then returns the decrypted data for comparison with hex worked out by hand. A control word is
 * the command code followed by the body length, low byte first. For example, 582000 declares
 * 0x0020 = 32 bytes: 26 data, 2 CRC and 4 fill.
 */
package com.th.encode;

import com.th.Frames;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static com.th.Frames.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * One test a job: each frame is taken apart and its data compared with values worked out by hand.
 */
public class EncodeJobsTest {

    /** "TH2026" brought to 28 characters (11 zeros, the number, 11 zeros) as ASCII hex. */
    private static final String FLOWER_NUM = "3030303030303030303030" + "544832303236" + "3030303030303030303030";

    /**
     * Fourteen digits read as hex are 7 bytes, the data length assertTimeBody opens. Fixed-width
     * digit strings sort in time order, so compareTo can bound them.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * JUnit 4 makes a new instance for each test, so every test starts from a fresh header-only
     * map.
     */
    private final Map<String, String> map = Frames.header();

    /**
     * before must be taken before the encoder runs; the sent time must then lie between before and
     * the time read after decoding.
     */
    private void assertTimeBody(String frame, String controlWord, String before) throws Exception {
        String data = open(frame, controlWord, 7);
        assertTrue(data, data.compareTo(before) >= 0 && data.compareTo(TIME.format(new Date())) <= 0);
    }

    @Test
    public void allowAlarmWritesSurplusesAndFlagsAndReads() throws Exception {
        map.put("countType", "01");
        map.put("surplusOne", "12.34");
        map.put("surplusTwo", "1");
        map.put("surplusThree", "0.5");
        map.put("surplusFour", "300");
        map.put("surplusFive", "0");
        map.put("valveOne", "01");
        map.put("valveTwo", "00");
        map.put("valveThree", "01");
        map.put("valveFour", "00");
        map.put("valveFive", "01");
        // Surpluses are scaled by 100 into four bytes, low byte first, each followed by its valve
        // flag after the leading countType. So 12.34 → 1234 = 0x04D2 → D2040000 and 300 → 30000 =
        // 0x7530 → 30750000, giving 1 + 5 × 5 = 26 bytes.
        assertEquals("01" + "D204000001" + "6400000000" + "3200000001" + "3075000000" + "0000000001",
                open(EncodeAllowAlarm.encode(map), "582000", 26));
        assertEquals("00", open(EncodeAllowAlarm.readAllowAlarm(map), "591000", 1));
    }

    @Test
    public void clearExSendsFunctionParametersAndReads() throws Exception {
        map.put("functionOne", "00000001");
        map.put("functionTwo", "10100000");
        // Each eight-bit string becomes one byte through binToHex: "00000001" → 01 and "10100000"
        // → A0.
        assertEquals("01A0", open(EncodeClearEx.clearEx(map), "451000", 2));
        assertEquals("00", open(EncodeClearEx.read(map), "461000", 1));
    }

    @Test
    public void disConnectionCommandSendsTheCurrentTime() throws Exception {
        String before = TIME.format(new Date());
        assertTimeBody(EncodeDisConnectionCommand.encode(map), "041000", before);
    }

    @Test
    public void historyRecordsCarryTheFlowmeterNumber() throws Exception {
        map.put("flowerNum", "TH2026");
        map.put("timeSlot", "01");
        map.put("recordDate", "20261217");
        // The hour record is timeSlot plus the 28-byte number, 29 bytes. 3B2000 declares 32, the
        // 29 data bytes plus 2 CRC and 1 fill.
        assertEquals("01" + FLOWER_NUM, open(EncodeHistoryRecord.readHourRecord(map), "3B2000", 29));
        // The day record is the number plus recordDate's digits sent as they stand, 4 bytes,
        // making 32 data bytes. 3C3000 declares 48: 32 + 2 CRC + 14 fill.
        assertEquals(FLOWER_NUM + "20261217", open(EncodeHistoryRecord.readDayRecord(map), "3C3000", 32));
        map.put("recordDate", "202612");
        // A month date is 3 bytes, so 31 data bytes + 2 CRC + 15 fill make the 48 declared by
        // 3D3000.
        assertEquals(FLOWER_NUM + "202612", open(EncodeHistoryRecord.readMonthRecord(map), "3D3000", 31));
    }

    @Test
    public void iccIdRead() throws Exception {
        assertEquals("00", open(EncodeIccIDNum.read(map), "091000", 1));
    }

    @Test
    public void keyIssueSendsKeysTwoToNine() throws Exception {
        StringBuffer keys = new StringBuffer();
        // Eight keys of 16 bytes each give 128 data bytes. 089000 declares 0x0090 = 144: 128 + 2
        // CRC + 14 fill.
        for (int i = 0; i < 8 * 16; i++) {
            keys.append("00");
        }
        assertEquals(keys.toString(), open(EncodeKeyIssue.encode(map), "089000", 128));
    }

    @Test
    public void pushTerminalMessageSendsMoneyPriceAndStatus() throws Exception {
        map.put("money", "12.5");
        map.put("unitPrice", "3.25");
        map.put("displayStatus", "1");
        // money is scaled by 100 and unitPrice by 1000, each into four bytes, low byte first. So
        // 12.5 → 1250 → E2040000 and 3.25 → 3250 = 0x0CB2 → B20C0000.
        assertEquals("E2040000" + "B20C0000" + "01", open(EncodePushTerminalMessage.encode(map), "031000", 9));
        map.put("money", "0.29");
        map.put("unitPrice", "1.005");
        // 0.29 × 100 and 1.005 × 1000 are just under 29 and 1005 as doubles, so the expected 1D
        // and ED03 show that the value is rounded, not cut.
        assertEquals("1D000000" + "ED030000" + "01", open(EncodePushTerminalMessage.encode(map), "031000", 9));
    }

    @Test
    public void readReportInfoAndReportAnswer() throws Exception {
        map.put("flowerNum", "TH2026");
        // The number alone is 28 bytes. 392000 declares 32 = 28 + 2 CRC + 2 fill.
        assertEquals(FLOWER_NUM, open(EncodeReadReportInfoCommand.encode(map), "392000", 28));
        assertEquals("00", open(EncodeReadReportInfoCommand.reportAnswerCommand(map), "381000", 1));
    }

    @Test
    public void terminalNumberRead() throws Exception {
        assertEquals("00", open(EncodeReadTerminalNumber.read(map), "4D1000", 1));
    }

    @Test
    public void reportingCycleSetAndRead() throws Exception {
        String times = "080012001800000000000000000000000000000000000000";
        map.put("reportMethod", "01");
        map.put("dayReport", "12");
        map.put("reportTime", times);
        map.put("intervalReportTime", "300");
        map.put("firstIntervalReportTime", "0930");
        // dayReport 12 → 0C and the 24 time bytes go in as given. The interval 300 = 0x012C is
        // sent as 2C01, and firstIntervalReportTime is copied unchanged, 30 bytes in all.
        assertEquals("01" + "0C" + times + "2C01" + "0930",
                open(EncodeReportingCycle.set(map), "492000", 30));
        assertEquals("00", open(EncodeReportingCycle.read(map), "4A1000", 1));
    }

    @Test
    public void retransmissionIntervalSetAndRead() throws Exception {
        map.put("minute", "30");
        map.put("times", "5");
        // 30 minutes → 0x001E sent as 1E00, then the count 5 as one byte.
        assertEquals("1E00" + "05", open(EncodeRetransmissionInterva.set(map), "181000", 3));
        assertEquals("00", open(EncodeRetransmissionInterva.read(map), "191000", 1));
    }

    @Test
    public void flowmeterParameterRead() throws Exception {
        map.put("parameterLocation", "03");
        // parameterLocation is the data byte itself, not the usual 00.
        assertEquals("03", open(EncodeSetFlowmeterParams.read(map), "4F1000", 1));
    }

    @Test
    public void setParametersAndReadParams() throws Exception {
        map.put("functionOne", "10000001");
        map.put("functionTwo", "00001111");
        assertEquals("810F", open(EncodeSetParameters.encode(map), "471000", 2));
        // Unlike the other reads, readParams sends 07 as its data byte.
        assertEquals("07", open(EncodeSetParameters.readParams(map), "481000", 1));
    }

    @Test
    public void systemClockReadAndTrimming() throws Exception {
        assertEquals("00", open(EncodeSystemClock.encode(map), "061000", 1));
        String before = TIME.format(new Date());
        // trimming sends the current time, while encode only reads the clock with a 00 byte.
        assertTimeBody(EncodeSystemClock.trimming(map), "051000", before);
    }

    @Test
    public void valveControlAndCloseSettings() throws Exception {
        map.put("flag", "11");
        assertEquals("11", open(EncodeValveControl.valveControl(map), "071000", 1));
        map.put("day", "30");
        // The day count goes as one byte: 30 → 1E and 7 → 07.
        assertEquals("1E", open(EncodeValveControl.setNoReportCloseDays(map), "2B1000", 1));
        assertEquals("00", open(EncodeValveControl.readNoReportCloseDays(map), "111000", 1));
        map.put("day", "7");
        assertEquals("07", open(EncodeValveControl.setNoUseGasCloseDays(map), "141000", 1));
        assertEquals("00", open(EncodeValveControl.readNoUseGasCloseDays(map), "151000", 1));
        map.put("totalGas", "100");
        map.put("closeType", "01");
        // closeType comes first, then totalGas as eight bytes. These are the same bytes
        // MainDecodeTest's report decodes as 100.0, and 0 gives all zeros.
        assertEquals("01" + "0000000000005940", open(EncodeValveControl.setCloseOneTimes(map), "421000", 9));
        map.put("totalGas", "0");
        assertEquals("01" + "0000000000000000", open(EncodeValveControl.setCloseOneTimes(map), "421000", 9));
        assertEquals("00", open(EncodeValveControl.redCloseOneTimes(map), "431000", 1));
    }
}
