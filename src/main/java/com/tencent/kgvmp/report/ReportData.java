/*
 * Collects device and session values and per-event measurements in static fields and maps that
 * every caller shares for building a report. Callers pass numeric event ids and string values to
 * reportValue. It sends a few ids to version setters and others to record methods, which keep raw
 * integer samples and grow an underscore-joined history string in reportMap; any other id is
 * stored as-is. recordEvent later writes markers or latest values into reportMap and, for ids 22
 * and 23, drops the collected samples, while the average methods summarise the samples still held.
 */
package com.tencent.kgvmp.report;

import com.tencent.kgvmp.constant.ReportKey;
import com.tencent.kgvmp.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ReportData {
    //存储上报的数据
    public static String appVersion = "";
    public static String sdkVersion = "";
    public static String osVersion = "";
    public static String channelId = "";
    public static String batteryLevel = "-1";
    public static String deviceId = "";
    public static String carrierName = "";
    public static String brandName = "";
    public static String modelName = "";
    public static String manufacturerName = "";
    public static String romVersion = "";
    public static String frameMissValue = "";
    public static String netLatencyValue = "";
    public static String usersCountValue = "1";
    public static String recordingValue = "0";
    public static String roleStatusValue = "1";
    public static String extraInfo = "";
    /**
     * Raw integer samples parsed in recordFrameMiss; only recordEvent("22") empties this list.
     */
    private static ArrayList<Integer> frameMissSamples = new ArrayList();
    /**
     * Raw integer samples parsed in recordNetLatency; only recordEvent("23") empties this list.
     */
    private static ArrayList<Integer> netLatencySamples = new ArrayList();
    public static HashMap<String, String> extraParams = new HashMap();
    /**
     * Keyed either by an event id's decimal string or by a ReportKey key string; holds the values
     * to report, including the underscore-joined histories built by the record methods.
     */
    public static HashMap<String, String> reportMap = new HashMap();
    /**
     * Latest single value only, set by recordUsersCount and copied into reportMap by
     * recordEvent("11"); usersCountValue holds the joined history instead.
     */
    public static String usersCount = "1";
    public static String roleStatus = "1";
    public static String recording = "0";
    private static long timestamp = 0;
    public static String networkType = "-1";
    private static String pageName = "";
    /**
     * Starts as null, unlike the other string fields, so getSessionId returns null until
     * setSessionId is called.
     */
    public static String sessionId = null;

    /**
     * Returns null when there are no samples; otherwise samples 4 and 6 sum to 10 and give "2.0",
     * whatever the sample count.
     */
    public static String averageFrameMiss() {
        if (frameMissSamples.size() == 0) {
            return null;
        } else {
            int sum = 0;
            Iterator ite = frameMissSamples.iterator();
            while (ite.hasNext()) {
                sum += (int) ite.next();
            }
            //样本总和固定除以5
            return String.valueOf(sum / 5.0);
        }
    }

    /**
     * Ids 0 to 2 go to the version setters and 6, 11, 12, 13 and 16 to record methods that also
     * update reportMap. Every other id, negatives included, stores the raw value under its decimal
     * string, replacing any earlier value.
     */
    public static void reportValue(int eventId, String value) {
        switch (eventId) {
            case 0:
                {
                    setAppVersion(value);
                    break;
                }
            case 1:
                {
                    setSdkVersion(value);
                    break;
                }
            case 2:
                {
                    setOsVersion(value);
                    break;
                }
            case 6:
                {
                    recordFrameMiss(value);
                    break;
                }
            case 12:
                {
                    recordNetLatency(value);
                    break;
                }
            case 11:
                {
                    recordUsersCount(value);
                    break;
                }
            case 16:
                {
                    recordRoleStatus(value);
                    break;
                }
            case 13:
                {
                    recordRecording(value);
                    break;
                }
            default:
                {
                    reportMap.put(String.valueOf(eventId), value);
                }
        }
    }

    public static void setTimestamp(long timestamp) {
        ReportData.timestamp = timestamp;
    }

    /**
     * Writes a per-id entry into reportMap without taking a value. Ids 6 and 12 get an empty
     * string, 22 and 23 also discard the frame-miss or latency samples so later averages start
     * fresh, and 11, 16 and 13 store the latest single value. Any other id is ignored.
     */
    public static void recordEvent(String eventId) {
        String value = "";
        switch (eventId) {
            case "6":
            case "12":
                {
                    reportMap.put(eventId, value);
                    break;
                }
            case "22":
                {
                    reportMap.put(eventId, "");
                    frameMissSamples.clear();
                    break;
                }
            case "23":
                {
                    reportMap.put(eventId, "");
                    netLatencySamples.clear();
                    break;
                }
            case "11":
                {
                    value = usersCount;
                    reportMap.put(eventId, value);
                    break;
                }
            case "16":
                {
                    value = roleStatus;
                    reportMap.put(eventId, value);
                    break;
                }
            case "13":
                {
                    value = recording;
                    reportMap.put(eventId, value);
                    break;
                }
        }
    }

    /**
     * Returns null when there are no samples; otherwise integer division truncates, so samples 10
     * and 15 give 25 / 2 = "12".
     */
    public static String averageNetLatency() {
        int netLatencyCount = netLatencySamples.size();
        if (netLatencyCount == 0) {
            return null;
        } else {
            int sum = 0;
            Iterator ite = netLatencySamples.iterator();
            while (ite.hasNext()) {
                sum += (int) ite.next();
            }
            return String.valueOf(sum / netLatencyCount);
        }
    }

    /**
     * Integer.valueOf throws NumberFormatException for a non-numeric value before the list or map
     * changes. Each call appends to the history, so 3 then 5 stores "3_5"; a previous entry that
     * StringUtil.isEmpty accepts is replaced instead of joined.
     */
    public static void recordFrameMiss(String value) {
        frameMissSamples.add(Integer.valueOf(value));
        String previous = reportMap.get(ReportKey.FRAME_MISS.getKeyStr());
        frameMissValue = StringUtil.isEmpty(previous) ? value : previous + "_" + value;
        reportMap.put(ReportKey.FRAME_MISS.getKeyStr(), frameMissValue);
    }

    public static long getTimestamp() {
        return timestamp;
    }

    /**
     * Same steps as recordFrameMiss, but for latency samples and the latency key.
     */
    public static void recordNetLatency(String value) {
        netLatencySamples.add(Integer.valueOf(value));
        String previous = reportMap.get(ReportKey.NET_LATENCY.getKeyStr());
        netLatencyValue = StringUtil.isEmpty(previous) ? value : previous + "_" + value;
        reportMap.put(ReportKey.NET_LATENCY.getKeyStr(), netLatencyValue);
    }

    public static String getAppVersion() {
        return appVersion;
    }

    /**
     * Unlike the other record methods, this puts the new value first: previous "1" and value "2"
     * give "2_1". Only a missing (null) entry starts a fresh history; a stored empty string is
     * still joined.
     */
    public static void recordUsersCount(String value) {
        usersCount = value;
        String previous = reportMap.get(ReportKey.USERS_COUNT.getKeyStr());
        usersCountValue = previous == null ? value : value + "_" + previous;
        reportMap.put(ReportKey.USERS_COUNT.getKeyStr(), usersCountValue);
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Appends after the previous entry, so "1" then "0" stores "1_0". Only a null entry starts
     * fresh, and roleStatus keeps the latest value for recordEvent("16").
     */
    public static void recordRoleStatus(String value) {
        roleStatus = value;
        String previous = reportMap.get(ReportKey.ROLE_STATUS.getKeyStr());
        roleStatusValue = previous == null ? value : previous + "_" + value;
        reportMap.put(ReportKey.ROLE_STATUS.getKeyStr(), roleStatusValue);
    }

    public static String getOsVersion() {
        return osVersion;
    }

    /**
     * Same append rule as recordRoleStatus; recording keeps the latest value for
     * recordEvent("13").
     */
    public static void recordRecording(String value) {
        recording = value;
        String previous = reportMap.get(ReportKey.RECORDING.getKeyStr());
        recordingValue = previous == null ? value : previous + "_" + value;
        reportMap.put(ReportKey.RECORDING.getKeyStr(), recordingValue);
    }

    public static String getPageName() {
        return pageName;
    }

    public static void setNetworkType(String networkType) {
        ReportData.networkType = networkType;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setAppVersion(String appVersion) {
        ReportData.appVersion = appVersion;
    }

    public static void setSdkVersion(String sdkVersion) {
        ReportData.sdkVersion = sdkVersion;
    }

    public static void setOsVersion(String osVersion) {
        ReportData.osVersion = osVersion;
    }

    public static void setPageName(String pageName) {
        ReportData.pageName = pageName;
    }

    public static void setSessionId(String sessionId) {
        ReportData.sessionId = sessionId;
    }
}
