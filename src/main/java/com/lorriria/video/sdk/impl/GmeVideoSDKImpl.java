package com.lorriria.video.sdk.impl;

import android.content.Context;

import com.lorriria.video.sdk.IGmeVideoEditControl;
import com.lorriria.video.sdk.IGmeVideoPlayControl;
import com.lorriria.video.sdk.IGmeVideoSDK;
import com.lorriria.video.sdk.IGmeVideoScreenRecordControl;
import com.lorriria.video.sdk.IGmeVideoShareControl;

/**
 * The SDK: keeps the account, the region and the context, and hands out the controls. The
 * screen-record and share controls are one per process; a play control is made per call.
 */
public class GmeVideoSDKImpl extends IGmeVideoSDK
{
    private static final String TAG = "GmeVideoSDKImpl";

    String mAppId = "";
    String mUserId = "";
    String mRegion = "";
    Context mContext;
    private IGmeVideoScreenRecordControl mScreenRecordControl;
    private IGmeVideoShareControl mShareControl;

    @Override
    public int initialize(String appId, String appKey, String userId)
    {
        GmeVideoLog.d(TAG, "initialize appId = %s userId = %s", appId, userId);
        mAppId = appId;
        mUserId = userId;
        return 0;
    }

    @Override
    public void unInitialize()
    {
        mAppId = "";
        mUserId = "";
    }

    @Override
    public void setLogLevel(LogLevel logLevel, LogLevel logFileRecordsLevels)
    {
        // No log file is written, so only the console level applies.
        GmeVideoLog.setLevel(logLevel);
    }

    @Override
    public void setContext(Context context)
    {
        mContext = context.getApplicationContext();
    }

    @Override
    public int setRegion(String region)
    {
        mRegion = region;
        return 0;
    }

    @Override
    public IGmeVideoScreenRecordControl getScreenRecordControlInstance()
    {
        if (mScreenRecordControl == null)
        {
            mScreenRecordControl = new GmeVideoScreenRecordControlImpl();
        }
        return mScreenRecordControl;
    }

    /**
     * The mode only tells how the control will be shown: bindView (RENDER) or setSurface
     * (TEXTURE).
     */
    @Override
    public IGmeVideoPlayControl createVideoPlayControl(Context activity, int playMode)
    {
        return new GmeVideoPlayControlImpl();
    }

    /**
     * The edit engine is not part of this build.
     */
    @Override
    public IGmeVideoEditControl getEditControlInstance()
    {
        return null;
    }

    @Override
    public IGmeVideoShareControl getVideoShareControlInstance()
    {
        if (mShareControl == null)
        {
            mShareControl = new GmeVideoShareControlImpl(this);
        }
        return mShareControl;
    }
}
