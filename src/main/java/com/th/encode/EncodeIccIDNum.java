/*
 * Builds an ICCID read request by setting commandCode "09" in the caller's map and passing it to
 * MyUtils.readInfo; any error yields null.
 */
package com.th.encode;

import com.th.utils.MyUtils;

import java.util.Map;

/**
 * ICCID编号处理
 *
 */
public class EncodeIccIDNum {

    public static String read(Map map){
        map.put("commandCode","09");
        String frame=null;
        try {
            frame= MyUtils.readInfo(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frame;
    }
}
