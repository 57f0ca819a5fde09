/*
 * Builds two frames that share one layout: a request for reported information about a given
 * flowmeter number, and an answer to a report. For the request, addLengthTo28 widens the flowmeter
 * number to 28 characters, which are turned to ASCII and then to hex. That hex is checksummed,
 * padded with two 0x02 bytes and AES-encrypted with the key selected by the caller's key number.
 * The answer frame encrypts a single 00 byte instead, with thirteen 0x0D pad bytes. Both end with
 * a CRC over the command and the AA and 55 markers.
 */
package com.th.encode;

import com.th.utils.AesUtils;
import com.th.utils.KeyUtils;
import com.th.utils.MyUtils;
import com.th.utils.XACRC16Utils;

import java.util.Map;

public class EncodeReadReportInfoCommand {

    /**
    读取上报信息命令 通用接收命令所需的参数
     */
    public static String encode(Map map) throws Exception {
        if (map.get("version") == null || "".equals(map.get("version"))){
            throw new Exception("协议版本不能为空");
        }
        if (map.get("deviceType") == null || "".equals(map.get("deviceType"))){
            throw new Exception("设备类型不能为空");
        }
        if (map.get("deviceAddr") == null || "".equals(map.get("deviceAddr"))){
            throw new Exception("设备编号不能为空");
        }
        if (map.get("key") == null || "".equals(map.get("key"))){
            throw new Exception("密钥号不能为空");
        }
        // flowerNum is checked here but read only later, when it is widened to 28 characters.
        if (map.get("flowerNum") == null || "".equals(map.get("flowerNum"))){
            throw new Exception("流量计编号号不能为空");
        }

        String version = map.get("version").toString();

        String deviceType = map.get("deviceType").toString();
        String deviceAddr = map.get("deviceAddr").toString();
        String key = map.get("key").toString();


        version = MyUtils.addLength(version, 2);
        deviceType = MyUtils.addLength(deviceType, 2);
        deviceAddr = MyUtils.addLength(deviceAddr, 16);
        key = MyUtils.addLength(key, 2);

        // The number is widened before the ASCII step, so the hex that gets encrypted always
        // stands for at least 28 characters.
        String flowerNumAddLength = addLengthTo28(map.get("flowerNum").toString());
        String flowerNumAscii = MyUtils.stringToAscii(flowerNumAddLength);
        String flowerNum = MyUtils.asciiToHex(flowerNumAscii);

        //待校验数据
        String dataCheck = flowerNum;

        //数据校验
        String dataCheckCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheck), 0, dataCheck.length()/2);

        String encrypt = AesUtils.encrypt(dataCheck + dataCheckCrc + "0202", KeyUtils.getKey(Integer.parseInt(key)));

        //封装指令
        String command = version + deviceType + deviceAddr + key + "392000" + encrypt;
        String commandCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(command), 0, command.length()/2);
        return "AA" + command + commandCrc + "55";
    }

    /**
     * Strings of up to 15 characters first get eleven zeros appended, and then any string shorter
     * than 28 is left-padded with zeros. For example, "12345" becomes "1234500000000000" and then
     * gets twelve leading zeros. Lengths 16 to 27 are only left-padded, and strings of 28 or more
     * come back unchanged.
     */
    public static String addLengthTo28(String string){
        if (string.length() <= 15) {
            string = string + "00000000000";
        }
        while (string.length() < 28){
            string = "0" + string;
        }
        return string;
    }

    /**
     * Builds the reply to a device report. It needs only the four header fields, because the
     * encrypted body is the fixed byte 00.
     */
    public static String reportAnswerCommand(Map map) throws Exception {
        if (map.get("version") == null || "".equals(map.get("version"))){
            throw new Exception("协议版本不能为空");
        }
        if (map.get("deviceType") == null || "".equals(map.get("deviceType"))){
            throw new Exception("设备类型不能为空");
        }
        if (map.get("deviceAddr") == null || "".equals(map.get("deviceAddr"))){
            throw new Exception("设备编号不能为空");
        }
        if (map.get("key") == null || "".equals(map.get("key"))){
            throw new Exception("密钥号不能为空");
        }

        String version = map.get("version").toString();

        String deviceType = map.get("deviceType").toString();
        String deviceAddr = map.get("deviceAddr").toString();
        String key = map.get("key").toString();


        version = MyUtils.addLength(version, 2);
        deviceType = MyUtils.addLength(deviceType, 2);
        deviceAddr = MyUtils.addLength(deviceAddr, 16);
        key = MyUtils.addLength(key, 2);

        //待校验数据
        String dataCheck = "00";

        //数据校验
        String dataCheckCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheck), 0, dataCheck.length()/2);

        // Thirteen 0x0D pad bytes follow the data byte and its CRC, and the key number is parsed
        // as decimal to pick the AES key.
        String encrypt = AesUtils.encrypt(dataCheck + dataCheckCrc + "0D0D0D0D0D0D0D0D0D0D0D0D0D", KeyUtils.getKey(Integer.parseInt(key)));

        //封装指令
        String command = version + deviceType + deviceAddr + key + "381000" + encrypt;
        // This CRC is taken over the command only, before the AA and 55 markers are added.
        String commandCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(command), 0, command.length()/2);
        return "AA" + command + commandCrc + "55";
    }
}
