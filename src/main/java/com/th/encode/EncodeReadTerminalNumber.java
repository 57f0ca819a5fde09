/*
 * Adds command code 4D to the caller's map and passes it to MyUtils.readInfo.
 */
package com.th.encode;

import com.th.utils.MyUtils;

import java.util.Map;

public class EncodeReadTerminalNumber {

    public static String read(Map map) throws Exception {
        map.put("commandCode","4D");
        return MyUtils.readInfo(map);
    }
}
