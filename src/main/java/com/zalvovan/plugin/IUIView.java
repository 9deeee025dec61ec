package com.zalvovan.plugin;

import android.content.Intent;

import com.zalvovan.UIView;

/**
 * A UI plug-in: shows the screens of the locations it is given, and gets the session's and the
 * activity's events from the session.
 */
public interface IUIView {
    void setLocation(int terms, int coppa);

    void show(int location, UIView.UIViewListener listener);

    void close();

    void onDestroy();

    void onConfigurationChanged(android.content.res.Configuration newConfig);

    void onSignedSession();

    void onUpdatedSession(int reason);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onPause();

    void onResume();

    void onStop();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onInitializedSession();

    void onCreatedSession();
}
