package com.tencent.imsdk.zalvovan;

public class ZalvovanTools
{
    /**
     * True for an http or https URL, which is sent as it is rather than uploaded.
     */
    public static boolean isHttp(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }
}
