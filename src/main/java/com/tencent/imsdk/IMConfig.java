package com.tencent.imsdk;

import android.content.Context;

import com.tencent.imsdk.tool.etc.IMLogger;

/**
 * Keeps the application context for the SDK modules. A null context is logged and ignored.
 */
public class IMConfig {
    private static Context sContext;

    public static void initialize(Context context) {
        if (context == null) {
            IMLogger.w("IMConfig initialize with null context");
            return;
        }
        sContext = context.getApplicationContext();
    }
}
