/*
 * Builds the frame that reads one flowmeter parameter by its position number. The position is
 * taken as hex text, checksummed over its first byte only, padded with thirteen 0x0D bytes and
 * AES-encrypted with the key selected by the caller's key number. The result is framed with the
 * header, a fixed code, a CRC over the command, and the AA and 55 markers.
 */
package com.th.encode;

import com.th.utils.AesUtils;
import com.th.utils.KeyUtils;
import com.th.utils.MyUtils;
import com.th.utils.XACRC16Utils;

import java.util.Map;

public class EncodeSetFlowmeterParams {

    //读取
    public static String read(Map map) throws Exception {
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
        // parameterLocation is neither padded nor converted, so it must be given as two hex
        // characters; only that first byte enters the data CRC.
        if (map.get("parameterLocation") == null || "".equals(map.get("parameterLocation"))){
            throw new Exception("参数位置号不能为空");
        }
        String version = map.get("version").toString();

        String deviceType = map.get("deviceType").toString();
        String deviceAddr = map.get("deviceAddr").toString();
        String key = map.get("key").toString();
        String parameterLocation = map.get("parameterLocation").toString();

        version = MyUtils.addLength(version, 2);
        deviceType = MyUtils.addLength(deviceType, 2);
        deviceAddr = MyUtils.addLength(deviceAddr, 16);
        key = MyUtils.addLength(key, 2);

        //待校验数据
        String dataCheck = parameterLocation;

        //数据校验
        String dataCheckCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheck), 0, 1);

        // The key number is read as decimal to select the AES key.
        String encrypt = AesUtils.encrypt(dataCheck + dataCheckCrc + "0D0D0D0D0D0D0D0D0D0D0D0D0D", KeyUtils.getKey(Integer.parseInt(key)));

        //封装指令
        String command = version + deviceType + deviceAddr + key + "4F1000" + encrypt;
        // This CRC covers the full command, unlike the one-byte data CRC.
        String commandCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(command), 0, command.length()/2);
        return "AA" + command + commandCrc + "55";
    }
}
