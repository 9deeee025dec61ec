/*
 * onCreate builds a bare FrameLayout and makes a RENDER play control. It sets this activity as the
 * control's callback, gives it the url, binds its view into the layout and starts playback. Of the
 * callbacks, only onPlayStop and onError act, and both finish the activity. onDestroy stops the
 * control before telling the manager, so the player is released whatever closed the screen.
 */
package com.fenvitix.video;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.lorriria.video.sdk.IGmeVideoPlayControl;
import com.lorriria.video.sdk.IGmeVideoPlayControlCallback;
import com.lorriria.video.sdk.IGmeVideoSDK;

/**
 * Plays the "url" extra full screen. The screen closes when the video ends or fails, or when the
 * user leaves it, and its closing is reported to the manager (event 15).
 */
public class INTLVideoActivity extends Activity implements IGmeVideoPlayControlCallback
{
    private static final String TAG = "INTLVideoActivity";
    private IGmeVideoPlayControl mPlayControl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);

        String url = getIntent().getStringExtra("url");
        Log.i(TAG, "play full screen url = " + url);
        // The callback is set before play because play reports an unopenable url to onError at
        // once, which finishes the activity while still inside onCreate.
        mPlayControl = IGmeVideoSDK.getInstance().createVideoPlayControl(this, IGmeVideoPlayControl.VideoPlayType.RENDER);
        mPlayControl.setVideoControlCallback(this);
        mPlayControl.setVideoURL(url);
        mPlayControl.bindView(this, container);
        mPlayControl.play();
    }

    @Override
    protected void onDestroy()
    {
        // Stopping releases the player; when a player still existed, this also reports onPlayStop,
        // which calls finish again.
        mPlayControl.stop();
        INTLVideoSdk.GetINTLVideoManager().onQuitFullScreen();
        super.onDestroy();
    }

    @Override
    public void onPlay()
    {
    }

    @Override
    public void onPlayBufferingStart()
    {
    }

    @Override
    public void onPlayBufferingEnd()
    {
    }

    @Override
    public void onPlayStop()
    {
        // Reached when the video ends (the control's onCompletion runs stop) and from the stop in
        // onDestroy.
        finish();
    }

    @Override
    public void onError(int errorCode)
    {
        Log.e(TAG, "onError errorCode = " + errorCode);
        // errorCode is MediaPlayer's error kind, or MEDIA_ERROR_IO when the url could not be
        // opened.
        finish();
    }

    @Override
    public void onPlayingProgress(long progressMs, int index)
    {
    }
}
