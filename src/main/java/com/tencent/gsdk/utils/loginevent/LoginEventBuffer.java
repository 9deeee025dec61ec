/*
 * Collects login events keyed by stage and tracks the lowest, highest and most recent stage, so
 * flush can return them in ascending stage order. A duplicate stage replaces the earlier event.
 * flush empties the store but moves the stage window forward, while drain also resets the window
 * to its start.
 */
package com.tencent.gsdk.utils.loginevent;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class LoginEventBuffer {
  private SparseArray<LoginEvent> events = new SparseArray<LoginEvent>();

  private int minStage = 0;
  /**
   * A max below the min marks an empty window, so flush computes a count of 0.
   */
  private int maxStage = minStage - 1;
  private int lastStage = minStage - 1;

  public void add(LoginEvent event) {
    if (event == null) {
      throw new IllegalArgumentException("event can not be null");
    }
    int stage = event.stage;
    events.put(stage, event);
    // minStage starts at 0, so only negative stages lower it between resets.
    minStage = Math.min(minStage, stage);
    maxStage = Math.max(maxStage, stage);
    lastStage = stage;
  }

  public LoginEvent getLast() {
    // Returns null if nothing was added since the last reset, or if the last stage's event has
    // already been flushed.
    return events.get(lastStage);
  }

  public List<LoginEvent> drain() {
    List<LoginEvent> ret = flush();
    reset();
    return ret;
  }

  public List<LoginEvent> flush() {
    // Example: stages 0 to 3 give a count of 4; after that, minStage becomes 4 while maxStage
    // stays 3, so a second flush right away returns empty.
    int count = maxStage - minStage + 1;
    if (count == 0) {
      return Collections.emptyList();
    }
    List<LoginEvent> arr = new ArrayList<LoginEvent>(count);
    // Missing stage numbers are skipped because SparseArray.get returns null for absent keys.
    for (int i = minStage; i <= maxStage; i++) {
      LoginEvent e = events.get(i);
      if (e != null) {
        arr.add(e);
      }
    }
    events.clear();
    minStage = maxStage + 1;
    return arr;
  }

  private void reset() {
    minStage = 0;
    maxStage = minStage - 1;
    lastStage = minStage - 1;
  }
}
