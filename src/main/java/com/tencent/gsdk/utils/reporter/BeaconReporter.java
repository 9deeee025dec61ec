/*
 * Reporter backed by the Beacon UserAction API: init registers the application context and the app
 * key, and report sends the map as a named event. Any Throwable from the library, including a
 * missing class, becomes false instead of reaching the caller.
 */
package com.tencent.gsdk.utils.reporter;

import android.content.Context;

import com.tencent.beacon.event.UserAction;

import java.util.Map;

final class BeaconReporter extends BaseReporter {
  @Override
  boolean doInit(Context context, String appKey) {
    try {
      UserAction.initUserAction(context.getApplicationContext());
      UserAction.setAppkey(appKey);
      return true;
    } catch (Throwable ignored) {
      return false;
    }
  }

  @Override
  boolean doReport(int type, String eventCode, Map<String, String> dict) {
    try {
      return UserAction.onUserAction(eventCode, true, 0L, -1L, dict, true);
    } catch (Throwable ignored) {
      return false;
    }
  }

  @Override
  public String toString() {
    return "BeaconReporterImpl{}";
  }
}
