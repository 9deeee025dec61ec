package com.vallera.oversea.comm;

import com.vallera.comm.CTILog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the pay report events ("key|params") on the device and logs each; nothing is uploaded.
 */
public class CTIDataReportManager {
    private static final String TAG = "CTIDataReport";
    private static final CTIDataReportManager instance = new CTIDataReportManager();

    private final List<String> mData = new ArrayList<String>();

    public static CTIDataReportManager instance() {
        return instance;
    }

    public synchronized void insertData(String key, String params) {
        mData.add(key + "|" + params);
        CTILog.d(TAG, key + "|" + params);
    }
}
