package com.lorriria.video.sdk;

import android.content.Context;

import com.lorriria.video.sdk.impl.GmeVideoSDKImpl;

/**
 * <p>UGCSDK对外录制类，用来管理UGCSDK的基本属性接口，例如对外功能性接口的直接调用
 *
 * <pre>
 *     Example：
 *     IGmeVideoSDK.getInstance().setContext(this);
 *     IGmeVideoSDK.getInstance().setLogLevel(IGmeVideoSDK.LogLevel.VERBOSE,IGmeVideoSDK.LogLevel.NONE);
 *     ......
 * </pre>
 */
public abstract class IGmeVideoSDK
{
    /**
     * The first getInstance call creates the instance, always as GmeVideoSDKImpl. Every later call
     * returns that same object, so context and initialize state are shared by all callers.
     */
    private static IGmeVideoSDK mInstance = null;

    /**
     * <p>获取UGCSDK实例对象,SDK采用单例模式，一个进程可以且仅需要持有一个UGCSDK实例对象。
     *
     * @return 单例的UGCSDK实例对象
     */
    public static IGmeVideoSDK getInstance()
    {

        if (mInstance == null)
        {
            mInstance = new GmeVideoSDKImpl();
        }
        return mInstance;
    }

    /**
     * <p>初始化UGCSDK的各项参数，并分配相关的资源，例如申请内存等，申请后如果后续不会调用需要使用unInitialize()方法立即进行资源回收
     *
     * @param userId 当前游戏的UserId，用于区分不同用户，如果存在用户之间的区分，需要将该参数设置为每一个用户的固定ID，如果没有则可设置为随机字符串
     * @return {@link GmeVideoErrorCode}
     */
    public abstract int initialize(String appId, String appKey, String userId);

    /**
     * <p>反初始化UGCSDK.主动释放SDK内相关资源,释放相关内存，例如注册的广播、本地存储的有效期内时间戳等保存在app中的信息
     */
    public abstract void unInitialize();

    /**
     * <p>设置日志打印等级
     *
     * @param logLevel             用于控制控制台日志打印等级，请参考 {@link com.lorriria.video.sdk.IGmeVideoSDK.LogLevel}
     * @param logFileRecordsLevels 用于控制log日志文件保存等级，请参考 {@link com.lorriria.video.sdk.IGmeVideoSDK.LogLevel}
     */
    public abstract void setLogLevel(LogLevel logLevel, LogLevel logFileRecordsLevels);

    /**
     * <p>设置UGCSDK的运行上下文参数
     *
     * @param context 传入一个进程的上下文信息
     */
    public abstract void setContext(Context context);

    /**
     * <p>SDK运行的相关资源地址区域优化，如果实际使用中，用户量主要集中在某一个区域，设置该区域可以帮助更有效的进行资源调用、调配
     *
     * @param region 传入的区域信息
     * @return 接口返回的后的状态值，请参考{@link GmeVideoErrorCode#HUYA_SUCCESS}
     */
    public abstract int setRegion(String region);

    /**
     * <p>UGCSDK中录制类实例获取
     *
     * @return 当前UGCSDK中的对外{@link IGmeVideoScreenRecordControl}接口实例对象
     */
    public abstract IGmeVideoScreenRecordControl getScreenRecordControlInstance();

    /**
     * <p>UGCSDK中播放类实例获取
     *
     * @return 当前UGCSDK中的对外{@link IGmeVideoPlayControl}接口实例对象
     */
    public abstract IGmeVideoPlayControl createVideoPlayControl(Context activity, int playMode);

    /**
     * <p>UGCSDK中编辑类实例获取
     *
     * @return 当前UGCSDK中的对外{@link IGmeVideoEditControl}接口实例对象
     */
    public abstract IGmeVideoEditControl getEditControlInstance();

    /**
     * <p>UGCSDK中分享类实例获取
     *
     * @return 当前UGCSDK中的对外{@link IGmeVideoShareControl}接口实例对象
     */
    public abstract IGmeVideoShareControl getVideoShareControlInstance();

    /**
     * <p>SDK的日志等级设置，这里的日志等级分为：NONE、ERROR、INFO、DEBUG、VERBOSE五个等级，SDK会根据设置的日志等级，按照日志的分类选择性的进行区分打印。
     */
    public enum LogLevel
    {
        /**
         * The numbers rise with verbosity from 0 to 4, and each level prints everything the lower
         * ones do. New levels must keep that order, because getLevel exposes the number.
         */
        NONE(0),       // 不打印日志
        ERROR(1),      // 只打印异常日志
        INFO(2),       // 打印信息和异常日志
        DEBUG(3),      // 打印调试和信息和错误日志
        VERBOSE(4);    // 打印日志打印等级为调试，信息，异常所有日志

        int level;

        LogLevel(int level)
        {
            this.level = level;
        }

        public int getLevel()
        {
            return level;
        }
    }
}
