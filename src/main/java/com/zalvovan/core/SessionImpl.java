/*
 * Holds the session's changing state in one singleton and runs its two server steps. initialize
 * fetches the gateway's constants once, moving status from NONE to INITIALIZING and then to
 * INITIALIZED, or back to NONE on any failure, and afterwards runs the queue of waiting work.
 * signIn queues itself behind initialize while the constants are missing. It then posts the device
 * and the stored player to authUrl/signIn and keeps the returned player, token and details, moving
 * status to SIGNED. The UI plug-ins in uiViews hear about initialization, sign-in and player
 * changes, and both channel and UI plug-ins get the activity callbacks passed on from Session.
 * resultData unwraps the auth server's envelope for this class and ChannelManager.
 */
package com.zalvovan.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session's state and its two server steps. initialize fetches the constants (the server
 * addresses and switches, read with getUrl) from the gateway named in the settings; signIn
 * signs the stored player (or a new one) in at the auth server and gets its game token.
 */
public class SessionImpl {
    private static final String TAG = SessionImpl.class.getName();

    /**
     * Only INITIALIZED and SIGNED pass the sign-in gate. connectToChannel needs exactly SIGNED.
     */
    private SessionStatus status = SessionStatus.NONE;
    /**
     * Work waiting for initialize to end; it runs once initialize ends, successfully or not.
     */
    private final List<Runnable> queue = new ArrayList<>();
    /**
     * Filled only by a successful initialize and never cleared here; resetSession keeps it.
     */
    private final Map<String, String> constants = new HashMap<>();
    /**
     * Starts from the system locale's country. The gateway's answer and then each sign-in answer
     * replace it when they carry one.
     */
    private String countryCode = Resources.getSystem().getConfiguration().locale.getCountry();
    /**
     * playerID, gameToken and the fields below it are null until a sign-in succeeds.
     */
    private String playerID;
    private String gameToken;
    private String region;
    private String joinedCountryCode;
    private String ipAddress;
    private String world;
    /**
     * Every assignment in this class stores JSON object text, so callers can always parse the
     * value.
     */
    private String connectedChannels = "{}";
    /**
     * When null, the results of the channels' automatic sign-ins are dropped.
     */
    private Session.ChannelSignInListener channelSignInListener;
    /**
     * The UI plug-ins: they get the session's and the activity's events.
     */
    private final List<IUIView> uiViews = new ArrayList<>();

    private SessionImpl() {
    }

    /**
     * Registers the terms plug-in with its locations, once, when the session is created.
     */
    public void registerUIViews() {
        // The empty-list check makes repeat calls do nothing, so the plug-in is added and told
        // only once.
        if (uiViews.isEmpty()) {
            TermsOfService termsOfService = TermsOfService.getInstance();
            // Gives the plug-in UIView.TERMS_OF_SERVICE (11001) and UIView.COPPA (11003).
            termsOfService.setLocation(UIView.TERMS_OF_SERVICE, UIView.COPPA);
            uiViews.add(termsOfService);
            termsOfService.onCreatedSession();
        }
    }

    /**
     * Tells the UI plug-ins that the session's player changed (reason 4: a channel loaded its player).
     */
    void onUpdatedSession(int reason) {
        // Every UI plug-in gets the reason code in list order.
        for (IUIView uiView : uiViews) {
            uiView.onUpdatedSession(reason);
        }
    }

    public SessionStatus getStatus() {
        return status;
    }

    public List<Runnable> getQueue() {
        // Returns the live list: work added here runs when the current or next initialize ends.
        return queue;
    }

    public String getUrl(String key) {
        // Null for an unknown key or before a successful initialize.
        return constants.get(key);
    }

    public void initialize() {
        // Only a NONE session starts a request. A call while INITIALIZING returns at once, and the
        // queued work waits for the request already running.
        if (status != SessionStatus.NONE) {
            return;
        }
        status = SessionStatus.INITIALIZING;
        // The gateway address comes from the application meta-data; /constants is appended to it.
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(ConfigurationImpl.getInstance().getServerUrl() + "/constants", "GET");
        httpAsyncTask.addHeader("Accept", "application/json");
        Map<String, String> parameter = new HashMap<>();
        parameter.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        parameter.put("zone", ConfigurationImpl.getInstance().getZone());
        // The first request sends the system locale's country.
        parameter.put("countryCode", countryCode);
        httpAsyncTask.execute(parameter, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                if (result.isSuccess()) {
                    try {
                        JSONObject resultData = resultData(body);
                        // When the gateway omits countryCode, the current value is kept.
                        countryCode = resultData.optString("countryCode", countryCode);
                        JSONObject values = resultData.getJSONObject("constants");
                        // Each constant is stored as text under its own key. A failure partway
                        // leaves the constants read so far in the map.
                        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            constants.put(key, values.getString(key));
                        }
                        // Status is set only after every constant is stored, and before the UI
                        // plug-ins are told.
                        status = SessionStatus.INITIALIZED;
                        for (IUIView uiView : uiViews) {
                            uiView.onInitializedSession();
                        }
                    } catch (JSONException | ServerException e) {
                        Log.e(TAG, "Fail to get zalvovanS constants : " + e.getMessage());
                    }
                } else {
                    Log.e(TAG, "Fail to get zalvovanS constants : " + result);
                }
                // Any path that missed INITIALIZED goes back to NONE, so a later initialize can
                // try again.
                if (status != SessionStatus.INITIALIZED) {
                    status = SessionStatus.NONE;
                }
                // The queue is copied and cleared before running. A runnable that signs in again
                // re-queues into the empty list and starts a fresh initialize without touching
                // this loop.
                List<Runnable> waiting = new ArrayList<>(queue);
                queue.clear();
                for (Runnable runnable : waiting) {
                    // Each runnable checks status itself, so failures reach the waiting callers
                    // too.
                    runnable.run();
                }
            }
        });
    }

    public void signIn(final Session.SignInListener listener) {
        // The player ID is the one stored by the last successful sign-in; it is null on a fresh
        // install or after resetSession.
        signIn(SessionDataManager.getPlayerID(context()), new Session.SignInListener() {
            @Override
            public void onSignIn(Result result) {
                // The game's listener hears the sign-in before the UI plug-ins and the channels
                // act on it.
                listener.onSignIn(result);
                if (result.isSuccess()) {
                    for (IUIView uiView : uiViews) {
                        uiView.onSignedSession();
                    }
                    // After the game sign-in has been reported, each connected channel signs in
                    // again on its own.
                    for (String name : ChannelManager.getInstance().getChannelKeys()) {
                        // Only channels with a channel ID stored on this device sign in again
                        // automatically.
                        if (getChannelID(name) != null) {
                            ChannelManager.getInstance().getChannel(name).autoSignIn(new Session.ChannelSignInListener() {
                                @Override
                                public void onChannelSignIn(Result result, String channel) {
                                    // The field is read when each result arrives, so a listener
                                    // set after signIn still gets it.
                                    if (channelSignInListener != null) {
                                        channelSignInListener.onChannelSignIn(result, channel);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Signs the given player in (a new player when null) and makes it the session's player.
     */
    void signIn(final String requestPlayerID, final Session.SignInListener listener) {
        // A status ordered before INITIALIZED, that is NONE or INITIALIZING, means the server
        // addresses are not known yet, so the call waits behind initialize.
        if (status.compare(SessionStatus.INITIALIZED) < 0) {
            queue.add(new Runnable() {
                @Override
                public void run() {
                    // Checked again after initialize ends: failure gives SERVICE; success repeats
                    // this call, which now passes the gate.
                    if (status.compare(SessionStatus.INITIALIZED) < 0) {
                        listener.onSignIn(new Result(Result.SERVICE, "Fail to get zalvovanS constants"));
                    } else {
                        signIn(requestPlayerID, listener);
                    }
                }
            });
            // Does nothing when a request is already running; the queued work then waits on that
            // one.
            initialize();
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
            body.put("playerId", requestPlayerID);
            // getDeviceKey makes and stores a key on the first call.
            body.put("deviceKey", getDeviceKey());
            body.put("nmDeviceKey", Utils.getAndroidID(context()));
            body.put("countryCode", countryCode);
        } catch (JSONException e) {
            // A JSON error is only printed; the request is still sent with the fields put so far.
            e.printStackTrace();
        }
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(getUrl("authUrl") + "/signIn", "POST");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.addHeader("Content-Type", "application/json");
        httpAsyncTask.execute(body, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (result.isSuccess()) {
                    try {
                        JSONObject player = resultData(response);
                        // playerId and gameToken are required, and a missing one gives
                        // JSON_PARSING_FAIL. The optString fields default to "".
                        playerID = player.getString("playerId");
                        gameToken = player.getString("gameToken");
                        region = player.optString("region");
                        joinedCountryCode = player.optString("joinedCountryCode");
                        // Keeps the current country when the answer has none.
                        countryCode = player.optString("countryCode", countryCode);
                        ipAddress = player.optString("ipAddress");
                        world = player.optString("world");
                        // A missing or non-object connectedChannels becomes "{}".
                        connectedChannels = player.optJSONObject("connectedChannels") == null ? "{}" : player.getJSONObject("connectedChannels").toString();
                        // Stored, so the next signIn on this device asks for the same player.
                        SessionDataManager.setPlayerID(context(), playerID);
                        status = SessionStatus.SIGNED;
                        // The transport result is replaced with a plain success for the listener.
                        result = new Result(Result.SUCCESS, "Success");
                    } catch (JSONException e) {
                        result = new Result(Result.JSON_PARSING_FAIL, e.getMessage());
                    } catch (ServerException e) {
                        result = e.result;
                    }
                }
                // On failure playerID is the earlier player's, or null.
                Log.d(TAG, "signIn " + result + " playerID " + playerID);
                listener.onSignIn(result);
            }
        });
    }

    public void setChannelSignInListener(Session.ChannelSignInListener listener) {
        channelSignInListener = listener;
    }

    /**
     * The channel's own sign-in runs only for a signed-in session, since the channel is bound to
     * the session's player.
     */
    public void connectToChannel(String channelName, Session.ConnectToChannelListener listener) {
        // A null or unknown name gives INVALID_PARAM before the signed check, so an unsigned
        // session with a bad name still gets INVALID_PARAM.
        IChannel channel = channelName == null ? null : ChannelManager.getInstance().getChannel(channelName);
        if (channel == null) {
            listener.onConnect(new Result(Result.INVALID_PARAM, "Channel is not registered : " + channelName), new ArrayList<Session.ChannelConnectOption>());
        } else if (status != SessionStatus.SIGNED) {
            listener.onConnect(new Result(Result.NOT_SIGNED, "Session is not signed in"), new ArrayList<Session.ChannelConnectOption>());
        } else {
            // The plug-in's own sign-in carries on with the caller's listener.
            channel.signIn(listener);
        }
    }

    public void disconnectFromChannel(String channelName, Session.DisconnectFromChannelListener listener) {
        IChannel channel = channelName == null ? null : ChannelManager.getInstance().getChannel(channelName);
        if (channel == null) {
            listener.onDisconnect(new Result(Result.INVALID_PARAM, "Channel is not registered : " + channelName));
        } else {
            // Unlike connecting, disconnecting does not need a signed-in session.
            channel.signOut(listener);
        }
    }

    /**
     * Forgets the player and its channel connections on this device; the next signIn makes a new
     * player. The constants stay.
     */
    public void resetSession() {
        Context context = context();
        // Clears the stored channel ID and token of each registered channel only.
        for (String name : ChannelManager.getInstance().getChannelKeys()) {
            ChannelDataManager.setConnectedChannelID(context, name, null);
            ChannelDataManager.setChannelToken(context, name, null);
        }
        SessionDataManager.setPlayerID(context, null);
        playerID = null;
        gameToken = null;
        connectedChannels = "{}";
        // Only SIGNED drops to INITIALIZED, so connectToChannel refuses until the next signIn.
        // region, world, joinedCountryCode, ipAddress and countryCode keep their last values.
        if (status == SessionStatus.SIGNED) {
            status = SessionStatus.INITIALIZED;
        }
    }

    public String getPlayerID() {
        return playerID;
    }

    public String getGameToken() {
        return gameToken;
    }

    public String getRegion() {
        return region;
    }

    public String getJoinedCountryCode() {
        return joinedCountryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getIPAddress() {
        return ipAddress;
    }

    public String getWorld() {
        return world;
    }

    /**
     * Identifies this installation to the auth server; made once and kept.
     */
    public String getDeviceKey() {
        Context context = context();
        String deviceKey = SessionDataManager.getDeviceKey(context);
        // An empty or missing key gets a random UUID that is stored, so later calls return the
        // same key.
        if (TextUtils.isEmpty(deviceKey)) {
            deviceKey = java.util.UUID.randomUUID().toString();
            SessionDataManager.setDeviceKey(context, deviceKey);
        }
        return deviceKey;
    }

    public String getChannelID(String channelName) {
        // Null means no ID is stored for that channel; signIn skips such channels.
        return ChannelDataManager.getConnectedChannelID(context(), channelName);
    }

    /**
     * JSON text of the channels the auth server has bound to the player, as of the last signIn.
     */
    public String getConnectedChannelsByAuthServer() {
        return connectedChannels;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // getChannels gives a copy. Channels hear each callback before the UI plug-ins, here and
        // in the lifecycle methods below.
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            channel.onActivityResult(requestCode, resultCode, data);
        }
        for (IUIView uiView : uiViews) {
            uiView.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onResume() {
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            channel.onResume();
        }
        for (IUIView uiView : uiViews) {
            uiView.onResume();
        }
    }

    public void onPause() {
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            channel.onPause();
        }
        for (IUIView uiView : uiViews) {
            uiView.onPause();
        }
    }

    public void onStop() {
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            channel.onStop();
        }
        for (IUIView uiView : uiViews) {
            uiView.onStop();
        }
    }

    public void onDestroy() {
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            channel.onDestroy();
        }
        for (IUIView uiView : uiViews) {
            uiView.onDestroy();
        }
    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            channel.onConfigurationChanged(newConfig);
        }
        for (IUIView uiView : uiViews) {
            uiView.onConfigurationChanged(newConfig);
        }
    }

    public void onNewIntent(Intent intent) {
        // no channel plug-in takes intents; the deep-link plug-ins take the intent's link
        for (IUIView uiView : uiViews) {
            // Only an intent that carries a data URI reaches the deep-link plug-ins.
            if (uiView instanceof IDeepLink && intent != null && intent.getData() != null) {
                ((IDeepLink) uiView).onDeepLink(intent.getData());
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        for (IUIView uiView : uiViews) {
            uiView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private static Context context() {
        // Null before createSession has set an activity.
        return ActivityManager.getInstance().getApplicationContext();
    }

    /**
     * The auth server's envelope: resultCode 200 carries resultData; any other code is a
     * SERVICE failure with that code as detail.
     */
    static JSONObject resultData(String body) throws JSONException, ServerException {
        JSONObject jsonObject = new JSONObject(body);
        // A missing resultCode throws JSONException to the caller.
        int resultCode = jsonObject.getInt("resultCode");
        // Any code other than 200 becomes a SERVICE result with the code as detail; for example,
        // 401 gives Result(SERVICE, 401, "resultCode : 401, resultMessage : …").
        if (200 != resultCode) {
            throw new ServerException(new Result(Result.SERVICE, resultCode, "resultCode : " + resultCode + ", resultMessage : " + jsonObject.optString("resultMessage")));
        }
        // A 200 reply without a resultData object also throws JSONException.
        return jsonObject.getJSONObject("resultData");
    }

    static class ServerException extends Exception {
        /**
         * Callers hand this result straight to their listener.
         */
        final Result result;

        ServerException(Result result) {
            super(result.getMessage());
            this.result = result;
        }
    }

    private static class SessionImplHolder {
        /**
         * Holder idiom: the instance is built on the first getInstance, and class initialization
         * makes that thread-safe.
         */
        static final SessionImpl instance = new SessionImpl();
    }

    public static SessionImpl getInstance() {
        return SessionImplHolder.instance;
    }
}
