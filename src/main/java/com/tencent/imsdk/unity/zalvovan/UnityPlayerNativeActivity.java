/*
 * Runs the Unity player inside a NativeActivity. onCreate builds a UnityPlayer, makes it the
 * content view and gives it focus, and every later callback relies on that field. Lifecycle,
 * result, intent, permission and configuration callbacks go to the superclass first, then to
 * UnityPlayer where it has a matching call, then to ZalvovanHelper's static hooks. Activity
 * results and permission results also go to INTLVideoSdk. Key, touch and motion events are handed
 * to UnityPlayer.injectEvent, whose answer becomes the activity's answer.
 */
package com.tencent.imsdk.unity.zalvovan;

import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.fenvitix.video.INTLVideoSdk;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.unity3d.player.UnityPlayer;

/**
 * Hosts UnityPlayer and forwards lifecycle, activity-result, intent, permission and configuration
 * events to ZalvovanHelper.
 */
public class UnityPlayerNativeActivity extends NativeActivity {
    /**
     * Created in onCreate; the other callbacks use it without a null check, so they rely on
     * onCreate having run.
     */
    protected UnityPlayer mUnityPlayer;

    protected void onCreate(Bundle bundle) {
        IMLogger.d("in UnityPlayerNativeActivity onCreate !!!");
        // Window features must be requested before any content is added, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        // NativeActivity claims the window surface in super.onCreate; passing null releases it so
        // the UnityPlayer view added below can draw.
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        mUnityPlayer = new UnityPlayer(this);

        // A missing hide_status_bar setting counts as true, so the status bar is hidden unless the
        // setting is explicitly false.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    protected void onDestroy() {
        super.onDestroy();
        // The player quits after the superclass has been destroyed, and ZalvovanHelper is told
        // last.
        mUnityPlayer.quit();

        ZalvovanHelper.onDestory();
    }

    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();

        ZalvovanHelper.onPause();
    }

    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();

        ZalvovanHelper.onResume();
    }

    /**
     * Only ZalvovanHelper is told of onStop; UnityPlayer is paused in onPause instead.
     */
    protected void onStop() {
        super.onStop();

        ZalvovanHelper.onStop();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ZalvovanHelper.onActivityResult(requestCode, resultCode, data);
        // The request code is not filtered here, so both receivers see every result,
        // ZalvovanHelper first.
        INTLVideoSdk.onActivityResult(this, requestCode, resultCode, data);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ZalvovanHelper.onNewIntent(intent);
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        ZalvovanHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        INTLVideoSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);

        ZalvovanHelper.onConfigurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE bypasses normal dispatch; down and up events take the usual path,
        // where an unconsumed event reaches onKeyDown or onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        else
            return super.dispatchKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The superclass key handling is never called, so default Activity key actions do not run
        // from here.
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The player alone decides; superclass touch and motion handling is skipped.
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
}
