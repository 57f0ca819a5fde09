/*
 * Builds the frame that pushes a terminal message carrying remaining money, unit price and a
 * display status. The two amounts are scaled to integers and hex-encoded, and the display status
 * is taken as hex and widened to two characters. That block, its CRC and five 0x05 pad bytes are
 * AES-encrypted with the key selected by the caller's key number. The frame is then assembled as
 * header, fixed code and ciphertext, followed by a CRC over that command and wrapped in AA and 55.
 */
package com.th.encode;

import com.th.utils.AesUtils;
import com.th.utils.KeyUtils;
import com.th.utils.MyUtils;
import com.th.utils.XACRC16Utils;

import java.util.Map;

public class EncodePushTerminalMessage {

    /**
    推送终端消息 通用接收命令所需的参数
     */
    public static String encode(Map map) throws Exception {
        // Each required field is checked before any conversion, so a missing field fails with its
        // own message rather than a NullPointerException later on.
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
        if (map.get("money") == null || "".equals(map.get("money"))){
            throw new Exception("终端剩余金额不能为空");
        }
        if (map.get("unitPrice") == null || "".equals(map.get("unitPrice"))){
            throw new Exception("终端单价不能为空");
        }
        if (map.get("displayStatus") == null || "".equals(map.get("displayStatus"))){
            throw new Exception("终端显示状态不能为空");
        }

        String version = map.get("version").toString();

        String deviceType = map.get("deviceType").toString();
        String deviceAddr = map.get("deviceAddr").toString();
        String key = map.get("key").toString();
        String money = map.get("money").toString();
        String unitPrice = map.get("unitPrice").toString();
        String displayStatus = map.get("displayStatus").toString();



        version = MyUtils.addLength(version, 2);
        deviceType = MyUtils.addLength(deviceType, 2);
        deviceAddr = MyUtils.addLength(deviceAddr, 16);
        key = MyUtils.addLength(key, 2);

        // Double.valueOf throws NumberFormatException when the money or price text is not a
        // number.
        Double moneyDouble = Double.valueOf(money);
        // Money is sent in hundredths and unit price in thousandths, each rounded to the
        // nearest unit: 12.5 becomes 1250, 3.25 becomes 3250 and 0.29 becomes 29.
        int moneyInt = (int) Math.round(moneyDouble * 100);
        Double unitPriceDouble = Double.valueOf(unitPrice);
        int unitPriceInt = (int) Math.round(unitPriceDouble * 1000);

        //待校验数据
        String dataCheck = MyUtils.intToHex(moneyInt) + MyUtils.intToHex(unitPriceInt) + MyUtils.addLength(displayStatus, 2);

        //数据校验
        String dataCheckCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(dataCheck), 0, dataCheck.length()/2);

        // The key number is parsed as decimal, so it must be numeric even though it is also sent
        // as a padded header field.
        String encrypt = AesUtils.encrypt(dataCheck + dataCheckCrc + "0505050505", KeyUtils.getKey(Integer.parseInt(key)));

        //封装指令
        String command = version + deviceType + deviceAddr + key + "031000" + encrypt;
        // The checksum runs over the whole unframed command, header and ciphertext together,
        // before AA and 55 are added.
        String commandCrc = XACRC16Utils.CRC16(MyUtils.parseHexStr2Byte(command), 0, command.length()/2);
        return "AA" + command + commandCrc + "55";
    }
}
