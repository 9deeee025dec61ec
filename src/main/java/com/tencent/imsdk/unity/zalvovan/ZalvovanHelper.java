/*
 * Exposes static entry points that Unity calls to start the inherited IMSDKExtendZalvovan
 * requests, and sends each asynchronous answer back with UnitySendMessage. Most entry points first
 * register a listener from newListener that captures the caller's callbackTag and Unity method
 * name, then start the request. unityResetSession and unitySetLanguage pass straight through with
 * no listener. Each listener callback turns its result into a string, using ZalvovanConnectResult,
 * ZalvovanKakaoProfileResult or ZalvovanKakaoFriendsResult when extra data comes back, and sends
 * "tag|payload" to the method named by function. When encoding fails, most callbacks send a fixed
 * error JSON instead.
 */
package com.tencent.imsdk.unity.zalvovan;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.zalvovan.api.IMSDKExtendZalvovan;
import com.tencent.imsdk.extend.zalvovan.api.IMSDKExtendZalvovanListener;
import com.tencent.imsdk.extend.zalvovan.entity.IMSDKZalvovanKakaoFriendProfile;
import com.tencent.imsdk.extend.zalvovan.entity.IMSDKZalvovanKakaoProfile;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONException;

/**
 * Static bridge called from Unity. Each request wraps an IMSDKExtendZalvovan call and reports
 * back through UnitySendMessage.
 */
public class ZalvovanHelper extends IMSDKExtendZalvovan {

    /**
     * Sent as imsdkRetCode in the fallback payload built by sendMessageWhileException.
     */
    private static final int IMSDK_INVALID_ARGUMENT_CODE = 11;
    /**
     * Name of the Unity GameObject that every message is sent to; Unity invokes the method named
     * by each call's function argument on that object.
     */
    private static volatile String unityGameObject = "Tencent.iMSDK.IMZalvovan";

    /**
     * Uses the Activity Unity is currently running in as the context for the inherited initialize.
     */
    private static boolean initialize() {
        return initialize(UnityPlayer.currentActivity);
    }

    /**
     * Each listener belongs to one request: callbackTag and function are captured when it is
     * created, so every message it sends starts with that call's tag.
     */
    private static IMSDKExtendZalvovanListener newListener(final int callbackTag, final String function) {
        return new IMSDKExtendZalvovanListener() {
            @Override
            public void onShowTerms(int resultCode) {
                IMLogger.d("in onShowTerms : " + resultCode);
                // The terms reply is just the int code, so there is no JSON step and no failure
                // path; for example, tag 7 and code 0 send "7|0".
                UnityPlayer.UnitySendMessage(unityGameObject, function, callbackTag + "|" + resultCode);
            }

            @Override
            public void onConnect(IMResult result, boolean playerIDChanged) {
                IMLogger.d("in onConnect : imsdkRetCode : " + result.imsdkRetCode + " thirdCode : " + result.thirdRetCode);
                try {
                    // The playerIDChanged flag is not part of IMResult, so the result is wrapped
                    // to bring the flag into the payload.
                    ZalvovanConnectResult connectResult = new ZalvovanConnectResult(result, playerIDChanged);
                    // toUnityString runs once for the log and again for the message; a
                    // JSONException from either lands in the catch below.
                    IMLogger.d("send unity message : " + connectResult.toUnityString());
                    UnityPlayer.UnitySendMessage(unityGameObject, function, callbackTag + "|" +
                            connectResult.toUnityString());
                } catch (JSONException e) {
                    IMLogger.w("in onConnect catch exception  : " + e.getMessage());
                    // Unity still gets a reply under the same tag, carrying the fixed error JSON
                    // in place of the result.
                    sendMessageWhileException(function, callbackTag);
                }
            }

            @Override
            public void onDisconnect(IMResult result) {
                IMLogger.d("in onDisconnect : imsdkRetCode : " + result.imsdkRetCode + " thirdCode : " + result.thirdRetCode);
                try {
                    // Disconnect and unregister bring no extra data, so the plain IMResult is
                    // encoded.
                    IMLogger.d("send unity message : " + result.toUnityString());
                    UnityPlayer.UnitySendMessage(unityGameObject, function, callbackTag + "|" +
                            result.toUnityString());
                } catch (JSONException e) {
                    IMLogger.w("in onDisconnect catch exception  : " + e.getMessage());
                    sendMessageWhileException(function, callbackTag);
                }
            }

            @Override
            public void onUnregister(IMResult result) {
                IMLogger.d("in onUnregister : imsdkRetCode : " + result.imsdkRetCode + " thirdCode : " + result.thirdRetCode);
                try {
                    IMLogger.d("send unity message : " + result.toUnityString());
                    UnityPlayer.UnitySendMessage(unityGameObject, function, callbackTag + "|" +
                            result.toUnityString());
                } catch (JSONException e) {
                    IMLogger.w("in onUnregister catch exception  : " + e.getMessage());
                    sendMessageWhileException(function, callbackTag);
                }
            }

            @Override
            public void onRequestKakaoProfile(IMResult result, IMSDKZalvovanKakaoProfile kakaoProfile) {
                IMLogger.d("in onRequestKakaoProfile : imsdkRetCode : " + result.imsdkRetCode + " thirdCode : " + result.thirdRetCode);
                try {
                    // kakaoProfile is passed on unchecked, and the wrapper reads its fields
                    // directly.
                    ZalvovanKakaoProfileResult profileResult = new ZalvovanKakaoProfileResult(result, kakaoProfile);
                    IMLogger.d("send unity message : " + profileResult.toUnityString());
                    UnityPlayer.UnitySendMessage(unityGameObject, function, callbackTag + "|" + profileResult.toUnityString());
                } catch (JSONException e) {
                    IMLogger.w("in onRequestKakaoProfile catch exception : " + e.getMessage());
                    sendMessageWhileException(function, callbackTag);
                }
            }

            @Override
            public void onRequestKakaoFriends(IMResult result, List<IMSDKZalvovanKakaoFriendProfile> registeredFriends, List<IMSDKZalvovanKakaoFriendProfile> invitableFriends) {
                IMLogger.d("in onRequestKakaoFriends : imsdkRetCode : " + result.imsdkRetCode + " thirdCode : " + result.thirdRetCode);
                try {
                    // Both lists go into one payload, registered and invitable friends side by
                    // side.
                    ZalvovanKakaoFriendsResult friendsResult = new ZalvovanKakaoFriendsResult(result,
                            registeredFriends, invitableFriends);
                    IMLogger.d("send unity message  : " + friendsResult.toUnityString());
                    UnityPlayer.UnitySendMessage(unityGameObject, function, callbackTag + "|" +
                            friendsResult.toUnityString());
                } catch (JSONException e) {
                    IMLogger.w("in onRequestKakaoFriends catch exception : " + e.getMessage());
                    sendMessageWhileException(function, callbackTag);
                }
            }

            @Override
            public void onMessageBlock(IMResult result) {
                IMLogger.d("in onMessageBlock : imsdkRetCode : " + result.imsdkRetCode + " thirdRetCode : " + result.thirdRetCode);
                try {
                    IMLogger.d("send unity message : " + result.toUnityString());
                    UnityPlayer.UnitySendMessage(unityGameObject, function, callbackTag + "|" + result.toUnityString());
                } catch (JSONException e) {
                    // Unlike the other encoding callbacks, a failure here is only logged, and no
                    // message reaches Unity for this tag.
                    IMLogger.w("in onMessageBlock catch exception : " + e.getMessage());
                }
            }
        };
    }

    public static void unityShowTerms(final int callbackTag, final String function) {
        IMLogger.d("ZalvovanHelper unityConnectToChannel with callbackTag : " + callbackTag + " function : " + function);
        // The listener is set before the request starts, so the answer, whenever it arrives, goes
        // to a listener holding this call's tag and function.
        setListener(newListener(callbackTag, function));
        showTerms();
    }

    public static void unityDisconnectFromChannel(final int callbackTag, final String function, final int channelID) {
        IMLogger.d("ZalvovanHelper unityDisconnectFromChannel...");
        setListener(newListener(callbackTag, function));
        disconnectFromChannel(channelID);
    }

    public static void unityUnregisterKakao(final int callbackTag, final String function) {
        IMLogger.d("ZalvovanHelper unityUnregisterKakao with callbackTag : " + callbackTag + " function : " + function);
        setListener(newListener(callbackTag, function));
        unregisterKakao();
    }

    public static void unityConnectToChannel(final int callbackTag, final String function, final int channelID) {
        IMLogger.d("ZalvovanHelper unityConnectToChannel with callbackTag : " + callbackTag + " function : " + function + " channelID : " + channelID);
        // channelID is forwarded unchanged; the listener is registered first, as in the other
        // requests.
        setListener(newListener(callbackTag, function));
        connectToChannel(channelID);
    }

    /**
     * Takes no tag and registers no listener, so Unity gets no message back from this call.
     */
    public static void unityResetSession() {
        IMLogger.d("ZalvovanHelper unityResetSession...");
        resetSession();
    }

    public static void unityRequestKakaoProfile(final int callbackTag, final String function) {
        IMLogger.d("ZalvovanHelper unityRequestKakaoProfile...");
        setListener(newListener(callbackTag, function));
        requestKakaoProfile();
    }

    public static void unityRequestKakaoFriends(final int callbackTag, final String function) {
        IMLogger.d("ZalvovanHelper unityRequestKakaoFriends...");
        setListener(newListener(callbackTag, function));
        requestKakaoFriends();
    }

    public static void unityShowMessageBlockDialog(final int callbackTag, final String function) {
        IMLogger.d("ZalvovanHelper unitySetKakaoMessageBlocked...");
        setListener(newListener(callbackTag, function));
        showMessageBlockDialog();
    }

    /**
     * Passes the language through unchanged; no reply is sent.
     */
    public static void unitySetLanguage(final String language) {
        IMLogger.d("ZalvovanHelper unitySetLanguage");
        setLanguage(language);
    }

    // 异常引起的结果通知
    private static void sendMessageWhileException(final String function, final int callbackTag) {
        IMLogger.w(function + " and catch JSONException ");
        // Built by hand because the encoder has just failed. The keys mirror the IMResult fields:
        // thirdRetCode is -1, thirdRetMsg is empty, retExtraJson is the string "{}", and retMsg is
        // the SYSTEM error string followed by ":encode to json string error".
        String errResult = "{" +
                "\"imsdkRetCode\": " + IMSDK_INVALID_ARGUMENT_CODE + ", " +
                "\"imsdkRetMsg\": \"" + "encode to json string error" + "\", " +
                "\"thirdRetCode\": " + -1 + ", " +
                "\"thirdRetMsg\": " + "\"\"" + ", " +
                "\"retCode\": " + IMErrorDef.SYSTEM + ", " +
                "\"retExtraJson\": " + "\"{}\"" + ", " +
                "\"retMsg\": " + "\"" + IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":encode to json string error" + "\"" +
                "}";
        // Uses the same "tag|payload" shape as a normal reply, so it is delivered exactly as one
        // would be.
        UnityPlayer.UnitySendMessage(unityGameObject, function, callbackTag + "|" + errResult);
    }
}
