package com.lorriria.video.sdk.impl;

import android.app.Activity;
import android.content.Context;

import com.lorriria.video.sdk.IGmeVideoScreenRecordControl;
import com.lorriria.video.sdk.IGmeVideoScreenRecordControlCallback;
import com.lorriria.video.sdk.capture.ScreenRecorder;

/**
 * Screen recording through ScreenRecorder; its reports go to the callback set here.
 */
class GmeVideoScreenRecordControlImpl extends IGmeVideoScreenRecordControl implements ScreenRecorder.ScreenRecordListener
{
    private IGmeVideoScreenRecordControlCallback mCallback;

    @Override
    public void setScreenRecordCallBack(IGmeVideoScreenRecordControlCallback callback)
    {
        mCallback = callback;
    }

    /**
     * The one caller (INTLVideoManager.startRecord) passes, after the size, the bit rate (bps),
     * the frame rate, the audio sample rate and the channel count, so they are taken in that
     * meaning.
     */
    @Override
    public int startRecord(String fileName, Activity activity, int videoWidth, int videoHeight, int bitRate,
                           int frameRate, int sampleRate, int channelCount)
    {
        return ScreenRecorder.getInstance().startRecord(activity, videoWidth, videoHeight,
                channelCount, sampleRate, bitRate, frameRate, fileName, this);
    }

    @Override
    public int stopRecord(Context activity)
    {
        return ScreenRecorder.getInstance().stopRecord(activity) ? 0 : 1;
    }

    @Override
    public int startStreamRecord(String fileName, Activity activity, VideoConfig configVideoInfo, AudioConfig configAudioInfo)
    {
        return ScreenRecorder.getInstance().startStreamRecord(fileName, activity, configVideoInfo, configAudioInfo, this);
    }

    @Override
    public int stopStreamRecord(Context activity)
    {
        return ScreenRecorder.getInstance().stopStreamRecord(activity);
    }

    @Override
    public int feedAudioData(short[] audioData, long numberOfSamples)
    {
        return ScreenRecorder.getInstance().feedAudioData(audioData, numberOfSamples);
    }

    /**
     * The video comes from the screen capture, so outside frames are not taken (15: not
     * supported).
     */
    @Override
    public int feedVideoData(byte[] videoData, long size)
    {
        return 15;
    }

    @Override
    public void onStart()
    {
        if (mCallback != null)
            mCallback.onStart();
    }

    @Override
    public void onComplete(int retCode, String descMsg, String filePath)
    {
        if (mCallback != null)
            mCallback.onComplete(retCode, descMsg, filePath);
    }
}
