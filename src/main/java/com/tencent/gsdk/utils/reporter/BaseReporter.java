/*
 * Template for reporters: init and report return false for a null context, empty app key, empty
 * event code or null map before calling the subclass hooks. The hooks can therefore assume these
 * arguments are valid, and the subclass's own result is returned unchanged.
 */
package com.tencent.gsdk.utils.reporter;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

abstract class BaseReporter implements Reporter {
  @Override
  public boolean init(Context context, String appKey) {
    if (context == null || TextUtils.isEmpty(appKey)) {
      return false;
    }
    return doInit(context, appKey);
  }

  @Override
  public boolean report(int type, String eventCode, Map<String, String> dict) {
    if (TextUtils.isEmpty(eventCode) || dict == null) {
      return false;
    }
    return doReport(type, eventCode, dict);
  }

  abstract boolean doReport(int type, String eventCode, Map<String, String> dict);
  abstract boolean doInit(Context context, String appKey);
}
