/*
 * Each play throws away any earlier MediaPlayer and builds a new one, which prepares
 * asynchronously. onPrepared then starts it, reports onPlay and begins the self-reposting progress
 * tick on the main looper. mPrepared is true only between onPrepared and the next release, and it
 * alone lets seek, pause and resume reach the player. release is the one teardown: it cancels the
 * tick, clears mPrepared and frees the player, and stop, onCompletion, onError and a failed play
 * all go through it. A surface given by setSurface is preferred over the bound view's holder.
 */
package com.lorriria.video.sdk.impl;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.lorriria.video.sdk.IGmeVideoPlayControl;
import com.lorriria.video.sdk.IGmeVideoPlayControlCallback;
import com.lorriria.video.sdk.IGmeVideoPlayControlVideoProcessCallback;

import java.io.IOException;

/**
 * Plays one url with android.media.MediaPlayer, into the Surface given by setSurface (TEXTURE) or
 * into a SurfaceView added by bindView (RENDER). Seek positions are in milliseconds, and
 * onPlayingProgress reports (position ms, buffered percent) every interval while playing.
 * Returns 6 for a control that has nothing prepared to act on.
 */
class GmeVideoPlayControlImpl extends IGmeVideoPlayControl implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, SurfaceHolder.Callback
{
    private static final String TAG = "GmeVideoPlayControl";

    /**
     * Bound to the main looper, so ticks run on the main thread whichever thread called play.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds between ticks; the tick reads it on each repost, so a new value applies from
     * the next tick.
     */
    private int mInterval = 1000;
    private String mUrl;
    private MediaPlayer mPlayer;
    private boolean mPrepared = false;
    private int mBufferPercent = 0;
    private Surface mSurface;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    private IGmeVideoPlayControlCallback mCallback;
    private IGmeVideoPlayControlVideoProcessCallback mProcessCallback;

    /**
     * The tick reposts itself forever; it ends only when release removes it or when it finds no
     * player.
     */
    private final Runnable mProgressTick = new Runnable()
    {
        @Override
        public void run()
        {
            if (mPlayer == null)
                return;
            // A paused player keeps the tick going but reports nothing until it plays again.
            if (mPlayer.isPlaying() && mCallback != null)
                mCallback.onPlayingProgress(mPlayer.getCurrentPosition(), mBufferPercent);
            mHandler.postDelayed(this, mInterval);
        }
    };

    @Override
    public int setUpdatePlayingProgressFrequency(int interval)
    {
        mInterval = interval;
        return 0;
    }

    @Override
    public String getVideoUrl()
    {
        return mUrl;
    }

    @Override
    public int setVideoURL(String strUrl)
    {
        mUrl = strUrl;
        return 0;
    }

    @Override
    public long getFileDuration()
    {
        // Before onPrepared it gives 0 instead of asking a player that has no duration yet.
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    @Override
    public int bindView(Activity parentActivity, ViewGroup contriner)
    {
        mSurfaceView = new SurfaceView(parentActivity);
        // The holder callback is added before the view enters the layout, so surfaceCreated is not
        // missed.
        mSurfaceView.getHolder().addCallback(this);
        contriner.addView(mSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return 0;
    }

    @Override
    public int unBindView(Activity parentActivity, ViewGroup contriner)
    {
        contriner.removeView(mSurfaceView);
        // Runs the same steps as surfaceDestroyed: the holder is dropped and the player's display
        // is set to null.
        surfaceDestroyed(mHolder);
        return 0;
    }

    @Override
    public int setVideoControlCallback(IGmeVideoPlayControlCallback callback)
    {
        mCallback = callback;
        return 0;
    }

    /**
     * Returns 2, and reports MEDIA_ERROR_IO to the callback, when the url cannot be opened.
     */
    @Override
    public int play()
    {
        // A second play discards the previous player and its tick without reporting onPlayStop,
        // because release is called directly here.
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        try
        {
            // IOException covers an unreadable source; the RuntimeException branch takes errors
            // such as an illegal argument or state.
            mPlayer.setDataSource(mUrl);
        }
        catch (IOException | RuntimeException e)
        {
            GmeVideoLog.e(TAG, "play " + mUrl, e);
            // Frees the player made just above, so no half-set player is left behind.
            release();
            if (mCallback != null)
                mCallback.onError(MediaPlayer.MEDIA_ERROR_IO);
            return 2;
        }
        // With neither a surface nor a holder yet, a later setSurface or surfaceCreated attaches
        // the output to the live player.
        if (mSurface != null)
            mPlayer.setSurface(mSurface);
        else if (mHolder != null)
            mPlayer.setDisplay(mHolder);
        // prepareAsync returns at once, so a 0 from play only means preparation began; playback
        // starts in onPrepared.
        mPlayer.prepareAsync();
        return 0;
    }

    @Override
    public int seek(int position)
    {
        // Before onPrepared, or after any release, there is no prepared player to seek, so the
        // call returns 6.
        if (!mPrepared)
            return 6;
        mPlayer.seekTo(position);
        return 0;
    }

    @Override
    public int pause()
    {
        if (!mPrepared)
            return 6;
        mPlayer.pause();
        return 0;
    }

    /**
     * Reports onPlayStop when something was playing.
     */
    @Override
    public int stop()
    {
        // release returns true only when a player existed, so a second stop reports nothing.
        if (release() && mCallback != null)
            mCallback.onPlayStop();
        return 0;
    }

    @Override
    public int resume()
    {
        if (!mPrepared)
            return 6;
        mPlayer.start();
        return 0;
    }

    @Override
    public int setSurface(Surface surface)
    {
        mSurface = surface;
        if (mPlayer != null)
            mPlayer.setSurface(surface);
        return 0;
    }

    @Override
    public int setVideoPlayControlVideoProcessCallback(IGmeVideoPlayControlVideoProcessCallback callback)
    {
        mProcessCallback = callback;
        return 0;
    }

    private boolean release()
    {
        // The tick is removed first, so no pending tick runs against a released player.
        mHandler.removeCallbacks(mProgressTick);
        mPrepared = false;
        if (mPlayer == null)
            return false;
        mPlayer.release();
        mPlayer = null;
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        mPrepared = true;
        // A local file is all there from the start; a stream reports through onBufferingUpdate.
        mBufferPercent = mUrl.startsWith("http") ? 0 : 100;
        mp.start();
        if (mCallback != null)
            mCallback.onPlay();
        // The first progress report comes one interval after playback starts.
        mHandler.postDelayed(mProgressTick, mInterval);
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Completion is handled as a stop: the player is freed and onPlayStop is reported.
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        GmeVideoLog.e(TAG, "onError what = %d extra = %d", what, extra);
        // After an error the player is gone, so seek, pause and resume return 6 until play runs
        // again.
        release();
        if (mCallback != null)
            mCallback.onError(what);
        // Returning true tells MediaPlayer the error is handled, so it does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        if (mCallback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
            mCallback.onPlayBufferingStart();
        else if (mCallback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
            mCallback.onPlayBufferingEnd();
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        // Stored for the next tick, which reports it beside the position.
        mBufferPercent = percent;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // Kept so that a play started later attaches its display to this holder.
        mHolder = holder;
        if (mPlayer != null)
            mPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        mHolder = null;
        if (mPlayer != null)
            mPlayer.setDisplay(null);
    }
}
