package com.vallera.comm;

import android.util.Log;

/**
 * Log of the pay SDK, written through android.util.Log under the caller's tag.
 */
public class CTILog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
