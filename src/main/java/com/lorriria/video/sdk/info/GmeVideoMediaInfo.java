/*
 * Plain holder of a media file's properties that its users fill field by field; it checks no
 * values and holds no logic beyond a printable summary.
 */
package com.lorriria.video.sdk.info;

/**
 * 媒体文件信息, as the recorder or decoder knows it. Durations are in microseconds.
 */
public class GmeVideoMediaInfo
{
    public String mFileName;
    public long mFileSize;
    public long mCreateTimeStamp;
    public byte[] mCoverImage;      // jpeg

    public int mAudioChannelCount;
    public long mAudioDuration;
    public int mAudioSampleRate;

    public int mWidth;
    public int mHeight;
    public long mVideoDuration;
    public int mVideoRotation;
    public int mVideoFrameRate;

    @Override
    public String toString()
    {
        // Leaves out the cover image bytes, the rotation, and the audio channel count and sample
        // rate.
        return "GmeVideoMediaInfo{" +
                "mFileName=" + mFileName +
                ", mFileSize=" + mFileSize +
                ", mCreateTimeStamp=" + mCreateTimeStamp +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mVideoDuration=" + mVideoDuration +
                ", mVideoFrameRate=" + mVideoFrameRate +
                ", mAudioDuration=" + mAudioDuration + "}";
    }
}
