/*
 * Builds valve command frames: open or close the valve, set the two close-after-days limits, and
 * set the single-close parameters. Each set method checks its fields, pads the header and puts a
 * CRC after the payload. It fills the payload to a 16-byte block with pad bytes equal to the pad
 * count. It then AES-encrypts the block with the numbered key and wraps header, command code and
 * ciphertext with an outer CRC between AA and 55. Each read method only puts its command code into
 * the caller's map, calls MyUtils.readInfo and returns null if that throws.
 */
package com.th.encode;

import com.th.utils.AesUtils;
import com.th.utils.KeyUtils;
import com.th.utils.MyUtils;
import com.th.utils.XACRC16Utils;

import java.util.Map;

public class EncodeValveControl {

    /**
     * 阀控封装
     */
    public static String valveControl(Map params) throws Exception {
        // The first null or empty field throws. Fields later in the chain are not checked once an
        // earlier one fails.
        if(params.get("version") == null || "".equals(params.get("version"))){
            throw new Exception("协议版本不能为空");
        }else if(params.get("deviceType") == null || "".equals(params.get("deviceType"))){
            throw new Exception("设备类型不能为空");
        } else if(params.get("deviceAddr") == null || "".equals(params.get("deviceAddr"))){
            throw new Exception("设备编号不能为空");
        } else if(params.get("key") == null || "".equals(params.get("key"))){
            throw new Exception("密钥号不能为空");
        } else if(params.get("flag") == null || "".equals(params.get("flag"))){
            throw new Exception("阀控标识不能为空");
        } else{
            String version = params.get("version").toString();
            String deviceType = params.get("deviceType").toString();
            String deviceAddr = params.get("deviceAddr").toString();
            String key = params.get("key").toString();
            // The flag is used without padding, so the caller must already give it as two hex
            // digits.
            String flag = params.get("flag").toString();

            version = MyUtils.addLength(version, 2);
            deviceType = MyUtils.addLength(deviceType, 2);
            deviceAddr = MyUtils.addLength(deviceAddr, 16);
            key = MyUtils.addLength(key, 2);

            // The CRC length is fixed at one byte, so it covers only the flag's first byte. The
            // layout is 1 flag byte + 2 CRC bytes + 13 pad bytes = 16.
            String dataCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(flag),0, 1);
            String data = flag + dataCrc + "0D0D0D0D0D0D0D0D0D0D0D0D0D";
            String encrypt = AesUtils.encrypt(data, KeyUtils.getKey(Integer.parseInt(key)));
            // Command byte 07 marks valve control. The header layout is the same in every set
            // method in this class.
            String command = version + deviceType + deviceAddr + key + "071000" + encrypt;
            String commandCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(command), 0, command.length() / 2);
            return "AA" + command + commandCrc + "55";
        }
    }

    /**
     * 设置无上报关阀天数参数
     */
    public static String setNoReportCloseDays(Map params) throws Exception {
        if(params.get("version") == null || "".equals(params.get("version"))){
            throw new Exception("协议版本不能为空");
        }else if(params.get("deviceType") == null || "".equals(params.get("deviceType"))){
            throw new Exception("设备类型不能为空");
        } else if(params.get("deviceAddr") == null || "".equals(params.get("deviceAddr"))){
            throw new Exception("设备编号不能为空");
        } else if(params.get("key") == null || "".equals(params.get("key"))){
            throw new Exception("密钥号不能为空");
        } else if(params.get("day") == null || "".equals(params.get("day"))){
            throw new Exception("无上报关阀天数不能为空");
        } else {
            String version = params.get("version").toString();
            String deviceType = params.get("deviceType").toString();
            String deviceAddr = params.get("deviceAddr").toString();
            String key = params.get("key").toString();
            String day = params.get("day").toString();
            // The day count is decimal text turned into hex: "30" gives "1e", and "5" gives "5",
            // which is then padded to two digits. Only values from 0 to 255 fit the one byte that
            // the 13 pad bytes leave room for. Text that is not a number throws
            // NumberFormatException.
            day = Integer.toHexString(Integer.parseInt(day));
            day = MyUtils.addLength(day, 2);

            version = MyUtils.addLength(version, 2);
            deviceType = MyUtils.addLength(deviceType, 2);
            deviceAddr = MyUtils.addLength(deviceAddr, 16);
            key = MyUtils.addLength(key, 2);

            String dataCheck = day;
            String dataCheckCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheck), 0, dataCheck.length() / 2);
            String encrypt = AesUtils.encrypt(dataCheck + dataCheckCrc + "0D0D0D0D0D0D0D0D0D0D0D0D0D", KeyUtils.getKey(Integer.parseInt(key)));
            // Command byte 2B marks the no-report close-days setting.
            String command = version + deviceType + deviceAddr + key + "2B1000" + encrypt;
            String commandCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(command), 0, command.length() / 2);

            return "AA" + command + commandCrc + "55";
        }
    }

    /**
     * 读取无上报关阀天数参数
     */
    public static String readNoReportCloseDays(Map params){

        // This writes into the caller's map, so the entry stays after the call.
        params.put("commandCode", "11");

        String info = null;
        try {
            // Any exception from readInfo is printed and swallowed. Callers get null back instead
            // of an exception.
            info = MyUtils.readInfo(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * 设置无使用气关阀天数参数
     */
    public static String setNoUseGasCloseDays(Map params) throws Exception {
        if(params.get("version") == null || "".equals(params.get("version"))){
            throw new Exception("协议版本不能为空");
        }else if(params.get("deviceType") == null || "".equals(params.get("deviceType"))){
            throw new Exception("设备类型不能为空");
        } else if(params.get("deviceAddr") == null || "".equals(params.get("deviceAddr"))){
            throw new Exception("设备编号不能为空");
        } else if(params.get("key") == null || "".equals(params.get("key"))){
            throw new Exception("密钥号不能为空");
        } else if(params.get("day") == null || "".equals(params.get("day"))){
            throw new Exception("无上报关阀天数不能为空");
        } else {
            String version = params.get("version").toString();
            String deviceType = params.get("deviceType").toString();
            String deviceAddr = params.get("deviceAddr").toString();
            String key = params.get("key").toString();
            String day = params.get("day").toString();
            // Same decimal-to-one-byte conversion and 0 to 255 range as the no-report setting.
            day = Integer.toHexString(Integer.parseInt(day));
            day = MyUtils.addLength(day, 2);

            version = MyUtils.addLength(version, 2);
            deviceType = MyUtils.addLength(deviceType, 2);
            deviceAddr = MyUtils.addLength(deviceAddr, 16);
            key = MyUtils.addLength(key, 2);

            String dataCheck = day;
            String dataCheckCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheck), 0, dataCheck.length() / 2);
            String encrypt = AesUtils.encrypt(dataCheck + dataCheckCrc + "0D0D0D0D0D0D0D0D0D0D0D0D0D", KeyUtils.getKey(Integer.parseInt(key)));
            // Command byte 14 is the only frame difference from setNoReportCloseDays.
            String command = version + deviceType + deviceAddr + key + "141000" + encrypt;
            String commandCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(command), 0, command.length() / 2);

            return "AA" + command + commandCrc + "55";
        }
    }

    /**
     * 读取无使用气关阀天数参数
     */
    public static String readNoUseGasCloseDays(Map params){

        // The caller's map keeps this command code afterwards.
        params.put("commandCode", "15");

        String info = null;
        try {
            // On failure the stack trace is printed and null is returned.
            info = MyUtils.readInfo(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * 设置单次关阀参数
     */
    public static String setCloseOneTimes(Map params) throws Exception {
            if(params.get("version") == null || "".equals(params.get("version"))){
                throw new Exception("协议版本不能为空");
            }else if(params.get("deviceType") == null || "".equals(params.get("deviceType"))){
                throw new Exception("设备类型不能为空");
            } else if(params.get("deviceAddr") == null || "".equals(params.get("deviceAddr"))){
                throw new Exception("设备编号不能为空");
            } else if(params.get("key") == null || "".equals(params.get("key"))){
                throw new Exception("密钥号不能为空");
            } else if(params.get("totalGas") == null || "".equals(params.get("totalGas"))){
                throw new Exception("累计气量值不能为空");
            } else if(params.get("closeType") == null || "".equals(params.get("closeType"))){
                throw new Exception("关阀类型不能为空");
            } else {
                String version = params.get("version").toString();
                String deviceType = params.get("deviceType").toString();
                String deviceAddr = params.get("deviceAddr").toString();
                String key = params.get("key").toString();
                String totalGas = params.get("totalGas").toString();
                // The total is sent as the 8 raw IEEE 754 bytes of a double. 100.0 gives
                // 4059000000000000. Long.toHexString drops leading zeros, so the hex is padded
                // back to 16 digits: 0.0 gives 0000000000000000.
                Double totalGasParse = Double.valueOf(totalGas);
                long l = Double.doubleToLongBits(totalGasParse);
                // The 16 hex digits then pass through MyUtils.restoreHighLow before they go into
                // the payload.
                totalGas = MyUtils.addLength(Long.toHexString(l), 16);
                totalGas = MyUtils.restoreHighLow(totalGas);
                // closeType is used without padding and must be one byte (two hex digits) for the
                // block to add up: 1 type byte + 8 total bytes + 2 CRC bytes + 5 pad bytes = 16.
                String closeType = params.get("closeType").toString();

                version = MyUtils.addLength(version, 2);
                deviceType = MyUtils.addLength(deviceType, 2);
                deviceAddr = MyUtils.addLength(deviceAddr, 16);
                key = MyUtils.addLength(key, 2);

                // The close type comes before the 8-byte total, and the CRC covers both.
                String dataCheck = closeType + totalGas;

                String dataCheckCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheck), 0, dataCheck.length() / 2);
                // Five bytes of 05 complete the block, each pad byte equal to the pad count.
                String encrypt = AesUtils.encrypt(dataCheck + dataCheckCrc + "0505050505", KeyUtils.getKey(Integer.parseInt(key)));
                // Command byte 42 marks the single-close setting.
                String command = version + deviceType + deviceAddr + key + "421000" + encrypt;
                String commandCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(command), 0, command.length() / 2);

                return "AA" + command + commandCrc + "55";
            }
    }

    /**
     * 读取单次关阀参数
     */
    public static String redCloseOneTimes(Map params){

        // This mutates the caller's map, so reusing the map for another command means overwriting
        // this key.
        params.put("commandCode", "43");

        String info = null;
        try {
            // Errors are printed and swallowed, so a failed read returns null.
            info = MyUtils.readInfo(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }
}
