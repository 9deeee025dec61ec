/*
 * generateShareLink stores an UploadTask under a random uuid and posts the account, region and
 * file name to the signing server. The same task object listens to both the signing request and
 * the upload. Each answer is posted to the main thread, and onTaskResponse tells the two apart by
 * whether fileId is set yet. mTasks holds uploads that have not yet finished, and is only what
 * cancel looks in; a task leaves it when it is cancelled or when its result is reported.
 */
package com.lorriria.video.sdk.impl;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.lorriria.video.sdk.IGmeVideoShareControl;
import com.lorriria.video.sdk.IGmeVideoShareControlCallback;
import com.lorriria.video.sdk.net.GmeVideoHttpClient;
import com.lorriria.video.sdk.net.GmeVideoNetWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Uploads a file in two steps: the signing server (application meta-data GME_VIDEO_SIGN_URL)
 * gives a file id, an upload url and its authorization for the account and region, then the file
 * goes there through GmeVideoHttpClient: a PUT ("S3") in the AWS regions, else a multipart POST
 * ("COS"). onStart comes at once on the caller's thread; progress and the result come on the main
 * thread. A cancelled upload ends without a result.
 */
class GmeVideoShareControlImpl extends IGmeVideoShareControl
{
    private static final String TAG = "GmeVideoShareControl";
    private static final String SIGN_URL_KEY = "GME_VIDEO_SIGN_URL";

    /**
     * Account, region and context are read from the SDK when each step runs. A region changed
     * after generateShareLink therefore still picks the upload branch and the region reported to
     * onComplete.
     */
    private final GmeVideoSDKImpl mSdk;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A concurrent map, because tasks are added on the caller's thread and removed on the main
     * thread or in cancel.
     */
    private final Map<String, UploadTask> mTasks = new ConcurrentHashMap<>();
    private IGmeVideoShareControlCallback mCallback;

    GmeVideoShareControlImpl(GmeVideoSDKImpl sdk)
    {
        mSdk = sdk;
    }

    @Override
    public int generateShareLink(String localPath)
    {
        // Private read with no content type.
        return generateShareLink(localPath, false, "");
    }

    /**
     * Returns 2 when no signing server is set (or no context to read it from).
     */
    @Override
    public int generateShareLink(String localPath, boolean publicRead, String contentType)
    {
        String signUrl = getSignUrl();
        if (signUrl == null)
        {
            GmeVideoLog.e(TAG, "no %s in the application meta-data", SIGN_URL_KEY);
            return 2;
        }
        // The uuid is what onStart gives the caller and what cancelGenerateShareLink looks up.
        UploadTask task = new UploadTask(localPath, UUID.randomUUID().toString(), contentType);
        mTasks.put(task.uuid, task);
        // onStart comes before the signing request is sent, so the caller holds the uuid in time
        // to cancel.
        if (mCallback != null)
            mCallback.onStart(localPath, task.uuid);

        JSONObject request = new JSONObject();
        try
        {
            request.put("appId", mSdk.mAppId);
            request.put("userId", mSdk.mUserId);
            request.put("region", mSdk.mRegion);
            request.put("fileName", new File(localPath).getName());
            request.put("contentType", contentType);
            request.put("publicRead", publicRead);
        }
        catch (JSONException e)
        {
            GmeVideoLog.e(TAG, "generateShareLink", e);
        }
        // The net layer reports progress and the answer for this id back to the task; the id is
        // also what cancel uses.
        task.taskId = GmeVideoNetWrapper.GetInstance().addTask(task);
        GmeVideoHttpClient.getInstance().httpPostRequest(signUrl, request.toString(), task.taskId, null);
        return 0;
    }

    /**
     * Returns 2 for an unknown (or finished) upload.
     */
    @Override
    public int cancelGenerateShareLink(String uuid)
    {
        // Removed first, so cancelling the same uuid twice gives 2 the second time.
        UploadTask task = mTasks.remove(uuid);
        if (task == null)
            return 2;
        // The flag makes any answer or progress already posted to the main thread be dropped when
        // it runs.
        task.cancelled = true;
        GmeVideoNetWrapper.GetInstance().cancel(task.taskId);
        return 0;
    }

    @Override
    public int setVideoShareCallback(IGmeVideoShareControlCallback callback)
    {
        mCallback = callback;
        return 0;
    }

    private String getSignUrl()
    {
        if (mSdk.mContext == null)
            return null;
        try
        {
            ApplicationInfo info = mSdk.mContext.getPackageManager().getApplicationInfo(
                    mSdk.mContext.getPackageName(), PackageManager.GET_META_DATA);
            // Null either when the app has no meta-data or when the key is missing.
            return info.metaData == null ? null : info.metaData.getString(SIGN_URL_KEY);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    /**
     * On the main thread. A good signing answer starts the upload; any other answer ends the task.
     */
    private void onTaskResponse(UploadTask task, int err, String msg)
    {
        // A cancelled task was already removed from mTasks and reports nothing.
        if (task.cancelled)
            return;
        // A null fileId marks the signing stage: a good answer starts the upload, and the next
        // answer is the upload's own result. A failed signing (err not 0) skips the upload and
        // reports an empty fileId.
        if (err == 0 && task.fileId == null)
        {
            try
            {
                upload(task, new JSONObject(msg));
                return;
            }
            catch (JSONException e)
            {
                // 65: the signing answer is not what was asked for
                err = 65;
                // The caller then gets code 65 with the parser's message.
                msg = e.getMessage();
            }
        }
        // Removed before the callback, so a cancel for a reported upload returns 2.
        mTasks.remove(task.uuid);
        if (mCallback != null)
            mCallback.onComplete(task.path, task.uuid, task.fileId == null ? "" : task.fileId, mSdk.mRegion, err, msg);
    }

    private void upload(UploadTask task, JSONObject answer) throws JSONException
    {
        // getString throws JSONException for a missing key, and onTaskResponse turns that into 65.
        String url = answer.getString("url");
        String authorization = answer.getString("authorization");
        task.fileId = answer.getString("fileId");
        // A new id for the upload request replaces the signing one, so a cancel now reaches the
        // running upload.
        task.taskId = GmeVideoNetWrapper.GetInstance().addTask(task);
        // The region is matched exactly and with case, so only "AWS" and "AWS_TEST" take the PUT
        // path.
        if (mSdk.mRegion.equals("AWS") || mSdk.mRegion.equals("AWS_TEST"))
        {
            Map<String, String> header = new HashMap<>();
            header.put("signature", authorization);
            header.put("date", answer.getString("date"));
            header.put("content-type", task.contentType);
            GmeVideoHttpClient.getInstance().uploadFileToS3(task.path, url, header, task.taskId);
        }
        else
        {
            GmeVideoHttpClient.getInstance().uploadFileCos(task.path, url, authorization, null, task.taskId);
        }
    }

    /**
     * The listener for both requests of one upload; its callbacks arrive on the net layer's thread
     * and are moved to the main thread.
     */
    private class UploadTask implements GmeVideoNetWrapper.TaskListener
    {
        final String path;
        final String uuid;
        final String contentType;
        /**
         * Both flags are volatile because cancel may run on any thread while the main thread and
         * the net layer read them.
         */
        volatile long taskId;
        volatile boolean cancelled = false;
        /** Set by the signing answer. */
        String fileId;

        UploadTask(String path, String uuid, String contentType)
        {
            this.path = path;
            this.uuid = uuid;
            this.contentType = contentType;
        }

        @Override
        public void onProcess(final long current, final long total)
        {
            // cancelled is checked when the runnable runs, not when it is posted, so progress
            // queued before a cancel is dropped.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!cancelled && mCallback != null)
                        mCallback.onProgress(path, uuid, current, total);
                }
            });
        }

        @Override
        public void onResponse(final int err, String url, final String msg)
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // err and msg are captured; the url from the net layer is not passed on.
                    onTaskResponse(UploadTask.this, err, msg);
                }
            });
        }
    }
}
