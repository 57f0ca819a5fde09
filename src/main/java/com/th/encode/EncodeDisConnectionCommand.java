/*
 * Builds the hex frame of the disconnect/connect command, whose only data is the current local
 * time. The timestamp is taken from the system clock at call time, CRC-checked and AES-encrypted
 * with the chosen key. It is then wrapped in the padded header, the control word and an outer CRC
 * between "AA" and "55".
 */
package com.th.encode;

import com.th.utils.AesUtils;
import com.th.utils.KeyUtils;
import com.th.utils.MyUtils;
import com.th.utils.XACRC16Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 断开/连接指令
 *
 */
public class EncodeDisConnectionCommand {

    public static String encode(Map map) throws Exception {
        // The time is read before validation and uses the JVM's default time zone. A new
        // SimpleDateFormat is made for each call, so concurrent calls share no formatter state.
        // Two calls within the same second produce the same data block.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String str = sdf.format(date);
        if (map.get("version") != null && !"".equals(map.get("version"))){
            if (map.get("deviceType") != null && !"".equals(map.get("deviceType"))){
                if (map.get("deviceAddr") != null && !"".equals(map.get("deviceAddr"))){
                    if (map.get("key") != null && !"".equals(map.get("key"))){
                        String version = map.get("version").toString();
                        String deviceType = map.get("deviceType").toString();
                        String deviceAddr = map.get("deviceAddr").toString();
                        String key = map.get("key").toString();
                        //字段数量不足补足0
                        version = MyUtils.addLength(version,2);
                        deviceType = MyUtils.addLength(deviceType,2);
                        deviceAddr = MyUtils.addLength(deviceAddr,16);
                        key = MyUtils.addLength(key,2);
                        //dataCheck=当前时间(yyyyMMddHHmmss)
                        String dataCheck = str;
                        //CRC校验码
                        String dataCheckCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheck),0,dataCheck.length()/2);
                        //AES加密
                        byte[] secretiveKey = KeyUtils.getKey(Integer.parseInt(key));
                        // The 14 timestamp digits are handed to the CRC as 7 bytes. The plain text
                        // given to AES is those digits, their CRC and a fixed suffix for this
                        // command.
                        String dataCheckAES = AesUtils.encrypt(dataCheck+dataCheckCrc+"07070707070707", secretiveKey);
                        //控制字
                        String controlWord = "041000";
                        //CRC前的值
                        String dataCheckBeforeCRC = version+deviceType+deviceAddr+key+controlWord+dataCheckAES;
                        //CRC16
                        String crc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheckBeforeCRC),0,dataCheckBeforeCRC.length()/2);

                        //整包数据：
                        String frame = "AA"+dataCheckBeforeCRC+crc+"55";
                        //返回数据
                        return frame;
                    }else{
                        throw new Exception("密钥号不能为空");
                    }
                }else{
                    throw new Exception("设备编号不能为空");
                }
            }else{
                throw new Exception("设备类型不能为空");
            }
        }else{
            throw new Exception("协议版本不能为空");
        }
    }


}
