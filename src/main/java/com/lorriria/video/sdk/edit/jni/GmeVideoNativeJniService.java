/*
 * Gives callers one shared object for driving a native video-editing engine, and passes calls on
 * to a single BaseNativeJni instance, most of them with debug logs. Callbacks are registered on
 * that instance. Preview is run with start, pause, resume and stop calls over a time window, and
 * the speed, repeat, reverse and background-music settings are pushed one at a time. Generation is
 * different: the whole GmeVideoGeneratorParam is first turned into JSON by ParamTools.toJson.
 */
package com.lorriria.video.sdk.edit.jni;

import com.lorriria.video.sdk.GmeVideoGeneratorParam;
import com.lorriria.video.sdk.IGmeVideoEditControl;
import com.lorriria.video.sdk.IGmeVideoEditControlCallback;
import com.lorriria.video.sdk.IGmeVideoEditControlGenerateCallback;
import com.lorriria.video.sdk.impl.GmeVideoLog;
import com.lorriria.video.sdk.info.GmeVideoMediaInfo;
import com.lorriria.video.sdk.jni.BaseNativeJni;

import java.util.List;

public class GmeVideoNativeJniService {

    /**
     * The JVM initializes this holder class only on the first getInstance call, and class
     * initialization runs once, so a single instance is created lazily even when several threads
     * ask at the same time.
     */
    private static class SingletonHolder {
        private static final GmeVideoNativeJniService sInstance = new GmeVideoNativeJniService();
    }

    public static GmeVideoNativeJniService getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Instance field initializers run before this body, so mBaseNativeJni already exists here, and
     * initCallback is called once for the single instance.
     */
    private GmeVideoNativeJniService() {
        mBaseNativeJni.initCallback();
    }

    public static final String TAG = GmeVideoNativeJniService.class.getSimpleName();

    /**
     * This class keeps no other mutable state, and each callback and setting is handed straight to
     * this object.
     */
    private final BaseNativeJni mBaseNativeJni = new BaseNativeJni();

    public void setEditControlCallback(IGmeVideoEditControlCallback callback) {
        this.mBaseNativeJni.setEditControlCallback(callback);
    }

    public void setEditControlGenerateCallback(IGmeVideoEditControlGenerateCallback callback) {
        this.mBaseNativeJni.setEditControlGenerateCallback(callback);
    }

    /**
     * Returns the native result code unchanged. It is logged before and after the call, so the log
     * shows whether the native call came back.
     */
    public int setVideoPath(String videoPath) {
        GmeVideoLog.d(TAG, "setVideoPath " + videoPath);
        int ret = this.mBaseNativeJni.setVideoPath(videoPath);
        GmeVideoLog.d(TAG, "setVideoPath " + videoPath + " ret = " + ret);
        return ret;
    }

    public GmeVideoMediaInfo getMediaInfo(String videoPath) {
        GmeVideoLog.d(TAG, "getMediaInfo " + videoPath);
        GmeVideoMediaInfo info = this.mBaseNativeJni.getMediaInfo(videoPath);
        GmeVideoLog.d(TAG, "getMediaInfo " + videoPath + " info = " + info);
        return info;
    }

    public void clearPreviewConfig() {
        GmeVideoLog.d(TAG, "clearPreviewConfig");
    }

    public void startPreview(long startTimeMs, long endTimeMs) {
        GmeVideoLog.d(TAG, "startPreview startTime = " + startTimeMs + " endTime = " + endTimeMs);
        this.mBaseNativeJni.startPreview(startTimeMs, endTimeMs);
    }

    public void pausePreview() {
        GmeVideoLog.d(TAG, "pausePreview");
        this.mBaseNativeJni.pausePreview();
    }

    public void resumePreview() {
        GmeVideoLog.d(TAG, "resumePreview");
        this.mBaseNativeJni.resumePreview();
    }

    public void stopPreview() {
        GmeVideoLog.d(TAG, "stopPreview");
        this.mBaseNativeJni.stopPreview();
    }

    public void setSpeedConfig(List<IGmeVideoEditControl.SpeedConfig> configs) {
        GmeVideoLog.d(TAG, "setSpeedConfig");
        this.mBaseNativeJni.setSpeedConfig(configs);
    }

    public void setRepeatConfig(List<IGmeVideoEditControl.RepeatConfig> configs) {
        GmeVideoLog.d(TAG, "setRepeatConfig");
        this.mBaseNativeJni.setRepeatConfig(configs);
    }

    public void setReverse(boolean reverse) {
        GmeVideoLog.d(TAG, "setReverse reverse = " + reverse);
        this.mBaseNativeJni.setReverse(reverse);
    }

    public void setBGM(String path) {
        this.mBaseNativeJni.setBGM(path);
    }

    public void setBGMTime(long startTime, long endTime) {
        this.mBaseNativeJni.setBGMTime(startTime, endTime);
    }

    public void setBGMLoop(boolean enable) {
        this.mBaseNativeJni.setBGMLoop(enable);
    }

    public void setBGMVideoVolume(float volume) {
        this.mBaseNativeJni.setBGMVideoVolume(volume);
    }

    public void setBGMVolume(float volume) {
        this.mBaseNativeJni.setBGMVolume(volume);
    }

    public long getBGMDuration(String path) {
        return this.mBaseNativeJni.getBGMDuration(path);
    }

    public void setBGMAtVideoTime(long time) {
        this.mBaseNativeJni.setBGMAtVideoTime(time);
    }

    /**
     * The range or segments, repeat, speed, reverse, compression, paths and music settings all go
     * into one JSON string. The fast-generation flag is not part of that JSON and is passed as a
     * separate argument.
     */
    public void startGenerate(GmeVideoGeneratorParam param) {
        String json = ParamTools.toJson(param);
        GmeVideoLog.d(TAG, "startGenerate json = " + json);
        this.mBaseNativeJni.startGenerate(json, param.isFastGen());
    }

    public void pauseGenerate() {
        GmeVideoLog.d(TAG, "pauseGenerate");
        this.mBaseNativeJni.pauseGenerate();
    }

    public void resumeGenerate() {
        GmeVideoLog.d(TAG, "resumeGenerate");
        this.mBaseNativeJni.resumeGenerate();
    }

    public void stopGenerate() {
        GmeVideoLog.d(TAG, "stopGenerate");
        this.mBaseNativeJni.stopGenerate();
    }

    public void unInit() {
        GmeVideoLog.d(TAG, "unInit");
        this.mBaseNativeJni.unInit();
    }
}
