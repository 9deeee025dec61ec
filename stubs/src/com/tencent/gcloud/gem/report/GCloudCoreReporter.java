/*
 * Stand-in for the GCloud core reporter (com.tencent.gcloud.gem.report.GCloudCoreReporter), which
 * is not on Maven Central. It records and prints each event it is given.
 */
package com.tencent.gcloud.gem.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GCloudCoreReporter {
    /** Every event, as "type eventCode {dict}". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static boolean reportEvent(int type, String eventCode, Map<String, String> dict) {
        String event = type + " " + eventCode + " " + new TreeMap<String, String>(dict);
        System.out.println("GCloud event " + event);
        return events.add(event);
    }
}
