/*
 * Wraps IGmeVideoSDK screen recording, playback and share-link uploads behind integer-returning
 * calls, and relays player and share callbacks both to optional external listeners and to native
 * code through nativePostEvent and nativeSetVideoProgress. initialize, run directly or through
 * setIGmeVideoConfig, must succeed first: it loads the native libraries, makes this object the
 * player and share callback, and creates file storage and the audio stream; the playback,
 * recording and upload calls return 62 until then. Upload state lives in four maps: public-or-not
 * per path, path per UUID, and a pair that chains a small resized image upload before its
 * original, so the original's completion event also carries the resized file ID. Playback is
 * deferred: videoPlay only stores the URL, and the next updateTexture creates the surface and
 * starts playing on the UI thread.
 */
package com.fenvitix.video;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.lorriria.video.sdk.IGmeVideoPlayControlCallback;
import com.lorriria.video.sdk.IGmeVideoSDK;
import com.lorriria.video.sdk.IGmeVideoScreenRecordControl;
import com.lorriria.video.sdk.IGmeVideoScreenRecordControlCallback;
import com.lorriria.video.sdk.IGmeVideoShareControl;
import com.lorriria.video.sdk.IGmeVideoShareControlCallback;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.foundation.NDKHelper;
import com.fenvitix.video.model.INTLVideoPlayErrorMessage;
import com.fenvitix.video.model.INTLVideoRequestAlbumPermissionCompleteMessage;
import com.fenvitix.video.model.INTLVideoUploadCompleteMessage;
import com.fenvitix.video.model.INTLVideoUploadProgressMessage;
import com.fenvitix.video.model.INTLVideoUploadStartMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class INTLVideoManager implements IGmeVideoPlayControlCallback,IGmeVideoShareControlCallback
{
    private static final String TAG = "INTLVideoManager";

    /**
     * Set only by loadLibs, and only when both libraries load.
     */
    private boolean mIsSoLoaded = false;
    /**
     * Set as the very last step of initialize, so it is true only after every field below has been
     * created; a second initialize returns -1.
     */
    private boolean mIsInitial = false;
    private Activity mActivity;
    private INTLVideoPlayer mPlayControl;
    private IGmeVideoScreenRecordControl mScreenRecordControl;
    private INTLVideoFileStorage mFileStorage;
    /**
     * Pending-play flag: videoPlay sets it and updateTexture consumes it once; volatile makes the
     * write visible when the two are called from different threads.
     */
    private volatile boolean mVideoPlay = false;
    private String mUrl;
    /**
     * Local path to true for a public-read upload (uploadPublicRead) or false for a plain one
     * (upload); a missing entry selects the same events as false. Entries leave in onComplete or
     * cancelUpload.
     */
    private HashMap<String, Boolean> mUploadRecords;
    /**
     * UUID to local path, filled in onStart, so cancelUpload can drop the path's record from a
     * UUID alone.
     */
    private HashMap<String, String> mUploadUUIDRecords;
    /**
     * Original path to the file ID of its resized copy, set when the resized upload succeeds and
     * consumed by the original's onComplete.
     */
    private HashMap<String, String> mOriginalToResized;
    /**
     * Resized path to original path; while a path is a key here its share callbacks post no native
     * events, and its completion triggers the original's upload.
     */
    private HashMap<String, String> mResizedToOriginal;
    private String mRegion;
    /**
     * -1 means not fetched yet; onPlayingProgress reads the duration lazily, and videoPlay resets
     * it so each new URL is measured again.
     */
    private long mTotalDuration = -1;

    /**
     * Matched in setActivityResult for the picker opened by selectPhotoFromAlbum.
     */
    private static final int REQUEST_CODE_FILECHOOSER = 1;
    /**
     * Used by requestPermission; onRequestPermissionsResult does not check the request code.
     */
    private static final int REQUEST_CODE_CONTACT = 101;

    /// GME SDK对象及可由外部设置的回调Listener
    private IGmeVideoSDK mIGmeVideoSDK;
    private IGmeVideoPlayControlCallback mGmeVideoPlayControlCallback = null;
    private IGmeVideoScreenRecordControlCallback mGmeVideoScreenRecordControlCallback = null;
    private IGmeVideoShareControlCallback mGmeVideoShareControlCallback = null;
    private IGmeVideoShareControl mShareControl;

    private static INTLVideoAudioStream mAudioStream;

    /**
     * Loads the two libraries in order; catching Throwable covers UnsatisfiedLinkError, and if the
     * first load fails the second is never tried and mIsSoLoaded stays false.
     */
    private void loadLibs() {
        try {
            System.loadLibrary("INTLVideo");
            System.loadLibrary("WGRecorder");
            mIsSoLoaded = true;
        } catch (Throwable e) {
            Log.e(TAG, "loadLibrary INTLVideo failed", e);
        }
    }

    /**
     * Returns -1 if already initialized, 68 when NDKHelper.loadSO fails, 67 when this module's
     * libraries fail, else 0; a failure leaves mIsInitial false, so the call can be retried.
     */
    public int initialize()
    {
        if(mIsInitial){
            return -1;
        }
        if(!NDKHelper.loadSO()){
            INTLLog.w("INTLFoundation is not loaded!");
            return 68;
        }
        loadLibs();
        if (!mIsSoLoaded) {
            INTLLog.w("INTLVideo is not loaded!");
            return 67;
        }
        mIGmeVideoSDK = IGmeVideoSDK.getInstance();
        mActivity = INTLVideoSdk.GetSavedActivity();
        mIGmeVideoSDK.setContext(mActivity);
        mScreenRecordControl = mIGmeVideoSDK.getScreenRecordControlInstance();
        mPlayControl = new INTLVideoPlayer();
        // From here on the player and the share control report to this object, which relays to
        // listeners and native code.
        mPlayControl.setCallback(this);
        mShareControl = mIGmeVideoSDK.getVideoShareControlInstance();
        mShareControl.setVideoShareCallback(this);
        mFileStorage = new INTLVideoFileStorage();
        mFileStorage.initialize(mActivity);
        // Storage is initialized and its temp directory cleared before the audio stream receives
        // it.
        mFileStorage.deleteTempDirectory();

        mAudioStream = new INTLVideoAudioStream();
        mAudioStream.initialize(mActivity, mFileStorage);

        // Only starts an asynchronous request; the answer arrives later through
        // onRequestPermissionsResult, so initialize does not wait for it.
        requestPermission();
        Log.d(TAG, "INTLVideoManager init OK!");
        mUploadRecords = new HashMap<>();
        mUploadUUIDRecords = new HashMap<>();
        mOriginalToResized = new HashMap<>();
        mResizedToOriginal = new HashMap<>();

        INTLVideoSdk.SetINTLVideoManager();
        mIsInitial = true;
        return 0;
    }

    /**
     * The steps run initialize (when not done yet), then region, then SDK initialize, then open
     * ID, and the first nonzero result is returned unchanged.
     */
    public int setIGmeVideoConfig(String iAppId, String sAppKey, String mapHostString, String sOpenId)
    {
        if (!mIsInitial){
            Log.i(TAG, "will initialize");
            int result = initialize();
            if(result != 0)
                return result;
        }

        if (mIGmeVideoSDK == null){
            mIGmeVideoSDK = IGmeVideoSDK.getInstance();
        }

        // Stored before setRegion's result is checked, so mRegion keeps this value even when
        // setRegion fails.
        mRegion = mapHostString;

        int result = mIGmeVideoSDK.setRegion(mapHostString);
        if(result != 0)
            return result;

        result = mIGmeVideoSDK.initialize(iAppId, sAppKey, sOpenId);
        if(result != 0)
            return result;

        // The open ID reaches file storage only after both SDK steps return 0; its result is the
        // method's result.
        result = mFileStorage.SetOpenID(sOpenId);

        return result;
    }
    /**
     * Asks for all the permissions together as soon as one is missing (the two that
     * checkAlbumPermission checks among them). The outcome arrives through
     * onRequestPermissionsResult.
     */
    private void requestPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(mActivity != null) {
                String[] permissions = {Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                for (String permission : permissions) {
                    if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        // The whole array is requested, not just the missing entry, and break
                        // makes sure only one request is made.
                        mActivity.requestPermissions(permissions, REQUEST_CODE_CONTACT);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Records at the full default-display resolution; the bitrate argument is width × height × 3.6
     * truncated, e.g. 1920×1080 gives 2,073,600 × 3.6 = 7,464,960; the remaining arguments are
     * fixed values passed through.
     */
    public int startRecord(String filePath){
        Log.i(TAG, "startRecord filePath = " + filePath);

        if (mIsInitial)
        {
            Display display = this.mActivity.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            Log.i(TAG, "startRecord metrics.widthPixels = " + metrics.widthPixels + " metrics.heightPixels = " + metrics.heightPixels);
            int result = mScreenRecordControl.startRecord(filePath, this.mActivity, metrics.widthPixels, metrics.heightPixels, (int)(metrics.widthPixels * metrics.heightPixels * 3.6), 30, 48000, 2);
            Log.i(TAG, "startRecord result = " + result);
            return result;
        }else
        {
            return 62;
        }
    }

    public int stopRecord()
    {
        Log.i(TAG, "stopRecord");

        if (this.mIsInitial)
        {
            return this.mScreenRecordControl.stopRecord(mActivity);
        }else
        {
            return 62;
        }
    }

    /**
     * Returns 0 once INTLVideoActivity has been asked to start with the URL in its "url" extra,
     * before any playback happens.
     */
    public int playFullScreen(String url)
    {
        Log.i(TAG, "playFullScreen url = " + url);

        if(mIsInitial) {
            Intent intent = new Intent(mActivity, INTLVideoActivity.class);
            intent.putExtra("url", url);
            mActivity.startActivity(intent);
            return 0;
        } else {
            return 62;
        }
    }

    /**
     * The long position is narrowed to int for the player, so values above Integer.MAX_VALUE wrap.
     */
    public int videoSeek(long position)
    {
        Log.i(TAG, "seek position = " + position);
        if(mIsInitial) {
            return mPlayControl.seek((int)position);
        } else {
            return 62;
        }
    }

    /**
     * Touches no player state: it queues the URL for updateTexture and clears the cached duration.
     * A null or empty URL is stored but never played, because updateTexture requires a non-empty
     * one.
     */
    public int videoPlay(String url)
    {
        Log.i(TAG, "videoPlay url = " + url);
        if(mIsInitial) {
            mUrl = url;
            mVideoPlay = true;
            mTotalDuration = -1;
            return 0;
        } else {
            return 62;
        }
    }

    public int videoPause()
    {
        Log.i(TAG, "videoPause");
        if(mIsInitial) {
            return mPlayControl.pause();
        } else {
            return 62;
        }
    }

    public int videoResume()
    {
        Log.i(TAG, "videoResume");
        if(mIsInitial) {
            return mPlayControl.resume();
        } else {
            return 62;
        }
    }

    public int videoStop()
    {
        Log.i(TAG, "videoStop");
        if(mIsInitial) {
            return mPlayControl.stop();
        } else {
            mTotalDuration = -1;
            return 62;
        }
    }

    /**
     * The path is recorded as non-public before the request, so onStart, onProgress and onComplete
     * pick events 53, 55 and 54 for it; the result is generateShareLink's.
     */
    public int upload(String localPath)
    {
        Log.i(TAG, "upload localPath = " + localPath);
        if(!mIsInitial) {
            return 62;
        }

        mUploadRecords.put(localPath, false);
        return mShareControl.generateShareLink(localPath);

    }

    /**
     * The content type comes from the extension, case-insensitively: ".jpeg" gives image/jpeg,
     * ".png" gives image/png, any other extension an empty string.
     */
    public int uploadPublicRead(String localPath)
    {
        Log.i(TAG, "uploadPublicRead localPath = " + localPath);
        if(!mIsInitial) {
            return 62;
        }

        String contentType = "";
        if (localPath.toLowerCase().endsWith(".jpeg"))
        {
            contentType = "image/jpeg";
        }else if (localPath.toLowerCase().endsWith(".png"))
        {
            contentType = "image/png";
        }

        // A resized copy gets no record; its events are kept from native code through
        // mResizedToOriginal instead, and the original's record is made when onComplete uploads
        // it.
        if (!mResizedToOriginal.containsKey(localPath)){
            mUploadRecords.put(localPath, true);
        }else{
            Log.i(TAG, "attempt to upload resized image. skip adding to upload records");
        }

        return mShareControl.generateShareLink(localPath, true, contentType);
    }

    /**
     * A UUID is known here only after onStart has recorded it; before that the lookup is null and
     * only the SDK cancel runs.
     */
    public int cancelUpload(String uuid)
    {
        Log.i(TAG, "cancelUpload uuid = " + uuid);
        if(!mIsInitial) {
            return 62;
        }

        String localPath = mUploadUUIDRecords.get(uuid);
        if (localPath != null){
            mUploadRecords.remove(localPath);
            mUploadUUIDRecords.remove(uuid);
        }


        return mShareControl.cancelGenerateShareLink(uuid);
    }

    public long getVideoTotalDuration()
    {
        Log.i(TAG, "getVideoTotalDuration");
        if(mIsInitial) {
            return mPlayControl.getFileDuration();
        } else {
            return 62;
        }
    }

    public int getTexture(int handle) {
        if (mIsInitial) {
            return mPlayControl.getTexture();
        } else {
            return 62;
        }
    }

    /**
     * On the first call after videoPlay it creates the surface and schedules play on the UI
     * thread; every other call just refreshes the texture. Clearing the flag first makes one
     * videoPlay start exactly one play.
     */
    public void updateTexture() {
        if(mIsInitial) {
            if(mVideoPlay && mUrl != null && !mUrl.isEmpty()) {
                mVideoPlay = false;
                mPlayControl.createSurface();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mUrl is read when the runnable runs, so a videoPlay arriving before then
                        // changes which URL is played.
                        mPlayControl.play(mActivity, mUrl);
                    }
                });
            } else {
                mPlayControl.updateTexture();
            }
        }
    }

    /**
     * Needs initialize first, since mAudioStream is created there; the same holds for the record
     * and moment methods below.
     */
    public void setVideoQuality(int videoQuality) {
        Log.i(TAG, "setVideoQuality:"+videoQuality);
        mAudioStream.videoQuality = videoQuality;
    }
    /**
     * startRecord and stopRecord take true for normal recording and false for moment recording, as
     * this method and startMomentRecord show.
     */
    public int startNormalRecord() {
        Log.i(TAG, "startNormalRecord");
        return mAudioStream.startRecord(true);
    }

    /**
     * The stream's stop result is not returned; this always reports 0, as does stopMomentRecord.
     */
    public int stopNormalRecord() {
        Log.i(TAG, "stopNormalRecord");
        mAudioStream.stopRecord(true);
        return 0;
    }

    public boolean isNormalRecording() {
        return mAudioStream.isNormalRecording();
    }
    public boolean isMomentRecording() {
        return mAudioStream.isMomentRecording();
    }

    public int startMomentRecord()
    {
        Log.i(TAG, "startMomentRecord");
        return mAudioStream.startRecord(false);
    }

    public int stopMomentRecord()
    {
        Log.i(TAG, "stopMomentRecord");
        mAudioStream.stopRecord(false);
        return 0;
    }

    public int generateMomentVideo(String file_path)
    {
        return mAudioStream.generateVideoForMoment(file_path);
    }
    public int clearMomentVideo()
    {
        return mAudioStream.clearMomentVideo();
    }

    /**
     * These storage calls check no initialize flag; mFileStorage is null until initialize has run.
     */
    public String getVideoList() {
        return mFileStorage.getVideoList();
    }

    public int updateVideoTitle(String fileId, String title) {
        return mFileStorage.updateVideoTitle(fileId, title);
    }

    public String getVideoInfo(String fileId) {
        return mFileStorage.getVideoInfo(fileId);
    }

    public int deleteVideo(String fileId) {
        return mFileStorage.deleteVideo(fileId);
    }

    public long getAvailableDeviceSpace() {
        return INTLVideoUtils.getAvailableDeviceSpace();
    }

    /**
     * Before Android M permissions are granted at install, so true; otherwise both storage
     * permissions must be granted. mActivity must be set, which initialize does.
     */
    public boolean checkAlbumPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        for (String permission : permissions) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * If storage permissions are missing it requests them and event 60 arrives later from
     * onRequestPermissionsResult; otherwise (older Android, no activity, or both granted) it posts
     * event 60 with result true at once. Returns 0 either way.
     */
    public int requestAlbumPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mActivity != null && !checkAlbumPermission()) {
            requestPermission();
        } else {
            try {
                INTLVideoRequestAlbumPermissionCompleteMessage requestCompleteMessage = new INTLVideoRequestAlbumPermissionCompleteMessage();
                requestCompleteMessage.result = true;
                INTLVideoManager.nativePostEvent(60, requestCompleteMessage.toJSONString());
            }catch (Exception e){
                INTLLog.i("nativePostEvent exception"+e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Decodes the file twice: first bounds only, then with a power-of-two sample size. Example:
     * 8000×6000 exceeds 3000, the loop tries 1 (8000), 2 (4000), then 4 (2000 and 1500 both below
     * 3000), so it decodes at 2000×1500; a 3000×3000 image is not scaled because the outer test is
     * strict. Only a resized copy is saved and uploaded here; its onComplete then uploads filePath
     * itself. Returns 0 once the upload has been requested.
     */
    public int uploadPhotoFromSandbox(String filePath) {
        try {
            int DST_BITMAP_SIZE = 3000;
            int DST_BITMAP_SIZE_RESIZE = 130;
            /*
            options1.inSampleSize
            设置为1：读取高度宽度不变
            设置为2：读取的高度宽度为原来的1/2
            设置为4；读取的高度宽度为原来的1/4
             */
            BitmapFactory.Options options;
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;//只读取图片宽度高度，不加载图片

            InputStream input = new FileInputStream(filePath);
            // The stream is consumed by the bounds pass, so it is closed and a new one opened for
            // the real decode.
            BitmapFactory.decodeStream(input,null,options);
            input.close();
            options.inJustDecodeBounds = false;
            int width = options.outWidth;
            int height = options.outHeight;
            Log.i(TAG, "get bitmap width:"+width+" height:"+height);
            int inSampleSize = 1;  //1代表不缩放

            if (width > DST_BITMAP_SIZE|| height> DST_BITMAP_SIZE){//如果宽高大于3000则开始缩放
                while(width/inSampleSize >= DST_BITMAP_SIZE || height/inSampleSize >= DST_BITMAP_SIZE){
                    inSampleSize *= 2;
                }
            }
            Log.i(TAG, "reset bitmap inSampleSize:"+inSampleSize);
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inSampleSize = inSampleSize;

            input = new FileInputStream(filePath);
            Bitmap bitmap = BitmapFactory.decodeStream(input,null,options1);
            input.close();
            ////保存resize的图片
            File file = mFileStorage.saveBitmapToLocal(bitmap, true, "upload_image_resized", 150, DST_BITMAP_SIZE_RESIZE, true);
            Log.e(TAG, "save resized image to "+file.getPath()+" with size "+file.length()/1024 +" kb");
            // The mapping must be in place before uploadPublicRead so its record is skipped and
            // its callbacks are suppressed.
            mResizedToOriginal.put(file.getPath(), filePath);
            uploadPublicRead(file.getPath());
            return 0;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 69;
        } catch (IOException e) {
            e.printStackTrace();
            return 61;
        }
    }

    /**
     * Accepts any MIME type; the choice only arrives if the host activity passes its
     * onActivityResult to setActivityResult, where REQUEST_CODE_FILECHOOSER is handled.
     */
    public int selectPhotoFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        mActivity.startActivityForResult(intent, REQUEST_CODE_FILECHOOSER);
        return 0;
    }

    /**
     * grantResults are ignored; the two storage permissions are checked again, so event 60 reports
     * their current state whatever was requested.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            INTLVideoRequestAlbumPermissionCompleteMessage requestCompleteMessage = new INTLVideoRequestAlbumPermissionCompleteMessage();
            requestCompleteMessage.result = checkAlbumPermission();
            INTLVideoManager.nativePostEvent(60, requestCompleteMessage.toJSONString());
        }catch (Exception e) {
            INTLLog.i("nativePostEvent exception"+e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    //IGmeVideoPlayControlCallback Start
    @Override
    public void onPlayBufferingStart()
    {
        // Each player callback first calls the optional external listener, then posts a fixed
        // event code with an empty payload: 10, 11, 12 and 13 for buffering start, buffering end,
        // play and stop.
        Log.i(TAG, "onPlayBufferingStart");
        if(mGmeVideoPlayControlCallback != null)
        {
            mGmeVideoPlayControlCallback.onPlayBufferingStart();
        }
        INTLVideoManager.nativePostEvent(10, "");
    }

    @Override
    public void onPlayBufferingEnd()
    {
        Log.i(TAG, "onPlayBufferingEnd");
        if(mGmeVideoPlayControlCallback != null)
        {
            mGmeVideoPlayControlCallback.onPlayBufferingEnd();
        }
        INTLVideoManager.nativePostEvent(11, "");
    }

    @Override
    public void onPlay()
    {
        Log.i(TAG, "onPlay ");
        if(mGmeVideoPlayControlCallback != null)
        {
            mGmeVideoPlayControlCallback.onPlay();
        }
        INTLVideoManager.nativePostEvent(12, "");
    }

    /**
     * Buffering arrives as a percentage and is converted to the duration's units: with a total of
     * 60000 and progressBuffering 25, 25 × 60000 / 100 = 15000. The int is widened to long and
     * multiplied before dividing, so neither overflow nor early truncation occurs.
     */
    @Override
    public void onPlayingProgress(long progressPlaying, int progressBuffering)
    {
        Log.i(TAG, "onPlayingProgress progressPlaying = " + progressPlaying + " progressBuffering = " + progressBuffering);
        if(mGmeVideoPlayControlCallback != null)
        {
            mGmeVideoPlayControlCallback.onPlayingProgress(progressPlaying, progressBuffering);
        }
        if(mTotalDuration == -1) {
            mTotalDuration = mPlayControl.getFileDuration();
        }
        INTLVideoManager.nativeSetVideoProgress(progressPlaying, progressBuffering * mTotalDuration / 100);
    }

    @Override
    public void onPlayStop()
    {
        Log.i(TAG, "onPlayStop");
        if(mGmeVideoPlayControlCallback != null)
        {
            mGmeVideoPlayControlCallback.onPlayStop();
        }
        INTLVideoManager.nativePostEvent(13, "");
    }

    /**
     * The code goes to the listener unchanged, then is wrapped in an INTLVideoPlayErrorMessage and
     * posted as event 14; a JSON failure is only logged.
     */
    @Override
    public void onError(int nCode)
    {
        Log.e(TAG, "onError nCode = " + nCode);
        if(mGmeVideoPlayControlCallback != null)
        {
            mGmeVideoPlayControlCallback.onError(nCode);
        }
        try {
            INTLVideoPlayErrorMessage playErrorMessage = new INTLVideoPlayErrorMessage();
            playErrorMessage.errorCode = nCode;
            INTLVideoManager.nativePostEvent(14, playErrorMessage.toJSONString());
        }catch (Exception e) {
            INTLLog.i("nativePostEvent exception"+e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
//IGmeVideoPlayControlCallback End

    public void onQuitFullScreen()
    {
        // Posts event 15 with no payload.
        INTLVideoManager.nativePostEvent(15, "");
    }

//IGmeVideoShareControlCallback Start
    @Override
    public void onStart(String filePath, String sCosFileUUID)
    {
        // The external listener hears every start, resized copies included; native code does not
        // hear resized ones. Only non-resized uploads record their UUID, so cancelUpload cannot
        // find a resized upload's path. Public uploads post 50, others 53.
        Log.i(TAG, "onStart filePath = " + filePath + " UUID = " + sCosFileUUID);
        if(mGmeVideoShareControlCallback != null)
        {
            mGmeVideoShareControlCallback.onStart(filePath, sCosFileUUID);
        }

        if (mResizedToOriginal.containsKey(filePath)){
            Log.i(TAG, "start to upload resized image. skip callback");
            return;
        }

        try {
            INTLVideoUploadStartMessage uploadStartMessage = new INTLVideoUploadStartMessage();
            uploadStartMessage.filePath = filePath;
            uploadStartMessage.uuid = sCosFileUUID;
            String jsonString =  uploadStartMessage.toJSONString();
            mUploadUUIDRecords.put(sCosFileUUID, filePath);
            Boolean isPublic = mUploadRecords.get(filePath);
            if(isPublic == null){
                INTLVideoManager.nativePostEvent(53, jsonString);
            }else if(isPublic){
                INTLVideoManager.nativePostEvent(50, jsonString);
            }else {
                INTLVideoManager.nativePostEvent(53, jsonString);
            }
        }catch (Exception e){
            INTLLog.i("nativePostEvent exception"+e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private String resizedFileID(String fileID){
        if (!mRegion.equals("AWS") && !mRegion.equals("AWS_TEST")){
            Log.i(TAG, "unsupported region "+ mRegion);
        }
        return fileID;
    }

    /**
     * A resized copy's completion removes its mapping, keeps its file ID under the original only
     * on success, and then uploads the original whatever the result. The original's completion
     * saves the file ID on success and posts 51 for public uploads (with resizedFileId set to the
     * resized copy's ID, or to its own ID when none was kept) or 54 otherwise, then clears its
     * records.
     */
    @Override
    public void onComplete(String filePath, String sCosFileUUID, String sCosFileID, String sCosFileRegion, int sRet, String sRetMsg)
    {
        Log.i(TAG, "onComplete filePath = " + filePath + " fileID = " + sCosFileID + " UUID = " + sCosFileUUID + " region = " + sCosFileRegion + " errorCode = " + sRet + " errorInfo = " + sRetMsg);
        if(mGmeVideoShareControlCallback != null)
        {
            mGmeVideoShareControlCallback.onComplete(filePath, sCosFileUUID, sCosFileID, sCosFileRegion, sRet, sRetMsg);
        }

        if (mResizedToOriginal.containsKey(filePath)){
            String original = mResizedToOriginal.get(filePath);
            mResizedToOriginal.remove(filePath);
            if (sRet == 0){
                mOriginalToResized.put(original, sCosFileID);
            }else {
                Log.i(TAG, "failed to upload resized image");
            }
            // The original is not a key in mResizedToOriginal, so its own callbacks will reach
            // native code and it gets a public record from uploadPublicRead.
            uploadPublicRead(original);
            return;
        }

        try {
            INTLVideoUploadCompleteMessage uploadCompleteMessage = new INTLVideoUploadCompleteMessage();
            uploadCompleteMessage.filePath = filePath;
            uploadCompleteMessage.uuid = sCosFileUUID;
            uploadCompleteMessage.fileId = sCosFileID;
            uploadCompleteMessage.region = sCosFileRegion;
            uploadCompleteMessage.errorCode = sRet;
            uploadCompleteMessage.errorInfo = sRetMsg;
            String jsonString = uploadCompleteMessage.toJSONString();
            if (sRet == 0){
                mFileStorage.saveFileID(sCosFileID, sCosFileRegion, filePath);
            }
            Boolean isPublic = mUploadRecords.get(filePath);
            if(isPublic == null){
                INTLVideoManager.nativePostEvent(54, jsonString);
            }else if(isPublic){
                String resized_fileID = mOriginalToResized.get(filePath);
                if (resized_fileID == null){
                    resized_fileID = sCosFileID;
                    uploadCompleteMessage.resizedFileId = resized_fileID;
                }else {
                    uploadCompleteMessage.resizedFileId = resized_fileID;
                    mOriginalToResized.remove(filePath);
                }
                // Serialized again because jsonString was built before resizedFileId was set.
                INTLVideoManager.nativePostEvent(51, uploadCompleteMessage.toJSONString());
            }else {
                INTLVideoManager.nativePostEvent(54, jsonString);
            }

            mUploadRecords.remove(filePath);
            mUploadUUIDRecords.remove(sCosFileUUID);
        }catch (Exception e){
            INTLLog.i("nativePostEvent exception"+e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Resized copies are hidden from native code as in onStart; public uploads post 52, others 55,
     * with bytes sent and total bytes in the payload.
     */
    @Override
    public void onProgress(String filePath, String sCosFileUUID, long currentSize, long totalSize)
    {
        Log.i(TAG, "onProgress filePath = " + filePath + " UUID = " + sCosFileUUID + " uploadBytes = " + currentSize + " totalBytes = " + totalSize);
        if(mGmeVideoShareControlCallback != null)
        {
            mGmeVideoShareControlCallback.onProgress(filePath, sCosFileUUID, currentSize, totalSize);
        }
        if (mResizedToOriginal.containsKey(filePath)){
            Log.i(TAG, "uploading resized image. skip callback");
            return;
        }

        try {
            INTLVideoUploadProgressMessage uploadProgressMessage = new INTLVideoUploadProgressMessage();
            uploadProgressMessage.filePath = filePath;
            uploadProgressMessage.uuid = sCosFileUUID;
            uploadProgressMessage.uploadBytes = currentSize;
            uploadProgressMessage.totalBytes = totalSize;
            String jsonString = uploadProgressMessage.toJSONString();
            Boolean isPublic = mUploadRecords.get(filePath);
            if(isPublic == null){
                INTLVideoManager.nativePostEvent(55, jsonString);
            }else if(isPublic){
                INTLVideoManager.nativePostEvent(52, jsonString);
            }else {
                INTLVideoManager.nativePostEvent(55, jsonString);
            }
        }catch (Exception e){
            INTLLog.i("nativePostEvent exception"+e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
//IGmeVideoShareControlCallback End

    public void setGmeVideoPlayControlCallback(IGmeVideoPlayControlCallback gmeVideoPlayControlCallback)
    {
        mGmeVideoPlayControlCallback = gmeVideoPlayControlCallback;
    }

    /**
     * Unlike the play and share setters, which only store a listener for relaying, this one
     * registers the listener directly with the SDK's screen record control, so screen recording
     * callbacks never pass through this class.
     */
    public void setGmeVideoScreenRecordControlCallback(IGmeVideoScreenRecordControlCallback gmeVideoScreenRecordControlCallback)
    {
        mGmeVideoScreenRecordControlCallback = gmeVideoScreenRecordControlCallback;
        IGmeVideoSDK.getInstance().getScreenRecordControlInstance().setScreenRecordCallBack(gmeVideoScreenRecordControlCallback);
    }

    public void setVideoShareCallback(IGmeVideoShareControlCallback videoShareCallback)
    {
        mGmeVideoShareControlCallback = videoShareCallback;
    }

    //Activity Result
    public void setActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only REQUEST_CODE_FILECHOOSER is handled; other request codes do nothing. A picked image
        // is decoded with the same sampling as uploadPhotoFromSandbox and saved twice, full and
        // resized, and the resized copy is uploaded first. Missing data or any exception posts
        // event 51 with error 61; a cancel posts 51 with 72; any other result code posts 51 with
        // 61.
        INTLLog.i("setActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        Log.e(TAG, "setActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);

        switch (requestCode){
            case REQUEST_CODE_FILECHOOSER:{
                if (resultCode == Activity.RESULT_OK) {
                    long errorCode = 0;
                    if (data != null) {
                        try {
                            Uri uri = data.getData();

                            int DST_BITMAP_SIZE = 3000;
                            BitmapFactory.Options options;
                            options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;//只读取图片宽度高度，不加载图片
                            // The picked item is read as a content URI through the resolver; the
                            // stream is reopened for the second decode because the bounds pass
                            // consumed it.
                            InputStream input = mActivity.getContentResolver().openInputStream(uri);
                            BitmapFactory.decodeStream(input, null, options);
                            input.close();
                            options.inJustDecodeBounds = false;
                            int width = options.outWidth;
                            int height = options.outHeight;
                            Log.i(TAG, "get bitmap width:" + width + " height:" + height);
                            int inSampleSize = 1;  //1代表不缩放

                            if (width > DST_BITMAP_SIZE || height > DST_BITMAP_SIZE) {//如果宽高大于3000则开始缩放
                                while (width / inSampleSize >= DST_BITMAP_SIZE || height / inSampleSize >= DST_BITMAP_SIZE) {
                                    inSampleSize *= 2;
                                }
                            }
                            Log.i(TAG, "reset bitmap inSampleSize:" + inSampleSize);
                            BitmapFactory.Options options1 = new BitmapFactory.Options();
                            options1.inSampleSize = inSampleSize;

                            input = mActivity.getContentResolver().openInputStream(uri);
                            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options1);
                            input.close();
                            ///保存图片
                            File file = mFileStorage.saveBitmapToLocal(bitmap, true, "upload_image", 150, 1024, false);
                            Log.e(TAG, "save image to " +file.getPath() + " with size " + file.length()/1024 + " kb");
                            ///保存resize的图片
                            int DST_BITMAP_SIZE_RESIZE = 130;
                            File file_resized = mFileStorage.saveBitmapToLocal(bitmap, true, "upload_image_resized", 150, DST_BITMAP_SIZE_RESIZE, true);
                            Log.e(TAG, "save resized image to " +file_resized.getPath() + " with size " + file_resized.length()/1024 + " kb");
                            // The resized copy maps to the saved full copy, not to the URI, so
                            // onComplete later uploads that local file.
                            mResizedToOriginal.put(file_resized.getPath(), file.getPath());
                            uploadPublicRead(file_resized.getPath());
                        } catch (Exception e) {
                            INTLLog.i("nativePostEvent exception" + e.getLocalizedMessage());
                            e.printStackTrace();
                            errorCode = 61;
                        }
                    } else {
                        errorCode = 61;
                    }

                    if (errorCode != 0) {
                        try {
                            INTLVideoUploadCompleteMessage uploadCompleteMessage = new INTLVideoUploadCompleteMessage();
                            uploadCompleteMessage.errorCode = errorCode;
                            String jsonString = uploadCompleteMessage.toJSONString();
                            INTLVideoManager.nativePostEvent(51, jsonString);
                        } catch (Exception e) {
                            INTLLog.i("nativePostEvent exception" + e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED){
                    try {
                        INTLVideoUploadCompleteMessage uploadCompleteMessage = new INTLVideoUploadCompleteMessage();
                        uploadCompleteMessage.errorCode = 72;
                        String jsonString = uploadCompleteMessage.toJSONString();
                        INTLVideoManager.nativePostEvent(51, jsonString);
                    }catch (Exception e) {
                        INTLLog.i("nativePostEvent exception"+e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                } else {
                    try {
                        INTLVideoUploadCompleteMessage uploadCompleteMessage = new INTLVideoUploadCompleteMessage();
                        uploadCompleteMessage.errorCode = 61;
                        String jsonString = uploadCompleteMessage.toJSONString();
                        INTLVideoManager.nativePostEvent(51, jsonString);
                    }catch (Exception e) {
                        INTLLog.i("nativePostEvent exception"+e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Implemented in the loaded native library; every call here passes an event code with either
     * an empty string or a JSON message.
     */
    static native void nativePostEvent(int what, String param);
    static native void nativeSetVideoProgress(long posMillion, long durationMillion);
}
