package com.tencent.gsdk.utils.reporter;

import android.content.Context;

import java.util.Map;

/**
 * An analytics backend: initialized once with the app key, then given events.
 */
public interface Reporter {
  boolean init(Context context, String appKey);

  boolean report(int type, String eventCode, Map<String, String> dict);
}
