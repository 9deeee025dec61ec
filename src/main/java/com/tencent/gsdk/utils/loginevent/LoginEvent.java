/*
 * Immutable record of one login stage, stamped with the uptime milliseconds since the previous
 * event was built, or since the class was loaded for the first one. Every constructor call
 * advances the shared static timestamp, so the order in which events are built sets their delays.
 */
package com.tencent.gsdk.utils.loginevent;

import android.os.SystemClock;

final class LoginEvent {

  /**
   * Uptime clock, which does not count deep sleep; it is read at class load and then overwritten
   * by each constructor.
   */
  private static long lastEventTime = SystemClock.uptimeMillis();

  /**
   * Loads the class so that the first stage is timed from this call
   */
  public static void init() {}

  public final int stage;
  public final boolean succeeded;
  public final boolean finished;
  public final long delayFromLastStage;
  public final String extraMsg;
  public final boolean nextStageNeedAuthorize;


  public LoginEvent(int stage, boolean succeeded, boolean finished, String extraMsg,
      boolean nextStageNeedAuthorize) {
    final long eventTime = SystemClock.uptimeMillis();
    this.stage = stage;
    this.succeeded = succeeded;
    this.finished = finished;
    // Example: previous event at 1000 ms and this one at 1350 ms gives a delay of 350.
    this.delayFromLastStage = eventTime - lastEventTime;
    this.extraMsg = extraMsg;
    this.nextStageNeedAuthorize = nextStageNeedAuthorize;
    lastEventTime = eventTime;
  }

  /**
   * A failed event or one that marks the flow finished is terminal; a successful, unfinished stage
   * is not.
   */
  public boolean isTerminal() {
    return !succeeded || finished;
  }

  @Override
  public String toString() {
    return "LoginEvent{" +
        "stage=" + stage +
        ", succeeded=" + succeeded +
        ", finished=" + finished +
        ", delayFromLastStage=" + delayFromLastStage +
        ", extraMsg='" + extraMsg + '\'' +
        ", nextStageNeedAuthorize=" + nextStageNeedAuthorize +
        '}';
  }
}
