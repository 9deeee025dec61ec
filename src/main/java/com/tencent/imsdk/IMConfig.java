package com.tencent.imsdk;

import android.content.Context;

import com.tencent.imsdk.tool.etc.IMLogger;

/**
 * The SDK modules' configuration entry. A null context is logged.
 */
public class IMConfig {
    public static void initialize(Context context) {
        if (context == null) {
            IMLogger.w("IMConfig initialize with null context");
        }
    }
}
