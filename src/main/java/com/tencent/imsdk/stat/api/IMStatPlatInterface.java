package com.tencent.imsdk.stat.api;

/**
 * Implemented by the game: names the channels (e.g. "Adjust") that each kind of report goes to.
 */
public interface IMStatPlatInterface {
    String[] setEventReportChannels();

    String[] setPurchaseReportChannels();

    String[] setTrackEventReportChannels();

    String[] setTrackPageChannels();

    String[] setTestSpeedReportChannels();

    String[] setExceptionReportChannels();

    String[] setCrashReportChannels();
}
