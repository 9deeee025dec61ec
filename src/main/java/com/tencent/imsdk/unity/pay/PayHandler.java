package com.tencent.imsdk.unity.pay;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * PayHelper's own thread: its tasks run one after another in posting order.
 */
public class PayHandler {
    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("PayHandler");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
