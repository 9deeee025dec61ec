package com.tencent.imsdk.tool.etc;

/**
 * Small checks of the SDK.
 */
public class T {

    /**
     * @return true for null or ""
     */
    public static boolean ckIsEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
