/*
 * Gets the recorder's start and completion reports, forwarded by GmeVideoScreenRecordControlImpl.
 */
package com.lorriria.video.sdk;

/**
 * 录屏过程的回调
 */
public interface IGmeVideoScreenRecordControlCallback
{
    void onStart();

    void onComplete(int retCode, String descMsg, String filePath);
}
