package com.lorriria.video.sdk;

/**
 * 播放过程的回调
 * 主要出于两个目的 -- 保证业务可以按当前的计划包装出来
 * <p>
 * 1. 播放或者是剪辑的时候，录制页面可以根据当前的播放的进度，播放音乐，或者对准节奏
 * <p>
 * 2. 保证书法页面和自己录制页面，能更好的连动起类
 */
public interface IGmeVideoPlayControlCallback
{
    /**
     * 视频开始播放时的事件响应接口
     */
    void onPlay();

    /**
     * 视频播放缓冲开始时候的事件响应接口
     */
    void onPlayBufferingStart();

    /**
     * 视频播放缓冲结束时候的事件响应接口
     */
    void onPlayBufferingEnd();

    /**
     * 视频结束播放时的事件响应接口
     */
    void onPlayStop();

    /**
     * 错误回调接口
     * <p>
     * 错误码定义参见枚举{@link GmeVideoErrorCode}
     */
    void onError(int errorCode);

    /**
     * 视频播放过程中的进度事件响应接口
     *
     * @param progressMs 视频播放到的时间点，单位为毫秒ms
     * @param index      视频播放到的视频帧的序号，从0开始计数
     */
    void onPlayingProgress(long progressMs, int index);
}
