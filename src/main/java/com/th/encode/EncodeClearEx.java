/*
 * Builds the hex frame of a command that clears meter state from two function parameters, and also
 * a read request through MyUtils.readInfo. clearEx validates the map, pads the header, adds a CRC
 * to the data block and AES-encrypts it. It then wraps the cipher text with a control word and an
 * outer CRC between "AA" and "55".
 */
package com.th.encode;

import com.th.utils.AesUtils;
import com.th.utils.KeyUtils;
import com.th.utils.MyUtils;
import com.th.utils.XACRC16Utils;

import java.util.Map;

/**
 * 清仪表状态指令
 *
 */
public class EncodeClearEx {

    /**
     * Throws an Exception naming the first missing field, checked in the order version,
     * deviceType, deviceAddr, key, functionOne, functionTwo. Only String values are tested for
     * emptiness.
     */
    public static String clearEx(Map map) throws Exception {
        if (map.get("version") != null && !"".equals(map.get("version"))){
            if (map.get("deviceType") != null && !"".equals(map.get("deviceType"))){
                if (map.get("deviceAddr") != null && !"".equals(map.get("deviceAddr"))){
                    if (map.get("key") != null && !"".equals(map.get("key"))){
                        if (map.get("functionOne") != null && !"".equals(map.get("functionOne"))){
                            if (map.get("functionTwo") != null && !"".equals(map.get("functionTwo"))){

                                String version = map.get("version").toString();
                                String deviceType = map.get("deviceType").toString();
                                String deviceAddr = map.get("deviceAddr").toString();
                                String key = map.get("key").toString();
                                // Both function parameters pass through MyUtils.binToHex before
                                // use, and together they form the whole data block, functionOne
                                // first.
                                String functionOne =  MyUtils.binToHex(map.get("functionOne").toString());
                                String functionTwo = MyUtils.binToHex(map.get("functionTwo").toString());
                                //字段数量不足补足0
                                version = MyUtils.addLength(version,2);
                                deviceType = MyUtils.addLength(deviceType,2);
                                deviceAddr = MyUtils.addLength(deviceAddr,16);
                                // The key keeps its padded 2-digit form in the header and is also
                                // parsed from that form to choose the AES key.
                                key = MyUtils.addLength(key,2);
                                //dataCheck=功能参数1+功能参数2
                                String dataCheck = functionOne+functionTwo;
                                //CRC校验码
                                String dataCheckCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheck),0,dataCheck.length()/2);
                                //AES加密
                                byte[] secretiveKey = KeyUtils.getKey(Integer.parseInt(key));
                                // The AES plain text is the data block, its CRC and a fixed suffix
                                // for this command. The key number is parsed as a decimal int, so
                                // non-decimal text throws NumberFormatException.
                                String dataCheckAES = AesUtils.encrypt(dataCheck+dataCheckCrc+"0C0C0C0C0C0C0C0C0C0C0C0C", secretiveKey);
                                //控制字
                                String controlWord = "451000";
                                //CRC前的值
                                String dataCheckBeforeCRC = version+deviceType+deviceAddr+key+controlWord+dataCheckAES;
                                //CRC16
                                String crc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheckBeforeCRC),0,dataCheckBeforeCRC.length()/2);

                                //整包数据：
                                String frame = "AA"+dataCheckBeforeCRC+crc+"55";
                                //返回数据
                                return frame;
                            }else{
                                throw new Exception("功能参数2不能为空");
                            }
                        }else{
                            throw new Exception("功能参数1不能为空");
                        }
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
    /**
     * 读取清仪表状态指令
     * */
    public static String read(Map map){
        // Sets commandCode "46" in the caller's map, replacing any earlier value. If readInfo
        // throws, the stack trace is printed and null is returned.
        map.put("commandCode","46");
        String frame=null;
        try {
            frame= MyUtils.readInfo(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frame;
    }


}
