/*
 * Sends the terms-of-service HTTP calls: reading and posting the player's LBS agreement, and
 * reading COPPA status and purchase-limit level. Each public method appends a fixed path to the
 * caller's base URL, sets JSON Accept and Content-Type headers, and hands an HttpAsyncTask either
 * a parameter map (GET) or a JSON body (POST), leaving the response to a listener.
 * registerLBSAgreement supplies its own listener that records success through TosDataManager and
 * retries on timeout or no network while the session's game token is unchanged.
 */
package com.zalvovan.uiview.tos;

import android.app.Activity;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the requests to the LBS agreement, COPPA status and purchase-limit endpoints. Every URL
 * is the caller's base plus the endpoint's path (LBS_AGREEMENT, COPPA_STATUS, BUY_LIMIT_LEVEL),
 * so the base must not already end with that path.
 */
public class TosNetwork {
    private static final String TAG = TosNetwork.class.getName();
    public static final String LBS_AGREEMENT = "/lbs/agreement";
    public static final String COPPA_STATUS = "/coppa/status";
    public static final String BUY_LIMIT_LEVEL = "/buylimit/level";

    /**
     * GET carrying playerId, gameToken and gameCode as parameters; unlike requestWithPlayer it
     * also sends the game token.
     */
    public static void requestLBSAgreement(String agreemnetUrl, String playerId, String gameCode, String gameToken, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener){
        Log.d(TAG, "request LBS Agreement");

        String requestUrl = agreemnetUrl+LBS_AGREEMENT;

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(requestUrl, "GET");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.addHeader("Content-Type", "application/json");

        Map<String, String> parameter = new HashMap<>();
        parameter.put("playerId", playerId);
        parameter.put("gameToken", gameToken);
        parameter.put("gameCode", gameCode);

        httpAsyncTask.execute(parameter, httpAsyncTaskListener);
    }

    /** GET of the player's COPPA status; the listener receives the raw response. */
    public static void requestCoppaStatus(String coppaUrl, String playerId, String gameCode, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener){
        Log.d(TAG, "request COPPA status");
        requestWithPlayer(coppaUrl + COPPA_STATUS, playerId, gameCode, httpAsyncTaskListener);
    }

    /** GET of the player's purchase-limit level and its expiry; the listener receives the raw response. */
    public static void requestBuyLimitLevel(String buyLimitUrl, String playerId, String gameCode, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener){
        Log.d(TAG, "request buy limit level");
        requestWithPlayer(buyLimitUrl + BUY_LIMIT_LEVEL, playerId, gameCode, httpAsyncTaskListener);
    }

    /**
     * Shared by the COPPA and purchase-limit reads, which differ only in path; sends playerId and
     * gameCode but no game token.
     */
    private static void requestWithPlayer(String requestUrl, String playerId, String gameCode, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener){
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(requestUrl, "GET");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.addHeader("Content-Type", "application/json");

        Map<String, String> parameter = new HashMap<>();
        parameter.put("playerId", playerId);
        parameter.put("gameCode", gameCode);

        httpAsyncTask.execute(parameter, httpAsyncTaskListener);
    }

    /**
     * Same endpoint as requestLBSAgreement, but the three values go in a JSON body. If building
     * the body throws, the request is still sent with whatever keys were added.
     */
    public static void postLBSAgreement(String agreementUrl, String playerId, String gameCode, String gameToken, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener){
        Log.d(TAG, "post LBS Agreement");

        String requestUrl = agreementUrl+LBS_AGREEMENT;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("playerId", playerId);
            jsonObject.put("gameToken", gameToken);
            jsonObject.put("gameCode", gameCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(requestUrl, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.addHeader("Content-Type", "application/json");

        httpAsyncTask.execute(jsonObject, httpAsyncTaskListener);
    }

    /**
     * Takes no listener, so callers learn nothing of the outcome; the only lasting effect is the
     * flag stored on success.
     */
    public static void registerLBSAgreement(final String agreementUrl, final String playerId, final String gameCode, final String gameToken){
        postLBSAgreement(agreementUrl, playerId, gameCode, gameToken, new HttpAsyncTask.HttpAsyncTaskListener() {
            // Runs when the listener is built, so this is the activity current at request time,
            // not when the response arrives.
            final Activity activity = ActivityManager.getInstance().getActivity();
            @Override
            public void onReceive(Result result, String response) {
                Log.v(TAG, "registerLBSAgreement response : " + response);

                if(result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing errorCode defaults to -1 and counts as a server error; only an
                        // explicit 0 is accepted, e.g. errorCode 0 stores the flag while an empty
                        // object only logs a warning.
                        int errorCode = jsonObject.optInt("errorCode", -1);

                        if(errorCode != 0) {
                            String errorMessage = jsonObject.optString("errorMessage");
                            String errorDesc = "ZalvovanS.Tag Server error(" + errorCode + ") : " + errorMessage;
                            Log.w(TAG, errorDesc);
                        } else {
                            // Stores under the session's current player ID rather than the
                            // playerId argument.
                            TosDataManager.setServerLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
                        }

                    } catch (JSONException e) {
                        // Malformed JSON is only logged: nothing is stored and no retry is
                        // scheduled.
                        e.printStackTrace();
                    }
                }else{
                    // Only timeouts and missing network are retried; any other failure ends the
                    // attempt without storing anything.
                    if((Result.TIMEOUT == result.getCode()) || (Result.NETWORK_UNAVAILABLE == result.getCode())) {
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // wait one minute before retrying
                                try {
                                    Thread.sleep(60000L);
                                } catch(InterruptedException e) {
                                    // An interrupt only cuts the wait short; the retry check below
                                    // still runs.
                                    e.printStackTrace();
                                }

                                Log.d(TAG, "retry registerLBSAgreement");
                                // The game token guards the loop: each retry calls
                                // registerLBSAgreement again, which may schedule another, so
                                // attempts repeat every minute until success, a non-network
                                // failure, or the session's token differs from the one this chain
                                // started with.
                                if(TextUtils.equals(SessionImpl.getInstance().getGameToken(), gameToken)) {
                                    registerLBSAgreement(agreementUrl, playerId, gameCode, gameToken);
                                }else{
                                    Log.d(TAG, "retry registerLBSAgreement stopped");
                                }
                            }
                        });
                        t.start();
                    }
                }
            }

        });
    }
}
