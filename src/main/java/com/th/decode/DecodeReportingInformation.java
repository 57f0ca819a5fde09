/*
 * Checks and decodes one report frame, given as a hex string, into JSON-style text. decode first
 * verifies a CRC16 over hex characters 2–285 of the whole frame. It then AES-decrypts hex
 * characters 30–285 with a key chosen by the frame's key field and verifies a second CRC16 inside
 * the plaintext. Fixed offsets of the plaintext are read in order and appended as quoted
 * name/value pairs, with the three static maps turning codes and status bits into text. Header
 * fields, the raw frame and the plaintext are appended last.
 */
package com.th.decode;

import com.th.entity.ReportingInformation;
import com.th.utils.AesUtils;
import com.th.utils.KeyUtils;
import com.th.utils.MyUtils;
import com.th.utils.XACRC16Utils;

import java.util.HashMap;
import java.util.Map;

public class DecodeReportingInformation {

    /**
     * Maps the first two plaintext hex characters to a report type name; any other code makes get
     * return null, which is appended as the text null.
     */
    public final static Map<String, String> reportTypeMap = new HashMap<String, String>() {
        {
            put("01", "定时上报");
            put("02", "触发上报");
            put("03", "上电上报");
            put("04", "异常上报");
            put("05", "重报");
            put("08", "间隔上报");
        }
    };

    /**
     * Maps plaintext hex characters 6–7 to a valve state; unlisted codes likewise print as null.
     */
    public final static Map<String, String> valveStatusMap = new HashMap<String, String>() {
        {
            put("11", "阀门打开");
            put("22", "阀门关闭,有授权,可按键开阀");
            put("33", "阀门关闭,无授权,不可按键开阀");
            put("44", "阀门正在打开");
            put("55", "阀门正在关闭");
        }
    };

    /**
     * Turns one element of a getBooleanArray result into 正常 for 0 or 异常 for 1; the checks below
     * compare only against 正常, so any other element value gives null and the equals call throws
     * NullPointerException.
     */
    public final static Map<Integer, String> statusMap = new HashMap<Integer, String>() {
        {
            put(0, "正常");
            put(1, "异常");
        }
    };

    /**
     * 解析上报信息帧，返回JSON字符串
     */
    public static String decode(String hexStr) throws Exception {
        // The result is assembled by hand as text, and every value, numeric ones included, is
        // written as a quoted string.
        StringBuffer res = new StringBuffer("{");
        ReportingInformation reportingInformation = null;

        // 获取完整帧CRC校验
        byte[] bytes = MyUtils.parseHexStr2Byte(hexStr.substring(2, 286));
        String crc = XACRC16Utils.CRC16(bytes, 0, bytes.length);
        // The computed CRC is upper-cased but the received one is not, so the frame must carry its
        // CRC as uppercase hex to pass.
        if (hexStr.substring(286, 290).equals(crc.toUpperCase())) {
        } else {
            throw new Exception("CRC出错");
        }

        // Hex characters 30–285 are the 128-byte ciphertext; characters 26–29 are covered by the
        // outer CRC but are not read anywhere in this method.
        String data = hexStr.substring(30, 286);
        // The key index is parsed as decimal, not hex, so a field such as 0A throws
        // NumberFormatException.
        byte[] key = KeyUtils.getKey(Integer.parseInt(hexStr.substring(22, 24)));
        String decrypt = AesUtils.decrypt(data, key);
        // The first 236 plaintext hex characters (118 bytes) carry the fields and characters
        // 236–239 hold their CRC, so the decrypted text must be at least 240 characters long.
        byte[] dataBytes = MyUtils.parseHexStr2Byte(decrypt.substring(0, 236));
        String dataCrc = XACRC16Utils.CRC16(dataBytes, 0, dataBytes.length);
        // Same rule as the outer check: the stored CRC must be uppercase to match.
        if (dataCrc.toUpperCase().equals(decrypt.substring(236, 240))) {
            System.out.println("CRC数据域校验成功");
        } else {
            throw new Exception("数据域CRC出错");
        }
        String reportType = reportTypeMap.get(decrypt.substring(0, 2));
        res.append("\"reportType\":\"" + reportType + "\"");

        // Signal intensity is passed through as two raw hex characters.
        String signalIntensity = decrypt.substring(2, 4);
        res.append(",\"signalIntensity\":\"" + signalIntensity + "\"");

        // One hex byte in tenths of a volt: for 24, parseInt gives 36, and 36 / 10 yields 3.6.
        double voltage = Integer.parseInt(decrypt.substring(4, 6), 16);
        String supplyVoltage = (voltage / 10) + "";
        res.append(",\"supplyVoltage\":\"" + supplyVoltage + "\"");

        String valveStatus = valveStatusMap.get(decrypt.substring(6, 8));
        res.append(",\"valveStatus\":\"" + valveStatus + "\"");

        // 状态一
        String statusOne = decrypt.substring(8, 10);
        // Each status byte is split by getBooleanArray, and the checks below read its elements
        // from 7 down to 0 through statusMap, so 0 selects the first text and 1 the second.
        byte[] statusOneArray = MyUtils.getBooleanArray(statusOne);

        String balanceStatus = statusMap.get((int) statusOneArray[7]);
        if (balanceStatus.equals("正常")) {
            res.append(",\"balanceStatus\":\"正常\"");
        } else {
            res.append(",\"balanceStatus\":\"余额不足\"");
        }

        String overdrawStatus = statusMap.get((int) statusOneArray[6]);
        if (overdrawStatus.equals("正常")) {
            res.append(",\"overdrawStatus\":\"非透支状态\"");
        } else {
            res.append(",\"overdrawStatus\":\"透支状态\"");
        }

        String countPreStatus = statusMap.get((int) statusOneArray[5]);
        if (countPreStatus.equals("正常")) {
            res.append(",\"countPreStatus\":\"正常\"");
        } else {
            res.append(",\"countPreStatus\":\"终端计量部分低压\"");
        }

        String farAwayPreStatus = statusMap.get((int) statusOneArray[4]);
        if (farAwayPreStatus.equals("正常")) {
            res.append(",\"farAwayPreStatus\":\"正常\"");
        } else {
            res.append(",\"farAwayPreStatus\":\"终端远传部分低压\"");
        }

        String backupPowerStatus = statusMap.get((int) statusOneArray[3]);
        if (backupPowerStatus.equals("正常")) {
            res.append(",\"backupPowerStatus\":\"正常\"");
        } else {
            res.append(",\"backupPowerStatus\":\"时钟备电电压低\"");
        }

        String valveControlPreStatus = statusMap.get((int) statusOneArray[2]);
        if (valveControlPreStatus.equals("正常")) {
            res.append(",\"valveControlPreStatus\":\"正常\"");
        } else {
            res.append(",\"valveControlPreStatus\":\"阀控部分电压低\"");
        }

        String farAwayWDStatus = statusMap.get((int) statusOneArray[1]);
        if (farAwayWDStatus.equals("正常")) {
            res.append(",\"farAwayWDStatus\":\"无外电\"");
        } else {
            res.append(",\"farAwayWDStatus\":\"远传部分有外电\"");
        }

        String fourEightFiveStatus = statusMap.get((int) statusOneArray[0]);
        if (fourEightFiveStatus.equals("正常")) {
            res.append(",\"fourEightFiveStatus\":\"正常\"");
        } else {
            res.append(",\"fourEightFiveStatus\":\"流量计485通讯异常\"");
        }

        // 状态二
        String statusTwo = decrypt.substring(10, 12);
        byte[] statusTwoArray = MyUtils.getBooleanArray(statusTwo);

        String valveCheck = statusMap.get((int) statusTwoArray[7]);
        if (valveCheck.equals("正常")) {
            res.append(",\"valveCheck\":\"正常\"");
        } else {
            res.append(",\"valveCheck\":\"阀门异常\"");
        }

        String saveCheck = statusMap.get((int) statusTwoArray[6]);
        if (saveCheck.equals("正常")) {
            res.append(",\"saveCheck\":\"正常\"");
        } else {
            res.append(",\"saveCheck\":\"存储异常\"");
        }

        String leakageCheck = statusMap.get((int) statusTwoArray[5]);
        if (leakageCheck.equals("正常")) {
            res.append(",\"leakageCheck\":\"正常\"");
        } else {
            res.append(",\"leakageCheck\":\"气体泄漏\"");
        }

        String tiltCheck = statusMap.get((int) statusTwoArray[4]);
        if (tiltCheck.equals("正常")) {
            res.append(",\"tiltCheck\":\"正常\"");
        } else {
            res.append(",\"tiltCheck\":\"倾斜\"");
        }

        String highTempCheck = statusMap.get((int) statusTwoArray[3]);
        if (highTempCheck.equals("正常")) {
            res.append(",\"highTempCheck\":\"正常\"");
        } else {
            res.append(",\"highTempCheck\":\"高温\"");
        }

        String noReportDaysCheck = statusMap.get((int) statusTwoArray[2]);
        if (noReportDaysCheck.equals("正常")) {
            res.append(",\"noReportDaysCheck\":\"正常\"");
        } else {
            res.append(",\"noReportDaysCheck\":\"无上报关阀天数到\"");
        }

        String closeOneTotalCheck = statusMap.get((int) statusTwoArray[1]);
        if (closeOneTotalCheck.equals("正常")) {
            res.append(",\"closeOneTotalCheck\":\"正常\"");
        } else {
            res.append(",\"closeOneTotalCheck\":\"关阀一次累计气量值到\"");
        }

        String openLidCheck = statusMap.get((int) statusTwoArray[0]);
        if (openLidCheck.equals("正常")) {
            res.append(",\"openLidCheck\":\"正常\"");
        } else {
            res.append(",\"openLidCheck\":\"开盖\"");
        }

        // 设置二
        String deviceTwo = decrypt.substring(12, 14);
        // Only elements 7 to 4 of this settings byte are read; elements 3 to 0 are ignored.
        byte[] deviceTwoArray = MyUtils.getBooleanArray(deviceTwo);

        // Here 0 means the flag is not set and 1 means it is, because statusMap's 正常 stands only
        // for 0.
        String outOfFactory = statusMap.get((int) deviceTwoArray[7]);
        if (outOfFactory.equals("正常")) {
            res.append(",\"outOfFactory\":\"未置出厂标志\"");
        } else {
            res.append(",\"outOfFactory\":\"已置出厂标志\"");
        }

        String operationKey = statusMap.get((int) deviceTwoArray[6]);
        if (operationKey.equals("正常")) {
            res.append(",\"operationKey\":\"未下发运营密钥\"");
        } else {
            res.append(",\"operationKey\":\"已下发运营密钥\"");
        }

        String ipOne = statusMap.get((int) deviceTwoArray[5]);
        if (ipOne.equals("正常")) {
            res.append(",\"ipOne\":\"使用测试IP\"");
        } else {
            res.append(",\"ipOne\":\"使用测试域名\"");
        }

        String ipTwo = statusMap.get((int) deviceTwoArray[4]);
        if (ipTwo.equals("正常")) {
            res.append(",\"ipTwo\":\"使用运营IP\"");
        } else {
            res.append(",\"ipTwo\":\"使用运营域名\"");
        }

        // Date and time parts are copied as raw hex characters with no numeric conversion: four
        // characters for the year and two for each other part.
        String year = decrypt.substring(14, 18);
        res.append(",\"year\":\"" + year + "\"");

        String month = decrypt.substring(18, 20);
        res.append(",\"month\":\"" + month + "\"");

        String day = decrypt.substring(20, 22);
        res.append(",\"day\":\"" + day + "\"");

        String hour = decrypt.substring(22, 24);
        res.append(",\"hour\":\"" + hour + "\"");

        String minute = decrypt.substring(24, 26);
        res.append(",\"minute\":\"" + minute + "\"");

        String second = decrypt.substring(26, 28);
        res.append(",\"second\":\"" + second + "\"");

        // The combined date is built from the same raw strings, so it shows exactly the digits the
        // device sent.
        String date = year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;
        res.append(",\"date\":\"" + date + "\"");

        // 温度
        String temLow = decrypt.substring(28, 30);
        String temHigh = decrypt.substring(30, 32);
        // The low byte comes first, so the pair is swapped before parsing, and shortValue makes
        // the result signed: low F6 and high FF give FFF6, which is 65526 as an int and -10 as a
        // short.
        String temperature = Integer.valueOf(temHigh + temLow, 16).shortValue() + "";

        res.append(",\"temperature\":\"" + temperature + "\"");

        // 表卡状态
        String flowerCount = decrypt.substring(32, 34);
        // Of the elements returned, only 3 and 7 are reported, joined as for example 0/1.
        byte[] flowerCountArray = MyUtils.getBooleanArray(flowerCount);
        // 高四位是高表端状态，低四位是低表端状态，其中的1表示异常，0表示和正常状态
        flowerCount = flowerCountArray[3] + "/" + flowerCountArray[7];
        res.append(",\"flowerCount\":\"" + flowerCount + "\"");
        // 流量计厂商及唯一ID
        String flowerNum = decrypt.substring(34, 90);
        // The 28 bytes at hex characters 34–89 go through hexStringToTen and then asciiToString
        // before output.
        String flowerNumTen = MyUtils.hexStringToTen(flowerNum);
        String flowerNumOver = MyUtils.asciiToString(flowerNumTen);
        res.append(",\"flowerNumOver\":\"" + flowerNumOver + "\"");
        // 子机表号
        String subMachineNumber = decrypt.substring(90, 92);
        res.append(",\"subMachineNumber\":\"" + subMachineNumber + "\"");

        // 流量计累计（标况）
        String flowMeterLJBK = decrypt.substring(92, 108);
        // The 16 hex characters pass through restoreHighLow, and the result is read as the raw
        // 64-bit IEEE 754 pattern of a double; parseUnsignedLong accepts patterns with the top bit
        // set, such as negative values, which parseLong would reject.
        String flowMeterLJBK1 = MyUtils.restoreHighLow(flowMeterLJBK);
        double flowMeterLJBKDouble = Double.longBitsToDouble(Long.parseUnsignedLong(flowMeterLJBK1, 16));
        res.append(",\"flowMeterLJBK\":\"" + flowMeterLJBKDouble + "\"");

        // 流量计累计（工况）
        String flowMeterLJGK = decrypt.substring(108, 124);
        String flowMeterLJGK1 = MyUtils.restoreHighLow(flowMeterLJGK);
        double flowMeterLJGKDouble = Double.longBitsToDouble(Long.parseUnsignedLong(flowMeterLJGK1, 16));
        res.append(",\"flowMeterLJGK\":\"" + flowMeterLJGKDouble + "\"");

        // 流量计瞬时（标况）
        String flowMeterSSBK = decrypt.substring(124, 132);
        String flowMeterSSBK1 = MyUtils.restoreHighLow(flowMeterSSBK);
        // The four-byte readings use the same approach with 32-bit float bits; parseUnsignedInt is
        // needed because a negative float's pattern exceeds the signed int range.
        float flowMeterSSBKFloat = Float.intBitsToFloat(Integer.parseUnsignedInt(flowMeterSSBK1, 16));
        res.append(",\"flowMeterSSBK\":\"" + flowMeterSSBKFloat + "\"");

        // 流量计瞬时（工况）
        String flowMeterSSGK = decrypt.substring(132, 140);
        String flowMeterSSGK1 = MyUtils.restoreHighLow(flowMeterSSGK);
        float flowMeterSSGKFloat = Float.intBitsToFloat(Integer.parseUnsignedInt(flowMeterSSGK1, 16));
        res.append(",\"flowMeterSSGK\":\"" + flowMeterSSGKFloat + "\"");

        // 流量计温度
        String flowMeterTemp = decrypt.substring(140, 148);
        String flowMeterTemp1 = MyUtils.restoreHighLow(flowMeterTemp);
        float flowMeterTempFloat = Float.intBitsToFloat(Integer.parseUnsignedInt(flowMeterTemp1, 16));
        res.append(",\"flowMeterTemp\":\"" + flowMeterTempFloat + "\"");

        // 流量计压力
        String flowMeterPre = decrypt.substring(148, 156);
        String flowMeterPre1 = MyUtils.restoreHighLow(flowMeterPre);
        float flowMeterPreFloat = Float.intBitsToFloat(Integer.parseUnsignedInt(flowMeterPre1, 16));
        res.append(",\"flowMeterPre\":\"" + flowMeterPreFloat + "\"");

        // 流量计高低限
        String flowMeterStatusOne = decrypt.substring(156, 158);
        // Only elements 7 to 2 of the first flow meter status byte are read.
        byte[] flowMeterStatusOneArray = MyUtils.getBooleanArray(flowMeterStatusOne);

        String lowPre = statusMap.get((int) flowMeterStatusOneArray[7]);
        if (lowPre.equals("正常")) {
            res.append(",\"lowPre\":\"压力未超下限\"");
        } else {
            res.append(",\"lowPre\":\"压力超下限\"");
        }

        String highPre = statusMap.get((int) flowMeterStatusOneArray[6]);
        if (highPre.equals("正常")) {
            res.append(",\"highPre\":\"压力未超上限\"");
        } else {
            res.append(",\"highPre\":\"压力超上限\"");
        }

        String lowTemp = statusMap.get((int) flowMeterStatusOneArray[5]);
        if (lowTemp.equals("正常")) {
            res.append(",\"lowTemp\":\"温度未超下限\"");
        } else {
            res.append(",\"lowTemp\":\"温度超下限\"");
        }

        String highTemp = statusMap.get((int) flowMeterStatusOneArray[4]);
        if (highTemp.equals("正常")) {
            res.append(",\"highTemp\":\"温度未超上限\"");
        } else {
            res.append(",\"highTemp\":\"温度超上限\"");
        }

        String lowLLGK = statusMap.get((int) flowMeterStatusOneArray[3]);
        if (lowLLGK.equals("正常")) {
            res.append(",\"lowLLGK\":\"流量（工况）未超下限\"");
        } else {
            res.append(",\"lowLLGK\":\"流量（工况）超下限\"");
        }

        String highLLGK = statusMap.get((int) flowMeterStatusOneArray[2]);
        if (highLLGK.equals("正常")) {
            res.append(",\"highLLGK\":\"流量（工况）未超上限\"");
        } else {
            res.append(",\"highLLGK\":\"流量（工况）超上限\"");
        }

        // 流量计状态二
        String flowMeterStatusTwo = decrypt.substring(158, 160);
        // Only elements 7 to 5 of the second flow meter status byte are used.
        byte[] flowMeterStatusTwoArray = MyUtils.getBooleanArray(flowMeterStatusTwo);

        String flowMeterTempFellStatus = statusMap.get((int) flowMeterStatusTwoArray[7]);
        if (flowMeterTempFellStatus.equals("正常")) {
            res.append(",\"flowMeterTempFellStatus\":\"正常\"");
        } else {
            res.append(",\"flowMeterTempFellStatus\":\"流量计温度传感器故障\"");
        }

        String flowMeterPreFellStatus = statusMap.get((int) flowMeterStatusTwoArray[6]);
        if (flowMeterPreFellStatus.equals("正常")) {
            res.append(",\"flowMeterPreFellStatus\":\"正常\"");
        } else {
            res.append(",\"flowMeterPreFellStatus\":\"流量计压力传感器故障\"");
        }

        String flowMeterMagneticInterference = statusMap.get((int) flowMeterStatusTwoArray[5]);
        if (flowMeterMagneticInterference.equals("正常")) {
            res.append(",\"flowMeterMagneticInterference\":\"正常\"");
        } else {
            res.append(",\"flowMeterMagneticInterference\":\"流量计磁干扰报警\"");
        }

        // 误差累计（标况）
        String errTotalLJBK = decrypt.substring(160, 176);
        // The two error totals reuse the 64-bit double decoding of the accumulated readings.
        String errTotalLJBK1 = MyUtils.restoreHighLow(errTotalLJBK);
        double errTotalLJBKDouble = Double.longBitsToDouble(Long.parseUnsignedLong(errTotalLJBK1, 16));
        res.append(",\"errTotalLJBK\":\"" + errTotalLJBKDouble + "\"");

        // 误差累计（工况）
        String errTotalLJGK = decrypt.substring(176, 192);
        String errTotalLJGK1 = MyUtils.restoreHighLow(errTotalLJGK);
        double errTotalLJGKDouble = Double.longBitsToDouble(Long.parseUnsignedLong(errTotalLJGK1, 16));
        res.append(",\"errTotalLJGK\":\"" + errTotalLJGKDouble + "\"");

        // k因子
        String kFactor = decrypt.substring(192, 200);
        // The k factor is output as its eight raw hex characters.
        res.append(",\"kFactor\":\"" + kFactor + "\"");

        // 表时间
        String flowMeterTime = decrypt.substring(200, 214);
        // Meter time is likewise the raw 14 hex characters.
        res.append(",\"flowMeterTime\":\"" + flowMeterTime + "\"");

        // 计费类型
        String countType = decrypt.substring(214, 216);

        Double unitPriceDouble = 0.0;
        Double surplusDouble = 0.0;
        // Billing type 00 leaves the unit price at its default 0.0 and skips hex characters
        // 216–223; any other value parses them.
        if (countType.equals("00")) {// 计量
            // 单价字段不解析，输出默认值
            res.append(",\"unitPriceDouble\":\"" + unitPriceDouble + "\"");

            // 剩余金额
            String surplus = decrypt.substring(224, 232);
            // The remaining amount is in hundredths: a restored value of 00002710 is 10000, giving
            // 100.0; a restored value above 7FFFFFFF makes parseInt throw.
            surplusDouble = Double.valueOf(Integer.parseInt(MyUtils.restoreHighLow(surplus), 16)) / 100;
            res.append(",\"surplusDouble\":\"" + surplusDouble + "\"");
        } else {// 计费
            // 单价
            String unitPrice = decrypt.substring(216, 224);
            // The unit price is in ten-thousandths: a restored value of 00003A98 is 15000, giving
            // 1.5.
            unitPriceDouble = Double.valueOf(Integer.parseInt(MyUtils.restoreHighLow(unitPrice), 16)) / 10000;
            res.append(",\"unitPriceDouble\":\"" + unitPriceDouble + "\"");

            // 剩余金额
            String surplus = decrypt.substring(224, 232);
            surplusDouble = Double.valueOf(Integer.parseInt(MyUtils.restoreHighLow(surplus), 16)) / 100;
            res.append(",\"surplusDouble\":\"" + surplusDouble + "\"");
        }

        // 声速
        String soundVel = decrypt.substring(232, 236);
        // The speed of sound is in tenths: a restored value of 0D6A is 3434, giving 343.4.
        Double soundVelDouble = Double.valueOf(Integer.parseInt(MyUtils.restoreHighLow(soundVel), 16)) / 10;
        res.append(",\"soundVelDouble\":\"" + soundVelDouble + "\"");

        // Header fields come from the undecrypted frame: version, device type, the 16-character
        // device address and the key index, covering hex characters 2–23.
        res.append(",\"version\":\"" + hexStr.substring(2, 4) + "\"");
        res.append(",\"deviceType\":\"" + hexStr.substring(4, 6) + "\"");
        res.append(",\"deviceAddr\":\"" + hexStr.substring(6, 22) + "\"");
        res.append(",\"key\":\"" + hexStr.substring(22, 24) + "\"");
        // Written as the constant 38 because mainDecode sends only that command code here.
        res.append(",\"commandCode\":\"38\"");
        // Both the full input and the whole plaintext, including its CRC, are echoed into the
        // result.
        res.append(",\"originalStr\":\"" + hexStr + "\"");
        res.append(",\"decrypt\":\"" + decrypt + "\"");

        return res.append("}").toString();
    }

}
