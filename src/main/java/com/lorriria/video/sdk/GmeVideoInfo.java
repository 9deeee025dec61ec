/*
 * Builds a snapshot of a media file's metadata from a GmeVideoMediaInfo. The constructor copies
 * the basic, audio and video fields and decodes the cover bytes into a Bitmap. It then hashes a
 * string of some of those values into a file id. The getters only read the stored fields, and
 * getDurationMs combines the two track durations. If the source is null, a warning is logged and
 * every field keeps its default of null or 0.
 */
package com.lorriria.video.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorriria.video.sdk.impl.GmeVideoLog;
import com.lorriria.video.sdk.info.GmeVideoMediaInfo;
import com.lorriria.video.sdk.utils.DataUtil;

import java.util.Locale;

/**
 * 媒体文件信息
 */
public final class GmeVideoInfo
{
    private static final String TAG = GmeVideoInfo.class.getSimpleName();

    private String mFileId;              // 视频文件的id
    private String mFileName;          //视频文件的名字
    private long mFileSize;            // 文件大小
    private long mCreateTimeStamp;     // 文件创建时间戳
    private Bitmap mCoverImage;        // 封面
    private long mVideoDuration;       // 视频时长
    private int mVideoWidth;           // 视频宽度
    private int mVideoHeight;          // 视频高度
    private int mVideoFps;             // 视频帧率
    private int mVideoRotation;        // 视频旋转角度
    private long mAudioDuration;       // 音频时长
    private int mAudioSampleRate;      // 音频采样率
    private int mAudioChannelCount;    // 音频通道数量

    public GmeVideoInfo(GmeVideoMediaInfo mediaInfo)
    {
        if (mediaInfo == null)
        {
            GmeVideoLog.w(TAG, "cast GMediainfo 2 GmeVideINfo error!!!!");
            // Returning here leaves mFileId, mFileName and mCoverImage null and all numbers 0, so
            // callers of getFileId must handle null.
            return;
        }

        initBasicInfo(mediaInfo);
        initAudioInfo(mediaInfo);
        initVideoInfo(mediaInfo);
        // initFileId reads the timestamp, width, height, fps, file size and both durations, so it
        // must run after the other three init calls or it would hash zeros.
        initFileId();//最后一个init需要将前面init的结果更新在fileId里面
    }

    private void initBasicInfo(GmeVideoMediaInfo mediaInfo)
    {
        mFileName = mediaInfo.mFileName;
        mFileSize = mediaInfo.mFileSize;
        mCreateTimeStamp = mediaInfo.mCreateTimeStamp;
        // The cover is decoded only when bytes are present, and decodeByteArray returns null for
        // data it cannot decode, so getCoverImage can return null in either case.
        if (mediaInfo.mCoverImage != null && mediaInfo.mCoverImage.length > 0)
        {
            mCoverImage = BitmapFactory.decodeByteArray(mediaInfo.mCoverImage, 0, mediaInfo.mCoverImage.length);
        }
    }

    private void initAudioInfo(GmeVideoMediaInfo mediaInfo)
    {
        mAudioChannelCount = mediaInfo.mAudioChannelCount;
        mAudioDuration = mediaInfo.mAudioDuration;
        mAudioSampleRate = mediaInfo.mAudioSampleRate;
    }

    private void initVideoInfo(GmeVideoMediaInfo mediaInfo)
    {
        mVideoWidth = mediaInfo.mWidth;
        mVideoHeight = mediaInfo.mHeight;
        mVideoDuration = mediaInfo.mVideoDuration;
        mVideoRotation = mediaInfo.mVideoRotation;
        mVideoFps = mediaInfo.mVideoFrameRate;
    }

    private void initFileId()
    {
        // For example, timestamp 1000, 1280x720, 30 fps, size 5000 and a 12000 ms duration give
        // "1000-1280-720-30-5000-12000", which is then MD5-hashed. Name, rotation and audio fields
        // are not part of the id, so files differing only in those share an id. Locale.ENGLISH
        // keeps the digits ASCII on any device locale.
        String temp = String.format(Locale.ENGLISH,
                "%d-%d-%d-%d-%d-%d", mCreateTimeStamp, mVideoWidth, mVideoHeight, mVideoFps, mFileSize, getDurationMs());
        GmeVideoLog.d(TAG, "get fileId - <%s>", temp);
        this.mFileId = DataUtil.getMD5(temp);
    }

    /**
     * 获取视频名字
     *
     * @return
     */
    public String getFileName()
    {
        return mFileName;
    }


    /**
     * 获取文件id
     *
     * @return
     */
    public String getFileId()
    {
        return mFileId;
    }

    /**
     * 获取文件大小
     *
     * @return
     */
    public long getFileSize()
    {
        return mFileSize;
    }

    /**
     * 获取文件的创建时间戳
     *
     * @return 文件的创建时间戳
     */
    public long getCreateTimeStamp()
    {
        return mCreateTimeStamp;
    }

    /**
     * 获取媒体文件封面
     *
     * @return
     */
    public Bitmap getCoverImage()
    {
        return mCoverImage;
    }

    /**
     * 获取视频时长
     *
     * @return
     */
    public long getVideoDuration()
    {
        return mVideoDuration;
    }

    /**
     * 获取视频画面宽
     *
     * @return
     */
    public int getVideoWidth()
    {
        return mVideoWidth;
    }

    /**
     * 获取视频画面高
     *
     * @return
     */
    public int getVideoHeight()
    {
        return mVideoHeight;
    }

    /**
     * 获取返回的这个视频的fps
     *
     * @return 视频帧率
     */
    public int getVideoFps()
    {
        return mVideoFps;
    }

    /**
     * 获取视频旋转角度
     *
     * @return
     */
    public int getVideoRotation()
    {
        return mVideoRotation;
    }

    /**
     * 获取音频时长
     *
     * @return
     */
    public long getAudioDuration()
    {
        return mAudioDuration;
    }

    /**
     * 获取音频采样率
     *
     * @return
     */
    public int getAudioSampleRate()
    {
        return mAudioSampleRate;
    }

    /**
     * 获取音频通道数
     *
     * @return
     */
    public int getAudioChannelCount()
    {
        return mAudioChannelCount;
    }

    /**
     * 获取音频或视频总时长（毫秒）
     *
     * @return
     */
    public long getDurationMs()
    {
        // Takes the longer of the two stored durations and divides by 1000 to give milliseconds.
        // For example, audio 12,000,000 and video 11,980,000 give 12000. Integer division drops
        // any remainder.
        return Math.max(getAudioDuration(), getVideoDuration()) / 1000;
    }

    @Override
    public String toString()
    {
        // The file name and cover image are left out of this text.
        return "GmeVideoInfo{" +
                "mFileId=" + mFileId +
                ", mFileSize=" + mFileSize +
                ", mCreateTimeStamp=" + mCreateTimeStamp +
                ", mVideoDuration=" + mVideoDuration +
                ", mVideoWidth=" + mVideoWidth +
                ", mVideoHeight=" + mVideoHeight +
                ", mVideoFps=" + mVideoFps +
                ", mVideoRotation=" + mVideoRotation +
                ", mAudioDuration=" + mAudioDuration +
                ", mAudioSampleRate=" + mAudioSampleRate +
                ", mAudioChannelCount=" + mAudioChannelCount + "}";
    }
}
