package com.zalvovan;

import android.app.Activity;
import android.content.Intent;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;

import java.util.List;

/**
 * The game session: the signed-in player, its game token, and the channels connected to it.
 * Created once for the game's activity; every call is carried out by SessionImpl.
 */
public class Session {
    private static final String TAG = Session.class.getName();
    private static Session session;

    public interface SignInListener {
        void onSignIn(Result result);
    }

    public interface ChannelSignInListener {
        void onChannelSignIn(Result result, String channel);
    }

    public interface ConnectToChannelListener {
        void onConnect(Result result, List<ChannelConnectOption> channelConnectOptions);
    }

    public interface DisconnectFromChannelListener {
        void onDisconnect(Result result);
    }

    /**
     * A choice offered when a channel is connected to another player. Channels that provide no
     * option (provideOption) leave the list empty.
     */
    public static class ChannelConnectOption {
    }

    private Session() {
    }

    /**
     * Keeps the activity for the plug-ins and registers the channel plug-ins. A second call only
     * replaces the activity.
     */
    public static synchronized boolean createSession(Activity activity) {
        Log.APICalled("boolean Session.createSession()", "Parameters\nactivity : " + activity);
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            return false;
        }
        ActivityManager.getInstance().setActivity(activity);
        if (session == null) {
            ChannelManager.getInstance().registerChannels();
            session = new Session();
        }
        return true;
    }

    public static Session getInstance() {
        return session;
    }

    public void setActivity(Activity activity) {
        ActivityManager.getInstance().setActivity(activity);
    }

    public void signIn(SignInListener listener) {
        SessionImpl.getInstance().signIn(listener);
    }

    public void setChannelSignInListener(ChannelSignInListener listener) {
        SessionImpl.getInstance().setChannelSignInListener(listener);
    }

    public void connectToChannel(String channelName, ConnectToChannelListener listener) {
        SessionImpl.getInstance().connectToChannel(channelName, listener);
    }

    public void disconnectFromChannel(String channelName, DisconnectFromChannelListener listener) {
        SessionImpl.getInstance().disconnectFromChannel(channelName, listener);
    }

    public void resetSession() {
        SessionImpl.getInstance().resetSession();
    }

    public String getPlayerID() {
        return SessionImpl.getInstance().getPlayerID();
    }

    public String getGameToken() {
        return SessionImpl.getInstance().getGameToken();
    }

    public String getRegion() {
        return SessionImpl.getInstance().getRegion();
    }

    public String getJoinedCountryCode() {
        return SessionImpl.getInstance().getJoinedCountryCode();
    }

    public String getCountryCode() {
        return SessionImpl.getInstance().getCountryCode();
    }

    public String getIPAddress() {
        return SessionImpl.getInstance().getIPAddress();
    }

    public String getWorld() {
        return SessionImpl.getInstance().getWorld();
    }

    public String getChannelID(String channelName) {
        return SessionImpl.getInstance().getChannelID(channelName);
    }

    public String getConnectedChannelsByAuthServer() {
        return SessionImpl.getInstance().getConnectedChannelsByAuthServer();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SessionImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        SessionImpl.getInstance().onResume();
    }

    public void onPause() {
        SessionImpl.getInstance().onPause();
    }

    public void onStop() {
        SessionImpl.getInstance().onStop();
    }

    public void onDestroy() {
        SessionImpl.getInstance().onDestroy();
    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        SessionImpl.getInstance().onConfigurationChanged(newConfig);
    }

    public void onNewIntent(Intent intent) {
        SessionImpl.getInstance().onNewIntent(intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SessionImpl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
