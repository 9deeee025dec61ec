package com.tencent.imsdk.tool.etc;

import android.util.Log;

/**
 * Log wrapper of the SDK: every line goes to android.util.Log under one tag.
 */
public class IMLogger {
    private static final String TAG = "IMSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
