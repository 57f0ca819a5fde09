/*
 * Builds the hex text of a command frame that writes five remaining-amount values, each paired
 * with a valve flag, plus a count type, to one device; readAllowAlarm instead builds a read
 * request through MyUtils.readInfo. encode first checks the required map entries, then turns each
 * amount into an 8-digit hex field with doubleToHexString. It joins the plain fields into a data
 * block, appends that block's CRC and a fixed suffix, and AES-encrypts the result with a key
 * chosen by the key number. The cipher text is then wrapped in the padded header fields and a
 * control word, and a second CRC over that whole body sits before the closing marker.
 */
package com.th.encode;

import com.th.utils.AesUtils;
import com.th.utils.KeyUtils;
import com.th.utils.MyUtils;
import com.th.utils.XACRC16Utils;

import java.util.Map;

/**
 * 写入允许余量
 *
 */
public class EncodeAllowAlarm {
    /**
     * Returns "AA" + version(2) + deviceType(2) + deviceAddr(16) + key(2) + control word +
     * encrypted block + CRC + "55", all as hex text. The outer CRC covers everything between the
     * two markers but not the markers themselves.
     */
    public static String encode(Map map) throws Exception {
        // Fields are checked in a fixed order: version, deviceType, deviceAddr, key, countType,
        // surplusOne to surplusFive, then valveOne to valveFive. A map missing several entries
        // therefore only reports the first one. The empty-string test only catches String values;
        // any other value is checked only for null and then used through toString.
        if (map.get("version") != null && !"".equals(map.get("version"))){
            if (map.get("deviceType") != null && !"".equals(map.get("deviceType"))){
                if (map.get("deviceAddr") != null && !"".equals(map.get("deviceAddr"))){
                    if (map.get("key") != null && !"".equals(map.get("key"))){
                        if (map.get("countType") != null && !"".equals(map.get("countType"))){
                            if (map.get("surplusOne") != null && !"".equals(map.get("surplusOne"))){
                                if (map.get("surplusTwo") != null && !"".equals(map.get("surplusTwo"))){
                                    if (map.get("surplusThree") != null && !"".equals(map.get("surplusThree"))){
                                        if (map.get("surplusFour") != null && !"".equals(map.get("surplusFour"))){
                                            if (map.get("surplusFive") != null && !"".equals(map.get("surplusFive"))){
                                                if (map.get("valveOne") != null && !"".equals(map.get("valveOne"))){
                                                    if (map.get("valveTwo") != null && !"".equals(map.get("valveTwo"))){
                                                        if (map.get("valveThree") != null && !"".equals(map.get("valveThree"))){
                                                            if (map.get("valveFour") != null && !"".equals(map.get("valveFour"))){
                                                                if (map.get("valveFive") != null && !"".equals(map.get("valveFive"))){
                                                                    String version = map.get("version").toString();
                                                                    String deviceType = map.get("deviceType").toString();
                                                                    String deviceAddr = map.get("deviceAddr").toString();
                                                                    String key = map.get("key").toString();
                                                                    // countType and the five valve flags go into the
                                                                    // data block as given, with no padding or
                                                                    // conversion. Their text widths therefore set the
                                                                    // block layout and the byte count
                                                                    // dataCheck.length()/2 passed to the CRC.
                                                                    String countType = map.get("countType").toString();
                                                                    // Each amount is decimal text such as "12.34";
                                                                    // doubleToHexString scales it to hundredths and
                                                                    // returns the 8-digit field placed just before its
                                                                    // valve flag.
                                                                    String surplusOne = map.get("surplusOne").toString();
                                                                    //大小端处理，两位小数，乘以100，
                                                                    String surplusOneOver = doubleToHexString(surplusOne);
                                                                    String surplusTwo = map.get("surplusTwo").toString();
                                                                    String surplusTwoOver = doubleToHexString(surplusTwo);
                                                                    String surplusThree = map.get("surplusThree").toString();
                                                                    String surplusThreeOver = doubleToHexString(surplusThree);
                                                                    String surplusFour = map.get("surplusFour").toString();
                                                                    String surplusFourOver = doubleToHexString(surplusFour);
                                                                    String surplusFive = map.get("surplusFive").toString();
                                                                    String surplusFiveOver = doubleToHexString(surplusFive);
                                                                    String valveOne = map.get("valveOne").toString();
                                                                    String valveTwo = map.get("valveTwo").toString();
                                                                    String valveThree = map.get("valveThree").toString();
                                                                    String valveFour = map.get("valveFour").toString();
                                                                    String valveFive = map.get("valveFive").toString();
                                                                    //字段数量不足补足0
                                                                    version = MyUtils.addLength(version,2);
                                                                    deviceType = MyUtils.addLength(deviceType,2);
                                                                    deviceAddr = MyUtils.addLength(deviceAddr,16);
                                                                    key = MyUtils.addLength(key,2);
                                                                    //dataCheck=计量类别+(余量1+阀控标1)+(余量2+阀控标2)+(余量3+阀控标3)+(余量4+阀控标4)+(余量5+阀控标5)
                                                                    String dataCheck = countType+surplusOneOver+valveOne+surplusTwoOver+valveTwo+surplusThreeOver+valveThree+surplusFourOver+valveFour+surplusFiveOver+valveFive;
                                                                    //CRC校验码
                                                                    String dataCheckCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheck),0,dataCheck.length()/2);
                                                                    //AES加密
                                                                    byte[] secretiveKey = KeyUtils.getKey(Integer.parseInt(key));
                                                                    // The AES plain text is the data block, then its own
                                                                    // CRC, then a fixed suffix specific to this command.
                                                                    // The key comes from KeyUtils.getKey with the key
                                                                    // number parsed as a decimal int, so a key such as
                                                                    // "0A" throws NumberFormatException before anything
                                                                    // is encrypted.
                                                                    String dataCheckAES = AesUtils.encrypt(dataCheck+dataCheckCrc+"04040404", secretiveKey);
                                                                    //控制字
                                                                    String controlWord = "582000";
                                                                    //CRC前的值
                                                                    String dataCheckBeforeCRC = version+deviceType+deviceAddr+key+controlWord+dataCheckAES;
                                                                    //CRC16
                                                                    String crc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheckBeforeCRC),0,dataCheckBeforeCRC.length()/2);

                                                                    //整包数据：
                                                                    String frame = "AA"+dataCheckBeforeCRC+crc+"55";
                                                                    //返回数据
                                                                    return frame;
                                                                }else{
                                                                    throw new Exception("阀控标识5不能为空");
                                                                }
                                                            }else{
                                                                throw new Exception("阀控标识4不能为空");
                                                            }
                                                        }else{
                                                            throw new Exception("阀控标识3不能为空");
                                                        }
                                                    }else{
                                                        throw new Exception("阀控标识2不能为空");
                                                    }
                                                }else{
                                                    throw new Exception("阀控标识1不能为空");
                                                }
                                            }else{
                                                throw new Exception("剩余量5不能为空");
                                            }
                                        }else{
                                            throw new Exception("剩余量4不能为空");
                                        }
                                    }else{
                                        throw new Exception("剩余量3不能为空");
                                    }
                                }else{
                                    throw new Exception("剩余量2不能为空");
                                }
                            }else{
                                throw new Exception("剩余量1不能为空");
                            }
                        }else{
                            throw new Exception("计量类别不能为空");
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
     * 读允许报警量
     * */
    public static String readAllowAlarm(Map map){
        // Writes commandCode "59" into the caller's map, replacing any earlier value, and leaves
        // the rest of the framing to MyUtils.readInfo. The map keeps this entry after the call.
        map.put("commandCode","59");
        String frame=null;
        try {
            // Any exception from readInfo is printed and not rethrown, so the caller gets null
            // instead of an error.
            frame= MyUtils.readInfo(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frame;
    }
    /**
     * Turns decimal amount text into an 8-hex-digit field. For example, "12.34" becomes 1234 after
     * rounding, Integer.toHexString gives lower-case "4d2", MyUtils.addLength widens it to 8
     * digits, and MyUtils.restoreHighLow reorders it for byte order, as the comment at the call
     * site says.
     */
    public static String doubleToHexString(String doubleValue){
        // Double.valueOf throws NumberFormatException on non-numeric text, and that exception
        // propagates out of encode.
        Double doubleNum = Double.valueOf(doubleValue);
        // Rounding keeps binary fractions from dropping a cent. For example, 0.29 * 100 is
        // 28.999999999999996, which a plain cast would turn into 28. Math.round returns a long and
        // the int cast keeps its low 32 bits, so amounts above about 21474836.47 do not fit.
        int intNum = (int)Math.round(doubleNum*100);
        // A negative amount comes out in 8-digit two's complement, for example -1 becomes
        // "ffffffff", which already fills the width.
        String hexNum = Integer.toHexString(intNum);
        String s = MyUtils.addLength(hexNum, 8);
        s = MyUtils.restoreHighLow(s);
        return s;
    }


}
