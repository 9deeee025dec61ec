/*
 * Each method prints only when the level set through setLevel is at least the level it belongs to,
 * compared by getLevel numbers: debug lines need DEBUG, warnings INFO and errors ERROR.
 */
package com.lorriria.video.sdk.impl;

import android.util.Log;

import com.lorriria.video.sdk.IGmeVideoSDK;

/**
 * The SDK's log. Messages with arguments are formatted with String.format; debug lines are
 * printed only from the DEBUG level up (set by IGmeVideoSDK.setLogLevel).
 */
public class GmeVideoLog
{
    /**
     * Shared by the whole process, so one setLogLevel call changes what every caller prints.
     */
    private static IGmeVideoSDK.LogLevel sLevel = IGmeVideoSDK.LogLevel.DEBUG;

    static void setLevel(IGmeVideoSDK.LogLevel level)
    {
        sLevel = level;
    }

    private static String format(String fmt, Object... args)
    {
        // Without arguments the text is used as is, so a message holding a '%' is not parsed as a
        // format.
        return args.length == 0 ? fmt : String.format(fmt, args);
    }

    public static void d(String tag, String fmt, Object... args)
    {
        if (sLevel.getLevel() >= IGmeVideoSDK.LogLevel.DEBUG.getLevel())
            Log.d(tag, format(fmt, args));
    }

    public static void w(String tag, String fmt, Object... args)
    {
        if (sLevel.getLevel() >= IGmeVideoSDK.LogLevel.INFO.getLevel())
            Log.w(tag, format(fmt, args));
    }

    public static void e(String tag, String fmt, Object... args)
    {
        if (sLevel.getLevel() >= IGmeVideoSDK.LogLevel.ERROR.getLevel())
            Log.e(tag, format(fmt, args));
    }

    /**
     * With a Throwable as the third argument, Java picks this overload over the varargs one, so
     * the stack trace is logged rather than formatted into the text.
     */
    public static void e(String tag, String msg, Throwable t)
    {
        if (sLevel.getLevel() >= IGmeVideoSDK.LogLevel.ERROR.getLevel())
            Log.e(tag, msg, t);
    }
}
