/*
 * Runs screen recording through a singleton that checks preconditions, asks the user for
 * screen-capture consent, and hands the listener, path and encoder settings to
 * ScreenRecordService. The service is started only when the consent result is forwarded to
 * onActivityResult. A static reference to the running service, stored through
 * setScreenRecordService, acts as the recording-in-progress flag and is the target of stop and
 * audio-feed calls. The required order is a start call, then the host activity forwarding its
 * result, then feed calls, then the matching stop. Integer results use 0 for success.
 */
package com.lorriria.video.sdk.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.text.TextUtils;

import com.lorriria.video.sdk.IGmeVideoScreenRecordControl;
import com.lorriria.video.sdk.impl.GmeVideoLog;
import com.lorriria.video.sdk.utils.DeviceInfo;

import java.io.File;

/**
 * 录屏入口（单例），负责申请录屏权限，并启动/停止 ScreenRecordService
 */
public class ScreenRecorder
{
    private static final String TAG = "ScreenRecorder";

    /**
     * These request codes tell onActivityResult which record type the consent was for. They must
     * differ from each other and from any codes the host activity forwards for its own requests.
     */
    private final int PERMISSION_RECORDER_CODE = 100;
    private final int PERMISSION_STREAM_RECORDER_CODE = 101;

    private String mRecordPath;
    private ScreenRecordListener mListener;

    //可用空间 1G
    private static final long mMinSpace = 1024L * 1024L * 1024L;

    private static ScreenRecorder sInstance;

    /**
     * A non-null value means a service has registered. Start calls then refuse with 6, while
     * feeding audio and stopping depend on it.
     */
    private static ScreenRecordService sScreenRecordService;

    private ScreenRecorder() {}

    public static ScreenRecorder getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ScreenRecorder();
        }
        return sInstance;
    }

    protected static void setScreenRecordService(ScreenRecordService service)
    {
        ScreenRecorder.sScreenRecordService = service;
    }

    private void requestPermission(Activity activity, int permissionRecorderCode)
    {
        GmeVideoLog.d(TAG, "requestPermission");
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager)
                        activity.getSystemService(android.content.Context.MEDIA_PROJECTION_SERVICE);
        if (mediaProjectionManager != null)
        {
            Intent mediaProjectionIntent = mediaProjectionManager.createScreenCaptureIntent();
            // The consent screen is launched only if some activity resolves the intent. Otherwise
            // this just logs, the start call still returns 0, and no result ever arrives.
            if (activity.getPackageManager().resolveActivity(mediaProjectionIntent, PackageManager.MATCH_DEFAULT_ONLY) != null)
            {
                activity.startActivityForResult(mediaProjectionIntent, permissionRecorderCode);
            }
            else
            {
                GmeVideoLog.e(TAG, "mediaProjectionManager not match");
            }
        }
        else
        {
            GmeVideoLog.e(TAG, "mediaProjectionManager = null");
        }
    }

    /**
     * Sends the consent resultCode, data and record type as extras. It returns 0 if startService
     * did not throw and 1 if it did, so 0 does not mean recording has begun.
     */
    private int startRecordService(Context context, int resultCode, Intent data, int serviceType)
    {
        GmeVideoLog.d(TAG, "startRecordService code %d and type =  %d ", resultCode, serviceType);
        int ret = 0;
        try
        {
            Intent service = new Intent(context, ScreenRecordService.class);
            service.putExtra("resultCode", resultCode);
            service.putExtra("data", data);
            service.putExtra("recordType", serviceType);
            context.startService(service);
        }
        catch (Exception e)
        {
            ret = 1;
            GmeVideoLog.e(TAG, "context.startService error %s ", e.getMessage());
        }
        return ret;
    }

    /**
     * Returns 0 once stopService returns normally and 1 if it throws.
     */
    private int stopRecordService(Context context)
    {
        int ret = 1;
        try
        {
            Intent service = new Intent(context, ScreenRecordService.class);
            context.stopService(service);
            ret = 0;
        }
        catch (Exception e)
        {
            GmeVideoLog.e(TAG, "context.stopService got exception %s", e.getMessage());
        }
        return ret;
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data)
    {
        if ((requestCode == PERMISSION_RECORDER_CODE) || (requestCode == PERMISSION_STREAM_RECORDER_CODE))
        {
            // Null data is treated as the user refusing. The listener and path used here are the
            // ones stored by the preceding start call.
            if (data == null)
            {
                GmeVideoLog.e(TAG, "onActivityResult data is null! user refuse permission");
                // 13: 用户拒绝录屏权限
                mListener.onComplete(13, "onActivityResult data is null! user refuse permission", mRecordPath);
                stopRecordService(context);
                return;
            }

            int ret = -1;

            // The request code picks RECORD or STREAM_RECORD. The start result is only logged and
            // is not passed to the listener.
            if (requestCode == PERMISSION_RECORDER_CODE)
            {
                ret = startRecordService(context, resultCode, data, ScreenRecordService.RECORD);
            }
            else
            {
                ret = startRecordService(context, resultCode, data, ScreenRecordService.STREAM_RECORD);
            }
            GmeVideoLog.d(TAG, "startRecordService ret = %d", ret);
        }
    }

    public int startRecord(Activity activity,
                           int videoWidth, int videoHeight,
                           int mono, int sampleRate,
                           int bitRate, int frameRate,
                           String recordPath,
                           final ScreenRecordListener listener)
    {
        // The version check comes first, so unsupported systems get 15 before the busy check or
        // any permission request.
        if (!DeviceInfo.checkSystemVersion())
        {
            // 15: 系统版本不支持
            return 15;

        }
        if (sScreenRecordService != null)
        {
            // 6: 录制状态错误（正在录制）
            return 6;
        }
        //请求权限 授权成功之后 走startRecordService
        requestPermission(activity, PERMISSION_RECORDER_CODE);

        // The consent result comes back through a later activity callback, so the listener and
        // path stored here are in place before onActivityResult reads them.
        mListener = listener;
        mRecordPath = recordPath;
        // Unlike startStreamRecord, this fixes sample bits at 16 and does not check the record
        // path.
        ScreenRecordService.setParams(activity, videoWidth, videoHeight, mono, sampleRate, 16, bitRate, frameRate, recordPath, listener);
        return 0;
    }

    public boolean stopRecord(Context context)
    {
        if (!DeviceInfo.checkSystemVersion())
        {
            return true;
        }
        // The reference is cleared and the service stopped even when nothing was recording. This
        // method returns true in every case, including unsupported versions.
        if (sScreenRecordService != null)
        {
            sScreenRecordService.stopRecord();
        }
        sScreenRecordService = null;
        stopRecordService(context);
        return true;
    }

    public int startStreamRecord(String recordPath, Activity activity,
                                 IGmeVideoScreenRecordControl.VideoConfig configVideoInfo,
                                 IGmeVideoScreenRecordControl.AudioConfig configAudioInfo,
                                 final ScreenRecordListener listener)
    {
        if (!DeviceInfo.checkSystemVersion())
        {
            return 15;
        }
        if (sScreenRecordService != null)
        {
            GmeVideoLog.d(TAG, "startStreamRecord error : mScreenRecordService not null");
            return 6;
        }
        if (configVideoInfo == null || configAudioInfo == null)
        {
            GmeVideoLog.d(TAG, "startStreamRecord error recordVideoConfig == null || recordAudioConfig == null");
            // 2: 参数错误
            return 2;
        }

        // The path is checked before consent is requested, so a bad path fails at once with its
        // code: 2, 10, 11, 12 or 1.
        int ret = checkRecordFilePath(recordPath);
        if (ret != 0)
        {
            GmeVideoLog.d(TAG, "checkRecordFilePath error code: " + ret);
            return ret;
        }

        //请求权限 授权成功之后 走startRecordService
        requestPermission(activity, PERMISSION_STREAM_RECORDER_CODE);
        mListener = listener;
        mRecordPath = recordPath;

        ScreenRecordService.setParams(activity,
                configVideoInfo.recordWidth,
                configVideoInfo.recordHeight,
                configAudioInfo.channel,
                configAudioInfo.sampleRate,
                configAudioInfo.sampleBit,
                configVideoInfo.bitRate,
                configVideoInfo.frameRate,
                recordPath,
                listener);
        return 0;
    }

    public int stopStreamRecord(Context context)
    {
        if (!DeviceInfo.checkSystemVersion())
        {
            return 15;
        }

        // The service is told to stop before the context is checked. With a null context this
        // returns 2 without clearing the reference or calling stopService.
        if (sScreenRecordService != null)
        {
            sScreenRecordService.stopStreamRecord(false);
        }

        if (context == null)
        {
            GmeVideoLog.e(TAG, "context is null");
            return 2;
        }

        sScreenRecordService = null;
        return stopRecordService(context);
    }

    public int feedAudioData(short[] audioData, long numberOfSamples)
    {
        if (!DeviceInfo.checkSystemVersion())
        {
            //不支持的系统版本
            return 15;
        }

        // Returns 7 until a service has registered, for example while the consent dialog is still
        // open.
        if (sScreenRecordService == null)
        {
            // 7: 录制服务未启动
            return 7;
        }

        if (audioData == null || audioData.length == 0)
        {
            GmeVideoLog.d(TAG, "feedAudioData audioData error");
            return 2;
        }
        // numberOfSamples is passed on unchanged and is not compared with the array length.
        return sScreenRecordService.feedAudioData(audioData, numberOfSamples);
    }

    /**
     * Returns 2 for an empty path or one without a parent, such as "a.mp4". It returns 11 if the
     * directory cannot be created, 12 if an old file cannot be deleted, 10 if under 1 GiB is free,
     * 1 on any exception, and 0 otherwise.
     */
    public int checkRecordFilePath(String strPath)
    {
        try
        {
            if (TextUtils.isEmpty(strPath))
            {
                GmeVideoLog.e(TAG, "strPath is empty!");
                return 2;
            }

            File file = new File(strPath);
            File dir = file.getParentFile();
            if (dir == null)
            {
                GmeVideoLog.e(TAG, "dir is empty!");
                return 2;
            }

            if (!dir.exists())
            {
                boolean ret = dir.mkdirs();
                if (!ret)
                {
                    // 11: 目录创建失败
                    return 11;
                }
            }

            // Any existing file is deleted before the space check, so a path later rejected for
            // low space has already lost its old file.
            if (file.exists())
            {
                boolean ret = file.delete();
                if (!ret)
                {
                    // 12: 旧文件删除失败
                    return 12;
                }
            }

            long nFreeSpace = (dir.getFreeSpace()); //统计可用存储空间
            if (nFreeSpace < mMinSpace)
            {
                GmeVideoLog.e(TAG, "disk FreeSpace to low %d", nFreeSpace);
                // 10: 可用空间不足
                return 10;
            }
            return 0;
        }
        catch (Exception e)
        {
            GmeVideoLog.e(TAG, "checkRecordFilePath got error %s", e.getMessage());
            return 1;
        }
    }

    /**
     * <p>录制结果回调接口类
     */
    public interface ScreenRecordListener
    {
        /**
         * 录制组件开始启动的回调，主要用来处理startRecord过程中，如果需要根据回调动画的处理，为保证用户体验，可以在此进行显示或消失处理
         */
        public void onStart();

        /**
         * <p>录制结果回调接口
         *
         * @param retCode  录制结果错误码
         * @param descMsg  录制结果错误信息
         * @param filePath 录制结果视频文件路径输出
         */
        void onComplete(int retCode, String descMsg, String filePath);
    }

}
