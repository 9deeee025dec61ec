package com.tencent.kgvmp.constant;

/**
 * Keys of the recorded values in ReportData.reportMap: the decimal event id that reportValue and
 * recordEvent use for each.
 */
public enum ReportKey {
    FRAME_MISS("6"),
    NET_LATENCY("12"),
    USERS_COUNT("11"),
    ROLE_STATUS("16"),
    RECORDING("13");

    private final String keyStr;

    ReportKey(String keyStr) {
        this.keyStr = keyStr;
    }

    public String getKeyStr() {
        return keyStr;
    }
}
