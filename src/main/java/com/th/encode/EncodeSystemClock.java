/*
 * Builds clock commands for a device. A read request is handed to MyUtils.readInfo with command
 * code 06. The set-clock frame encrypts the current time with its CRC in one AES block and wraps
 * it in the same AA…55 frame, with an outer CRC, that the other encoders use.
 */
package com.th.encode;

import com.th.utils.AesUtils;
import com.th.utils.KeyUtils;
import com.th.utils.MyUtils;
import com.th.utils.XACRC16Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class EncodeSystemClock {

    /**
     * 读取系统时钟封装
     */
    public static String encode(Map params) throws Exception {

        // The code is written into the caller's own map, so the entry is still there after the
        // call.
        params.put("commandCode", "06");

        return MyUtils.readInfo(params);
    }

    /**
     * 修正系统时钟封装
     */
    public static String trimming(Map params) throws Exception {

        // The time is taken from the JVM's default time zone when the method runs, before any
        // field is checked.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");      //日期格式“20080808161616”
        String format = sdf.format(new Date());

        if(params.get("version") == null || "".equals(params.get("version"))){
            throw new Exception("协议版本不能为空");
        } else if(params.get("deviceType") == null || "".equals(params.get("deviceType"))){
            throw new Exception("设备类型不能为空");
        } else if(params.get("deviceAddr") == null || "".equals(params.get("deviceAddr"))){
            throw new Exception("设备编号不能为空");
        } else if(params.get("key") == null || "".equals(params.get("key"))){
            throw new Exception("密钥号不能为空");
        } else{
            String version = params.get("version").toString();
            String deviceType = params.get("deviceType").toString();
            String deviceAddr = params.get("deviceAddr").toString();
            String key = params.get("key").toString();

            version = MyUtils.addLength(version, 2);
            deviceType = MyUtils.addLength(deviceType, 2);
            deviceAddr = MyUtils.addLength(deviceAddr, 16);
            key = MyUtils.addLength(key, 2);

            String dataCheck = format;
            // Each pair of digits in the 14-digit time is read as one hex byte, so
            // "20080808161616" becomes 20 08 08 08 16 16 16. The decimal digits are sent as they
            // are, not converted to binary.
            String dataCheckCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheck), 0, dataCheck.length() / 2);
            // 7 time bytes + 2 CRC bytes + 7 bytes of 07 fill the 16-byte block.
            String encrypt = AesUtils.encrypt(dataCheck + dataCheckCrc + "07070707070707", KeyUtils.getKey(Integer.parseInt(key)));
            String command = version + deviceType + deviceAddr + key + "051000" + encrypt;
            String commandCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(command), 0, command.length() / 2);

            return "AA" + command + commandCrc + "55";
        }
    }

}
