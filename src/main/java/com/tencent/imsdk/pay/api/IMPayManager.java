package com.tencent.imsdk.pay.api;

import android.os.Handler;
import android.os.Looper;

public class IMPayManager {
    private static final IMPayManager instance = new IMPayManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static IMPayManager getInstance() {
        return instance;
    }

    /**
     * A handler on the main thread, where the extend calls reach the pay instance.
     */
    public Handler getMainHandler() {
        return mainHandler;
    }
}
