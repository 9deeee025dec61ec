/*
 * Adapts the generic share interface to KakaoStory. Every share overload, whatever its media,
 * passes only its text or description, together with the extra JSON, to postStory. postStory posts
 * that text through KakaoStoryService.requestPostNote. The asynchronous callback turns each
 * KakaoStory outcome into an IMResult or an IMException for the caller's IMCallback. Failure
 * outcomes are also reported as inner statistics events through the builder set up in initialize,
 * so initialize must run before any share whose post can fail.
 */
package com.tencent.imsdk.zalvovan.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.kakao.kakaostory.KakaoStoryService;
import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;
import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.zalvovan.entity.IMRetCode;
import com.tencent.imsdk.sns.base.IMShareBase;
import com.tencent.imsdk.stat.innerapi.IMInnerStat;
import com.tencent.imsdk.stat.innerapi.InnerStat;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ZalvovanShare extends IMShareBase
{
    /**
     * Statistics builder shared by every report. It stays null until initialize runs, and the same
     * instance is reconfigured for each event.
     */
    private InnerStat.Builder mSTBuilder;

    @Override
    public boolean initialize(Context context)
    {
        boolean res = super.initialize(context);
        // The builder is created after the base initialization, and the base result is returned
        // unchanged. The builder is tagged with the SDK version read from Configuration.
        mSTBuilder = new InnerStat.Builder(context,"1.17.0",
                Configuration.getSDKVersion(), "imsdknetmarble");
        return res;
    }

    @Override
    public void shareText(String linkHomeUrl, String text, JSONObject extraJson, IMCallback<IMResult> imCallback)
    {
        IMLogger.d("ZalvovanShare shareText");
        postStory(text, extraJson, imCallback, "shareText");
    }

    @Override
    public void shareTextDialog(String linkHomeUrl, String text, JSONObject extraJson, IMCallback<IMResult> imCallback)
    {
        IMLogger.d("ZalvovanShare shareTextDialog");
        postStory(text, extraJson, imCallback, "shareTextDialog");
    }

    @Override
    public void shareLink(String linkUrl, String linkTitle, String linkDesc, String linkImgUrl, JSONObject extraJson, IMCallback<IMResult> imCallback)
    {
        IMLogger.d("ZalvovanShare shareLink");
        // The link URL, title and image URL are not sent; only linkDesc becomes the note text.
        postStory(linkDesc, extraJson, imCallback, "shareImageDialog");
    }

    @Override
    public void shareLinkDialog(String linkUrl, String linkTitle, String linkDesc, String linkImgUrl, JSONObject extraJson, IMCallback<IMResult> imCallback)
    {
        IMLogger.d("ZalvovanShare shareLinkDialog");
        postStory(linkDesc, extraJson, imCallback, "shareLink");
    }

    @Override
    public void shareImage(Uri imgUri, String imgTitle, String imgDesc, JSONObject extraJson, IMCallback<IMResult> imCallback)
    {
        IMLogger.d("ZalvovanShare shareImage with uri");
        // The image itself is not posted; imgDesc alone becomes the note text, as in the other
        // image overloads.
        postStory(imgDesc, extraJson, imCallback, "shareImage");
    }

    @Override
    public void shareImageDialog(Uri imgUri, String imgTitle, String imgDesc, JSONObject extraJson, IMCallback<IMResult> imCallback)
    {
        IMLogger.d("ZalvovanShare shareImageDialog with uri");
        postStory(imgDesc, extraJson, imCallback, "shareImageDialog");
    }

    @Override
    public void shareImage(Bitmap imgBitmap, String imgTitle, String imgDesc, JSONObject extraJson, IMCallback<IMResult> imCallback)
    {
        IMLogger.d("ZalvovanShare shareImage with bitmap");
        postStory(imgDesc, extraJson, imCallback, "shareImageDialog");
    }

    @Override
    public void shareImageDialog(Bitmap imgBitmap, String imgTitle, String imgDesc, JSONObject extraJson, IMCallback<IMResult> imCallback)
    {
        IMLogger.d("ZalvovanShare shareImage with bitmap");
        postStory(imgDesc, extraJson, imCallback, "shareImageDialog");
    }

    // Every share type is posted as a KakaoStory text note
    private void postStory(String content, JSONObject extraJson, final IMCallback<IMResult> imCallback, final String function)
    {
        IMLogger.d("ZalvovanShare postStory");
        // extraJson is checked only for a templateID, which is just logged. A null extraJson skips
        // the check entirely.
        if (null != extraJson) {
            if (extraJson.has("templateID")) {
                try {
                    IMLogger.d("templateID is : " + extraJson.getString("templateID"));
                } catch (JSONException e) {
                    // A failed read of templateID only logs a warning; the post still goes ahead.
                    IMLogger.w("get templateID catch exception : " + e.getMessage());
                }
            } else {
                IMLogger.d("no key with templateID, please set templateID throw ExtraJson");
            }
        }

    // The outcome arrives later through this callback. Every branch calls imCallback without a
    // null check, so callers must pass a non-null one.
    KakaoStoryService.requestPostNote(new StoryResponseCallback<MyStoryInfo>() {

		@Override
		public void onSessionClosed(ErrorResult errorResult) {
            // Each failure branch wraps a Result in KAKAO_DOMAIN with its own code and message. It
            // hands the exception to the caller first, then reports an error event built from the
            // exception's properties.
            IMException imException = IMRetCode.buildForException(new Result("KAKAO_DOMAIN", 65537, "SessionClosed"));
            imCallback.onError(imException);
            innerStatReportEvent("postStory", "check postStory mResult", "error", IMInnerStat.convertProperties(imException));

		}

		@Override
		public void onNotKakaoStoryUser() {
            IMException imException = IMRetCode.buildForException(new Result("KAKAO_DOMAIN", 196610, "NotKakaoStoryUser"));
            imCallback.onError(imException);
            innerStatReportEvent("postStory", "check postStory mResult", "error", IMInnerStat.convertProperties(imException));

		}

		@Override
		public void onNotSignedUp() {
            IMException imException = IMRetCode.buildForException(new Result("KAKAO_DOMAIN", 65537, "NotSignedUp"));
            imCallback.onError(imException);
            innerStatReportEvent("postStory", "check postStory mResult", "error", IMInnerStat.convertProperties(imException));

		}

		@Override
		public void onSuccess(MyStoryInfo result) {
			// Success is passed to the caller but, unlike the failure branches, reports no
			// statistics event.
			IMResult imResult = IMRetCode.buildForSuccess(new Result("KAKAO_DOMAIN", 0, "Success"));
            imCallback.onSuccess(imResult);
		}
		}, content);
    }

    private void innerStatReportEvent(String method, String stage, String result, Properties params) {
        // Reports the event unencrypted.
        innerStatReportEvent(method, stage, result, params, false);
    }

    private void innerStatReportEvent(String method, String stage, String result, Properties params, boolean isCrypt) {
        // Sets method, stage, result, extra properties and the crypt flag on the shared builder,
        // then creates and sends the event. This needs mSTBuilder to have been set by initialize.
        mSTBuilder.setMethod(method).setStage(stage).setResult(result).setExtraProp(InnerStat.convertMap(params)).setCrypt(isCrypt).create().reportEvent();
    }
}
