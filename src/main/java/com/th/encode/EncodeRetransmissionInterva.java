/*
 * Sets or reads the device's retransmission settings. set turns the interval in minutes into two
 * low-byte-first bytes and the retry count into one hex byte, then appends a CRC and eleven 0x0B
 * pad bytes. That block is encrypted with the key chosen by the caller's key number and framed
 * with the header, a fixed code, a command CRC, and the AA and 55 markers. read tags the map with
 * code 19 and delegates to MyUtils.readInfo.
 */
package com.th.encode;

import com.th.utils.AesUtils;
import com.th.utils.KeyUtils;
import com.th.utils.MyUtils;
import com.th.utils.XACRC16Utils;

import java.util.Map;

public class EncodeRetransmissionInterva {

    /**
    设置重传间隔 通用接收命令所需的参数
     */
    public static String set(Map map) throws Exception {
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
        if (map.get("minute") == null || "".equals(map.get("minute"))){
            throw new Exception("重发间隔分钟数不能为空");
        }
        if (map.get("times") == null || "".equals(map.get("times"))){
            throw new Exception("重发次数不能为空");
        }
        String version = map.get("version").toString();

        String deviceType = map.get("deviceType").toString();
        String deviceAddr = map.get("deviceAddr").toString();
        String key = map.get("key").toString();
        // minute is converted to hex here and parsed back from hex before intToHex, so the net
        // value is the decimal number: "30" becomes "1e", then 30, then "1E00". Non-numeric text
        // throws NumberFormatException.
        String minute = Integer.toHexString(Integer.parseInt(map.get("minute").toString()));
        // times becomes lowercase hex, so "12" gives "c", and is then widened to two characters in
        // the data block.
        String times = Integer.toHexString(Integer.parseInt(map.get("times").toString()));

        version = MyUtils.addLength(version, 2);
        deviceType = MyUtils.addLength(deviceType, 2);
        deviceAddr = MyUtils.addLength(deviceAddr, 16);
        key = MyUtils.addLength(key, 2);

        //待校验数据
        String dataCheck = intToHex(Integer.parseInt(minute, 16)) + MyUtils.addLength(times, 2);

        //数据校验
        String dataCheckCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheck), 0, dataCheck.length()/2);

        // Eleven 0x0B pad bytes follow the data and its CRC, and the key number is parsed as
        // decimal to pick the AES key.
        String encrypt = AesUtils.encrypt(dataCheck + dataCheckCrc + "0B0B0B0B0B0B0B0B0B0B0B", KeyUtils.getKey(Integer.parseInt(key)));

        //封装指令
        String command = version + deviceType + deviceAddr + key + "181000" + encrypt;
        String commandCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(command), 0, command.length()/2);
        return "AA" + command + commandCrc + "55";
    }

    /**
    读取重传间隔 = 读取重发设置
     */
    public static String read(Map map) throws Exception {
        //19 读取重发设置
        map.put("commandCode","19");
        // The map is changed in place, so commandCode 19 stays in the caller's map after the call.
        return MyUtils.readInfo(map);
    }

    /**
     * 把一个int转换成两个字节,低位在前高位在后
     */
    public static String intToHex(int data){
        // Example: 30 gives "1E", which is widened to "001E", and the result is "1E00".
        String hex = Integer.toHexString(data).toUpperCase();
        hex = MyUtils.addLength(hex, 4);
        String low = hex.substring(2, 4);
        String high = hex.substring(0, 2);
        return low + high;
    }
}
