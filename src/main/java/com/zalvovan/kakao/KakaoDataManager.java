package com.zalvovan.kakao;

import android.content.Context;

/**
 * Stores the Kakao plug-in version last run, in the plug-in's own preferences.
 */
public class KakaoDataManager {
    private static final String VERSION = "version";

    /**
     * Empty, never null, when no version is stored.
     */
    public static String getVersion(Context context) {
        return context.getSharedPreferences(KakaoImplVer2.PREF_KEY, Context.MODE_PRIVATE).getString(VERSION, "");
    }

    public static void setVersion(Context context, String version) {
        context.getSharedPreferences(KakaoImplVer2.PREF_KEY, Context.MODE_PRIVATE).edit().putString(VERSION, version).apply();
    }
}
