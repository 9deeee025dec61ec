/*
 * Stand-in for the Beacon analytics SDK (com.tencent.beacon.event.UserAction), which is not on
 * Maven Central. It keeps the app key it is given and records and prints each event; an event
 * is accepted only once an app key is set.
 */
package com.tencent.beacon.event;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UserAction {
    private static Context context;
    private static String appKey;

    /** Every accepted event, as "eventCode {params}". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void initUserAction(Context ctx) {
        context = ctx;
    }

    public static void setAppkey(String key) {
        appKey = key;
        System.out.println("Beacon appKey " + key);
    }

    public static boolean onUserAction(String eventCode, boolean success, long elapse, long size,
            Map<String, String> params, boolean realTime) {
        if (context == null || appKey == null) {
            return false;
        }
        String event = eventCode + " " + new TreeMap<String, String>(params);
        events.add(event);
        System.out.println("Beacon event " + event);
        return true;
    }
}
