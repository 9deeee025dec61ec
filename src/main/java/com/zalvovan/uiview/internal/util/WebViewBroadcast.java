package com.zalvovan.uiview.internal.util;

import android.content.Context;
import android.content.Intent;

import com.zalvovan.core.ActivityManager;

/**
 * Tells the open web-view screens of this app to close (each closes with result code 0).
 */
public class WebViewBroadcast {
    public static final String ACTION_CLOSE = "com.zalvovan.uiview.action.CLOSE";

    /** context may be null: the app's context is used then. */
    public static void requestClose(Context context) {
        if (context == null) {
            context = ActivityManager.getInstance().getApplicationContext();
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_CLOSE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
