package com.tencent.gsdk.utils.log;

import android.util.Log;

/**
 * Log of the gsdk utils, over android.util.Log under one tag.
 */
public final class Logger {
  private static final String TAG = "GSDK";

  private Logger() {}

  public static void info(String format, Object... args) {
    Log.i(TAG, String.format(format, args));
  }

  public static void warn(String msg) {
    Log.w(TAG, msg);
  }

  public static void error(Throwable t, String msg) {
    Log.e(TAG, msg, t);
  }
}
