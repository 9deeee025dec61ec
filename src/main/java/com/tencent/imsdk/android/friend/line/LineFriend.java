/*
 * Shares text or a single image into the LINE app and turns the URI that relaunches the app into a
 * launch result, reporting every outcome through an IMSDKResultListener. share and sendMessage
 * validate the request and build an explicit ACTION_SEND intent aimed at LINE's chat-selection
 * activity. They hand that intent to share2Line, which starts a chooser from a proxy activity and
 * reports when it returns or is destroyed. Network image URLs are first downloaded through the
 * HTTP client, saved as a JPEG in the external cache, and then shared by file path. The
 * proxyActivity field is shared state: it is set when the proxy is created and cleared when it is
 * dismissed.
 */
package com.tencent.imsdk.android.friend.line;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;

import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.api.common.IMSDKLaunchResult;
import com.tencent.imsdk.android.api.relation.IMSDKFriendReqInfo;
import com.tencent.imsdk.android.base.IMSDKProxyActivity;
import com.tencent.imsdk.android.base.interfaces.ILauncher;
import com.tencent.imsdk.android.base.relation.IMSDKFriendBase;
import com.tencent.imsdk.android.tools.DeviceUtils;
import com.tencent.imsdk.android.tools.InnerStat;
import com.tencent.imsdk.android.tools.T;
import com.tencent.imsdk.android.tools.log.IMLogger;
import com.tencent.imsdk.android.tools.net.IMSDKDownLoadListener;
import com.tencent.imsdk.android.tools.net.IMSDKHttpClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LineFriend extends IMSDKFriendBase implements ILauncher {
    /**
     * Request code passed to startActivityForResult; the result callback logs it but does not
     * compare it before reporting.
     */
    private static final int LINEFRIEND_INTENT = 2;
    private static final String LINE_PACKAGE_NAME = "jp.naver.line.android";
    /**
     * getTextIntent and getImageIntent target this component first and switch to the launch
     * variant below only when it does not resolve.
     */
    private static final String LINE_ACTIVITY_NAME = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
    private static final String LINE_ACTIVITY_NAME_LAUNCH = "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity";
    /**
     * Holds only one proxy at a time, so it refers to whichever proxy was created most recently.
     */
    private Activity proxyActivity;

    /**
     * Built only when the constructor gets a non-null context; shareNetworkImage is its only user.
     */
    private IMSDKHttpClient imsdkHttpClient;


    public LineFriend(Context context) {
        super(context);
        if (context != null){
            imsdkHttpClient = new IMSDKHttpClient(context);
            final String VERSION = "2.1.2";

            InnerStat.Builder builder = new InnerStat.Builder(context.getApplicationContext(),VERSION);
        }

    }

    /**
     * Returns null on every call.
     */
    public String getChannelId(){
        return null;
    }

    /**
     * Line 不支持邀请
     */
    @Override
    public void invite(IMSDKFriendReqInfo friendReqInfo, IMSDKResultListener listener, Object... extraParams) {
        // Invite is rejected with code 7 without contacting LINE.
        retByIMSDK(7, 7, "line invite not support !!", listener);
    }

    /**
     * Line 分享支持文字或图片消息
     */
    @Override
    public void share(IMSDKFriendReqInfo friendReqInfo, IMSDKResultListener listener, Object... extraParams) {
        // The installation check runs before the request is inspected, so a null request still
        // gets code 15 when LINE is missing.
        if (!DeviceUtils.isAppInstalled(T.mGlobalActivityUpToDate,LINE_PACKAGE_NAME)){
            //虽然return 了，但是这是由于游戏没有安装Line app
            retByIMSDK(15, 15, "line share need line app !!", listener);
            return;
        }
        IMLogger.d("info = " + friendReqInfo);
        if (friendReqInfo != null) {
            // Supplying both an image path and text content is rejected, whatever the type is.
            if (!T.ckIsEmpty(friendReqInfo.imagePath) && !T.ckIsEmpty(friendReqInfo.content)) {
                retByIMSDK(7, 7, "linefriend share text or image only one value can be passed !!", listener);
                return;
            }
            // Type 1 means text and type 5 means image. Type 1 with empty content, type 5 with an
            // empty path, and any other type all reach the final else.
            if (friendReqInfo.type == 1 && !T.ckIsEmpty(friendReqInfo.content)) {
                share2Line(listener, getTextIntent(friendReqInfo.content));
            } else if (friendReqInfo.type == 5 && !T.ckIsEmpty(friendReqInfo.imagePath)) {
                // A path that matches the web URL pattern, such as an https address, is downloaded
                // first. Anything else is passed to Uri.parse as it is.
                if (Patterns.WEB_URL.matcher(friendReqInfo.imagePath).matches()) {
                    shareNetworkImage(friendReqInfo.imagePath, listener);
                } else {
                    share2Line(listener, getImageIntent(friendReqInfo.imagePath));
                }
            } else {
                retByIMSDK(7, 7, "linefriend share only support text or image, plz check your type !!", listener);
            }
        } else {
            IMLogger.w("LineFriend share req is null");
            retByIMSDK(11, 11, "linefriend share req is null!!", listener);
        }
    }

    /**
     * The listener is used directly. Result and subcode are forwarded unchanged in a new
     * IMSDKResult.
     */
    protected void retByIMSDK(int result, int subcode, String msg, IMSDKResultListener listener) {
        IMSDKResult imsdkResult = new IMSDKResult(result, subcode, msg);
        listener.onResult(imsdkResult);
    }

    /**
     * Compresses the bitmap as a JPEG at quality 100 into the external cache directory, named by
     * the current millisecond time (for example 12345 gives "<cache>/12345.jpg"). It returns the
     * absolute path, or "" when there is no activity or any step throws.
     */
    public String saveImage(Bitmap bmp) {
        if (null == T.mGlobalActivityUpToDate) {
            IMLogger.d("line saveImage you must init activity! ");
            return "";
        }
        BufferedOutputStream bos = null;
        try {
            String path = T.mGlobalActivityUpToDate.getExternalCacheDir().getPath();
            String saveFilePath = System.currentTimeMillis() + ".jpg";
            File filefirst = new File(path, saveFilePath);
            bos = new BufferedOutputStream(new FileOutputStream(filefirst));
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            return filefirst.getAbsolutePath();
        } catch (Exception e) {
            IMLogger.d(" saveImage exception = " + e.getMessage());
        } finally {
            // Closing happens in finally so the stream is released even when compress or flush
            // throws; a failed close is only logged.
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    IMLogger.d(" saveImage exception = " + e.getMessage());
                }
            }
        }
        return "";
    }

    // 分享网络图片，先缓存，再发送
    private void shareNetworkImage(String url, final IMSDKResultListener listener) {

        if (!T.ckIsEmpty(url))
        {
            // The download is asynchronous, so the result reaches the listener later from one of
            // the two callbacks below rather than from this method.
            imsdkHttpClient.get(url, new IMSDKDownLoadListener(){
                /**
                 * Bitmap形式返回图片
                 */
                @Override
                public void callBack(Bitmap bitmap) {
                    // The downloaded bitmap is written to the cache and its path goes through the
                    // same image-intent path as a local file.
                    String tmpPath = saveImage(bitmap);
                    share2Line(listener, getImageIntent(tmpPath));
                }

                /**
                 * 下载失败时则会调用.
                 */
                @Override
                public void onError(String errMsg) {
                    // Any download failure is reported as code 11, and the error text is not
                    // passed on.
                    retByIMSDK(11, 11, "line shareNetworkImage fetch img error !!", listener);
                }


            });
        }else{
            retByIMSDK(11, 11, "line shareNetworkImage imagepath is null!!", listener);
        }

    }


    /**
     * Checks first that the intent resolves to an activity. If it does not, it reports 9999/3 and
     * no proxy lifecycle is registered.
     */
    final void share2Line(IMSDKResultListener listener, Intent shareIntent) {
        IMLogger.d("share2Line shareIntent = " + shareIntent.toString());
        if (!checkLineActivityExist(shareIntent)) {
            retByIMSDK(9999, 3, "Please check SelectChatActivityLaunchActivity if exist in LINE App | Line not install !!!", listener);
            return;
        }
        // The callback below drives the share through the proxy activity's create, result and
        // destroy events.
        IMSDKProxyActivity.registerLifeCycle(mCurCtx, new IMSDKProxyActivity.LifeCycleCallback() {
            // Set once a result arrives, so the destroy that follows dismissal does not report a
            // second outcome.
            boolean bActivityCallbackFlag = false;

            @Override
            protected void onActivityCreate(Bundle savedInstanceState, Activity activity) {
                proxyActivity = activity;
                // The explicit LINE intent is wrapped in a chooser with an empty title before it
                // is started for a result.
                Intent openIntent = Intent.createChooser(shareIntent, "");
                proxyActivity.startActivityForResult(openIntent, LINEFRIEND_INTENT);
            }

            @Override
            protected boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                IMLogger.d("linefriend sendMessage onactivityresult requestcode = " + requestCode + " resultcode = " + resultCode);
                // Every result code, including a cancel, is reported as success code 1. The
                // returned data is not inspected.
                bActivityCallbackFlag = true;

                retByIMSDK(1, 1, "line share is over !!", listener);

                // Dismissing finishes the proxy, which normally leads to onActivityDestroy. By
                // then the flag is already true.
                dismissProxyActivity();
                return false;
            }

            @Override
            protected void onActivityDestroy() {
                IMLogger.d("linefriend share2Line onActivityDestroy ");
                dismissProxyActivity();

                // Code 2 is reported only when the proxy goes away before any activity result
                // arrived.
                if (!bActivityCallbackFlag) {
                    retByIMSDK(2, 2, "activity destroyed with out linefriend callback !!", listener);
                }
            }
        });
    }

    /**
     * The null check and reset make repeated calls harmless; the result path and the destroy path
     * can both call it.
     */
    private void dismissProxyActivity() {
        if (proxyActivity != null) {
            proxyActivity.finish();
            proxyActivity = null;
        }
    }

    /**
     * If neither component resolves, the intent still targets the launch activity, and
     * share2Line's check then rejects it.
     */
    private Intent getTextIntent(String text) {
        Intent intent = createLineIntent(LINE_ACTIVITY_NAME);
        if (!checkLineActivityExist(intent)) {
            IMLogger.w("no SelectChatActivity found, find SelectChatActivityLaunchActivity !!!");
            intent = createLineIntent(LINE_ACTIVITY_NAME_LAUNCH);
        }
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        return intent;
    }

    final Intent getImageIntent(String imagePath) {
        Intent intent = createLineIntent(LINE_ACTIVITY_NAME);
        if (!checkLineActivityExist(intent)) {
            IMLogger.w("no SelectChatActivity found, find SelectChatActivityLaunchActivity !!!");
            intent = createLineIntent(LINE_ACTIVITY_NAME_LAUNCH);
        }
        intent.setType("image/jpeg");
        // The path is parsed as it is with no scheme added, so a plain file path becomes a
        // scheme-less Uri.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
        return intent;
    }

    /**
     * Builds an explicit ACTION_SEND intent for the given LINE activity. Callers add the MIME type
     * and extras.
     */
    private Intent createLineIntent(String activityName) {
        ComponentName componentName = new ComponentName(LINE_PACKAGE_NAME, activityName);
        Intent lineIntent = new Intent();
        lineIntent.setAction(Intent.ACTION_SEND);
        lineIntent.setComponent(componentName);
        return lineIntent;
    }

    @Override
    public void sendMessage(IMSDKFriendReqInfo friendReqInfo, IMSDKResultListener listener, Object... extraParams) {
        IMLogger.d("LineFriend sendMessage begin");
        // Only type 1 text is accepted here. Unlike share, this path does not check that LINE is
        // installed, and exceptions thrown while building or sending are reported as code 3.
        if (friendReqInfo != null && friendReqInfo.type == 1) {

                try {
                    if (!T.ckIsEmpty(friendReqInfo.content)) {
                            share2Line(listener, getTextIntent(friendReqInfo.content));
                    } else {
                        retByIMSDK(11, 11, "line sendmessage content or link is null !!", listener);
                    }
                } catch (Exception e) {
                    IMLogger.w("catch exception : " + e.getMessage());
                    retByIMSDK(3, 3, "line sendmessage exception = " + e.getMessage(), listener);
                }

        } else {
            // A null request gives code 11, and a non-text type gives code 7.
            if (friendReqInfo==null){
                IMLogger.w("line sendmessage req info is null");
                retByIMSDK(11, 11, "line sendmessage req info is null!!", listener);
            }
            else{
                IMLogger.w("incorrect type of : " + friendReqInfo.type);
                retByIMSDK(7, 7, "line sendmessage not support this type!!", listener);
            }
        }
    }

    /**
     * 处理Line 拉起数据
     */
    @Override
    public void handleLaunchData(Intent launchData, IMSDKResultListener<IMSDKLaunchResult> listener) {
        // A null intent is handled inside the log expression so that logging cannot throw before
        // the null checks below.
        IMLogger.d(" handleLaunchData = " + (launchData == null ? null : launchData.getData()) + " intent = " + launchData);
        if (launchData != null){
            Uri launchUri = launchData.getData();
            if (launchUri != null){
                IMSDKLaunchResult launchResult = new IMSDKLaunchResult(1,1);
                launchResult.launchData = parseUri(launchUri);
                launchResult.launchUri = launchUri.toString();
                listener.onResult(launchResult);
            }else{
                IMLogger.w("uri is null");
                listener.onResult(new IMSDKLaunchResult(11,11,"uri is null"));

            }
        }
        else{
            IMLogger.w("intent is null");
            listener.onResult(new IMSDKLaunchResult(11,11,"intent is null"));
        }
    }


    /**
     * Each distinct query parameter name appears once. For a repeated name, getQueryParameter
     * keeps only its first value. A null uri or one with no query gives "{}".
     */
    private String parseUri(Uri uri) {
        IMLogger.d("parseUri..." + (uri == null ? "uri is null" : uri.toString()));
        JSONObject jsonObject = new JSONObject();
        if (uri != null && uri.getQueryParameterNames() != null) {
            Iterator<String> paramsNames = uri.getQueryParameterNames().iterator();
            while (paramsNames.hasNext()) {
                String name = paramsNames.next();
                try {
                    // A JSONException on one name is logged and skipped, so the remaining
                    // parameters are still added.
                    jsonObject.put(name, uri.getQueryParameter(name));
                } catch (JSONException e) {
                    IMLogger.w("catch jsonexception : " + e.getMessage());
                }
            }
        }
        return jsonObject.toString();
    }

    /**
     * Returns true when the package manager finds at least one activity for the intent; no match
     * flags are passed.
     */
    private boolean checkLineActivityExist(Intent lineIntent) {
        PackageManager manager = mCurCtx.getPackageManager();
        List<ResolveInfo> resolveInfoList = manager.queryIntentActivities(lineIntent, 0);
        if (resolveInfoList.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

}
