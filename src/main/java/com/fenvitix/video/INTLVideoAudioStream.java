package com.fenvitix.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.lorriria.video.sdk.GmeVideoInfo;
import com.lorriria.video.sdk.IGmeVideoScreenRecordControl;
import com.lorriria.video.sdk.capture.ScreenRecorder;
import com.lorriria.video.sdk.info.GmeVideoMediaInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Records the game (screen and sound) through the screen recorder's stream recording, which asks
 * for the capture permission each time. A normal recording goes into the user's records folder
 * and is added to the video list when it stops. A moment recording is kept in the temp folder as
 * the current moment; each generateVideoForMoment adds a copy of it to the list. The list keeps
 * at most ten of each kind ("is_normal" "true" or "false").
 */
public class INTLVideoAudioStream implements ScreenRecorder.ScreenRecordListener
{
    private static final String TAG = "INTLVideoAudioStream";
    /**
     * Width, height and bit rate (kbps) for each videoQuality, lowest first.
     */
    private static final int[][] QUALITY_PRESETS = {{320, 240, 300}, {640, 480, 800}, {1280, 720, 1500}, {1920, 1080, 2000}};
    private static final int FRAME_RATE = 30;
    private static final int SAMPLE_RATE = 48000;

    /**
     * Index into QUALITY_PRESETS; a value out of range records at 1280x720.
     */
    public int videoQuality = 2;
    private Activity mActivity;
    private INTLVideoFileStorage mFileStorage;
    private boolean mNormalRecording = false;
    private boolean mMomentRecording = false;
    private boolean mRecordNormal;
    private int[] mPreset;
    private long mRecordStart;
    private String mMomentPath;
    private long mMomentDurationUs;

    public int initialize(Activity activity, INTLVideoFileStorage fileStorage)
    {
        mActivity = activity;
        mFileStorage = fileStorage;
        return 0;
    }

    /**
     * Returns 6 while a recording runs, else the recorder's result (0 once permission is asked).
     */
    public int startRecord(boolean normal)
    {
        if (mNormalRecording || mMomentRecording) {
            return 6;
        }
        mPreset = QUALITY_PRESETS[videoQuality >= 0 && videoQuality < QUALITY_PRESETS.length ? videoQuality : 2];
        IGmeVideoScreenRecordControl.VideoConfig videoConfig = new IGmeVideoScreenRecordControl.VideoConfig();
        videoConfig.recordWidth = mPreset[0];
        videoConfig.recordHeight = mPreset[1];
        videoConfig.bitRate = mPreset[2];
        videoConfig.frameRate = FRAME_RATE;
        IGmeVideoScreenRecordControl.AudioConfig audioConfig = new IGmeVideoScreenRecordControl.AudioConfig();
        audioConfig.sampleBit = 16;
        audioConfig.sampleRate = SAMPLE_RATE;
        audioConfig.channel = 1;

        String path = mFileStorage.getExternalStorageDirectory(!normal) + (normal ? "/video" : "/moment") + System.currentTimeMillis() + ".mp4";
        int ret = ScreenRecorder.getInstance().startStreamRecord(path, mActivity, videoConfig, audioConfig, this);
        Log.i(TAG, "startRecord normal = " + normal + " path = " + path + " ret = " + ret);
        if (ret == 0) {
            mRecordNormal = normal;
            mNormalRecording = normal;
            mMomentRecording = !normal;
        }
        return ret;
    }

    /**
     * Returns 6 when that kind is not recording. The finished file arrives through onComplete.
     */
    public int stopRecord(boolean normal)
    {
        if (normal ? !mNormalRecording : !mMomentRecording) {
            return 6;
        }
        mNormalRecording = false;
        mMomentRecording = false;
        return ScreenRecorder.getInstance().stopStreamRecord(mActivity);
    }

    public boolean isNormalRecording()
    {
        return mNormalRecording;
    }

    public boolean isMomentRecording()
    {
        return mMomentRecording;
    }

    /**
     * Copies the current moment to filePath and adds it to the list. Returns 69 when there is no
     * moment, 61 when the copy fails, else the list's result.
     */
    public int generateVideoForMoment(String filePath)
    {
        if (mMomentPath == null || !new File(mMomentPath).exists()) {
            return 69;
        }
        try {
            Files.copy(new File(mMomentPath).toPath(), new File(filePath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.e(TAG, "generateVideoForMoment " + filePath, e);
            return 61;
        }
        return saveVideo(filePath, System.currentTimeMillis(), mMomentDurationUs, false);
    }

    public int clearMomentVideo()
    {
        if (mMomentPath != null) {
            new File(mMomentPath).delete();
            mMomentPath = null;
        }
        return 0;
    }

    @Override
    public void onStart()
    {
        mRecordStart = System.currentTimeMillis();
    }

    @Override
    public void onComplete(int retCode, String descMsg, String filePath)
    {
        Log.i(TAG, "onComplete retCode = " + retCode + " descMsg = " + descMsg + " filePath = " + filePath);
        // A refused permission (13) ends the recording before it began.
        mNormalRecording = false;
        mMomentRecording = false;
        if (retCode != 0) {
            return;
        }
        long durationUs = (System.currentTimeMillis() - mRecordStart) * 1000;
        if (mRecordNormal) {
            saveVideo(filePath, mRecordStart, durationUs, true);
        } else {
            mMomentPath = filePath;
            mMomentDurationUs = durationUs;
        }
    }

    /**
     * Adds the video to the list under its GmeVideoInfo file id, with the screen as it is now for
     * its cover.
     */
    private int saveVideo(String path, long createTime, long durationUs, boolean normal)
    {
        File file = new File(path);
        GmeVideoMediaInfo mediaInfo = new GmeVideoMediaInfo();
        mediaInfo.mFileName = file.getName();
        mediaInfo.mFileSize = file.length();
        mediaInfo.mCreateTimeStamp = createTime;
        mediaInfo.mCoverImage = snapshot();
        mediaInfo.mWidth = mPreset[0];
        mediaInfo.mHeight = mPreset[1];
        mediaInfo.mVideoFrameRate = FRAME_RATE;
        mediaInfo.mVideoDuration = durationUs;
        mediaInfo.mAudioDuration = durationUs;
        mediaInfo.mAudioSampleRate = SAMPLE_RATE;
        mediaInfo.mAudioChannelCount = 1;
        GmeVideoInfo videoInfo = new GmeVideoInfo(mediaInfo);

        String cover = "";
        if (videoInfo.getCoverImage() != null) {
            cover = mFileStorage.saveBitmapToLocal(videoInfo.getCoverImage(), false, "cover", 150, 360, true).getPath();
        }
        try {
            JSONObject item = new JSONObject();
            item.put("md5", videoInfo.getFileId());
            item.put("title", file.getName().replaceFirst("\\.mp4$", ""));
            item.put("url", path);
            item.put("cover_image", cover);
            item.put("is_normal", String.valueOf(normal));
            return mFileStorage.saveVideoData(item);
        } catch (JSONException e) {
            Log.e(TAG, "saveVideo " + path, e);
            return 65;
        }
    }

    private byte[] snapshot()
    {
        View view = mActivity.getWindow().getDecorView();
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
