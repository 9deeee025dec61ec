/*
 * Records the stages of a login flow and passes them to a listener as a flat string map. record
 * buffers each event and reports at once, draining the buffer, when an event failed or finished;
 * after a finished event is reported, later records are ignored. setListener must be called first;
 * it also registers an activity-resume hook that reports still-buffered events with isBack set to
 * 1, unless the last event says the next stage needs authorization. Extras added between reports
 * go into the next non-empty report and are then cleared.
 */
package com.tencent.gsdk.utils.loginevent;

import android.app.Activity;

import com.tencent.gsdk.utils.collection.MapFactory;
import com.tencent.gsdk.utils.lifecycle.ActivityListener;
import com.tencent.gsdk.utils.lifecycle.ActivityWatcher;
import com.tencent.gsdk.utils.log.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginEventRecorder {
  /**
   * All state is static and shared by every caller, with no locking here.
   */
  private static LoginEventBuffer buffer = new LoginEventBuffer();
  /**
   * Becomes true after a finished event is reported and is never set back to false in this class.
   */
  private static boolean reported = false;
  private static HashMap<String, String> extras = new HashMap<String, String>();
  private static ReportListener listener = null;

  /**
   * 开始上报流程信息
   */
  public static void setListener(ReportListener reportListener) {
    if (reportListener == null) {
      throw new IllegalArgumentException("reportHints can not be null");
    }
    listener = reportListener;
    // Touching LoginEvent here loads it, so the first recorded stage's delay is measured from
    // setup.
    LoginEvent.init();

    ActivityWatcher.register(new ActivityListener() {
      @Override
      public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        LoginEvent lastEvent = buffer.getLast();
        // Skip when no last event is held, for example right after a flush, or when it flags that
        // the next stage needs authorization.
        if (lastEvent == null || lastEvent.nextStageNeedAuthorize) {
          return;
        }
        // flush, not drain, keeps the stage window moving forward, so later reports do not repeat
        // these stages.
        final List<LoginEvent> events = buffer.flush();
        listener.onReport(buildReport(events, true));
      }
    });
  }

  /**
   * 记录一个流程信息，并且按需上报
   *
   * @param stage 阶段
   * @param succeeded 成功
   * @param finished 是否已经结束，结束后不再接受信息
   * @param extraMsg 额外信息
   */
  public static void record(int stage, boolean succeeded, boolean finished, String extraMsg,
      boolean nextStageNeedAuthorize) {
    if (listener == null) {
      throw new IllegalStateException("LoginEventRecorder has not initialized yet");
    }
    if (reported) {
      // 悬空的Event，无视
      return;
    }
    final LoginEvent event = new LoginEvent(stage, succeeded, finished, extraMsg,
        nextStageNeedAuthorize);
    Logger.info("Record %s", event);
    try {
      buffer.add(event);
      // Example: a successful, unfinished stage 2 stays buffered; a failed stage 3 then drains
      // stages 2 and 3 into one report.
      if (event.isTerminal()) {
        final List<LoginEvent> events = buffer.drain();
        listener.onReport(buildReport(events, false));
        // A failed but unfinished event reports without closing the recorder, so recording goes on
        // from a reset buffer.
        if (event.finished) {
          reported = true;
        }
      }
    } catch (Exception e) {
      // Errors from buffering or from the listener are logged, not passed to the caller.
      Logger.error(e, "Record event failed");
    }
  }

  /**
   * 添加额外信息
   *
   * @param map 扩展
   */
  public static void addExtras(final Map<String, String> map) {
    if (extras != null) {
      extras.putAll(map);
    }
  }

  private static Map<String, String> buildReport(List<LoginEvent> events, boolean isBack) {
    if (events.isEmpty()) {
      return Collections.emptyMap();
    }
    // Capacity fits one s key and one t key per event, plus isBack.
    final Map<String, String> ret = MapFactory.createMap(events.size() * 2 + 1);
    ret.put("isBack", String.valueOf(isBack ? 1 : 0));
    for (LoginEvent event : events) {
      // Example: stage 3, succeeded, extraMsg ok and a delay of 120 gives s3=true_ok and t3=120.
      ret.put("s" + event.stage, "" + event.succeeded + '_' + event.extraMsg);
      ret.put("t" + event.stage, String.valueOf(event.delayFromLastStage));
    }
    // Extras are copied last, so an extra whose key equals isBack or an sN/tN key replaces the
    // event value.
    if (extras != null) {
      ret.putAll(extras);
      extras.clear();
    }
    return ret;
  }

  /**
   * 登录流程上报监听器
   */
  public interface ReportListener {
    /**
     * 上报数据
     *
     * @param dict 字典
     */
    void onReport(Map<String, String> dict);
  }

}
