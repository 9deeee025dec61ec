package com.fenvitix.foundation;

import android.util.Log;

/**
 * Loads the foundation library that every native module of the SDK needs first.
 */
public class NDKHelper
{
    private static final String TAG = "NDKHelper";

    /**
     * Returns false when the library cannot be loaded. A missing library throws
     * UnsatisfiedLinkError, an Error, so Throwable is caught.
     */
    public static boolean loadSO()
    {
        try {
            System.loadLibrary("INTLFoundation");
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "loadLibrary INTLFoundation failed", e);
            return false;
        }
    }
}
