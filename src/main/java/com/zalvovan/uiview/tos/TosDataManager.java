/*
 * Stores the terms plug-in's values in one private SharedPreferences file, where each per-player
 * key is a fixed prefix followed by the player id. Every setter writes synchronously with commit()
 * and returns whether the write succeeded. Getters return a fixed default for any key never
 * written. The two LBS setters can only set their flag to true; nothing here clears it.
 */
package com.zalvovan.uiview.tos;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.core.ActivityManager;

/**
 * Keeps the terms plug-in's values per player: COPPA status and age, purchase-limit level and
 * expiry, the location (LBS) agreement given on this device and known to the server, and the
 * plug-in version last seen.
 */
public class TosDataManager {
    private static final String PREF_NAME = "zalvovan.tos";

    /**
     * A null context falls back to the application context from ActivityManager. Going through
     * getApplicationContext() either way opens the same file, whatever context is passed.
     */
    private static SharedPreferences preferences(Context context) {
        if (context == null) {
            context = ActivityManager.getInstance().getApplicationContext();
        }
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getCoppaStatus(Context context, String playerId) {
        // 1 : COPPA_STATUS.NONE
        return preferences(context).getInt("coppaStatus_" + playerId, 1);
    }

    public static boolean setCoppaStatus(Context context, String playerId, int status) {
        // Key example: player "p1" maps to "coppaStatus_p1"; a null player id is concatenated as
        // "coppaStatus_null", so every call without a player shares that one key.
        return preferences(context).edit().putInt("coppaStatus_" + playerId, status).commit();
    }

    public static int getCoppaAge(Context context, String playerId) {
        // A player with no stored age gets 16.
        return preferences(context).getInt("coppaAge_" + playerId, 16);
    }

    public static boolean setCoppaAge(Context context, String playerId, int age) {
        return preferences(context).edit().putInt("coppaAge_" + playerId, age).commit();
    }

    public static int getBuyLimitLevel(Context context, String playerId) {
        // -10 : not asked to the server yet
        return preferences(context).getInt("buyLimitLevel_" + playerId, -10);
    }

    public static boolean setBuyLimitLevel(Context context, String playerId, int level) {
        return preferences(context).edit().putInt("buyLimitLevel_" + playerId, level).commit();
    }

    public static long getBuyLimitExpire(Context context, String playerId) {
        // -1 marks an expiry that was never stored.
        return preferences(context).getLong("buyLimitExpire_" + playerId, -1L);
    }

    public static boolean setBuyLimitExpire(Context context, String playerId, long expire) {
        return preferences(context).edit().putLong("buyLimitExpire_" + playerId, expire).commit();
    }

    public static boolean getLocalLBSAgreement(Context context, String playerId) {
        return preferences(context).getBoolean("localLBSAgreement_" + playerId, false);
    }

    public static boolean setLocalLBSAgreement(Context context, String playerId) {
        return preferences(context).edit().putBoolean("localLBSAgreement_" + playerId, true).commit();
    }

    public static boolean getServerLBSAgreement(Context context, String playerId) {
        return preferences(context).getBoolean("serverLBSAgreement_" + playerId, false);
    }

    public static boolean setServerLBSAgreement(Context context, String playerId) {
        return preferences(context).edit().putBoolean("serverLBSAgreement_" + playerId, true).commit();
    }

    public static String getVersion(Context context) {
        // An empty string means no version has been stored yet.
        return preferences(context).getString("version", "");
    }

    public static boolean setVersion(Context context, String version) {
        return preferences(context).edit().putString("version", version).commit();
    }
}
