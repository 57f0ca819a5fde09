/*
 * Sets or reads the device's reporting cycle. set validates nine fields and converts the daily
 * report count to hex and the interval to two low-byte-first bytes through intToHex. It takes the
 * method, report time and first interval time as given. That block and its CRC are encrypted with
 * the key selected by the caller's key number, then framed with a fixed code, a command CRC, and
 * AA and 55. read only tags the map with code 4A and delegates to MyUtils.readInfo.
 */
package com.th.encode;

import com.th.utils.AesUtils;
import com.th.utils.KeyUtils;
import com.th.utils.MyUtils;
import com.th.utils.XACRC16Utils;

import java.util.Map;

public class EncodeReportingCycle {

    /**
    设置上报周期 通用接收命令所需的参数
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
        if (map.get("reportMethod") == null || "".equals(map.get("reportMethod"))){
            throw new Exception("上报方式参数不能为空");
        }
        if (map.get("dayReport") == null || "".equals(map.get("dayReport"))){
            throw new Exception("定时上报的日次数不能为空");
        }
        if (map.get("reportTime") == null || "".equals(map.get("reportTime"))){
            throw new Exception("定时上报时间不能为空");
        }
        if (map.get("intervalReportTime") == null || "".equals(map.get("intervalReportTime"))){
            throw new Exception("间隔上报时间不能为空");
        }
        if (map.get("firstIntervalReportTime") == null || "".equals(map.get("firstIntervalReportTime"))){
            throw new Exception("间隔上报首次上报时间不能为空");
        }

        String version = map.get("version").toString();

        String deviceType = map.get("deviceType").toString();
        String deviceAddr = map.get("deviceAddr").toString();
        String key = map.get("key").toString();
        String reportMethod = map.get("reportMethod").toString();
        // The daily count is decimal text turned into lowercase hex, so "12" becomes "c" before it
        // is widened to two characters. Non-numeric text throws NumberFormatException.
        String dayReport = Integer.toHexString(Integer.parseInt(map.get("dayReport").toString()));
        String reportTime = map.get("reportTime").toString();
        String intervalReportTime = map.get("intervalReportTime").toString();
        String firstIntervalReportTime = map.get("firstIntervalReportTime").toString();

        version = MyUtils.addLength(version, 2);
        deviceType = MyUtils.addLength(deviceType, 2);
        deviceAddr = MyUtils.addLength(deviceAddr, 16);
        key = MyUtils.addLength(key, 2);

        //待校验数据
        String dataCheck = reportMethod + MyUtils.addLength(dayReport, 2) + reportTime + intToHex(Integer.parseInt(intervalReportTime)) + firstIntervalReportTime;

        //数据校验
        String dataCheckCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheck), 0, dataCheck.length()/2);

        // reportMethod, reportTime and firstIntervalReportTime go into the block unconverted, so
        // the caller must supply them already as hex text; their lengths are not checked. The key
        // number is parsed as decimal to select the AES key.
        String encrypt = AesUtils.encrypt(dataCheck + dataCheckCrc, KeyUtils.getKey(Integer.parseInt(key)));

        //封装指令
        String command = version + deviceType + deviceAddr + key + "492000" + encrypt;
        String commandCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(command), 0, command.length()/2);
        return "AA" + command + commandCrc + "55";
    }

    /**
    读取上报周期 通用接收命令所需的参数
     */
    public static String read(Map map) throws Exception {
        // Writes code 4A into the caller's map, so the map must be modifiable, and the entry stays
        // there after the call.
        map.put("commandCode","4A");
        return MyUtils.readInfo(map);
    }

    /**
     * 把一个int转换成两个字节,低位在前高位在后
     */
    public static String intToHex(int data){
        // Worked example: 300 gives "12C", which is widened to "012C", and the result is "2C01",
        // low byte first.
        String hex = Integer.toHexString(data).toUpperCase();
        hex = MyUtils.addLength(hex, 4);
        String low = hex.substring(2, 4);
        String high = hex.substring(0, 2);
        return low + high;
    }
}
