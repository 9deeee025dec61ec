/*
 * Connects the IMSDK layer to the Zalvovan Session, Kakao and GameAPI: most calls check their
 * preconditions, forward to the third-party SDK and turn its asynchronous Result into an
 * IMCallback success or error through IMRetCode. initialize must run first, because it stores the
 * Activity used for UI-thread work, builds the stat builder that the error reports go through, and
 * reads the meta-data flag that picks which friend API requestKakaoFriends uses. Friend requests
 * fill two shared maps, registered and invitable, and a successful disconnect, a successful
 * unregister or resetSession empties them again. Failures go both to the caller and to an inner
 * stat event tagged with the method and stage.
 */
package com.tencent.imsdk.extend.zalvovan.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.GameAPI;
import com.kakao.game.InvitableFriendContext;
import com.kakao.game.RegisteredFriendContext;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.zalvovan.Configuration;
import com.zalvovan.Kakao;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.uiview.TermsOfServiceEventListener;
import com.zalvovan.uiview.TermsOfServiceState;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMErrorMsg;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMHandlerThread;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.extend.zalvovan.entity.IMRetCode;
import com.tencent.imsdk.extend.zalvovan.entity.IMSDKZalvovanConnectResult;
import com.tencent.imsdk.extend.zalvovan.entity.IMSDKZalvovanKakaoFriendProfile;
import com.tencent.imsdk.extend.zalvovan.entity.IMSDKZalvovanKakaoFriendResult;
import com.tencent.imsdk.extend.zalvovan.entity.IMSDKZalvovanKakaoProfile;
import com.tencent.imsdk.extend.zalvovan.entity.IMSDKZalvovanKakaoProfileResult;
import com.tencent.imsdk.stat.innerapi.IMInnerStat;
import com.tencent.imsdk.stat.innerapi.InnerStat;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.etc.MetaDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This singleton bridges the Zalvovan Session and Kakao calls to IMCallback results and caches
 * Kakao friend profiles keyed by getKakaoUniqueID.
 */
public class ExtendZalvovanManager {

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * reference to a half-built manager.
     */
    private static volatile ExtendZalvovanManager instance = null;
    /**
     * Set only by initialize, and only when it is given an Activity; connectToChannel and
     * showMessageBlockDialog fail with an initialize error while it is still null.
     */
    private Activity mActivity = null;

    /**
     * Created in initialize and reused by every stat report, so innerStatReportEvent depends on
     * initialize having run.
     */
    private InnerStat.Builder mSTBuilder;
    /**
     * Meta-data key read from the application manifest; its boolean value selects the GameAPI
     * friend path in requestKakaoFriends.
     */
    private final String GET_FRIENDS_USING_KAKAO_API = "com.tencent.imsdk.GetFriendsUsingKakaoAPI";
    /**
     * Stays false unless initialize finds the meta-data flag set to true, and false selects
     * Kakao.requestFriends.
     */
    private boolean isUsingGameAPI = false;
    /**
     * Used as the limit, with offset 0, for both GameAPI friend contexts, so each GameAPI request
     * asks for at most this many friends.
     */
    private final int MAX_FRIEND_COUNT_LIMIT = 2000;

    /**
     * Friends who can be invited, keyed by getKakaoUniqueID; filled by requestKakaoFriends and
     * only ever added to until a clear, so a key seen twice keeps the latest profile.
     */
    private Map<String, Kakao.KakaoProfile> mInvitableFriendsMap = new HashMap<>();
    /**
     * Friends already registered with the app, keyed and filled the same way as the invitable map.
     */
    private Map<String, Kakao.KakaoProfile> mRegisteredFriendsMap = new HashMap<>();

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private ExtendZalvovanManager() {}

    public static ExtendZalvovanManager getInstance() {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (ExtendZalvovanManager.class) {
                if (instance == null) {
                    instance = new ExtendZalvovanManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns whether the Session was created, which is false when the context is not an Activity
     * or when createSession throws.
     */
    public boolean initialize(Context context) {
        IMLogger.d("ExtendZalvovanManager initialize...");
        // IMConfig is set up before anything else so that the logging and stat calls that follow
        // can use it.
        IMConfig.initialize(context);
        // All later stat events are built from this one builder, which carries the context and the
        // SDK version reported by Configuration.
        mSTBuilder = new InnerStat.Builder(
                context,
                "1.17.0",
                Configuration.getSDKVersion(),
                "imsdknetmarble"
        );
        // The default argument false applies when the key is missing from the application
        // meta-data.
        isUsingGameAPI = MetaDataUtil.readMetaDataFromApplication(
                context, GET_FRIENDS_USING_KAKAO_API, false
        );

        IMLogger.d("Zalvovan " + GET_FRIENDS_USING_KAKAO_API + " : " + isUsingGameAPI);
        boolean isCreate = false;
        // A plain Context cannot run UI work, so mActivity and the Session are set up only for an
        // Activity; any other context leaves isCreate false.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            try {
                // An exception here is logged and reported, not rethrown, so the caller only sees
                // false.
                isCreate = Session.createSession(mActivity);
            } catch (Exception e) {
                IMLogger.e("ExtendZalvovanManager createSession catch exception : " + e.getMessage());
                innerStatReportEvent(
                        "initialize",
                        "createSession",
                        "error",
                        IMInnerStat.convertProperties(e)
                );
            }
            IMLogger.d("ExtendZalvovanManager isCreate is : " + isCreate);
        } else {
            // The empty Properties records only that the context was not an Activity; no exception
            // exists to attach.
            innerStatReportEvent(
                    "initialize",
                    "check context whether Activity",
                    "error",
                    new Properties()
            );
            IMLogger.w("ExtendZalvovanManager context is not instance of Activity");
        }
        return isCreate;
    }

    /**
     * Delivers an IMSDKZalvovanConnectResult whose mPlayerIDChanged tells the caller whether the
     * connect switched the player ID.
     */
    public void connectToChannel(int channelID, final IMCallback<IMSDKZalvovanConnectResult> callback) {

        IMLogger.d("ExtendZalvovanManager connectToChannel...");

        final Session session = Session.getInstance();
        // Both precondition failures below use the invalid-argument code with the initialize-error
        // detail, so a caller cannot tell a missing session from a missing Activity by the codes
        // alone.
        if (session == null) {
            IMLogger.w("ExtendZalvovanManager connectToChannel session is null");
            IMException exception = new IMException(
                    IMRetCode.IMSDK_INVALID_ARGUMENT_CODE,
                    IMErrorDef.getErrorString(IMRetCode.IMSDK_INVALID_ARGUMENT_CODE),
                    IMRetCode.IMSDK_INITIALIZE_ERROR_CODE,
                    IMErrorMsg.getMessageByCode(IMRetCode.IMSDK_INITIALIZE_ERROR_CODE)
            );
            callback.onError(exception);
            innerStatReportEvent(
                    "connectToChannel",
                    "check session",
                    "error",
                    IMInnerStat.convertProperties(exception)
            );
            return;
        }

        // getChannelName yields null when no channel code matches channelID, and that value is
        // passed to the Session unchanged.
        final String channelName = getChannelName(channelID);
        // The player ID is captured before connecting so that onConnect can compare it with the ID
        // the Session holds afterwards.
        final String oldPlayerID = session.getPlayerID();
        IMLogger.d("ExtendZalvovanManager channelName is : " + channelName + " and channelID is ; " + channelID);

        if (mActivity == null) {
            IMLogger.w("ExtendZalvovanManager context is null");
            IMException exception = new IMException(
                    IMRetCode.IMSDK_INVALID_ARGUMENT_CODE,
                    IMErrorDef.getErrorString(IMRetCode.IMSDK_INVALID_ARGUMENT_CODE),
                    IMRetCode.IMSDK_INITIALIZE_ERROR_CODE,
                    IMErrorMsg.getMessageByCode(IMRetCode.IMSDK_INITIALIZE_ERROR_CODE)
            );
            callback.onError(exception);
            innerStatReportEvent(
                    "connectToChannel",
                    "check activity",
                    "error",
                    IMInnerStat.convertProperties(exception)
            );
            return;
        }

        // The connect is started on the Activity's UI thread, so this method returns before the
        // result arrives.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                session.connectToChannel(channelName, new Session.ConnectToChannelListener() {
                    @Override
                    public void onConnect(Result mResult, List<Session.ChannelConnectOption> channelOptions) {
                        IMLogger.d("onConnect with : " + mResult.toString());
                        IMSDKZalvovanConnectResult result = new IMSDKZalvovanConnectResult();
                        if(mResult.isSuccess()) {
                            IMResult imResult = IMRetCode.buildForSuccess(mResult);
                            String currentUserID = session.getPlayerID();
                            // Worked cases: old "A" and new "B" gives true; old "A" and new null
                            // gives true; old null and new "B" gives true, since "B".equals(null)
                            // is false; both null gives false.
                            boolean isPlayerIdChanged = false;
                            if (currentUserID != null) {
                                isPlayerIdChanged = !currentUserID.equals(oldPlayerID);
                            } else {
                                if (oldPlayerID != null) {
                                    isPlayerIdChanged = true;
                                }
                            }
                            result.mResult = imResult;
                            result.mPlayerIDChanged = isPlayerIdChanged;
                            callback.onSuccess(result);
                        } else {
                            IMException exception = IMRetCode.buildForException(mResult);
                            callback.onError(exception);
                            innerStatReportEvent(
                                    "connectToChannel",
                                    "onConnect",
                                    "error",
                                    IMInnerStat.convertProperties(exception)
                            );
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlike connectToChannel, this call needs no Activity and runs directly on the calling
     * thread.
     */
    public void disconnectFromChannel(int channelID, final IMCallback<IMResult> callback) {
        IMLogger.d("ExtendZalvovanManager disconnectFromChannel ...");
        final Session session = Session.getInstance();
        if (session == null) {
            IMLogger.w("ExtendZalvovanManager disconnectFromChannel session is null");
            IMException exception = new IMException(
                    IMRetCode.IMSDK_INVALID_ARGUMENT_CODE,
                    IMErrorDef.getErrorString(IMRetCode.IMSDK_INVALID_ARGUMENT_CODE),
                    IMRetCode.IMSDK_INITIALIZE_ERROR_CODE,
                    IMErrorMsg.getMessageByCode(IMRetCode.IMSDK_INITIALIZE_ERROR_CODE)
            );
            callback.onError(exception);
            innerStatReportEvent(
                    "disconnectFromChannel",
                    "check session",
                    "error",
                    IMInnerStat.convertProperties(exception)
            );
            return;
        }
        final String channelName = getChannelName(channelID);
        session.disconnectFromChannel(channelName, new Session.DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(Result mResult) {
                IMLogger.d("ExtendZalvovanManager disconnectFromChannel with mResult : " + mResult.toString());
                if(mResult.isSuccess()) {
                    IMResult result = IMRetCode.buildForSuccess(mResult);
                    // The callback runs before the maps are cleared, so code in onSuccess that
                    // reads getRegisteredFriendsMap still sees the old entries.
                    callback.onSuccess(result);
                    clearRegisteredFriendsMap();
                    clearInvitableFriendsMap();
                } else {
                    IMException exception = IMRetCode.buildForException(mResult);
                    callback.onError(exception);
                    innerStatReportEvent(
                            "disconnectFromChannel",
                            "onDisconnect",
                            "error",
                            IMInnerStat.convertProperties(exception)
                    );
                }
            }
        });
    }

    /**
     * On success both friend maps are emptied after the callback, as with a disconnect; on failure
     * they are left as they were.
     */
    public void unregisterKakao(final IMCallback<IMResult> callback) {
        IMLogger.d("ExtendZalvovanManager unregisterKakao ...");
        Kakao.unregister(new Kakao.UnregisterListener() {
            @Override
            public void onUnregister(Result mResult) {
                IMLogger.d("ExtendZalvovanManager unregisterKakao with mResult : "+ mResult.toString());
                if(mResult.isSuccess()) {
                    IMResult result = IMRetCode.buildForSuccess(mResult);
                    callback.onSuccess(result);
                    clearRegisteredFriendsMap();
                    clearInvitableFriendsMap();
                } else {
                    IMException exception = IMRetCode.buildForException(mResult);
                    // Here the stat event is sent before the callback, while most other methods
                    // call the callback first.
                    innerStatReportEvent(
                            "unregisterKakao",
                            "onUnregister",
                            "error",
                            IMInnerStat.convertProperties(exception)
                    );
                    callback.onError(exception);
                }
            }
        });
    }

    /**
     * Posts to the IMSDK handler thread, and every TermsOfService state, including FAILED, is
     * delivered through onSuccess as one of the int codes at the end of the class; onError is
     * never called.
     */
    public void showTerms(final IMCallback<Integer> callback) {
        IMLogger.d("ExtendZalvovanManager showTerms : " + TermsOfService.TERMS_OF_SERVICE);
        IMHandlerThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                TermsOfService.show(TermsOfService.TERMS_OF_SERVICE, new TermsOfServiceEventListener() {
                    @Override
                    public void onEvent(TermsOfServiceState termsOfServiceState) {
                        IMLogger.d("showTerms onEvent : " + termsOfServiceState);
                        // Any state other than OPENED, CLOSED or FAILED maps to UNKNOWN (-1).
                        switch(termsOfServiceState) {
                            case OPENED :
                                callback.onSuccess(OPENED);
                                break;
                            case CLOSED :
                                callback.onSuccess(CLOSED);
                                break;
                            case FAILED :
                                callback.onSuccess(FAILED);
                                break;
                            default:
                                callback.onSuccess(UNKNOWN);
                                break;
                        }

                    }
                });
            }
        });
    }

    /**
     * Takes no callback: when there is no Session the problem is only logged and reported as a
     * stat event, and the maps are left untouched.
     */
    public void resetSession() {
        IMLogger.d("ExtendZalvovanManager resetSession...");
        Session session = Session.getInstance();
        if(session == null) {
            IMLogger.w("session is null");
            IMException exception = new IMException(
                    IMRetCode.IMSDK_INVALID_ARGUMENT_CODE,
                    IMErrorDef.getErrorString(IMRetCode.IMSDK_INVALID_ARGUMENT_CODE),
                    IMRetCode.IMSDK_INITIALIZE_ERROR_CODE,
                    IMErrorMsg.getMessageByCode(IMRetCode.IMSDK_INITIALIZE_ERROR_CODE)
            );
            innerStatReportEvent(
                    "resetSession",
                    "check session",
                    "error",
                    IMInnerStat.convertProperties(exception)
            );
            return;
        }
        // The maps are cleared only after the Session has been reset, so cached friends do not
        // outlive the reset.
        session.resetSession();
        clearRegisteredFriendsMap();
        clearInvitableFriendsMap();
    }

    /**
     * On success the Kakao profile fields are copied into an IMSDKZalvovanKakaoProfile together
     * with a parsed messageBlocked flag.
     */
    public void requestKakaoProfile(final IMCallback<IMSDKZalvovanKakaoProfileResult> callback) {
        IMLogger.d("ExtendZalvovanManager requestKakaoProfile...");
        Kakao.requestTalkProfile(new Kakao.RequestTalkProfileListener() {
            @Override
            public void onReceived(Result mResult, Kakao.KakaoProfile kakaoProfile) {
                IMLogger.d("ExtendZalvovanManager requestKakaoProfile with result : " + mResult.getCode() + " msg : " + mResult.getMessage());
                IMSDKZalvovanKakaoProfile imsdkZalvovanKakaoProfile = new IMSDKZalvovanKakaoProfile();
                if (mResult.isSuccess()) {
                    IMResult result = IMRetCode.buildForSuccess(mResult);
                    imsdkZalvovanKakaoProfile.playerID = kakaoProfile.getPlayerID();
                    imsdkZalvovanKakaoProfile.kakaoID = kakaoProfile.getKakaoID();
                    imsdkZalvovanKakaoProfile.kakaoGameID = kakaoProfile.getKakaoGameID();
                    imsdkZalvovanKakaoProfile.nickname = kakaoProfile.getNickname();
                    imsdkZalvovanKakaoProfile.profileImageURL = kakaoProfile.getProfileImageURL();
                    imsdkZalvovanKakaoProfile.hashedUserKey = kakaoProfile.getHashedUserKey();

                    // messageBlocked defaults to false: "TRUE" or "true" gives true, "false" gives
                    // false, and a missing property or any other text such as "yes" stays false.
                    boolean isMessageBlocked = false;
                    String messageBlockedStr =  kakaoProfile.getUserProfile().getProperty("msg_blocked");
                    if (messageBlockedStr != null) {
                        if (messageBlockedStr.equalsIgnoreCase("true")) {
                            isMessageBlocked = true;
                        } else if (messageBlockedStr.equalsIgnoreCase("false")) {
                            isMessageBlocked = false;
                        }
                    }
                    imsdkZalvovanKakaoProfile.messageBlocked = isMessageBlocked;

                    IMSDKZalvovanKakaoProfileResult imsdkZalvovanKakaoProfileResult =
                            new IMSDKZalvovanKakaoProfileResult(result, imsdkZalvovanKakaoProfile);
                    callback.onSuccess(imsdkZalvovanKakaoProfileResult);
                } else {
                    IMException exception = IMRetCode.buildForException(mResult);
                    callback.onError(exception);
                    innerStatReportEvent(
                            "requestKakaoProfile",
                            "onReceived",
                            "error",
                            IMInnerStat.convertProperties(exception)
                    );
                }
            }
        });
    }

    /**
     * The Kakao.requestFriends path returns both lists in one response; the GameAPI path chains
     * two requests, invitable friends first and registered friends only after that succeeds.
     */
    public void requestKakaoFriends(final IMCallback<IMSDKZalvovanKakaoFriendResult> callback) {
        IMLogger.d("ExtendZalvovanManager requestFriends with kakao API directly : " + isUsingGameAPI);
        if (!isUsingGameAPI) {
            Kakao.requestFriends(new Kakao.RequestFriendsListener() {
                @Override
                public void onReceived(Result mResult, List<Kakao.KakaoProfile> appBuddyList, List<Kakao.KakaoProfile> buddyList) {
                    if (mResult.isSuccess()) {
                        IMResult result = IMRetCode.buildForSuccess(mResult);
                        IMSDKZalvovanKakaoFriendResult friendResult = new IMSDKZalvovanKakaoFriendResult();
                        friendResult.mResult = result;
                        List<IMSDKZalvovanKakaoFriendProfile> resultBuddyList = new ArrayList<>();
                        List<IMSDKZalvovanKakaoFriendProfile> resultAppBuddyList = new ArrayList<>();

                        // Kakao's app buddies are the friends already registered with the app, so
                        // they go to mRegisteredFriendsMap and to mRegisteredFriends.
                        for (Kakao.KakaoProfile kakaoProfile: appBuddyList) {
                            IMSDKZalvovanKakaoFriendProfile imsdkZalvovanKakaoFriendProfile = new IMSDKZalvovanKakaoFriendProfile(kakaoProfile);
                            resultAppBuddyList.add(imsdkZalvovanKakaoFriendProfile);
                            String key = getKakaoUniqueID(kakaoProfile);
                            mRegisteredFriendsMap.put(key, kakaoProfile);
                        }
                        // The other buddy list holds friends who can be invited, so it fills
                        // mInvitableFriendsMap and mInvitableFriends.
                        for (Kakao.KakaoProfile kakaoProfile: buddyList) {
                            IMSDKZalvovanKakaoFriendProfile imsdkZalvovanKakaoFriendProfile = new IMSDKZalvovanKakaoFriendProfile(kakaoProfile);
                            resultBuddyList.add(imsdkZalvovanKakaoFriendProfile);
                            String key = getKakaoUniqueID(kakaoProfile);
                            mInvitableFriendsMap.put(key, kakaoProfile);
                        }
                        friendResult.mInvitableFriends = resultBuddyList;
                        friendResult.mRegisteredFriends = resultAppBuddyList;
                        callback.onSuccess(friendResult);
                    } else {
                        IMException exception = IMRetCode.buildForException(mResult);
                        innerStatReportEvent(
                                "requestKakaoFriends",
                                "onReceived",
                                "error",
                                IMInnerStat.convertProperties(exception)
                        );
                        callback.onError(exception);
                    }
                }
            });
        } else {
            // Offset 0 with the 2000 limit asks for the first page of at most 2000 invitable
            // friends.
            final InvitableFriendContext invitableFriendContext = InvitableFriendContext.createContext(0, MAX_FRIEND_COUNT_LIMIT);
            GameAPI.requestInvitableFriends(new ResponseCallback<FriendsResponse>() {
                @Override
                public void onFailure(ErrorResult errorResult) {
                    // The Kakao error code and message are wrapped in a "KAKAO_DOMAIN" Result so
                    // that IMRetCode converts them like Zalvovan results.
                    Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                    IMException exception = IMRetCode.buildForException(result);
                    innerStatReportEvent(
                            "requestKakaoFriends",
                            "onFailure",
                            "error",
                            IMInnerStat.convertProperties(exception)
                    );
                    callback.onError(exception);
                }

                @Override
                public void onSuccess(FriendsResponse result) {
                    // GameAPI success carries no Result of its own, so a KAKAO_DOMAIN success
                    // Result is built to get the same IMResult shape as the Zalvovan path.
                    Result success = new Result("KAKAO_DOMAIN", Result.SUCCESS, "Success");
                    IMResult imResult = IMRetCode.buildForSuccess(success);

                    IMSDKZalvovanKakaoFriendResult imFriendsResult = new IMSDKZalvovanKakaoFriendResult();
                    imFriendsResult.mResult = imResult;
                    List<IMSDKZalvovanKakaoFriendProfile> imFriends = new ArrayList<>();
                    // When the total count is 0 the loop is skipped and mInvitableFriends is left
                    // at whatever default the result object has, rather than set to an empty list.
                    if (result.getTotalCount() > 0) {
                        for (FriendInfo friendInfo : result.getFriendInfoList()) {
                            Kakao.KakaoProfile profile = new Kakao.KakaoProfile(friendInfo);
                            IMSDKZalvovanKakaoFriendProfile imFriend = new IMSDKZalvovanKakaoFriendProfile(profile);
                            imFriends.add(imFriend);
                            String key = getKakaoUniqueID(profile);
                            mInvitableFriendsMap.put(key, profile);
                        }
                        imFriendsResult.mInvitableFriends = imFriends;
                    }
                    // The registered request starts only inside the invitable success callback,
                    // and the same imFriendsResult object carries the invitable list into its
                    // callbacks.
                    RegisteredFriendContext context = RegisteredFriendContext.createContext(0, MAX_FRIEND_COUNT_LIMIT);
                    GameAPI.requestRegisteredFriends(new ResponseCallback<FriendsResponse>() {
                        @Override
                        public void onFailure(ErrorResult errorResult) {

                            // When this second request fails, the caller gets only an error even
                            // though the invitable friends were already put into
                            // mInvitableFriendsMap.
                            Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                            IMException exception = IMRetCode.buildForException(result);
                            innerStatReportEvent(
                                    "requestKakaoFriends",
                                    "onFailure",
                                    "error",
                                    IMInnerStat.convertProperties(exception)
                            );
                            callback.onError(exception);
                        }

                        @Override
                        public void onSuccess(FriendsResponse result) {
                            List<IMSDKZalvovanKakaoFriendProfile> imFriends = new ArrayList<IMSDKZalvovanKakaoFriendProfile>();
                            // As with the invitable list, a total count of 0 leaves
                            // mRegisteredFriends unset.
                            if (result.getTotalCount() > 0) {
                                for (FriendInfo friendInfo : result.getFriendInfoList()) {
                                    Kakao.KakaoProfile profile = new Kakao.KakaoProfile(friendInfo);
                                    IMSDKZalvovanKakaoFriendProfile imFriend = new IMSDKZalvovanKakaoFriendProfile(profile);
                                    imFriends.add(imFriend);
                                    String key = getKakaoUniqueID(profile);
                                    mRegisteredFriendsMap.put(key, profile);
                                }
                                imFriendsResult.mRegisteredFriends = imFriends;
                            }
                            // The single success callback for the GameAPI path fires here, after
                            // both requests have returned.
                            callback.onSuccess(imFriendsResult);
                        }
                    }, context);
                }
            }, invitableFriendContext);
        }
    }

    /**
     * Needs the Activity from initialize; a missing Activity fails with the system-error code
     * rather than the initialize error used elsewhere.
     */
    public void showMessageBlockDialog(final IMCallback<IMResult> callback) {
        IMLogger.d("ExtendZalvovanManager showMessageBlockDialog");
        if (mActivity == null) {
            IMException exception = new IMException(
                    IMRetCode.IMSDK_SYSTEM_ERROR_CODE,
                    IMErrorDef.getErrorString(IMRetCode.IMSDK_SYSTEM_ERROR_CODE),
                    IMRetCode.IMSDK_SYSTEM_ERROR_CODE,
                    IMErrorMsg.getMessageByCode(IMRetCode.IMSDK_SYSTEM_ERROR_CODE)
            );
            callback.onError(exception);
            innerStatReportEvent(
                    "showMessageBlockDialog",
                    "check activity",
                    "error",
                    IMInnerStat.convertProperties(exception)
            );
            return;
        }
        // The dialog is shown from the UI thread, because GameAPI is handed mActivity to display
        // it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameAPI.showMessageBlockDialog(mActivity, new ResponseCallback<Boolean>() {
                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        IMLogger.d("showMessageBlockDialog onFailure : " + errorResult.toString());
                        // The Kakao error code and message are kept as the third-party detail of
                        // the exception, under IMSDK_THIRD_ERROR_CODE.
                        IMException exception = new IMException(
                                IMRetCode.IMSDK_SYSTEM_ERROR_CODE,
                                IMErrorDef.getErrorString(IMRetCode.IMSDK_SYSTEM_ERROR_CODE),
                                IMRetCode.IMSDK_THIRD_ERROR_CODE,
                                IMErrorMsg.getMessageByCode(IMRetCode.IMSDK_THIRD_ERROR_CODE),
                                errorResult.getErrorCode(),
                                errorResult.getErrorMessage()
                        );
                        callback.onError(exception);
                        innerStatReportEvent(
                                "showMessageBlockDialog",
                                "onFailure",
                                "error",
                                IMInnerStat.convertProperties(exception)
                        );
                    }

                    @Override
                    public void onSuccess(Boolean showDialog) {
                        // A false value means the dialog was not shown, and that is reported
                        // through onError as a system error rather than through onSuccess.
                        if (showDialog) {
                            // The success IMResult is built by hand because there is no Zalvovan
                            // Result here to pass to IMRetCode.buildForSuccess.
                            IMResult result = new IMResult();
                            result.retCode = IMRetCode.IMSDK_SUCCESS_CODE;
                            result.retMsg = IMErrorDef.getErrorString(result.retCode);
                            result.imsdkRetCode = IMRetCode.IMSDK_SUCCESS_CODE;
                            result.imsdkRetMsg = IMErrorMsg.getMessageByCode(result.imsdkRetCode);
                            callback.onSuccess(result);
                        } else {
                            IMException exception = new IMException(
                                    IMRetCode.IMSDK_SYSTEM_ERROR_CODE,
                                    IMErrorDef.getErrorString(IMRetCode.IMSDK_SYSTEM_ERROR_CODE),
                                    IMRetCode.IMSDK_SYSTEM_ERROR_CODE,
                                    IMErrorMsg.getMessageByCode(IMRetCode.IMSDK_SYSTEM_ERROR_CODE)
                            );
                            callback.onError(exception);
                            innerStatReportEvent(
                                    "showMessageBlockDialog",
                                    "onSuccess",
                                    "error",
                                    IMInnerStat.convertProperties(exception)
                            );
                        }
                    }
                });

            }
        });
    }

    /**
     * Any exception from looking up or applying the language is logged as a warning and not
     * rethrown, so callers get no sign that it failed.
     */
    public void setLanguage(String language) {
        IMLogger.d("ExtendZalvovanManager setLanguage \uff1a " + language);
        try {
            Configuration.setLanguage(Configuration.Language.getLanguage(language));
        } catch (Exception e) {
            IMLogger.w("setLanguage catch exception : "+ e.getMessage());
        }
    }

    /**
     * Only the Session receives the new Activity; mActivity, which connectToChannel and
     * showMessageBlockDialog use, keeps the one given to initialize.
     */
    public void setActivity(Activity activity) {
        Session session = Session.getInstance();
        if (session != null) {
            session.setActivity(activity);
        }
    }

    /**
     * This and the lifecycle forwarders below do nothing when no Session exists, so calling them
     * before initialize is harmless.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session session = Session.getInstance();
        if (session != null) {
            session
                    .onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onResume() {
        Session session = Session.getInstance();
        if (session != null) {
            session
                    .onResume();
        }
    }

    public void onPause() {
        Session session = Session.getInstance();
        if (session != null) {
            session
                    .onPause();
        }
    }

    public void onStop() {
        Session session = Session.getInstance();
        if (session != null) {
            session
                    .onStop();
        }
    }

    public void onDestroy() {
        Session session = Session.getInstance();
        if (session != null) {
            session
                    .onDestroy();
        }
    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        Session session = Session.getInstance();
        if (session != null) {
            session
                    .onConfigurationChanged(newConfig);
        }
    }

    public void onNewIntent(Intent intent) {
        Session session = Session.getInstance();
        if (session != null) {
            session
                    .onNewIntent(intent);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Session session = Session.getInstance();
        if (session != null) {
            session
                    .onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Scans the channel keys and parses each channel's code as an int; the first channel whose
     * code equals channelID wins, for example channelID 3 matches a channel whose code is "3".
     */
    private static String getChannelName(int channelID) {
        String nameString = null;
        Iterator<String> iterator = ChannelManager.getInstance()
                .getChannelKeys()
                .iterator();
        while (iterator.hasNext()) {
            String channelName = iterator.next();
            if (channelID == Integer.parseInt(ChannelManager.getInstance().getChannel(channelName).getCode())) {
                nameString = channelName;
                break;
            }
        }
        IMLogger.d("ExtendZalvovanManager channelName is : " + nameString);
        // Null is returned when no channel code matches.
        return nameString;
    }

    /**
     * The reverse lookup of getChannelName: it parses the named channel's code string into the int
     * channel ID.
     */
    private static int getChannelCode(String channelName) {
        int code = Integer.parseInt(ChannelManager.getInstance().getChannel(channelName).getCode());
        IMLogger.d("ExtendZalvovanManager channelName is : " + channelName + " channelID is : " + code);
        return code;
    }

    // Falls back to the friend's UUID when the profile has no usable Kakao ID
    public static String getKakaoUniqueID(Kakao.KakaoProfile profile) {
        // An ID of null, "" or "0" all count as missing, so the lookup falls through to the friend
        // info's UUID.
        String kakaoID = profile.getKakaoID();
        if (kakaoID == null || "".equals(kakaoID) || "0".equals(kakaoID)) {
            return profile.getFriendInfo().getUUID();
        } else {
            return kakaoID;
        }
    }

    /**
     * Returns the live map rather than a copy, so callers see later requests and clears, and any
     * change they make alters the cache.
     */
    public Map<String, Kakao.KakaoProfile> getRegisteredFriendsMap() {
        return  mRegisteredFriendsMap;
    }

    /**
     * Also the live map, shared with requestKakaoFriends and the clear methods.
     */
    public Map<String, Kakao.KakaoProfile> getInvitableFriendsMap() {
        return  mInvitableFriendsMap;
    }

    /**
     * Called after a successful disconnect, a successful unregister and resetSession, so no
     * friends from a previous session stay cached.
     */
    public void clearRegisteredFriendsMap() {
        if (mRegisteredFriendsMap != null) {
            mRegisteredFriendsMap.clear();
        }
    }

    public void clearInvitableFriendsMap() {
        if (mInvitableFriendsMap != null) {
            mInvitableFriendsMap.clear();
        }
    }

    /**
     * Every report in this class goes through this overload, which always sends the event
     * uncrypted.
     */
    private void innerStatReportEvent(String method, String stage, String result, Properties extra) {
        innerStatReportEvent(method, stage, result, extra, false);
    }

    /**
     * The shared builder is overwritten field by field for each event and then turned into a new
     * stat object, so each report carries only the values set here.
     */
    private void innerStatReportEvent(String method, String stage, String result, Properties extra, boolean crypt) {
        mSTBuilder
                .setMethod(method)
                .setStage(stage)
                .setResult(result)
                .setExtraProp(InnerStat.convertMap(extra))
                .setCrypt(crypt)
                .create()
                .reportEvent();
    }

    /**
     * Codes handed to the showTerms callback: OPENED 0, CLOSED 1, FAILED 2, and UNKNOWN -1 for any
     * other TermsOfService state.
     */
    static final int OPENED = 0;
    static final int CLOSED = 1;
    static final int FAILED = 2;
    static final int UNKNOWN = -1;
}
