/*
 * Builds one device's header map with key number 1 and prints a valve-control frame with flag 11
 * and a clock-read frame from it. It then decodes a fixed report frame and prints the string
 * mainDecode returns.
 */
import com.th.decode.MainDecode;
import com.th.encode.EncodeSystemClock;
import com.th.encode.EncodeValveControl;

import java.util.HashMap;
import java.util.Map;

public class Example {

    public static void main(String[] args) throws Exception {
        // The encoders throw on the first of these four header fields that is missing or empty.
        // They are padded with leading zeros, so deviceAddr is sent as 0000000012345678.
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        map.put("deviceType", "2");
        map.put("deviceAddr", "12345678");
        map.put("key", "1");

        map.put("flag", "11");
        System.out.println("valve open: " + EncodeValveControl.valveControl(map));
        System.out.println("clock read: " + EncodeSystemClock.encode(map));

        // A report frame made here with the placeholder key 1.
        String report = "AA01020000000012345678013880003043FE2981AF301C655D8C584F19740CAF3360D88F64682780C0F84ED98F9D6D5036AB7C456DC236833F8D6CB67738DD692EEB768330EF1CD371875046E10242AF9D328F09121B25FC1B4E615725564D66E94BD4EF8A2C3B884CFA59CA342B2EEEF55C7AA456E95330B3A09E05E222F1D74AA428EA7D9F39E37A34C0F8AFD2D1892F55";
        System.out.println(MainDecode.mainDecode(report));
    }
}
