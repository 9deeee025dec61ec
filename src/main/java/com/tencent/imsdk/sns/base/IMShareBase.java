package com.tencent.imsdk.sns.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMResult;

import org.json.JSONObject;

/**
 * Base of the share plug-ins that the share module creates by channel name and then calls.
 */
public abstract class IMShareBase {
    protected Context mCurCtx;

    public boolean initialize(Context context) {
        mCurCtx = context;
        return context != null;
    }

    public abstract void shareText(String linkHomeUrl, String text, JSONObject extraJson, IMCallback<IMResult> imCallback);

    public abstract void shareTextDialog(String linkHomeUrl, String text, JSONObject extraJson, IMCallback<IMResult> imCallback);

    public abstract void shareLink(String linkUrl, String linkTitle, String linkDesc, String linkImgUrl, JSONObject extraJson, IMCallback<IMResult> imCallback);

    public abstract void shareLinkDialog(String linkUrl, String linkTitle, String linkDesc, String linkImgUrl, JSONObject extraJson, IMCallback<IMResult> imCallback);

    public abstract void shareImage(Uri imgUri, String imgTitle, String imgDesc, JSONObject extraJson, IMCallback<IMResult> imCallback);

    public abstract void shareImageDialog(Uri imgUri, String imgTitle, String imgDesc, JSONObject extraJson, IMCallback<IMResult> imCallback);

    public abstract void shareImage(Bitmap imgBitmap, String imgTitle, String imgDesc, JSONObject extraJson, IMCallback<IMResult> imCallback);

    public abstract void shareImageDialog(Bitmap imgBitmap, String imgTitle, String imgDesc, JSONObject extraJson, IMCallback<IMResult> imCallback);
}
