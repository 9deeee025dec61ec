package com.tencent.imsdk.sns.api;

import android.content.Intent;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.sns.base.IMLaunchResult;

/**
 * Implemented by plug-ins that turn the intent that launched the game into launch data.
 */
public interface IMLaunchHandler {
    void handleIntent(Intent intent, IMCallback<IMLaunchResult> callback);
}
