package com.tencent.imsdk.api;

import android.app.Activity;

import com.tencent.imsdk.tool.etc.IMLogger;

/**
 * The SDK's lifecycle entry, called by the game's activity.
 */
public class IMSDKApi {

    public static void onCreate(Activity activity) {
        IMLogger.d("IMSDK onCreate : " + activity);
    }
}
