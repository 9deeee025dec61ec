/*
 * Stand-in for the native sink of GmeVideoHttpClient's results (a JNI up-call into the video
 * SDK's native layer). It hands each report to the task's listener in GmeVideoNetWrapper.
 */
package com.lorriria.video.sdk.jni;

import com.lorriria.video.sdk.net.GmeVideoNetWrapper;

public class GmeVideoHttpJni {
    public static void onProcess(long current, long total, long taskId) {
        GmeVideoNetWrapper.GetInstance().onProcess(current, total, taskId);
    }

    public static void handleResponse(int err, String url, String msg, long taskId) {
        GmeVideoNetWrapper.GetInstance().onResponse(err, url, msg, taskId);
    }
}
