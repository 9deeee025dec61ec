package com.zalvovan.plugin;

import android.content.Intent;

import com.zalvovan.Session;

/**
 * A channel plug-in (a sign-in service the player can connect to). ChannelManager keeps the
 * plug-ins under getName(); getCode() is the channel's number on the auth server.
 */
public interface IChannel {
    String getName();

    String getCode();

    boolean provideOption();

    boolean provideCancelOption();

    boolean checkConfiguration();

    void print();

    void initialize();

    void signIn(Session.ConnectToChannelListener listener);

    void autoSignIn(Session.ChannelSignInListener listener);

    void signOut(Session.DisconnectFromChannelListener listener);

    void setChannel(String playerId, String targetPlayerId, String gameToken, Session.ConnectToChannelListener listener);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(android.content.res.Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
