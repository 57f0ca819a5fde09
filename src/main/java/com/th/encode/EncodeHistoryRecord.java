/*
 * Builds hex frames that request hourly, daily and monthly history records for one flow meter on a
 * device. Each method validates the map, then turns the flow-meter number into a fixed-width hex
 * field through addLengthTo28, MyUtils.stringToAscii and MyUtils.asciiToHex. The data block is
 * then given a CRC and AES-encrypted, and wrapped with the padded header, a per-record-type
 * control word and an outer CRC between "AA" and "55". The three methods differ in the date field
 * they use, its position in the block, the encryption suffix and the control word.
 */
package com.th.encode;

import com.th.utils.AesUtils;
import com.th.utils.KeyUtils;
import com.th.utils.MyUtils;
import com.th.utils.XACRC16Utils;

import java.util.Map;

/**
 * 历史记录
 *
 */
public class EncodeHistoryRecord {
    /**
     *时历史记录
     */
    public static String readHourRecord(Map map) throws Exception {
        // Throws an Exception naming the first missing field, checked in the order version,
        // deviceType, deviceAddr, key, timeSlot, flowerNum. Only String values are tested for
        // emptiness.
        if (map.get("version") != null && !"".equals(map.get("version"))){
            if (map.get("deviceType") != null && !"".equals(map.get("deviceType"))){
                if (map.get("deviceAddr") != null && !"".equals(map.get("deviceAddr"))){
                    if (map.get("key") != null && !"".equals(map.get("key"))){
                        if (map.get("timeSlot") != null && !"".equals(map.get("timeSlot"))){
                            if (map.get("flowerNum") != null && !"".equals(map.get("flowerNum"))){
                                String version = map.get("version").toString();
                                String deviceType = map.get("deviceType").toString();
                                String deviceAddr = map.get("deviceAddr").toString();
                                String key = map.get("key").toString();
                                // timeSlot is used as given, with no padding or conversion, so its
                                // text width sets the block layout and the byte count handed to
                                // the CRC.
                                String timeSlot = map.get("timeSlot").toString();
                                // The meter number is first widened by addLengthTo28, then run
                                // through MyUtils.stringToAscii and MyUtils.asciiToHex to get the
                                // hex text that goes into the data block.
                                String flowerNum =  MyUtils.stringToAscii(addLengthTo28(map.get("flowerNum").toString()));
                                String flowerNumOver = MyUtils.asciiToHex(flowerNum);
                                //字段数量不足补足0
                                version = MyUtils.addLength(version,2);
                                deviceType = MyUtils.addLength(deviceType,2);
                                deviceAddr = MyUtils.addLength(deviceAddr,16);
                                // The key is padded to 2 digits before Integer.parseInt reads it
                                // as decimal, so a non-decimal key throws NumberFormatException.
                                key = MyUtils.addLength(key,2);
                                //dataCheck=历史记录时段+流量计编号
                                String dataCheck = timeSlot+flowerNumOver;
                                //CRC校验码
                                String dataCheckCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheck),0,dataCheck.length()/2);
                                //AES加密
                                byte[] secretiveKey = KeyUtils.getKey(Integer.parseInt(key));
                                // In the hourly request the time slot comes before the meter
                                // number, which is the reverse of the daily and monthly requests.
                                // The AES plain text is that block, its CRC and a fixed suffix for
                                // this command.
                                String dataCheckAES = AesUtils.encrypt(dataCheck+dataCheckCrc+"01", secretiveKey);
                                //控制字
                                String controlWord = "3B2000";
                                //CRC前的值
                                String dataCheckBeforeCRC = version+deviceType+deviceAddr+key+controlWord+dataCheckAES;
                                //CRC16
                                String crc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheckBeforeCRC),0,dataCheckBeforeCRC.length()/2);

                                //整包数据：
                                String frame = "AA"+dataCheckBeforeCRC+crc+"55";
                                //返回数据
                                return frame;
                            }else{
                                throw new Exception("流量计编号不能为空");
                            }
                        }else{
                            throw new Exception("历史记录时段不能为空");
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
     * 读日历史记录
     */
    public static String readDayRecord(Map map) throws Exception {
        // Runs the same checks as readHourRecord, except that recordDate is required instead of
        // timeSlot.
        if (map.get("version") != null && !"".equals(map.get("version"))){
            if (map.get("deviceType") != null && !"".equals(map.get("deviceType"))){
                if (map.get("deviceAddr") != null && !"".equals(map.get("deviceAddr"))){
                    if (map.get("key") != null && !"".equals(map.get("key"))){
                        if (map.get("recordDate") != null && !"".equals(map.get("recordDate"))){
                            if (map.get("flowerNum") != null && !"".equals(map.get("flowerNum"))){
                                String version = map.get("version").toString();
                                String deviceType = map.get("deviceType").toString();
                                String deviceAddr = map.get("deviceAddr").toString();
                                String key = map.get("key").toString();
                                // recordDate is used as given, with no format check or padding,
                                // and it goes after the meter number in the data block.
                                String recordDate = map.get("recordDate").toString();
                                String flowerNum =  MyUtils.stringToAscii(addLengthTo28(map.get("flowerNum").toString()));
                                String flowerNumOver = MyUtils.asciiToHex(flowerNum);
                                //字段数量不足补足0
                                version = MyUtils.addLength(version,2);
                                deviceType = MyUtils.addLength(deviceType,2);
                                deviceAddr = MyUtils.addLength(deviceAddr,16);
                                key = MyUtils.addLength(key,2);
                                //dataCheck=流量计编号+记录日期
                                String dataCheck = flowerNumOver+recordDate;
                                //CRC校验码
                                String dataCheckCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheck),0,dataCheck.length()/2);
                                //AES加密
                                byte[] secretiveKey = KeyUtils.getKey(Integer.parseInt(key));
                                // This request differs from the hourly one in block order,
                                // encryption suffix and control word. The width of recordDate
                                // changes the byte count that both CRCs use.
                                String dataCheckAES = AesUtils.encrypt(dataCheck+dataCheckCrc+"0E0E0E0E0E0E0E0E0E0E0E0E0E0E", secretiveKey);
                                //控制字
                                String controlWord = "3C3000";
                                //CRC前的值
                                String dataCheckBeforeCRC = version+deviceType+deviceAddr+key+controlWord+dataCheckAES;
                                //CRC16
                                String crc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheckBeforeCRC),0,dataCheckBeforeCRC.length()/2);

                                //整包数据：
                                String frame = "AA"+dataCheckBeforeCRC+crc+"55";
                                //返回数据
                                return frame;
                            }else{
                                throw new Exception("流量计编号不能为空");
                            }
                        }else{
                            throw new Exception("记录日期不能为空");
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
     * 读月历史记录
     */
    public static String readMonthRecord(Map map) throws Exception {
        // Builds the same layout as readDayRecord, meter number then recordDate, with only the
        // encryption suffix and the control word changed.
        if (map.get("version") != null && !"".equals(map.get("version"))){
            if (map.get("deviceType") != null && !"".equals(map.get("deviceType"))){
                if (map.get("deviceAddr") != null && !"".equals(map.get("deviceAddr"))){
                    if (map.get("key") != null && !"".equals(map.get("key"))){
                        if (map.get("recordDate") != null && !"".equals(map.get("recordDate"))){
                            if (map.get("flowerNum") != null && !"".equals(map.get("flowerNum"))){

                                String version = map.get("version").toString();
                                String deviceType = map.get("deviceType").toString();
                                String deviceAddr = map.get("deviceAddr").toString();
                                String key = map.get("key").toString();
                                String recordDate = map.get("recordDate").toString();
                                // Uses the same meter-number conversion as the other two requests,
                                // so all three carry an identical meter field for the same input.
                                String flowerNum =  MyUtils.stringToAscii(addLengthTo28(map.get("flowerNum").toString()));
                                String flowerNumOver = MyUtils.asciiToHex(flowerNum);
                                //字段数量不足补足0
                                version = MyUtils.addLength(version,2);
                                deviceType = MyUtils.addLength(deviceType,2);
                                deviceAddr = MyUtils.addLength(deviceAddr,16);
                                key = MyUtils.addLength(key,2);
                                //dataCheck=流量计编号+记录日期
                                String dataCheck = flowerNumOver+recordDate;
                                //CRC校验码
                                String dataCheckCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheck),0,dataCheck.length()/2);
                                //AES加密
                                byte[] secretiveKey = KeyUtils.getKey(Integer.parseInt(key));
                                // The suffix and control word are the only parts that tell this
                                // monthly request apart from the daily one.
                                String dataCheckAES = AesUtils.encrypt(dataCheck+dataCheckCrc+"0F0F0F0F0F0F0F0F0F0F0F0F0F0F0F", secretiveKey);
                                //控制字
                                String controlWord = "3D3000";
                                //CRC前的值
                                String dataCheckBeforeCRC = version+deviceType+deviceAddr+key+controlWord+dataCheckAES;
                                //CRC16
                                String crc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheckBeforeCRC),0,dataCheckBeforeCRC.length()/2);

                                //整包数据：
                                String frame = "AA"+dataCheckBeforeCRC+crc+"55";
                                //返回数据
                                return frame;


                            }else{
                                throw new Exception("流量计编号不能为空");
                            }
                        }else{
                            throw new Exception("记录日期不能为空");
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
     * 28字节不足前面加0，不超过15位时先在后面补11个0
     */
    public static String addLengthTo28(String flowerNum){
        // Numbers of 15 characters or fewer get 11 zeros appended first. Then any input shorter
        // than 28 characters is left-padded with zeros. For example, "12345" becomes
        // "1234500000000000" (16 characters), and 12 leading zeros bring it to 28. Callers check
        // flowerNum for null first, so it is never null here.
        if (flowerNum.length() <=15){
            flowerNum+= "00000000000";
        }
        // A number of 16 to 27 characters gets only leading zeros. One of 28 or more characters is
        // returned unchanged, so the field is never cut down to 28.
        while (flowerNum.length() < 28){
            flowerNum = "0"+flowerNum;
        }
        return flowerNum;
    }

}
