/*
 * Maps the host's channel IDs to the short channel names passed to IAP.createIAP, and holds the
 * event keys that the pay and restore classes write to the data report manager. The table is
 * filled once, in the static block when the class loads, and is only read after that through get.
 * Most event keys come in start/end pairs, one pair per step (init, pay, consume, query and the
 * three restore steps).
 */
package com.vallera.oversea.business.payhub.zalvovan;

import java.util.HashMap;

public class CTIChannel {

    /**
     * Lookup table from channel ID to name; each key is the prefix os_zalvovan_ plus its value,
     * e.g. os_zalvovan_amazon maps to amazon.
     */
    private static HashMap<String, String> mChannels = new HashMap<String, String>();

    static {
        // google play
        mChannels.put("os_zalvovan_googleplay",	"googleplay");
        mChannels.put("os_zalvovan_nmpay",			"nmpay");
        mChannels.put("os_zalvovan_dummy",			"dummy");
        mChannels.put("os_zalvovan_tstore",		"tstore");
        mChannels.put("os_zalvovan_nstore",		"nstore");
        mChannels.put("os_zalvovan_cayenne",		"cayenne");
        mChannels.put("os_zalvovan_tdp",			"tdp");
        mChannels.put("os_zalvovan_fet",			"fet");
        mChannels.put("os_zalvovan_onetwocall",	"onetwocall");
        mChannels.put("os_zalvovan_truemoney",		"truemoney");
        mChannels.put("os_zalvovan_kakaomarket",	"kakaomarket");
        mChannels.put("os_zalvovan_amazon",		"amazon");
        mChannels.put("os_zalvovan_funapp",		"funapp");
    }

    /**
     * Returns null for a key not in the table, and both callers pass this result straight to
     * IAP.createIAP.
     */
    public static String get(String key) {
        return mChannels.get(key);
    }

    /**
     * Event key that CTIPay reports when a purchase fails with response 7; it is not part of a
     * start/end pair.
     */
    public static final String PAY_STATE_IN_RESTORING = "pay_state_in_restoring";

    public static final String SDK_OVERSEA_ZALVOVAN_INIT_START = "sdk.oversea.zalvovan.init.start";
    public static final String SDK_OVERSEA_ZALVOVAN_INIT_END = "sdk.oversea.zalvovan.init.end";
    public static final String SDK_OVERSEA_ZALVOVAN_PAY_START = "sdk.oversea.zalvovan.pay.start";
    public static final String SDK_OVERSEA_ZALVOVAN_PAY_END = "sdk.oversea.zalvovan.pay.end";
    public static final String SDK_OVERSEA_ZALVOVAN_CONSUME_START = "sdk.oversea.zalvovan.consume.start";
    public static final String SDK_OVERSEA_ZALVOVAN_CONSUME_END = "sdk.oversea.zalvovan.consume.end";
    public static final String SDK_OVERSEA_ZALVOVAN_QUERY_START = "sdk.oversea.zalvovan.query.start";
    public static final String SDK_OVERSEA_ZALVOVAN_QUERY_END = "sdk.oversea.zalvovan.query.end";
    public static final String SDK_OVERSEA_ZALVOVAN_RESTORE_INIT_START = "sdk.oversea.zalvovan.restore.init.start";
    public static final String SDK_OVERSEA_ZALVOVAN_RESTORE_INIT_END = "sdk.oversea.zalvovan.restore.init.end";
    public static final String SDK_OVERSEA_ZALVOVAN_RESTORE_CONSUME_START = "sdk.oversea.zalvovan.restore.consume.start";
    public static final String SDK_OVERSEA_ZALVOVAN_RESTORE_CONSUME_END = "sdk.oversea.zalvovan.restore.consume.end";
    public static final String SDK_OVERSEA_ZALVOVAN_RESTORE_QUERY_START = "sdk.oversea.zalvovan.restore.query.start";
    public static final String SDK_OVERSEA_ZALVOVAN_RESTORE_QUERY_END = "sdk.oversea.zalvovan.restore.query.end";
}
