package com.lorriria.video.sdk;

import android.app.Activity;
import android.view.Surface;
import android.view.ViewGroup;

/**
 * <p>UGC SDK 播放小视频接口类
 */
abstract public class IGmeVideoPlayControl
{
    /**
     * <p>视频播放类型
     */
    public static class VideoPlayType
    {

        /**
         * <p>动态渲染类型，SDK中的播放器直接渲染
         */
        public static final int RENDER = 0;

        /**
         * <p>动态接口类型，SDK中的播放器调用 {@link com.lorriria.video.sdk.IGmeVideoPlayControlCallback#onPlayingProgress(long, int)} 回调，获取视频动态像素数据
         */
        public static final int PIXELS = 1;

        /**
         * <p>SurfaceTexture 类型，SDK中的播放器将像素数据渲染到SurfaceTexture<br>
         * 方法 {@link #setSurface} 通过设置不同的Surface实现画面显示、渲染及剪辑等多种处理。<br>
         * 此接口使用有一定难度，不熟悉OpenGLES的开发者不建议使用。
         */
        public static final int TEXTURE = 2;
    }

    //====================================================基础属性设置============================================================

    /**
     * <p>设置视频的更新播放进度的时间间隔
     *
     * @param interval 进度判定时间间隔，单位：毫秒
     * @return 接口返回的后的状态值，请参考{@link GmeVideoErrorCode#HUYA_SUCCESS}
     */
    abstract public int setUpdatePlayingProgressFrequency(int interval);

    /**
     * <p>获取播放的视频的URL
     */
    abstract public String getVideoUrl();

    /**
     * <p>设置视频的播放URL，SDK中的播放器将根据URL链接自动识别
     *
     * @param strUrl 视频URL或本地路径
     * @return 接口返回的后的状态值，请参考{@link GmeVideoErrorCode#HUYA_SUCCESS}
     */
    abstract public int setVideoURL(String strUrl);

    /**
     * <p>获取小视频的时长
     */
    abstract public long getFileDuration();

    //============================================功能性配置==============================================

    /**
     * <p>业务层外部实现bindView事件，SDK中的播放器将显示在传入的容器中，通过多次重复调用，可同时绑定多个容器，对应显示多个画面，从而达到同时显示多个视频显示界面<br>
     * bindview方法，一旦调用后，播放开始，将根据配置信息动态显示画面
     *
     * @param parentActivity 回调上下文对象
     * @param contriner      可以把指定的容器设置到flEffectLayout上，绑定之后视频将显示在其上；为了保证用户体验，可根据需要提前进行动画处理、或组件位置调整、大小调整等。设置单个播放器的显示容器，也可实现对应的显示画面的移动，例如如果想要把画面移动到右上角，可以先执行一个动画，然后重新设计视频的显示容器大小及位置，最后调用bindView事件（因为SDK中的播放器会根据重新绑定的容器进行区域显示）
     * @return 接口返回的后的状态值，请参考{@link GmeVideoErrorCode#HUYA_SUCCESS}
     */
    abstract public int bindView(Activity parentActivity, ViewGroup contriner);

    /**
     * <p>业务层外部实现unBindView事件
     *
     * @param parentActivity 回调上下文对象
     * @param contriner      可以把指定的容器设置到flEffectLayout上，绑定之后视频将显示在其上；为了保证用户体验，可根据需要提前进行动画处理、或组件位置调整、大小调整等。设置单个播放器的显示容器，也可实现对应的显示画面的移动，例如如果想要把画面移动到右上角，可以先执行一个动画，然后重新设计视频的显示容器大小及位置，最后调用bindView事件（因为SDK中的播放器会根据重新绑定的容器进行区域显示）
     * @return 接口返回的后的状态值，请参考{@link GmeVideoErrorCode#HUYA_SUCCESS}
     */
    abstract public int unBindView(Activity parentActivity, ViewGroup contriner);

    //============================================播放控制并设置回调接口==============================================

    /**
     * <p>设置播放回调接口
     *
     * @param callback 回调事件响应接口
     * @return 接口返回的后的状态值，请参考{@link GmeVideoErrorCode#HUYA_SUCCESS}
     */
    abstract public int setVideoControlCallback(IGmeVideoPlayControlCallback callback);

    /**
     * <p>开始播放
     *
     * @return 接口返回的后的状态值，请参考{@link GmeVideoErrorCode#HUYA_SUCCESS}
     */
    abstract public int play();


    /**
     * <p>设置seek位置，单位秒
     *
     * @param position 在视频文件中seek的位置，单位为秒
     * @return 接口返回的后的状态值，请参考{@link GmeVideoErrorCode#HUYA_SUCCESS}
     */
    abstract public int seek(int position);

    /**
     * <p>暂停视频播放
     *
     * @return 接口返回的后的状态值，请参考{@link GmeVideoErrorCode#HUYA_SUCCESS}
     */
    abstract public int pause();

    /**
     * <p>播放中停止播放视频
     *
     * @return 接口返回的后的状态值，请参考{@link GmeVideoErrorCode#HUYA_SUCCESS}
     */
    abstract public int stop();

    /**
     * <p>暂停后继续播放
     *
     * @return 接口返回的后的状态值，请参考{@link GmeVideoErrorCode#HUYA_SUCCESS}
     */
    abstract public int resume();

    /**
     * <p>设置视频渲染输出的surface,视频将渲染到Surface
     *
     * @param surface Surface对象，例如将Surface设置为null, 可关闭视频画面播放。适用于小窗口关闭时将视频与窗口分离、悬浮窗口等
     * @return 接口返回的后的状态值，请参考{@link GmeVideoErrorCode#HUYA_SUCCESS}
     */
    abstract public int setSurface(Surface surface);

    /**
     * <p>增加视频帧处理的动作，比如对画面做滤镜操作、截图操作
     *
     * @param callback 回调事件响应接口
     * @return 接口返回的后的状态值，请参考{@link GmeVideoErrorCode#HUYA_SUCCESS}
     */
    abstract public int setVideoPlayControlVideoProcessCallback(IGmeVideoPlayControlVideoProcessCallback callback);

}
