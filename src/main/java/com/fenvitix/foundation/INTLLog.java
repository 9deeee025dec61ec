package com.fenvitix.foundation;

import android.util.Log;

/**
 * The module's log, over android.util.Log with one tag.
 */
public class INTLLog
{
    private static final String TAG = "INTL";

    public static void i(String msg)
    {
        Log.i(TAG, msg);
    }

    public static void w(String msg)
    {
        Log.w(TAG, msg);
    }
}
