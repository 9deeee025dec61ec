/*
 * Logs report events at debug level as key|params: key "pay" with params "a=1" logs "pay|a=1". One
 * shared instance.
 */
package com.vallera.oversea.comm;

import com.vallera.comm.CTILog;

/**
 * Logs the pay report events ("key|params"); nothing is uploaded.
 */
public class CTIDataReportManager {
    private static final String TAG = "CTIDataReport";
    private static final CTIDataReportManager instance = new CTIDataReportManager();

    public static CTIDataReportManager instance() {
        return instance;
    }

    public void insertData(String key, String params) {
        CTILog.d(TAG, key + "|" + params);
    }
}
