package com.tencent.imsdk;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread of the SDK, started on first use. Posted tasks run in posting order.
 */
public class IMHandlerThread {
    private static HandlerThread sThread;
    private static Handler sHandler;

    public static synchronized Handler getHandler() {
        if (sHandler == null || !sThread.isAlive()) {
            sThread = new HandlerThread("IMHandlerThread");
            sThread.start();
            sHandler = new Handler(sThread.getLooper());
        }
        return sHandler;
    }
}
