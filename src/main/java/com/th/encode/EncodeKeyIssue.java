/*
 * Builds the key-issue frame. It validates the map, fetches device keys 2 through 9 from KeyUtils,
 * joins them as hex, and appends a CRC and 14 pad bytes. That block is AES-encrypted with the key
 * whose number the caller gives. The ciphertext follows the padded header fields and a fixed
 * six-character code, a CRC over that whole command comes next, and AA and 55 wrap the result.
 */
package com.th.encode;

import com.th.utils.AesUtils;
import com.th.utils.KeyUtils;
import com.th.utils.MyUtils;
import com.th.utils.XACRC16Utils;

import java.util.Map;

public class EncodeKeyIssue {

    /**
    密钥下发 通用接收命令所需的参数
     */
    public static String encode(Map map) throws Exception {
        // Only null and the empty String are rejected here; a non-String value never equals "" and
        // goes on to toString.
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



        // Header widths are fixed in hex characters: 2 for version, device type and key number,
        // and 16 for the device address.
        version = MyUtils.addLength(version, 2);
        deviceType = MyUtils.addLength(deviceType, 2);
        deviceAddr = MyUtils.addLength(deviceAddr, 16);
        key = MyUtils.addLength(key, 2);

        byte[] key2Byte = KeyUtils.getKey(2);
        String key2Str = MyUtils.parseByte2HexStr(key2Byte);
        byte[] key3Byte = KeyUtils.getKey(3);
        String key3Str = MyUtils.parseByte2HexStr(key3Byte);
        byte[] key4Byte = KeyUtils.getKey(4);
        String key4Str = MyUtils.parseByte2HexStr(key4Byte);
        byte[] key5Byte = KeyUtils.getKey(5);
        String key5Str = MyUtils.parseByte2HexStr(key5Byte);
        byte[] key6Byte = KeyUtils.getKey(6);
        String key6Str = MyUtils.parseByte2HexStr(key6Byte);
        byte[] key7Byte = KeyUtils.getKey(7);
        String key7Str = MyUtils.parseByte2HexStr(key7Byte);
        byte[] key8Byte = KeyUtils.getKey(8);
        String key8Str = MyUtils.parseByte2HexStr(key8Byte);
        byte[] key9Byte = KeyUtils.getKey(9);
        String key9Str = MyUtils.parseByte2HexStr(key9Byte);

        // Keys are joined in ascending number order, key 2 first, so the receiver must split them
        // in that same order.
        String keyAll = key2Str + key3Str + key4Str + key5Str + key6Str + key7Str + key8Str + key9Str;

        //待校验数据
        String dataCheck = keyAll;

        //数据校验
        String dataCheckCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheck), 0, dataCheck.length()/2);

        // The key number is read as decimal after padding, so "7" and "07" both select key 7. The
        // pad is 14 bytes of 0x0E, each byte equal to the count.
        String encrypt = AesUtils.encrypt(dataCheck + dataCheckCrc + "0E0E0E0E0E0E0E0E0E0E0E0E0E0E", KeyUtils.getKey(Integer.parseInt(key)));

        //封装指令
        String command = version + deviceType + deviceAddr + key + "089000" + encrypt;
        // This CRC covers the unframed command only; the AA and 55 markers are added after it.
        String commandCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(command), 0, command.length()/2);
        return "AA" + command + commandCrc + "55";
    }
}
