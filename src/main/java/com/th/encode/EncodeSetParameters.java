/*
 * Builds hex-string command frames that write a device's two function parameters or ask the device
 * to send its parameters back. Both methods share one layout. They validate the map and pad the
 * header fields. They append a CRC to a short payload and fill it to one 16-byte block. They
 * AES-encrypt the block with the key picked by the key number. Then they wrap header, command code
 * and ciphertext with a CRC over all of it, between AA and 55.
 */
package com.th.encode;

import com.th.utils.AesUtils;
import com.th.utils.KeyUtils;
import com.th.utils.MyUtils;
import com.th.utils.XACRC16Utils;

import java.util.Map;

public class EncodeSetParameters {

    /**
     * 设置功能参数
     */
    public static String encode(Map params) throws Exception {
        // Checks run in order, and the first null or empty field throws with its own message.
        // Values of any type are accepted and then read through toString, so a number works as
        // well as a string.
        if(params.get("version") == null || "".equals(params.get("version"))){
            throw new Exception("协议版本不能为空");
        } else if(params.get("deviceType") == null || "".equals(params.get("deviceType"))){
            throw new Exception("设备类型不能为空");
        } else if(params.get("deviceAddr") == null || "".equals(params.get("deviceAddr"))){
            throw new Exception("设备编号不能为空");
        } else if(params.get("key") == null || "".equals(params.get("key"))){
            throw new Exception("密钥号不能为空");
        } else if(params.get("functionOne") == null || "".equals(params.get("functionOne"))){
            throw new Exception("功能参数1不能为空");
        } else if(params.get("functionTwo") == null || "".equals(params.get("functionTwo"))){
            throw new Exception("功能参数2不能为空");
        } else{
            String version = params.get("version").toString();
            String deviceType = params.get("deviceType").toString();
            String deviceAddr = params.get("deviceAddr").toString();
            String key = params.get("key").toString();
            // Each function parameter must come out as exactly one byte (two hex digits), because
            // the block below keeps 12 of its 16 bytes for padding.
            String functionOne = MyUtils.binToHex(params.get("functionOne").toString());
            String functionTwo = MyUtils.binToHex(params.get("functionTwo").toString());

            // addLength fixes each header field to a set number of hex digits: one byte each for
            // version, type and key, and eight bytes (16 digits) for the address.
            version = MyUtils.addLength(version, 2);
            deviceType = MyUtils.addLength(deviceType, 2);
            deviceAddr = MyUtils.addLength(deviceAddr, 16);
            key = MyUtils.addLength(key, 2);

            String dataCheck = functionOne + functionTwo;
            // This inner CRC covers only the two plaintext parameter bytes. The CRC at the end of
            // the method covers the encrypted frame.
            String dataCheckCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheck), 0, dataCheck.length() / 2);
            // 2 parameter bytes + 2 CRC bytes + 12 bytes of 0C make one 16-byte AES block, each
            // pad byte equal to the pad count as in PKCS#7. The key text is parsed as decimal, so
            // key "3" goes into the header as "03" and selects KeyUtils.getKey(3).
            String encrypt = AesUtils.encrypt(dataCheck + dataCheckCrc + "0C0C0C0C0C0C0C0C0C0C0C0C", KeyUtils.getKey(Integer.parseInt(key)));
            // The header is 11 bytes (version, type, 8-byte address, key), followed by command
            // byte 47 and the fixed bytes 10 00, then the ciphertext.
            String command = version + deviceType + deviceAddr + key + "471000" + encrypt;
            // Half the hex length is the byte count, so the CRC runs over every byte between the
            // AA start and the 55 end.
            String commandCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(command), 0, command.length() / 2);

            return "AA" + command + commandCrc + "55";
        }
    }

    /**
     * 读取参数
     */
    public static String readParams(Map params) throws Exception {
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

            String dataCRC = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte("07"), 0, 1);
            // The payload is just the byte 07 plus its 2-byte CRC, so 13 bytes of 0D fill out the
            // 16-byte block.
            String encrypt = AesUtils.encrypt("07" + dataCRC + "0D0D0D0D0D0D0D0D0D0D0D0D0D", KeyUtils.getKey(Integer.parseInt(key)));
            // Same frame as the write command, but with command byte 48.
            String command = version + deviceType + deviceAddr + key + "481000" + encrypt;
            String commandCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(command), 0, command.length() / 2);

            return "AA" + command + commandCrc + "55";
        }
    }
}
