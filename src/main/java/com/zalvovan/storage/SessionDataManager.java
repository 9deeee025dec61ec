/*
 * Keeps the player ID, the device key and the per-player terms agreement in one private
 * preferences file, reached through the application context. The player ID and the device key are
 * single values; the agreement is keyed by a prefix plus the player ID.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the session's player ID and device key between runs and, per player, whether the terms of service
 * were agreed.
 */
public class SessionDataManager {
    private static final String PREF_NAME = "zalvovan.session";
    private static final String PLAYER_ID = "playerID";
    /**
     * A null player ID is joined in as the text null, so it gets its own key rather than failing.
     */
    private static final String AGREE_TERMS_OF_SERVICE = "agreeTermsOfService.";
    private static final String DEVICE_KEY = "deviceKey";

    public static String getPlayerID(Context context) {
        return preferences(context).getString(PLAYER_ID, null);
    }

    public static void setPlayerID(Context context, String playerID) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (playerID == null) {
            editor.remove(PLAYER_ID);
        } else {
            editor.putString(PLAYER_ID, playerID);
        }
        editor.apply();
    }

    public static String getDeviceKey(Context context) {
        return preferences(context).getString(DEVICE_KEY, null);
    }

    public static void setDeviceKey(Context context, String deviceKey) {
        // Unlike setPlayerID there is no null branch; SharedPreferences treats putString with null
        // as removing the key.
        preferences(context).edit().putString(DEVICE_KEY, deviceKey).apply();
    }

    public static boolean getAgreeTermsOfService(Context context, String playerID) {
        // false when nothing is stored for this player.
        return preferences(context).getBoolean(AGREE_TERMS_OF_SERVICE + playerID, false);
    }

    public static void setAgreeTermsOfService(Context context, String playerID, boolean agree) {
        preferences(context).edit().putBoolean(AGREE_TERMS_OF_SERVICE + playerID, agree).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
