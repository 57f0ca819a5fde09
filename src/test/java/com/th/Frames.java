package com.th;

import com.th.utils.DecodeUtil;
import com.th.utils.KeyUtils;
import com.th.utils.XACRC16Utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Takes frames apart and builds report frames for the tests, with key 1.
 */
public class Frames {

    /** The header of header(), padded: version "01", deviceType "02", 16-digit deviceAddr, key "01". */
    public static final String HEADER = "01" + "02" + "0000000012345678" + "01";

    public static Map<String, String> header() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("deviceType", "2");
        map.put("deviceAddr", "12345678");
        map.put("key", "1");
        return map;
    }

    /**
     * Checks "AA" ... "55", the header, the outer CRC and the control word with its length, decrypts
     * the body with key 1, checks the data's CRC and the fill bytes, and returns the data.
     */
    public static String open(String frame, String controlWord, int dataBytes) throws Exception {
        frame = frame.toUpperCase();
        assertTrue(frame, frame.startsWith("AA") && frame.endsWith("55"));
        String command = frame.substring(2, frame.length() - 6);
        assertEquals(crc(command), frame.substring(frame.length() - 6, frame.length() - 2));
        assertEquals(HEADER + controlWord, command.substring(0, 28));
        String body = aes(Cipher.DECRYPT_MODE, command.substring(28));
        assertEquals(Integer.parseInt(controlWord.substring(4, 6) + controlWord.substring(2, 4), 16), body.length() / 2);
        String data = body.substring(0, dataBytes * 2);
        assertEquals(crc(data), body.substring(dataBytes * 2, dataBytes * 2 + 4));
        int fill = body.length() / 2 - dataBytes - 2;
        StringBuffer fills = new StringBuffer();
        for (int i = 0; i < fill; i++) {
            fills.append(String.format("%02X", fill));
        }
        assertEquals(fills.toString(), body.substring(dataBytes * 2 + 4));
        return data;
    }

    /** A report frame: the body encrypted with key 1 behind the header and control word 388000. */
    public static String report(String body) throws Exception {
        String command = HEADER + "388000" + aes(Cipher.ENCRYPT_MODE, body);
        return "AA" + command + crc(command) + "55";
    }

    public static String crc(String hex) {
        return XACRC16Utils.CRC16(DecodeUtil.hexStrToByteArray(hex), 0, hex.length() / 2).toUpperCase();
    }

    private static String aes(int mode, String hex) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(KeyUtils.getKey(1), "AES"));
        return DecodeUtil.bytesToHex(cipher.doFinal(DecodeUtil.hexStrToByteArray(hex))).toUpperCase();
    }
}
