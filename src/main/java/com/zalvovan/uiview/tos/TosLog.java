package com.zalvovan.uiview.tos;

import com.zalvovan.Log;

import java.util.Map;

/**
 * The terms plug-in's usage log: writes each record to the local log.
 */
public class TosLog {
    private static final String TAG = TosLog.class.getName();

    public static void send(int type, int subType, Map<String, Object> params) {
        Log.i(TAG, "send " + type + "/" + subType + " : " + params);
    }

    public static void sendNewVersion(String plugin, String version, String gameCode) {
        Log.i(TAG, "new version " + plugin + " " + version + ", gameCode : " + gameCode);
    }
}
