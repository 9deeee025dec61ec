/*
 * Thin wrappers over android.util.Log, plus three helpers that write API trace lines at info level
 * under one shared tag, marked Called, Return or Callback.
 */
package com.zalvovan;

/**
 * The platform's log, over android.util.Log. The API lines trace each public call, its return
 * and its callback.
 */
public class Log {
    /**
     * One tag for every trace line, so the API calls can be filtered together apart from each
     * class's own tag.
     */
    private static final String API_TAG = "ZalvovanS.API";

    public static void v(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null", so the Android logger is never
        // handed a null message; the other levels do the same.
        android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void APICalled(String api, String params) {
        // A null params leaves only the API name, e.g. "[Called] api" with no trailing space.
        i(API_TAG, "[Called] " + api + (params == null ? "" : " " + params));
    }

    public static void APIReturn(String api, String result) {
        i(API_TAG, "[Return] " + api + " " + result);
    }

    public static void APICallback(String api, String log) {
        i(API_TAG, "[Callback] " + api + " " + log);
    }
}
