/*
 * Plays a video through an IGmeVideoSDK play control into an Android SurfaceTexture, then copies
 * each new frame into an offscreen GL texture that the host reads through getTexture.
 * createSurface has to run before play, with a GL context current, so that the control receives a
 * Surface. updateTexture is then called once per render frame on that same context, and stop tears
 * everything down there. onFrameAvailable only raises a flag that updateTexture checks, and the
 * first pass after it builds the framebuffer and posts native event 16. Player events pass through
 * an inner adapter that logs them and forwards them to the registered callback.
 */
package com.fenvitix.video;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.opengl.GLES30;
import android.util.Log;
import android.view.Surface;

import com.lorriria.video.sdk.IGmeVideoPlayControl;
import com.lorriria.video.sdk.IGmeVideoPlayControlCallback;
import com.lorriria.video.sdk.IGmeVideoSDK;

public class INTLVideoPlayer implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "LivePlayer";
    /**
     * Non-null only between play and stop; seek, pause, resume and stop test this and return 62
     * when it is null.
     */
    private IGmeVideoPlayControl mPlayControl = null;
    private Square mSquare;
    private Surface mSurface;
    private SurfaceTexture mSurfaceTex = null;
    /**
     * -1 means not created; stop resets all three ids to -1, and updateTexture uses mFboID < 0 to
     * decide whether to rebuild.
     */
    private int mTextureID = -1;
    private int mFboTexID = -1;
    private int mFboID = -1;
    /**
     * Nothing in this class sets these from the video, so createFbo falls back to 1280x720 each
     * time.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * The OES external-texture target, which GLES30 does not expose; a SurfaceTexture's texture
     * must be bound to this target.
     */
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
    private static final int DEFUALT_WIDTH = 1280;
    private static final int DEFUALT_HEIGHT = 720;
    /**
     * Set by the frame callback and cleared only by stop, so after the first frame updateTexture
     * redraws on every call.
     */
    private boolean mUpdateSurface = false;

    /**
     * Filled by SurfaceTexture.getTransformMatrix on every update and handed to Square.draw.
     */
    private float[] mSTMatirx = new float[16];
    private IGmeVideoPlayControlCallback mCallback = null;

    public void setCallback(IGmeVideoPlayControlCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Stops any control that is still running, so only one plays at a time; a new control is
     * created on every call, and the result of the SDK's play is returned.
     */
    public int play(Activity activity, String url) {
        Log.i(TAG, "play url = " + url + " mSurface = " + mSurface);
        if (mPlayControl != null) {
            mPlayControl.stop();
            mPlayControl = null;
        }
        mPlayControl = IGmeVideoSDK.getInstance().createVideoPlayControl(activity, IGmeVideoPlayControl.VideoPlayType.TEXTURE);
        mPlayControl.setUpdatePlayingProgressFrequency(30);
        mPlayControl.setVideoControlCallback(new GmeVideoPlayControlCallback());
        mPlayControl.setVideoURL(url);
        mPlayControl.setSurface(mSurface);
        return mPlayControl.play();
    }

    /**
     * The cast to int wraps any position above Integer.MAX_VALUE milliseconds.
     */
    public int seek(long milliseconds) {
        Log.i(TAG, "seek position = " + milliseconds);
        if (mPlayControl != null) {
            return mPlayControl.seek((int) milliseconds);
        }
        return 62;
    }

    public int pause() {
        Log.i(TAG, "pause");
        if (mPlayControl != null) {
            return mPlayControl.pause();
        }
        return 62;
    }

    public int resume() {
        Log.i(TAG, "resume");
        if (mPlayControl != null) {
            return mPlayControl.resume();
        }
        return 62;
    }

    /**
     * Returns 62 when nothing has played since the last stop. Otherwise it releases the surface
     * and its texture, and resetting the ids to -1 makes the next updateTexture rebuild the
     * framebuffer.
     */
    public int stop() {
        Log.i(TAG, "stop");
        if (mPlayControl == null) {
            return 62;
        }
        int ret = mPlayControl.stop();
        mPlayControl = null;
        mSquare.deleteProgram();
        mSurface.release();
        mSurface = null;
        mSquare = null;
        mSurfaceTex.release();
        mSurfaceTex = null;
        mUpdateSurface = false;
        // The GL deletes need the context that created these objects, so stop must run on the
        // thread that runs updateTexture.
        int[] txtureArray = new int[1];
        txtureArray[0] = mTextureID;
        GLES30.glDeleteTextures(1, txtureArray, 0);

        txtureArray[0] = mFboTexID;
        GLES30.glDeleteTextures(1, txtureArray, 0);

        txtureArray[0] = mFboID;
        GLES30.glDeleteFramebuffers(1, txtureArray, 0);

        mTextureID = -1;
        mFboTexID = -1;
        mFboID = -1;
        mWidth = 0;
        mHeight = 0;
        Log.i(TAG, "stop end =======================");
        return ret;
    }

    /**
     * create a surface
     */
    public void createSurface() {
        Log.i(TAG, "createSurface ");
        // Repeated calls reuse the existing texture and Surface; stop sets this to null again, so
        // the next call builds a fresh set.
        if (this.mSurfaceTex == null) {
            int[] textureArray = new int[1];
            GLES30.glGenTextures(1, textureArray , 0);
            mTextureID = textureArray[0];
            GLES30.glBindTexture(GL_TEXTURE_EXTERNAL_OES, mTextureID);
            GLES30.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
            GLES30.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
            // The SurfaceTexture streams decoded frames into mTextureID, and the listener fires
            // once for each new frame.
            mSurfaceTex = new SurfaceTexture(mTextureID);
            mSurfaceTex.setOnFrameAvailableListener(this);
            mSurface = new Surface(mSurfaceTex);
            mSquare = new Square();
        }
    }

    /**
     * Builds a framebuffer whose colour target is an RGB texture of mWidth x mHeight, deleting any
     * earlier pair first; both bindings are left at 0 afterwards.
     */
    private void createFbo() {
        if (mWidth <= 0 || mHeight <= 0) {
            mWidth = DEFUALT_WIDTH;
            mHeight = DEFUALT_HEIGHT;
        }
        Log.i(TAG, "create_fbo ======================= width: " + mWidth + "  height: " + mHeight);

        int[] textureArray = new int[1];

        // Tests > 0 because 0 is the default framebuffer and -1 means not yet created.
        if (mFboID > 0) {
            textureArray[0] = mFboTexID;
            GLES30.glDeleteTextures(1, textureArray, 0);

            textureArray[0] = mFboID;
            GLES30.glDeleteFramebuffers(1, textureArray, 0);
        }

        GLES30.glGenFramebuffers(1, textureArray, 0);
        mFboID = textureArray[0];

        GLES30.glGenTextures(1, textureArray, 0);
        mFboTexID = textureArray[0];

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFboID);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mFboTexID);
        // The null data pointer allocates storage without uploading pixels, and the framebuffer's
        // first draw fills it.
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGB,
                mWidth, mHeight, 0, GLES30.GL_RGB, GLES30.GL_UNSIGNED_BYTE, null);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, mFboTexID, 0);

        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
    }

    /**
     * gain texture id of the frame buffer
     */
    public int getTexture() {
        // Stays -1 until the first updateTexture after a frame arrives, and becomes -1 again after
        // stop.
        return mFboTexID;
    }

    /**
     * update texture
     */
    public void updateTexture() {
        // Does nothing before the first frame has arrived or after stop.
        if (mUpdateSurface && mSurfaceTex != null) {
            if (mFboID < 0) {
                createFbo();
                // Posted once each time the framebuffer is created, which the host can use to
                // learn when getTexture becomes valid.
                if (mFboID > 0)
                {
                    INTLVideoManager.nativePostEvent(16, "");
                }
            }

            // Latches the newest frame into mTextureID; this has to run with the GL context
            // current.
            mSurfaceTex.updateTexImage();
            mSurfaceTex.getTransformMatrix(mSTMatirx);

            //fix for prevent being changed
            GLES30.glBindVertexArray(0);
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);

            // Clears whatever state the host left behind, so the clear and the draw write every
            // channel and no fragment is discarded.
            GLES30.glColorMask(true, true, true, true);

            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFboID);

            GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);

            GLES30.glDisable(GLES30.GL_DEPTH_TEST);
            GLES30.glDisable(GLES30.GL_STENCIL_TEST);
            GLES30.glDisable(GLES30.GL_CULL_FACE);
            GLES30.glDisable(GLES30.GL_BLEND);

            GLES30.glViewport(0, 0, mWidth, mHeight);

            // Draws the external texture across the whole viewport, with the SurfaceTexture's
            // transform applied.
            mSquare.draw(mSTMatirx, mTextureID);

            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
            // Unbinding hands the default framebuffer back to the host's rendering.
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * marks that a new frame is ready to be drawn
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Can run on a thread other than the GL thread; it only sets the flag and leaves all GL
        // work to updateTexture.
        mUpdateSurface = true;
        Log.i(TAG, "onFrameAvailable =======================");

    }

    /**
     * Reads mCallback each time an event fires, so setCallback works both before and after play,
     * and events are dropped while no callback is set.
     */
    class GmeVideoPlayControlCallback implements IGmeVideoPlayControlCallback {

        @Override
        public void onPlayBufferingStart() {
            Log.d(TAG, "onPlayBufferingStart");
            if (mCallback != null) {
                mCallback.onPlayBufferingStart();
            }
        }

        @Override
        public void onPlayBufferingEnd() {
            Log.d(TAG, "onPlayBufferingEnd");
            if (mCallback != null) {
                mCallback.onPlayBufferingEnd();
            }
        }

        @Override
        public void onPlay() {
            Log.d(TAG, "onPlay");
            if (mCallback != null) {
                mCallback.onPlay();
            }
        }

        @Override
        public void onPlayingProgress(long position, int progressBuffering) {
            if (mCallback != null) {
                mCallback.onPlayingProgress(position, progressBuffering);
            }
        }

        @Override
        public void onPlayStop() {
            Log.d(TAG, "onPlayStop");
            if (mCallback != null) {
                mCallback.onPlayStop();
            }
        }

        @Override
        public void onError(int nCode) {
            Log.d(TAG, "onError nCode = " + nCode);
            if (mCallback != null) {
                mCallback.onError(nCode);
            }
        }
    }

    public long getFileDuration() {
        // Returns 0 while nothing is playing; otherwise returns the SDK's value.
        if (mPlayControl != null) {
            return mPlayControl.getFileDuration();
        }
        return 0;
    }
}
