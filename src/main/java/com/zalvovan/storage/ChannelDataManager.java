/*
 * Keeps two string values per channel in one private preferences file, each under a fixed prefix
 * plus the channel name, and removes the key when null is stored. The getters return null when
 * nothing is stored.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores, per channel name, the channel ID connected to the player and the channel's token.
 * Storing null removes the value.
 */
public class ChannelDataManager {
    private static final String PREF_NAME = "zalvovan.channel";
    /**
     * With channel name X the keys are connectedChannelID.X and channelToken.X, so no two channels
     * share a value.
     */
    private static final String CONNECTED_CHANNEL_ID = "connectedChannelID.";
    private static final String CHANNEL_TOKEN = "channelToken.";

    public static void setConnectedChannelID(Context context, String channelName, String channelID) {
        put(context, CONNECTED_CHANNEL_ID + channelName, channelID);
    }

    public static String getConnectedChannelID(Context context, String channelName) {
        return preferences(context).getString(CONNECTED_CHANNEL_ID + channelName, null);
    }

    public static void setChannelToken(Context context, String channelName, String token) {
        put(context, CHANNEL_TOKEN + channelName, token);
    }

    public static String getChannelToken(Context context, String channelName) {
        return preferences(context).getString(CHANNEL_TOKEN + channelName, null);
    }

    private static void put(Context context, String key, String value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // apply writes to disk in the background, but a later get in the same process already sees
        // the new value.
        editor.apply();
    }

    // Activities and the application context share one file.
    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
