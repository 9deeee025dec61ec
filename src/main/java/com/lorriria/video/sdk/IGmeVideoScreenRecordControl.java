package com.lorriria.video.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorriria.video.sdk.capture.ScreenRecorder;

/**
 * <p>对外录屏控制类，提供屏幕录制与流式录制接口，实例通过 {@link IGmeVideoSDK#getScreenRecordControlInstance()} 获取
 */
public abstract class IGmeVideoScreenRecordControl
{
    /**
     * <p>设置录制结果接口与录制流程结果回调
     *
     * @param callback 录制结果响应接口
     */
    abstract public void setScreenRecordCallBack(IGmeVideoScreenRecordControlCallback callback);

    /**
     * <p>开始录制,录制成功后,录制视频文件将保存在fileName 设置的路径，录制文件.mp4格式
     *
     * @param fileName                录制文件保存路径
     * @param activity
     * @param videoWidth
     * @param videoHeight
     * @param screenDPI
     * @param bitRate                视频编码码率  kbps   比如 800
     * @param frameRate               视频录制帧率  比如 15
     * @param orientationRecordEnable 是否根据方向旋转视频
     * @return {@link GmeVideoErrorCode}
     */
    abstract public int startRecord(final String fileName,
                                    Activity activity,
                                    int videoWidth, int videoHeight, int screenDPI,
                                    int bitRate, int frameRate,
                                    final int orientationRecordEnable);

    /**
     * <p>停止视频录制.
     *
     * @param activity 回调上下文对象
     * @return {@link GmeVideoErrorCode}
     */
    abstract public int stopRecord(Context activity);

    /**
     * <p>开始录制，回调编码后的音频数据，录制音视频使用外部数据，不需要获取编码后的的视频数据，一个SDK实例对应一个录制实例
     *
     * @param fileName                回调文件名称
     * @param activity
     * @param configVideoInfo         设置视频数据
     * @param configAudioInfo         设置音频数据
     */
    abstract public int startStreamRecord(String fileName, Activity activity,
                                          IGmeVideoScreenRecordControl.VideoConfig configVideoInfo,
                                          IGmeVideoScreenRecordControl.AudioConfig configAudioInfo);

    /**
     * <p>停止录制类型
     *
     * @param activity 回调上下文对象
     * @return {@link GmeVideoErrorCode}
     */
    abstract public int stopStreamRecord(Context activity);

    /**
     * The host Activity must forward its onActivityResult here. Capture permission is requested
     * with startActivityForResult, and the recording service starts only once that result comes
     * back, so without this call recording never begins.
     */
    static public void setActivityResult(Context context, int requestCode, int resultCode, Intent data)
    {
        ScreenRecorder.getInstance().onActivityResult(context, requestCode, resultCode, data);
    }

    abstract public int feedAudioData(short[] audioData, long numberOfSamples);

    abstract public int feedVideoData(byte[] videoData, long size);

    /**
     * 录制视频配置信息
     */
    public static class VideoConfig
    {
        /**
         * ScreenRecorder.startStreamRecord passes these fields straight to
         * ScreenRecordService.setParams, with no range checks on the way.
         */
        public int recordWidth;//宽高 (宽不能超过2K，高不能超过1080) 目前仅支持 1920 * 1080  1280 * 720 640 * 480 320 *240的预设
        public int recordHeight;
        public int bitRate;//比特率 单位为 kbs (比率设置不建议高于2M)
        public int frameRate;//帧率 单位Hz 建议 15或30 低端机建议10帧

    }

    /**
     * 录制音频配置信息
     */
    public static class AudioConfig
    {
        /**
         * ScreenRecorder.startStreamRecord uses sampleBit as given. Screen recording through
         * startRecord always uses 16 bits instead.
         */
        public int sampleBit; //采样精度 建议 8 16 文件 WAV格式 如果是 8 ,则PCM的byte为 8  如果是16 则PCM的byte必须是short类型
        public int sampleRate;//采样率 常见的有 48000  44100  22050  16000  8000
        public int channel;  // =1表示单声道；=2表示双声道   目前仅支持单声道
    }

}
