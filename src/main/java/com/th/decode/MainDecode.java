/*
 * Routes a hex frame by the command byte at hex characters 24–25: 0x38 goes to the report decoder,
 * and anything else returns 未知类型.
 */
package com.th.decode;

public class MainDecode {

    public static String mainDecode(String hexStr) throws Exception {
        if (hexStr.length() < 26) {
            throw new Exception("数据无效");
        }
        int commandCode = Integer.parseInt(hexStr.substring(24, 26), 16);

        switch (commandCode) {
            // 上报信息
            case 0x38:
                return DecodeReportingInformation.decode(hexStr);
            default:
                return "未知类型";
        }
    }

}
