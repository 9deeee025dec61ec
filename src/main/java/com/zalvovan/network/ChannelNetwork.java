/*
 * Builds the three channel requests to the auth server, each on the given base URL, and hands them
 * to HttpAsyncTask with the caller's listener, which gets the answer on the main thread. The
 * player lookup is a GET whose parameters become a query string. Setting a channel and fetching
 * profiles are POSTs whose fields go in a JSON body. Both POSTs go through the post helper, so
 * they carry the same headers. Nothing is kept between calls, so the methods may be called in any
 * order.
 */
package com.zalvovan.network;

import com.zalvovan.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the channel requests to the auth server. Every answer has resultCode (200 is success),
 * resultMessage, errorCode and, where there is data, resultData.
 */
public class ChannelNetwork {
    private static final String TAG = ChannelNetwork.class.getName();
    public static final String CHANNEL_PLAYER = "/channel/player";
    public static final String CHANNEL_SET = "/channel/set";
    public static final String CHANNEL_PROFILES = "/channel/profiles";

    /**
     * Which player owns the channel ID: resultData.playerId, empty when none.
     */
    public static void player(String authUrl, String gameCode, String channelCode, String channelID, String playerId, String gameToken, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "request player by channel ID");
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(authUrl + CHANNEL_PLAYER, "GET");
        httpAsyncTask.addHeader("Accept", "application/json");

        // HttpAsyncTask skips null values when it builds the query, so a null playerId or
        // gameToken leaves that parameter out of the URL rather than sending it empty.
        Map<String, String> parameter = new HashMap<>();
        parameter.put("gameCode", gameCode);
        parameter.put("channelCode", channelCode);
        parameter.put("channelID", channelID);
        parameter.put("playerId", playerId);
        parameter.put("gameToken", gameToken);
        httpAsyncTask.execute(parameter, listener);
    }

    /**
     * Binds the channel account in channelInfos to targetPlayerId, asked by playerId with its
     * game token.
     */
    public static void setChannel(Map<String, String> channelInfos, String authUrl, String channelCode, String gameToken, String gameCode, String playerId, String deviceKey, String targetPlayerId, String nmDeviceKey, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "set channel");
        JSONObject jsonObject = new JSONObject();
        try {
            // The caller's channel fields go in first, so a fixed key put after, such as playerId,
            // replaces any entry of the same name in channelInfos; a null value makes JSONObject
            // drop the key.
            for (Map.Entry<String, String> channelInfo : channelInfos.entrySet()) {
                jsonObject.put(channelInfo.getKey(), channelInfo.getValue());
            }
            jsonObject.put("channelCode", channelCode);
            jsonObject.put("gameToken", gameToken);
            jsonObject.put("gameCode", gameCode);
            jsonObject.put("playerId", playerId);
            jsonObject.put("deviceKey", deviceKey);
            jsonObject.put("targetPlayerId", targetPlayerId);
            jsonObject.put("nmDeviceKey", nmDeviceKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(authUrl + CHANNEL_SET, jsonObject, listener);
    }

    /**
     * The players of the given channel IDs: resultData.players, each with playerId and the
     * channel's ID key.
     */
    public static void profiles(String authUrl, String playerID, String channelCode, String gameCode, List<String> channelIDList, String gameToken, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "request profiles");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("playerId", playerID);
            jsonObject.put("channelCode", channelCode);
            jsonObject.put("gameCode", gameCode);
            // The list becomes a JSON array in its own order, so the server gets the IDs as the
            // caller listed them.
            jsonObject.put("channelIDs", new JSONArray(channelIDList));
            jsonObject.put("gameToken", gameToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(authUrl + CHANNEL_PROFILES, jsonObject, listener);
    }

    private static void post(String url, JSONObject body, HttpAsyncTask.HttpAsyncTaskListener listener) {
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.addHeader("Content-Type", "application/json");
        httpAsyncTask.execute(body, listener);
    }
}
