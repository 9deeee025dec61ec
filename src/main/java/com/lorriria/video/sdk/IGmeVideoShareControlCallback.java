package com.lorriria.video.sdk;

/**
 * 上传过程的回调
 */
public interface IGmeVideoShareControlCallback
{
    void onStart(String filePath, String uuid);

    /**
     * @param ret 0 on success; otherwise the transfer's error code, and msg tells why
     */
    void onComplete(String filePath, String uuid, String fileId, String region, int ret, String msg);

    void onProgress(String filePath, String uuid, long currentSize, long totalSize);
}
