/*
 * Implements the friend features of the Zalvovan channel: invites, game messages with optional
 * images, and reading launch Intents. Each send path first checks the content and its extraJson.
 * It then turns extraJson into a template ID plus a key/value map and looks the receiver up by ID
 * in one of the two friend maps held by ExtendZalvovanManager. Finally it calls GameAPI and maps
 * each TalkResponseCallback outcome onto the caller's IMCallback. Text and image sends first pass
 * content.imagePath through uploadImage, which may finish on a background thread. initialize must
 * run before any error report, because every report uses the builder it creates.
 */
package com.tencent.imsdk.zalvovan.friend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kakao.game.GameAPI;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.network.ErrorResult;
import com.zalvovan.Configuration;
import com.zalvovan.Kakao;
import com.zalvovan.Result;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMErrorMsg;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMHandlerThread;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.zalvovan.base.ExtendZalvovanManager;
import com.tencent.imsdk.extend.zalvovan.entity.IMRetCode;
import com.tencent.imsdk.zalvovan.ZalvovanTools;
import com.tencent.imsdk.sns.api.IMLaunchHandler;
import com.tencent.imsdk.sns.base.IMFriendBase;
import com.tencent.imsdk.sns.base.IMFriendContent;
import com.tencent.imsdk.sns.base.IMFriendResult;
import com.tencent.imsdk.sns.base.IMLaunchResult;
import com.tencent.imsdk.stat.innerapi.IMInnerStat;
import com.tencent.imsdk.stat.innerapi.InnerStat;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.etc.T;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Zalvovan 平台的好友实现，支持邀请、发送消息以及处理拉起 Intent。
 */
public class ZalvovanFriend extends IMFriendBase implements IMLaunchHandler {
    /**
     * Chooses the map that getFriendFromList searches: sendText and sendImage use
     * REGISTERED_FRIEND_TYPE, and invite uses INVITABLE_FRIEND_TYPE.
     */
    static final int REGISTERED_FRIEND_TYPE = 0;
    static final int INVITABLE_FRIEND_TYPE = 1;
    /**
     * Set only by initialize and reused for every stat event; each report overwrites its method,
     * stage, result and properties before creating the event.
     */
    private InnerStat.Builder mSTBuilder;

    /**
     * Returns the base class's result unchanged; the stat builder is created whether or not that
     * result is true.
     */
    @Override
    public boolean initialize(Context context) {
        IMLogger.d("ZalvovanFriend initialize");
        boolean initialized = super.initialize(context);
        // The stat builder carries this module's version and the Zalvovan SDK version into every
        // report.
        mSTBuilder = new InnerStat.Builder(context, "1.17.0", Configuration.getSDKVersion(), "imsdknetmarble");
        return initialized;
    }

    /**
     * Invites someone from the invitable friend map. A null content or null extraJson fails with
     * an invalid-argument error before any lookup, and an unknown user ID fails with the same
     * codes. Every failure also reports a stat event with its own stage name, while success
     * reports none.
     */
    @Override
    public void invite(final IMFriendContent content, final IMCallback<IMFriendResult> callback) {
        IMLogger.d("ZalvovanFriend invite begin");
        if (content == null) {
            IMLogger.w("ZalvovanFriend invite error, content is null");
            IMException e = new IMException(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMErrorDef.getErrorString(IMRetCode.IMSDK_SYSTEM_ERROR_CODE),
                    IMRetCode.IMSDK_INVALID_ARGUMENT_CODE, IMErrorMsg.getMessageByCode(IMRetCode.IMSDK_INVALID_ARGUMENT_CODE));
            callback.onError(e);
            innerStatReportEvent("invite", "check argument", "error", IMInnerStat.convertProperties(e));
            return;
        }

        if (content.extraJson == null) {
            IMLogger.w("ZalvovanFriend invite error, extraJson is null");
            IMException e = new IMException(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMErrorDef.getErrorString(IMRetCode.IMSDK_SYSTEM_ERROR_CODE),
                    IMRetCode.IMSDK_INVALID_ARGUMENT_CODE, IMErrorMsg.getMessageByCode(IMRetCode.IMSDK_INVALID_ARGUMENT_CODE));
            callback.onError(e);
            innerStatReportEvent("invite", "check argument extraJson", "error", IMInnerStat.convertProperties(e));
            return;
        }

        // Never fails: on bad JSON this yields an empty templateID and an empty map, which are
        // still sent to GameAPI.
        KakaoFriendRequestInfo info = convertExtraToKakaoFriendInfo(content.extraJson);
        Kakao.KakaoProfile friend = getFriendFromList(content.user, INVITABLE_FRIEND_TYPE);
        if (friend != null) {
            // GameAPI calls back once per request; each override below calls either onError or
            // onSuccess on the caller's callback, never both.
            GameAPI.requestSendNewInviteMessage(new TalkResponseCallback<Boolean>() {

                @Override
                public void onNotKakaoTalkUser() {
                    // IMRetCode builds the IMException from the Result's domain, code and text.
                    // Only this case uses a code of its own; the other failures share one code.
                    IMException e = IMRetCode.buildForException(new Result("KAKAO_DOMAIN", 196610, "NotKakaoTalkUser"));
                    callback.onError(e);
                    innerStatReportEvent("invite", "check invite result", "error", IMInnerStat.convertProperties(e));
                }

                @Override
                public void onSessionClosed(ErrorResult errorResult) {
                    // The ErrorResult from GameAPI is ignored here. Session closed, not signed up
                    // and a false result all share one fixed code, so only the message text tells
                    // them apart.
                    IMException e = IMRetCode.buildForException(new Result("KAKAO_DOMAIN", 65537, "SessionClosed"));
                    callback.onError(e);
                    innerStatReportEvent("invite", "check invite result", "error", IMInnerStat.convertProperties(e));
                }

                @Override
                public void onNotSignedUp() {
                    IMException e = IMRetCode.buildForException(new Result("KAKAO_DOMAIN", 65537, "NotSignedUp"));
                    callback.onError(e);
                    innerStatReportEvent("invite", "check invite result", "error", IMInnerStat.convertProperties(e));
                }

                @Override
                public void onSuccess(Boolean result) {
                    // true means the invite was sent; false is mapped to an error with the text
                    // UNKNOWN.
                    if (result) {
                        IMResult imr = IMRetCode.buildForSuccess(new Result("KAKAO_DOMAIN", 0, "Success"));
                        IMFriendResult friendResult = convert(imr);
                        callback.onSuccess(friendResult);

                    } else {
                        IMException e = IMRetCode.buildForException(new Result("KAKAO_DOMAIN", 65537, "UNKNOWN"));
                        callback.onError(e);
                        innerStatReportEvent("invite", "check invite result", "error", IMInnerStat.convertProperties(e));
                    }
                }
            }, friend.getFriendInfo(), info.templateID, info.map);
        } else {
            // Reached when content.user is null or empty, the invitable map is null or empty, or
            // the ID is not a key in it.
            IMLogger.w("ZalvovanFriend invite error, can't find receiver user");
            IMException e = new IMException(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMErrorDef.getErrorString(IMRetCode.IMSDK_SYSTEM_ERROR_CODE),
                    IMRetCode.IMSDK_INVALID_ARGUMENT_CODE, IMErrorMsg.getMessageByCode(IMRetCode.IMSDK_INVALID_ARGUMENT_CODE));
            callback.onError(e);
            innerStatReportEvent("invite", "can't find receiver user", "error", IMInnerStat.convertProperties(e));
        }
    }

    /**
     * Dispatches on content.type. Types 0 and 1 go to sendText, 2 and 3 to sendLink (which always
     * fails as unsupported), and 4 and 5 to sendImage. Any other type fails with
     * IMSDK_NO_SUPPORT_CODE and a message naming the type, and no stat event is reported.
     */
    @Override
    public void sendMessage(final IMFriendContent content, final IMCallback<IMFriendResult> callback) {
        if (content.type == 1) {
            sendText(content, callback);
        } else if (content.type == 3) {
            sendLink(content, callback);
        } else if (content.type == 5) {
            sendImage(content, callback);
        } else if (content.type == 0) {
            sendText(content, callback);
        } else if (content.type == 2) {
            sendLink(content, callback);
        } else if (content.type == 4) {
            sendImage(content, callback);
        } else {
            callback.onError(new IMException(IMRetCode.IMSDK_NO_SUPPORT_CODE, "unkown message type : " + content.type));
        }
    }


    /**
     * Sends a game message to a registered friend. Unlike invite and sendImage, outcomes from
     * GameAPI are built directly with IMSDK_THIRD_ERROR_CODE or IMSDK_NEED_LOGIN_CODE and are not
     * reported to stats. Only the argument checks report events.
     */
    @Override
    public void sendText(final IMFriendContent content, final IMCallback<IMFriendResult> callback) {
        IMLogger.d("ZalvovanFriend sendText begin");
        if (content == null) {
            IMLogger.w("ZalvovanFriend sendText error, content is null");
            IMException e = new IMException(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMErrorDef.getErrorString(IMRetCode.IMSDK_SYSTEM_ERROR_CODE),
                    IMRetCode.IMSDK_INVALID_ARGUMENT_CODE, IMErrorMsg.getMessageByCode(IMRetCode.IMSDK_INVALID_ARGUMENT_CODE));
            callback.onError(e);
            innerStatReportEvent("sendText", "check argument", "error", IMInnerStat.convertProperties(e));
            return;
        }
        if (content.extraJson == null) {
            IMLogger.w("ZalvovanFriend sendText error, extraJson is null");
            IMException e = new IMException(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMErrorDef.getErrorString(IMRetCode.IMSDK_SYSTEM_ERROR_CODE),
                    IMRetCode.IMSDK_INVALID_ARGUMENT_CODE, IMErrorMsg.getMessageByCode(IMRetCode.IMSDK_INVALID_ARGUMENT_CODE));
            callback.onError(e);
            innerStatReportEvent("sendText", "check argument extraJson", "error", IMInnerStat.convertProperties(e));
            return;
        }

        final KakaoFriendRequestInfo friendRequestInfo = convertExtraToKakaoFriendInfo(content.extraJson);
        // The lookup runs on the caller's thread here, whereas sendImage posts it to
        // IMHandlerThread.
        final Kakao.KakaoProfile receiver = getFriendFromList(content.user, REGISTERED_FRIEND_TYPE);
        if (receiver == null) {
            IMLogger.w("ZalvovanFriend sendText error, receiver == null");
            IMException e = new IMException(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMErrorDef.getErrorString(IMRetCode.IMSDK_SYSTEM_ERROR_CODE),
                    IMRetCode.IMSDK_INVALID_ARGUMENT_CODE, IMErrorMsg.getMessageByCode(IMRetCode.IMSDK_INVALID_ARGUMENT_CODE));
            callback.onError(e);
            innerStatReportEvent("sendText", "check argument user", "error", IMInnerStat.convertProperties(e));
            return;
        }
        // The GameAPI send happens inside onComplete, so for an existing local file it runs on the
        // upload thread rather than the caller's thread.
        uploadImage(content.imagePath, new IMImageCallback() {
            @Override
            public void onComplete(String imageUrl) {
                // An empty path or a failed upload leaves the map untouched, so the template is
                // sent without image_url.
                if (!T.ckIsEmpty(imageUrl)) {
                    if (friendRequestInfo.map == null) {
                        friendRequestInfo.map = new HashMap<>();
                    }
                    friendRequestInfo.map.put("image_url", imageUrl);//图片key为image_url
                }
                GameAPI.requestSendNewGameMessage(new TalkResponseCallback<Boolean>() {

                    @Override
                    public void onNotKakaoTalkUser() {
                        // -1 marks that no error code from the SDK is available for this case.
                        IMException e = new IMException(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMRetCode.IMSDK_THIRD_ERROR_CODE, -1, "not kakao talk user");
                        callback.onError(e);
                    }

                    @Override
                    public void onSessionClosed(ErrorResult errorResult) {
                        IMException e;
                        if (errorResult == null) {
                            // Without an ErrorResult, the third-party code falls back to -1 with a
                            // fixed message.
                            e = new IMException(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMRetCode.IMSDK_THIRD_ERROR_CODE, -1, "session closed");
                        } else {
                            // When details are present, the SDK's own error code and message
                            // become the third-party code and message.
                            e = new IMException(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMRetCode.IMSDK_THIRD_ERROR_CODE, errorResult.getErrorCode(), errorResult.getErrorMessage());
                        }
                        callback.onError(e);
                    }

                    @Override
                    public void onNotSignedUp() {
                        IMException e = new IMException(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMRetCode.IMSDK_NEED_LOGIN_CODE, -1, "not signed up");
                        callback.onError(e);
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        // Kakao can report success with false. As in invite and sendImage, that
                        // case is an error, not success.
                        if (!result) {
                            callback.onError(new IMException(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMRetCode.IMSDK_THIRD_ERROR_CODE, -1, "send failed"));
                            return;
                        }
                        // Success carries IMSDK_SUCCESS_CODE in both code slots, rather than the
                        // Result-based form that invite and sendImage build.
                        IMResult imResult = new IMResult(IMRetCode.IMSDK_SUCCESS_CODE, IMRetCode.IMSDK_SUCCESS_CODE);
                        IMFriendResult friendResult = convert(imResult);
                        callback.onSuccess(friendResult);
                    }

                }, receiver.getFriendInfo(), friendRequestInfo.templateID, friendRequestInfo.map);
            }
        });
    }

    /**
     * Resolves imagePath into the value placed under image_url and passes it to the callback once.
     * An empty path gives null, and a path that ZalvovanTools.isHttp accepts is passed through as
     * is. A path with no file on disk is also passed through unchanged. Only an existing local
     * file is uploaded, on a new thread, so onComplete then runs off the caller's thread.
     */
    private void uploadImage(final String imagePath, final IMImageCallback callback) {
        if (T.ckIsEmpty(imagePath)) {
            callback.onComplete(null);
            return;
        }
        if (ZalvovanTools.isHttp(imagePath)) {
            callback.onComplete(imagePath);
            return;
        }
        final File file = new File(imagePath);
        if (!file.exists()) {
            callback.onComplete(imagePath);
            return;
        }
        // A plain new thread is used rather than IMHandlerThread; the upload call runs
        // synchronously inside it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                // Any exception, including a null upload response when getImageUrl is called on
                // it, leaves url null, so the message goes out without an image.
                try {
                    url = GameAPI.requestGameImageUpload(file).getImageUrl();
                } catch (Exception e) {
                    IMLogger.d(e.getMessage());
                }
                callback.onComplete(url);
            }
        }).start();
    }

    /**
     * Always fails with IMSDK_NO_SUPPORT_CODE; it ignores content and reports no stat event.
     */
    @Override
    public void sendLink(IMFriendContent content, IMCallback<IMFriendResult> callback) {
        IMLogger.d("not support sendLink");
        callback.onError(new IMException(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMErrorDef.getErrorString(IMRetCode.IMSDK_SYSTEM_ERROR_CODE),
                IMRetCode.IMSDK_NO_SUPPORT_CODE, IMErrorMsg.getMessageByCode(IMRetCode.IMSDK_NO_SUPPORT_CODE)));
    }

    /**
     * Follows the same steps as sendText, with two differences. The receiver lookup and the upload
     * are posted to IMHandlerThread, so this method returns before either runs. GameAPI outcomes
     * are mapped through IMRetCode and reported to stats, as in invite.
     */
    @Override
    public void sendImage(final IMFriendContent content, final IMCallback<IMFriendResult> callback) {
        IMLogger.d("ZalvovanFriend sendImage begin");

        // These two checks still run on the caller's thread, so their errors arrive before this
        // method returns.
        if (content == null) {
            IMLogger.w("ZalvovanFriend sendImage error, content is null");
            IMException e = new IMException(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMErrorDef.getErrorString(IMRetCode.IMSDK_SYSTEM_ERROR_CODE),
                    IMRetCode.IMSDK_INVALID_ARGUMENT_CODE, IMErrorMsg.getMessageByCode(IMRetCode.IMSDK_INVALID_ARGUMENT_CODE));
            callback.onError(e);
            innerStatReportEvent("sendImage", "check argument", "error", IMInnerStat.convertProperties(e));
            return;
        }

        if (content.extraJson == null) {
            IMLogger.w("ZalvovanFriend sendImage error, extraJson is null");
            IMException e = new IMException(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMErrorDef.getErrorString(IMRetCode.IMSDK_SYSTEM_ERROR_CODE),
                    IMRetCode.IMSDK_INVALID_ARGUMENT_CODE, IMErrorMsg.getMessageByCode(IMRetCode.IMSDK_INVALID_ARGUMENT_CODE));
            callback.onError(e);
            innerStatReportEvent("sendImage", "check argument extraJson", "error", IMInnerStat.convertProperties(e));
            return;
        }

        final KakaoFriendRequestInfo friendRequestInfo = convertExtraToKakaoFriendInfo(content.extraJson);
        // From here on, every outcome reaches the callback asynchronously, on the handler thread,
        // the upload thread or a GameAPI callback.
        IMHandlerThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Kakao.KakaoProfile receiver = getFriendFromList(content.user, REGISTERED_FRIEND_TYPE);
                if (receiver == null) {
                    IMLogger.w("ZalvovanFriend sendImage error, receiver == null");
                    IMException e = new IMException(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMErrorDef.getErrorString(IMRetCode.IMSDK_SYSTEM_ERROR_CODE),
                            IMRetCode.IMSDK_INVALID_ARGUMENT_CODE, IMErrorMsg.getMessageByCode(IMRetCode.IMSDK_INVALID_ARGUMENT_CODE));
                    callback.onError(e);
                    innerStatReportEvent("sendImage", "check argument user", "error", IMInnerStat.convertProperties(e));
                    return;
                }

                // As in sendText, the image is uploaded first and goes into the template as
                // image_url.
                uploadImage(content.imagePath, new IMImageCallback() {
                    @Override
                    public void onComplete(String imageUrl) {
                        if (!T.ckIsEmpty(imageUrl)) {
                            friendRequestInfo.map.put("image_url", imageUrl);
                        }
                        GameAPI.requestSendNewGameMessage(new TalkResponseCallback<Boolean>() {

                            @Override
                            public void onNotKakaoTalkUser() {
                                IMException e = IMRetCode.buildForException(new Result("KAKAO_DOMAIN", 196610, "NotKakaoTalkUser"));
                                callback.onError(e);
                                innerStatReportEvent("sendImage", "check sendImage mResult", "error", IMInnerStat.convertProperties(e));
                            }

                            @Override
                            public void onSessionClosed(ErrorResult errorResult) {
                                IMException e = IMRetCode.buildForException(new Result("KAKAO_DOMAIN", 65537, "SessionClosed"));
                                callback.onError(e);
                                innerStatReportEvent("sendImage", "check sendImage mResult", "error", IMInnerStat.convertProperties(e));
                            }

                            @Override
                            public void onNotSignedUp() {
                                IMException e = IMRetCode.buildForException(new Result("KAKAO_DOMAIN", 65537, "NotSignedUp"));
                                callback.onError(e);
                                innerStatReportEvent("sendImage", "check sendImage mResult", "error", IMInnerStat.convertProperties(e));
                            }

                            @Override
                            public void onSuccess(Boolean result) {
                                if (result) {
                                    IMResult imr = IMRetCode.buildForSuccess(new Result("KAKAO_DOMAIN", 0, "Success"));
                                    IMFriendResult friendResult = convert(imr);
                                    callback.onSuccess(friendResult);
                                } else {
                                    IMException e = IMRetCode.buildForException(new Result("KAKAO_DOMAIN", 65537, "UNKNOWN"));
                                    callback.onError(e);
                                    innerStatReportEvent("sendImage", "check sendImage mResult", "error", IMInnerStat.convertProperties(e));
                                }
                            }

                        }, receiver.getFriendInfo(), friendRequestInfo.templateID, friendRequestInfo.map);
                    }
                });
            }
        });
    }

    /**
     * Succeeds whenever the Intent carries a data URI, whatever its scheme or host. launchUri
     * holds the full URI string, and launchData holds a JSON object built from its query
     * parameters. A null Intent or a missing data URI gives an invalid-argument error.
     */
    @Override
    public void handleIntent(Intent intent, IMCallback<IMLaunchResult> callback) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                IMLogger.d("handleIntent success");
                IMLaunchResult result = new IMLaunchResult(IMRetCode.IMSDK_SUCCESS_CODE, IMRetCode.IMSDK_SUCCESS_CODE);
                result.launchUri = uri.toString();
                result.launchData = parseUri(uri);
                callback.onSuccess(result);
            } else {
                IMLogger.w("uri is null");
                callback.onError(new IMException(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMRetCode.IMSDK_INVALID_ARGUMENT_CODE));
            }
        } else {
            IMLogger.w("intent is null");
            callback.onError(new IMException(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMRetCode.IMSDK_INVALID_ARGUMENT_CODE));
        }
    }

    /**
     * Parses extraJson of the form {"templateID": ..., "templateContent": {key: value, ...}}; for
     * example, {"templateID":"t1","templateContent":{"name":"A"}} gives templateID t1 and map
     * {name=A}. A missing part only logs and keeps its default. A parse error stops filling at
     * that point, so the result keeps whatever was read before it, at worst an empty ID and an
     * empty map.
     */
    private KakaoFriendRequestInfo convertExtraToKakaoFriendInfo(String extraJson) {
        IMLogger.d("ZalvovanFriend convertExtraKakaoFriendInfo");
        String templateID = "";
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(extraJson);
            if (jsonObject.has("templateID")) {
                templateID = jsonObject.getString("templateID");
            } else {
                IMLogger.w("templateID key not exist");
            }
            if (jsonObject.has("templateContent")) {
                JSONObject templateContentObj = jsonObject.getJSONObject("templateContent");
                if (templateContentObj != null) {
                    Iterator<String> keys = templateContentObj.keys();
                    String key;
                    while (keys.hasNext()) {
                        key = keys.next();
                        // If a later key fails to read, the loop ends, but the keys already put
                        // stay in the map.
                        map.put(key, templateContentObj.getString(key));
                    }
                } else {
                    IMLogger.w("templateContentObj is null");
                }
            } else {
                IMLogger.w("templateContent key not exist");
            }
        } catch (JSONException e) {
            IMLogger.w("ZalvovanFriend catch JSONException : " + e.getMessage());
        } catch (Exception e) {
            IMLogger.w("ZalvovanFriend catch Exception : " + e.getMessage());
        }
        return new KakaoFriendRequestInfo(templateID, map);
    }

    /**
     * Returns the profile stored under id in the map chosen by type. It returns null when id is
     * null or empty, when the chosen map is null or empty, when the key is absent, or when type
     * matches neither constant.
     */
    private Kakao.KakaoProfile getFriendFromList(String id, int type) {
        IMLogger.d("getFriendFromList with id : " + id + " type : " + type);
        if (id == null || id.length() <= 0) {
            IMLogger.w("get friend error : " + "id is null or empty");
            return null;
        }

        if (type == REGISTERED_FRIEND_TYPE) {
            Map<String, Kakao.KakaoProfile> map = ExtendZalvovanManager.getInstance().getRegisteredFriendsMap();
            if (map != null && map.size() > 0) {
                if (map.containsKey(id)) {
                    return map.get(id);
                } else {
                    IMLogger.w("could not find friend : " + id);
                }
            } else {
                IMLogger.w("registered friends is null");
            }
        } else if (type == INVITABLE_FRIEND_TYPE) {
            Map<String, Kakao.KakaoProfile> map = ExtendZalvovanManager.getInstance().getInvitableFriendsMap();
            if (map != null && map.size() > 0) {
                if (map.containsKey(id)) {
                    return map.get(id);
                } else {
                    IMLogger.w("could not find friend : " + id);
                }
            } else {
                IMLogger.w("invitable friends is null");
            }
        } else {
            IMLogger.d("not support type : " + type + " type should be  : " + REGISTERED_FRIEND_TYPE + " or : " + INVITABLE_FRIEND_TYPE);
        }
        return null;
    }

    /**
     * Copies the six code and message fields across one to one.
     */
    private IMFriendResult convert(IMResult imr) {
        return new IMFriendResult(imr.retCode, imr.retMsg, imr.imsdkRetCode, imr.imsdkRetMsg, imr.thirdRetCode, imr.thirdRetMsg);
    }

    /**
     * Builds a flat JSON object from the URI's query parameters, each value read as a string. For
     * example, a URI whose query is a=1&b=x gives {"a":"1","b":"x"}. A null URI, or one with no
     * query, gives "{}". For a repeated name, getQueryParameter keeps only the first value.
     */
    private String parseUri(Uri uri) {
        IMLogger.d("parseUri..." + ((uri == null) ? "uri is null" : uri.toString()));
        JSONObject object = new JSONObject();
        Set<String> names;
        if (uri != null) {
            names = uri.getQueryParameterNames();
            if (names != null) {
                for (String key : names) {
                    try {
                        // A failure on one key is logged and skipped, so the remaining parameters
                        // are still added.
                        object.put(key, uri.getQueryParameter(key));
                    } catch (JSONException e) {
                        IMLogger.w("catch json exception : " + e.getMessage());
                    }
                }
            }
        }
        return object.toString();
    }

    /**
     * All reports from this class go through this overload, so crypt is always false here.
     */
    private void innerStatReportEvent(String method, String stage, String result, Properties prop) {
        this.innerStatReportEvent(method, stage, result, prop, false);
    }


    /**
     * Each call overwrites method, stage, result, properties and crypt on the shared builder, then
     * creates and sends one event. Nothing is reset afterwards, so every field must be set on each
     * call.
     */
    private void innerStatReportEvent(String method, String stage, String result, Properties prop, boolean crypt) {
        mSTBuilder.setMethod(method)
                .setStage(stage)
                .setResult(result)
                .setExtraProp(InnerStat.convertMap(prop))
                .setCrypt(crypt)
                .create().reportEvent();
    }
}
