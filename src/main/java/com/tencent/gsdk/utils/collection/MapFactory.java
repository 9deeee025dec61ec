/*
 * Builds plain HashMaps with a caller-given initial capacity through one static factory.
 */
package com.tencent.gsdk.utils.collection;

import java.util.HashMap;
import java.util.Map;

public final class MapFactory {
  private MapFactory() {}

  public static <K, V> Map<K, V> createMap(int capacity) {
    return new HashMap<K, V>(capacity);
  }
}
