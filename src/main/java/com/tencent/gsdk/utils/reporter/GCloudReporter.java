/*
 * Reporter that forwards type, event code and map to the GCloud core reporter's static
 * reportEvent, returning false on any Throwable. init needs no setup and returns true once
 * BaseReporter's checks pass.
 */
package com.tencent.gsdk.utils.reporter;

import android.content.Context;

import com.tencent.gcloud.gem.report.GCloudCoreReporter;

import java.util.Map;

final class GCloudReporter extends BaseReporter {
  @Override
  boolean doReport(int type, String eventCode, Map<String, String> dict) {
    try {
      return GCloudCoreReporter.reportEvent(type, eventCode, dict);
    } catch (Throwable ignored) {
      return false;
    }
  }

  @Override
  boolean doInit(Context context, String appKey) {
    // nothing to initialize
    return true;
  }

  @Override
  public String toString() {
    return "GCCReporterImpl{}";
  }
}
