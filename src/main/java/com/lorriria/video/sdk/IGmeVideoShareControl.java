package com.lorriria.video.sdk;

/**
 * <p>分享类：把本地文件上传到存储服务器，实例通过 {@link IGmeVideoSDK#getVideoShareControlInstance()} 获取
 */
abstract public class IGmeVideoShareControl
{
    /**
     * <p>上传文件（私有读）
     *
     * @param localPath 本地文件路径
     * @return 0 once the upload has started; its progress and result come through the callback
     */
    abstract public int generateShareLink(String localPath);

    /**
     * <p>上传文件
     *
     * @param localPath   本地文件路径
     * @param publicRead  true: anyone may read the stored file without a signature
     * @param contentType stored with the file ("" when unknown)
     */
    abstract public int generateShareLink(String localPath, boolean publicRead, String contentType);

    /**
     * <p>取消上传，uuid 来自 {@link IGmeVideoShareControlCallback#onStart}
     */
    abstract public int cancelGenerateShareLink(String uuid);

    abstract public int setVideoShareCallback(IGmeVideoShareControlCallback callback);
}
