package com.tencent.imsdk.config;

/**
 * The stat channels a report can go to, by name.
 */
public enum Channel {
    eChannel_Adjust("Adjust");

    private final String val;

    Channel(String val) {
        this.val = val;
    }

    public String val() {
        return val;
    }
}
