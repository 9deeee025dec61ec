/*
 * Connects the Kakao v2 SDK to the IChannel plugin contract, so the SDK is used only when its
 * Session class is present at runtime. initialize hands the SDK an adapter that looks up the
 * current activity and context from ActivityManager. Sign-in opens a Kakao session, calls
 * requestMe and signs the user up when needed. The Kakao user ID and access token are then stored
 * with ChannelDataManager before ChannelManager looks up the player. The friend list is built in a
 * fixed chain: registered friends, an auth-server lookup that maps Kakao IDs to player IDs, then
 * invitable friends, all sharing the appBuddyList and buddyList fields. Every outcome reaches the
 * caller asynchronously as a Result, with Kakao ErrorResult values mapped to "KAKAO_DOMAIN"
 * results.
 */
package com.zalvovan.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;
import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.GameAPI;
import com.kakao.game.InvitableFriendContext;
import com.kakao.game.RegisteredFriendContext;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.SystemInfo;
import com.zalvovan.Configuration;
import com.zalvovan.Kakao;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so the one instance comes from getInstance. Its fields (kakaoGameID,
 * meResponseCallback and the two buddy lists) are therefore shared by every caller and every
 * pending SDK callback.
 */
public class KakaoImplVer2 implements IChannel {
    private static final String TAG = KakaoImplVer2.class.getName();

    public static final String PREF_KEY = "channel.kakao";

    /**
     * checkConfiguration, print, initialize, signIn, autoSignIn and signOut look this class name
     * up with Utils.containsClass before touching the SDK. When it is absent they return early or
     * report Result.NOT_SUPPORTED instead of failing on the missing SDK classes.
     */
    private static final String KAKAO_SESSION_CLASS = "com.kakao.auth.Session";
    /**
     * Application meta-data name that checkConfiguration reads from the application context; a
     * missing or empty value makes the configuration check fail.
     */
    private static final String KAKAO_APP_KEY = "com.kakao.sdk.AppKey";
    /**
     * Logged by the constructor and compared by isNewVersion with the stored value. Changing it
     * makes the next signIn or autoSignIn send one new-version report through KakaoLog.
     */
    private static final String VERSION = "1.1.0.4000";
    /**
     * Set from UserProfile.getId() whenever a requestMe succeeds in requestMyProfile (only when a
     * listener is given), signIn or autoSignIn. getChannelInfos reads it, and it stays null until
     * one of those has succeeded.
     */
    private String kakaoGameID;
    /**
     * Kept in a field so the session callback and the sign-up callback, both built before it
     * inside signIn, can reach it when they fire. Each call to the private signIn replaces it.
     */
    private MeResponseCallback meResponseCallback;

    // buddy, appBuddy 저장 용도
    private List<Kakao.KakaoProfile> appBuddyList = new ArrayList<>();
    /**
     * Both lists are replaced as whole objects by the registered-friend step of requestFriends,
     * and the invitable step then appends to buddyList. The listener receives these same list
     * objects, not copies.
     */
    private List<Kakao.KakaoProfile> buddyList = new ArrayList<>();

    /**
     * Runs once, when KakaoImplHolder is first loaded, and logs the plugin version.
     */
    private KakaoImplVer2() {
        Log.i(TAG, "[Plug-in Version] Kakao_v2 : " + VERSION);
    }

    @Override
    public String getName() {
        return "Kakao";
    }

    @Override
    public String getCode() {
        // Channel code sent to the auth server in setChannel and requestPlayerIDFromKakaoID and
        // passed to every KakaoLog report.
        return "2";
    }

    /**
     * JSON field name that requestPlayerIDFromKakaoID reads from each player entry in the profiles
     * response to get that player's Kakao ID.
     */
    public String getIdKey() {
        return "kakaoTalkKey";
    }

    @Override
    public boolean provideOption() {
        return false;
    }

    @Override
    public boolean provideCancelOption() {
        return false;
    }

    /**
     * Checks the SDK class, then the current activity, then the app key, and stops at the first
     * one that is missing. It returns true only when all three are present; it does not initialize
     * anything.
     */
    @Override
    public boolean checkConfiguration() {
        if (!Utils.containsClass(KAKAO_SESSION_CLASS)) {
            com.zalvovan.Log.i(TAG, "Not found Kakao v2 SDK");
            return false;
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            return false;
        }

        // The value comes from application meta-data; an empty string is treated the same as a
        // missing value.
        String appKey = Utils.getMetaDataString(activity.getApplicationContext(), KAKAO_APP_KEY);
        com.zalvovan.Log.v(TAG, "kakaoAppKey " + appKey);
        if (TextUtils.isEmpty(appKey)) {
            com.zalvovan.Log.w(TAG, KAKAO_APP_KEY + "is null or empty");
            return false;
        }

        return true;
    }


    /**
     * Prints the SDK header only for diagnostics; nothing else depends on it.
     */
    @Override
    public void print() {
        if (!Utils.containsClass(KAKAO_SESSION_CLASS)) {
            com.zalvovan.Log.i(TAG, "Not found Kakao v2 SDK");
            return;
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            com.zalvovan.Log.e(TAG, "Kakao v2 SDK print failure: Activity is null");
            return;
        }

        // SystemInfo has to be initialized with a context before getKAHeader is called, so this
        // order is required.
        SystemInfo.initialize(activity);
        Log.i(TAG, "KaKao v2 SDK version ");
        Log.i(TAG, "" + SystemInfo.getKAHeader());
    }

    /**
     * Initializes the SDK once per process. The activity fetched below is only tested for null and
     * is not handed to the SDK.
     */
    @Override
    public void initialize() {
        if (!Utils.containsClass(KAKAO_SESSION_CLASS)) {
            com.zalvovan.Log.i(TAG, "Kakao SDK initialize failure: Not found Kakao v2 SDK");
            return;
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            com.zalvovan.Log.e(TAG, "Kakao SDK initialize failure: Activity is null");
            return;
        }

        // Both methods ask ActivityManager on every call instead of capturing values here, so the
        // SDK always sees whichever activity is current at the moment it asks.
        final IApplicationConfig iApplicationConfig = new IApplicationConfig() {
            @Override
            public Activity getTopActivity() {
                com.zalvovan.Log.v(TAG, "getTopActivity");
                return ActivityManager.getInstance().getActivity();
            }

            @Override
            public Context getApplicationContext() {
                com.zalvovan.Log.v(TAG, "getApplicationContext");
                return ActivityManager.getInstance().getApplicationContext();
            }

        };

        // A second initialize call lands in the catch block: the stack trace is printed and the
        // SDK keeps its first adapter.
        try {
            KakaoSDK.init(new KakaoAdapter() {
                @Override
                public IApplicationConfig getApplicationConfig() {
                    return iApplicationConfig;
                }
            });
        } catch (KakaoSDK.AlreadyInitializedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 카카오 로그인 후 채널 ID와 채널 토큰을 저장하고, 채널 ID로 플레이어 정보를 요청한다.
     * 결과는 Callback으로 전달된다.
     */
    @Override
    public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {
        // Public entry point with login UI. With the SDK present, the flow runs through the
        // private signIn(Activity, SignInCallback) and then hands off to ChannelManager. Nothing
        // is stored unless Kakao sign-in succeeds.
        if (!Utils.containsClass(KAKAO_SESSION_CLASS)) {
            String msg = "Kakao SDK not found";
            com.zalvovan.Log.e(TAG, msg);
            if (connectToChannelListener != null) {
                Result result = new Result(Result.NOT_SUPPORTED, msg);
                connectToChannelListener.onConnect(result, new ArrayList<>());
            }
        } else {
            // isNewVersion writes the current version as a side effect, so this report is sent
            // only on the first sign-in after VERSION changes.
            if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
                KakaoLog.sendNewVersion("Kakao_v2", VERSION, ConfigurationImpl.getInstance().getGameCode());
            }

            final Activity activity = ActivityManager.getInstance().getActivity();
            // The activity captured here is both the one the Kakao session opens on and the
            // context used to store the channel data in the callback.
            signIn(activity, new SignInCallback() {
                @Override
                public void onSignIn(Result result, String kakaoUser) {
                    if (result.isSuccess()) {
                        // kakaoUser is the service user ID string from the profile. It and the
                        // token are saved first so they are in storage when the player lookup, and
                        // later setChannel, need them.
                        ChannelDataManager.setConnectedChannelID(activity, getName(), kakaoUser);
                        // The token is read from the current Kakao session at the moment the
                        // callback runs, after the session has opened.
                        ChannelDataManager.setChannelToken(activity, getName(), getAccessToken());
                        ChannelManager.getInstance().requestPlayerInfoByChannelID(
                                getName(),
                                kakaoUser,
                                connectToChannelListener);
                    } else {
                        // On failure nothing is stored; the listener gets the Kakao-derived result
                        // and an empty list.
                        connectToChannelListener.onConnect(result, new ArrayList<>());
                    }
                }
            });
        }
    }

    /**
     * 로그인 UI 없이 현재 카카오 세션으로 사용자 정보를 요청한다.
     * 결과는 Callback으로 전달된다.
     */
    @Override
    public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {
        // Silent sign-in: it only calls requestMe on the session that already exists, shows no
        // login UI and attempts no sign-up.
        if (!Utils.containsClass(KAKAO_SESSION_CLASS)) {
            String msg = "Kakao SDK not found";
            com.zalvovan.Log.e(TAG, msg);
            if (channelSignInListener != null) {
                Result result = new Result(Result.NOT_SUPPORTED, msg);
                channelSignInListener.onChannelSignIn(result, this.getName());
            }
        } else {
            if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
                KakaoLog.sendNewVersion("Kakao_v2", VERSION, ConfigurationImpl.getInstance().getGameCode());
            }

            // Unlike signIn, a successful result here stores no channel ID or token and starts no
            // player lookup; it only logs and forwards the result.
            autoSignIn(new SignInCallback() {
                @Override
                public void onSignIn(Result result, String kakaoUser) {
                    if (result.isSuccess()) {
                        com.zalvovan.Log.d(TAG, "Kakao, autoSignIn is succeed.");
                    } else {
                        com.zalvovan.Log.d(TAG, "Kakao, auto signIn is failed.");
                    }
                    // The listener gets the channel name with every result, success or failure.
                    channelSignInListener.onChannelSignIn(result, getName());
                }
            });
        }
    }

    /**
     * 저장된 채널 ID와 채널 토큰을 지우고 카카오 로그아웃을 요청한다.
     * Callback으로 결과를 알려준다.
     */
    @Override
    public void signOut(final Session.DisconnectFromChannelListener listener) {
        // With the SDK present, the stored channel ID and token are cleared first, so local state
        // is emptied whatever the Kakao logout reports.
        if (!Utils.containsClass(KAKAO_SESSION_CLASS)) {
            String msg = "Kakao SDK not found";
            com.zalvovan.Log.e(TAG, msg);
            if (listener != null) {
                Result result = new Result(Result.NOT_SUPPORTED, msg);
                listener.onDisconnect(result);
            }
        } else {
            Context ctx = ActivityManager.getInstance().getApplicationContext();
            ChannelDataManager.setConnectedChannelID(ctx, getName(), null);
            ChannelDataManager.setChannelToken(ctx, getName(), null);
            // The private signOut only overrides onCompleteLogout, so the listener hears back only
            // through that path, with a success result.
            signOut(new SignOutListener() {
                @Override
                public void onSignOut(Result result) {
                    if (listener != null) {
                        listener.onDisconnect(result);
                    }
                }
            });
        }
    }

    /**
     * Sends the stored Kakao ID and token, plus the live session data from getChannelInfos, to the
     * auth server through ChannelNetwork.setChannel. The server's JSON reply is turned into a
     * Result for the listener.
     */
    @Override
    public void setChannel(final String playerId, final String targetPlayerId, final String gameToken, final Session.ConnectToChannelListener connectToChannelListener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        String channelAccessToken = ChannelDataManager.getChannelToken(context, getName());
        String channelId = ChannelDataManager.getConnectedChannelID(context, getName());

        Map<String, String> channelInfos = new HashMap<>();
        channelInfos.put("channelAccessToken", channelAccessToken);
        channelInfos.put("kakao_user_id", channelId);
        // The keys added by putAll differ from the two above, so nothing is overwritten.
        channelInfos.putAll(getChannelInfos());

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultString) {
                // A failed transport result skips parsing and reaches the listener unchanged.
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultString);
                        // If resultCode, resultMessage or errorCode is missing, getInt or
                        // getString throws, and the catch turns that into JSON_PARSING_FAIL
                        // carrying the exception message.
                        int resultCode = jsonObject.getInt("resultCode");
                        String resultMessage = jsonObject.getString("resultMessage");
                        int errorCode = jsonObject.getInt("errorCode");

                        // Only resultCode 200 counts as success. Any other value, for example 500
                        // with errorCode 7, becomes a SERVICE result whose message contains
                        // errorCode, resultCode and resultMessage.
                        if (200 == resultCode) {
                            result = new Result(Result.SUCCESS, "Success");
                        } else {
                            result = new Result(Result.SERVICE, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(Result.JSON_PARSING_FAIL, e.getMessage());
                    }
                }
                connectToChannelListener.onConnect(result, new ArrayList<>());
            }
        };

        String authUrl = SessionImpl.getInstance().getUrl("authUrl");
        String gameCode = Configuration.getGameCode();
        String deviceKey = SessionImpl.getInstance().getDeviceKey();
        String nmDeviceKey = Utils.getAndroidID(context);

        ChannelNetwork.setChannel(channelInfos, authUrl, getCode(), gameToken, gameCode, playerId, deviceKey, targetPlayerId, nmDeviceKey, httpAsyncTaskListener);
    }

    /**
     * Lifecycle hooks that need no work for this channel.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Only request code 1 is forwarded to the current Kakao session so it can finish a pending
     * login; results for any other request code are ignored here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1 == requestCode) {
            com.kakao.auth.Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
        }
    }

    // GameAPI
    /*
        requestMyProfile
     */
    public void requestMyProfile(final Kakao.RequestMyProfileListener getUserCallback) {
        // Fetches the signed-in user with GameAPI.requestMe. The usage report is sent on every
        // success, but kakaoGameID and the profile are updated or built only when a listener is
        // given.
        GameAPI.requestMe(new MeResponseCallback() {

            @Override
            public void onSuccess(UserProfile userProfile) {
                com.zalvovan.Log.d(TAG, "requestMyProfile onSuccess " + userProfile);

                KakaoLog.requestMyProfile(getCode());

                if (getUserCallback != null) {
                    if (userProfile == null) {
                        Result result = new Result(Result.SERVICE, "userProfile is null");
                        getUserCallback.onReceived(result, null);
                    } else {
                        kakaoGameID = String.valueOf(userProfile.getId());
                        com.zalvovan.Log.d(TAG, "kakaoGameID " + kakaoGameID);
                        Kakao.KakaoProfile kakaoProfile = new Kakao.KakaoProfile(userProfile);
                        // Attaches the player ID currently held by SessionImpl, so the profile
                        // ties the Kakao user to the signed-in player.
                        kakaoProfile.setPlayerID(SessionImpl.getInstance().getPlayerID());
                        Result result = new Result(Result.SUCCESS, "Success");
                        getUserCallback.onReceived(result, kakaoProfile);
                    }
                }
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                com.zalvovan.Log.d(TAG, "requestMyProfile onSessionClosed " + errorResult);
                if (getUserCallback != null) {
                    if (errorResult == null) {
                        Result result = new Result(Result.SERVICE, "onSessionClosed");
                        getUserCallback.onReceived(result, null);
                    } else {
                        // An ErrorResult is mapped to a "KAKAO_DOMAIN" result with its code and
                        // message; a null ErrorResult gives a SERVICE result instead.
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        getUserCallback.onReceived(result, null);
                    }
                }
            }

            @Override
            public void onNotSignedUp() {
                com.zalvovan.Log.d(TAG, "requestMyProfile onNotSignedUp");
                if (getUserCallback != null) {
                    Result result = new Result(Result.SERVICE, "onNotSignedUp");
                    getUserCallback.onReceived(result, null);
                }
            }
        });
    }

    /*
        requestTalkProfile
     */
    public void requestTalkProfile(final Kakao.RequestTalkProfileListener listener) {
        // Runs requestMyProfile first and requests the KakaoTalk profile only if that succeeds.
        // Once the base profile is in hand, KakaoTalk failures do not fail the call.
        requestMyProfile(new Kakao.RequestMyProfileListener() {
            @Override
            public void onReceived(final Result result, final Kakao.KakaoProfile profile) {
                if (result.isSuccess()) {
                    GameAPI.requestTalkProfile(new TalkResponseCallback<KakaoTalkProfile>() {
                        // In the three non-success cases below, the listener still gets the
                        // successful result from requestMyProfile, with the talk profile set to
                        // null.
                        @Override
                        public void onNotKakaoTalkUser() {
                            com.zalvovan.Log.d(TAG, "requestTalkProfile onNotKakaoTalkUser");
                            if (listener != null) {
                                profile.setKakaoTalkProfile(null);
                                listener.onReceived(result, profile);
                            }
                        }

                        @Override
                        public void onSessionClosed(ErrorResult errorResult) {
                            com.zalvovan.Log.d(TAG, "requestTalkProfile onSessionClosed " + errorResult);
                            if (listener != null) {
                                profile.setKakaoTalkProfile(null);
                                listener.onReceived(result, profile);
                            }
                        }

                        @Override
                        public void onNotSignedUp() {
                            com.zalvovan.Log.d(TAG, "requestTalkProfile onNotSignedUp");
                            if (listener != null) {
                                profile.setKakaoTalkProfile(null);
                                listener.onReceived(result, profile);
                            }
                        }

                        @Override
                        public void onSuccess(KakaoTalkProfile kakaoTalkProfile) {
                            com.zalvovan.Log.d(TAG, "requestTalkProfile onSuccess " + kakaoTalkProfile);
                            if (listener != null) {
                                profile.setKakaoTalkProfile(kakaoTalkProfile);
                                listener.onReceived(result, profile);
                            }
                        }
                    });
                } else {
                    // When the base profile request fails, the listener gets that failure and an
                    // empty KakaoProfile, never null.
                    if (listener != null) {
                        listener.onReceived(result, new Kakao.KakaoProfile());
                    }
                }
            }
        });
    }

    /*
        requestfriends
     */
    public void requestFriends(final Kakao.RequestFriendsListener requestFriendsListener) {
        // Runs a chain of steps, each starting only when the step before succeeds: registered
        // friends, the server lookup of player IDs, then invitable friends. The three callbacks
        // are declared in reverse order because each must exist before the one that starts it.
        if (requestFriendsListener == null) {
            com.zalvovan.Log.e(TAG, "requestFriendsListener is null");
            return;
        }

        ResponseCallback<FriendsResponse> requestInvitableFriendsResponseCallback = new ResponseCallback<FriendsResponse>() {
            @Override
            public void onSuccess(FriendsResponse friendsResponse) {
                com.zalvovan.Log.v(TAG, "GameAPI.requestInvitableFriends onSuccess " + friendsResponse);

                if (friendsResponse == null) {
                    // The code is given directly as a number, not as a Result constant; the
                    // listener still receives two empty lists.
                    Result result = new Result(65537, "GameAPI.requestInvitableFriends. received onFailure callback. but errorResult is null");
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                } else {
                    List<FriendInfo> friendInfoList = friendsResponse.getFriendInfoList();
                    for (FriendInfo friendInfo : friendInfoList) {
                        Kakao.KakaoProfile kakaoProfile = new Kakao.KakaoProfile(friendInfo);
                        // Invitable friends are appended to whatever buddyList holds after the
                        // registered step. In the final list, registered friends with no player ID
                        // therefore come first, followed by the invitable ones.
                        buddyList.add(kakaoProfile);
                    }

                    // The usage report gets the final sizes of both lists.
                    KakaoLog.requestFriends(getCode(), appBuddyList.size(), buddyList.size());

                    Result result = new Result(Result.SUCCESS, "Success");
                    // The listener receives the field lists themselves. A later requestFriends
                    // call assigns new lists to the fields rather than clearing these ones.
                    requestFriendsListener.onReceived(result, appBuddyList, buddyList);
                }
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                com.zalvovan.Log.v(TAG, "GameAPI.requestInvitableFriends onFailure " + errorResult);

                if (errorResult == null) {
                    Result result = new Result(65537, "GameAPI.requestRegisteredFriends. received onFailure callback. but errorResult is null");
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                } else {
                    Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                }
            }
        };

        // 설치한 유저 List
        RequestPlayerIDFromKakaoID requestPlayerIDFromKakaoID = new RequestPlayerIDFromKakaoID() {
            // On failure the lists from the lookup, which are empty in every failure path, go
            // straight to the listener and the invitable step is skipped.
            @Override
            public void onReceived(Result result, List<Kakao.KakaoProfile> appBuddyList, List<Kakao.KakaoProfile> buddyList) {
                if (!result.isSuccess()) {
                    requestFriendsListener.onReceived(result, appBuddyList, buddyList);
                } else {
                    // The parameters hide the fields of the same name, so the outer instance is
                    // named explicitly to store them.
                    KakaoImplVer2.this.appBuddyList = appBuddyList;
                    KakaoImplVer2.this.buddyList = buddyList;
                    // Passed the same context arguments as the registered-friend request; its
                    // callback appends to the buddyList set just above.
                    GameAPI.requestInvitableFriends(requestInvitableFriendsResponseCallback, InvitableFriendContext.createContext(0, 2000));
                }
            }
        };

        ResponseCallback<FriendsResponse> requestRegisteredFriendsResponseCallback = new ResponseCallback<FriendsResponse>() {
            @Override
            public void onSuccess(FriendsResponse friendsResponse) {
                com.zalvovan.Log.v(TAG, "GameAPI.requestRegisteredFriends onSuccess " + friendsResponse);

                if (friendsResponse == null) {
                    Result result = new Result(65537, "GameAPI.requestRegisteredFriends. received onFailure callback. but errorResult is null");
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                } else {
                    List<FriendInfo> friendInfoList = friendsResponse.getFriendInfoList();
                    // With no registered friends, the server lookup is skipped. The fields are
                    // reset to empty lists, so the result holds invitable friends only.
                    if (friendInfoList == null || friendInfoList.size() <= 0) {
                        appBuddyList = new ArrayList<Kakao.KakaoProfile>();
                        buddyList = new ArrayList<Kakao.KakaoProfile>();

                        GameAPI.requestInvitableFriends(requestInvitableFriendsResponseCallback, InvitableFriendContext.createContext(0, 2000));
                    } else {
                        // A non-empty list goes to the auth server, which works out which friends
                        // already have player IDs.
                        requestPlayerIDFromKakaoID(friendInfoList, requestPlayerIDFromKakaoID);
                    }
                }
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                com.zalvovan.Log.e(TAG, "GameAPI.requestRegisteredFriends onFailure " + errorResult);

                if (errorResult == null) {
                    Result result = new Result(65537, "GameAPI.requestRegisteredFriends. received onFailure callback. but errorResult is null");
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                } else {
                    Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());

                }
            }
        };

        // Starts the chain; nothing is reported to the listener until one of the callbacks above
        // completes.
        GameAPI.requestRegisteredFriends(requestRegisteredFriendsResponseCallback, RegisteredFriendContext.createContext(0, 2000));
    }

    /*
        sendMessage (친구 초대)
    */
    public void sendMessage(final Kakao.KakaoProfile receiver, String templateId, Bitmap image, Map<String, String> tags, final Kakao.SendMessageListener sendMessageCallback) {
        // Rejects a null receiver or a profile without FriendInfo with INVALID_PARAM. Otherwise
        // the GameAPI call is picked from the friend's registration state and whether an image is
        // given. All three calls report through the same callback.
        if (receiver == null) {
            String msg = "receiver is null";
            com.zalvovan.Log.e(TAG, msg);
            if (sendMessageCallback != null) {
                Result result = new Result(Result.INVALID_PARAM, msg);
                sendMessageCallback.onSend(result);
            }
        } else {
            FriendInfo friendInfo = receiver.getFriendInfo();
            if (friendInfo == null) {
                // The GameAPI send calls need the FriendInfo, so a profile that does not carry one
                // cannot be used as a receiver.
                String msg = "kakaoProfile is modified? friendInfo is null";
                com.zalvovan.Log.e(TAG, msg);
                if (sendMessageCallback != null) {
                    Result result = new Result(Result.INVALID_PARAM, msg);
                    sendMessageCallback.onSend(result);
                }
            } else {
                TalkResponseCallback<Boolean> talkResponseCallback = new TalkResponseCallback<Boolean>() {

                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        com.zalvovan.Log.e(TAG, "talkResponseCallback onFailure " + errorResult);

                        if (sendMessageCallback != null) {
                            if (errorResult == null) {
                                Result result = new Result(Result.SERVICE, "onFailure");
                                sendMessageCallback.onSend(result);
                            } else {
                                Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                                sendMessageCallback.onSend(result);
                            }
                        }
                    }

                    @Override
                    public void onNotKakaoTalkUser() {
                        com.zalvovan.Log.e(TAG, "talkResponseCallback onNotKakaoTalkUser");

                        if (sendMessageCallback != null) {
                            Result result = new Result(Result.SERVICE, "onNotKakaoTalkUser");
                            sendMessageCallback.onSend(result);
                        }
                    }

                    @Override
                    public void onSessionClosed(ErrorResult errorResult) {
                        com.zalvovan.Log.e(TAG, "talkResponseCallback onSessionClosed " + errorResult);

                        if (sendMessageCallback != null) {
                            if (errorResult == null) {
                                Result result = new Result(Result.SERVICE, "onSessionClosed");
                                sendMessageCallback.onSend(result);
                            } else {
                                Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                                sendMessageCallback.onSend(result);
                            }
                        }
                    }

                    @Override
                    public void onNotSignedUp() {
                        com.zalvovan.Log.e(TAG, "talkResponseCallback onNotSignedUp");

                        if (sendMessageCallback != null) {
                            Result result = new Result(Result.SERVICE, "onNotSignedUp");
                            sendMessageCallback.onSend(result);
                        }
                    }

                    @Override
                    public void onSuccess(Boolean booleanResult) {
                        com.zalvovan.Log.v(TAG, "talkResponseCallback onSuccess " + booleanResult);

                        // The usage report, with the receiver's Kakao ID, is sent only after a
                        // successful send.
                        KakaoLog.sendMessage(getCode(), receiver.getKakaoID());

                        if (sendMessageCallback != null) {
                            Result result = new Result(Result.SUCCESS, "Success");
                            sendMessageCallback.onSend(result);
                        }
                    }
                };

                // Friends already registered with the app get a game message, or an image message
                // when a bitmap is given. Everyone else gets an invite message, and any image is
                // ignored.
                if (friendInfo.isAppRegistered()) {
                    if (image == null) {
                        com.zalvovan.Log.v(TAG, "GameAPI.requestSendGameMessage");
                        GameAPI.requestSendGameMessage(talkResponseCallback, friendInfo, templateId, tags);
                    } else {
                        com.zalvovan.Log.v(TAG, "GameAPI.requestSendImageMessage");
                        GameAPI.requestSendImageMessage(talkResponseCallback, friendInfo, templateId, tags, image);
                    }
                } else {
                    com.zalvovan.Log.v(TAG, "GameAPI.requestSendInviteMessage");
                    GameAPI.requestSendInviteMessage(talkResponseCallback, friendInfo, templateId, tags);
                }
            }
        }
    }

    /*
        postStory
    */
    public void postStory(String templateID, String content, final Kakao.PostStoryListener postStoryListener) {
        // A null content is replaced with an empty string before the request is built.
        if (content == null) {
            content = "";
        }

        ResponseCallback<Boolean> requestPostStoryResponseCallback = new ResponseCallback<Boolean>() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                com.zalvovan.Log.e(TAG, "requestPostStory onFailure" + errorResult);
                if (postStoryListener != null) {
                    if (errorResult == null) {
                        Result result = new Result(Result.SERVICE, "onFailure");
                        postStoryListener.onPost(result);
                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        postStoryListener.onPost(result);
                    }
                }
            }

            @Override
            public void onSuccess(Boolean booleanResult) {
                com.zalvovan.Log.v(TAG, "requestPostStory onSuccess" + booleanResult);

                // The usage report is sent only on success; failures are reported only to the
                // listener.
                KakaoLog.postStory(getCode());

                if (postStoryListener != null) {
                    Result result = new Result(Result.SUCCESS, "Success");
                    postStoryListener.onPost(result);
                }
            }
        };
        GameAPI.requestPostStory(requestPostStoryResponseCallback, templateID, content);
    }

    /*
        unregister
    */
    public void unregister(final Context context, final Kakao.UnregisterListener unregisterCallback) {
        // Requests a Kakao unlink. Only on success are the stored channel ID and token cleared,
        // using the context the caller passed in. On session-closed or not-signed-up they are left
        // as they were.
        GameAPI.requestUnlink(new UnLinkResponseCallback() {

            @Override
            public void onSuccess(Long onSuccessResult) {
                com.zalvovan.Log.v(TAG, "unregister onSuccess" + onSuccessResult);
                ChannelDataManager.setConnectedChannelID(context, getName(), null);
                ChannelDataManager.setChannelToken(context, getName(), null);
                if (unregisterCallback != null) {
                    Result result = new Result(Result.SUCCESS, "Success");
                    unregisterCallback.onUnregister(result);
                }
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                com.zalvovan.Log.e(TAG, "unregister onSessionClosed" + errorResult);
                if (unregisterCallback != null) {
                    if (errorResult == null) {
                        Result result = new Result(Result.SERVICE, "onSessionClosed");
                        unregisterCallback.onUnregister(result);
                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        unregisterCallback.onUnregister(result);
                    }
                }
            }

            @Override
            public void onNotSignedUp() {
                com.zalvovan.Log.e(TAG, "unregister onNotSignedUp");
                if (unregisterCallback != null) {
                    Result result = new Result(Result.SERVICE, "onNotSignedUp");
                    unregisterCallback.onUnregister(result);
                }
            }
        });
    }

    /**
     * Read live from the current Kakao session on each call; nothing is cached in this class.
     */
    public String getAccessToken() {
        return com.kakao.auth.Session.getCurrentSession().getAccessToken();
    }

    public String getRefreshToken() {
        return com.kakao.auth.Session.getCurrentSession().getRefreshToken();
    }

    /**
     * Compares the version stored by KakaoDataManager with VERSION and stores VERSION when they
     * differ. The first call after a change returns true, and later calls return false until
     * VERSION changes again.
     */
    boolean isNewVersion(Context context) {
        boolean bNew = false;
        String preVersion = KakaoDataManager.getVersion(context);
        if (!preVersion.equals(VERSION)) {
            bNew = true;
            KakaoDataManager.setVersion(context, VERSION);
        }
        return bNew;
    }

    /**
     * Reports either a success result with the Kakao service user ID or a failure result with a
     * null user.
     */
    public interface SignInCallback {
        void onSignIn(Result result, String kakaoUser);
    }

    /**
     * Login path: registers a session callback, then opens the session with KAKAO_TALK auth on the
     * given activity. Once it opens, requestMe runs; if the user is not signed up, requestSignUp
     * runs and requestMe is repeated. Each outcome ends in exactly one signInCallback call, unless
     * the callback is null.
     */
    private void signIn(Activity activity, final SignInCallback signInCallback) {
        ISessionCallback iSessionCallback = new ISessionCallback() {
            @Override
            public void onSessionOpened() {
                com.zalvovan.Log.d(TAG, "signIn onSessionOpened");

                // The callback removes itself on both open and failure, so a later session open on
                // the shared Kakao session cannot trigger this sign-in again.
                com.kakao.auth.Session.getCurrentSession().removeCallback(this);

                GameAPI.requestMe(meResponseCallback);
            }

            @Override
            public void onSessionOpenFailed(KakaoException exception) {
                com.zalvovan.Log.d(TAG, "signIn onSessionOpenFailed" + exception);

                com.kakao.auth.Session.getCurrentSession().removeCallback(this);

                if (signInCallback != null) {
                    if (exception == null) {
                        Result result = new Result(Result.SERVICE, "onSessionOpenFailed");
                        signInCallback.onSignIn(result, null);
                    } else {
                        // A cancelled login gets its own numeric code, so callers can tell it
                        // apart from other session errors, which carry the error type name.
                        if (exception.isCancledOperation()) {
                            Result result = new Result(131073, exception.getMessage());
                            signInCallback.onSignIn(result, null);
                        } else {
                            Result result = new Result(Result.SERVICE, exception.getErrorType().toString());
                            signInCallback.onSignIn(result, null);
                        }
                    }
                }
            }
        };

        // Handles the sign-up request. On success it repeats requestMe through the
        // meResponseCallback field, so the flow continues as if the user had been signed up from
        // the start.
        ApiResponseCallback<Long> apiResponseCallback = new ApiResponseCallback<Long>() {
            @Override
            public void onNotSignedUp() {
                com.zalvovan.Log.d(TAG, "autoSignIn onNotSignedUp");
                if (signInCallback != null) {
                    Result result = new Result(Result.SERVICE, "onNotSignedUp");
                    signInCallback.onSignIn(result, null);
                }
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                com.zalvovan.Log.d(TAG, "autoSignIn onSessionClosed" + errorResult);

                if (signInCallback != null) {
                    if (errorResult == null) {
                        Result result = new Result(Result.SERVICE, "onSessionClosed");
                        signInCallback.onSignIn(result, null);
                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        signInCallback.onSignIn(result, null);
                    }
                }
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                com.zalvovan.Log.d(TAG, "autoSignIn onFailure" + errorResult);

                if (signInCallback != null) {
                    if (errorResult == null) {
                        Result result = new Result(Result.SERVICE, "onSessionClosed");
                        signInCallback.onSignIn(result, null);
                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        signInCallback.onSignIn(result, null);
                    }
                }
            }

            @Override
            public void onSuccess(Long result) {
                com.zalvovan.Log.v(TAG, "autoSignIn onSuccess" + result);
                // After sign-up, the profile is fetched again so signInCallback gets the new
                // user's ID.
                GameAPI.requestMe(meResponseCallback);
            }
        };

        // Assigned before the session is opened on the lines below, so the field is set by the
        // time onSessionOpened or the sign-up callback uses it.
        meResponseCallback = new MeResponseCallback() {
            @Override
            public void onSuccess(UserProfile userProfile) {
                com.zalvovan.Log.d(TAG, "signIn onSuccess " + userProfile);

                if (signInCallback != null) {
                    if (userProfile == null) {
                        Result result = new Result(Result.SERVICE, "userProfile is null");
                        signInCallback.onSignIn(result, null);
                    } else {
                        kakaoGameID = String.valueOf(userProfile.getId());
                        com.zalvovan.Log.d(TAG, "kakaoGameID " + kakaoGameID);

                        // kakaoUser comes from getServiceUserId, while kakaoGameID comes from
                        // getId; the two are different profile values and are stored in different
                        // places.
                        String kakaoUser = String.valueOf(userProfile.getServiceUserId());

                        Result result = new Result(Result.SUCCESS, "Success");
                        signInCallback.onSignIn(result, kakaoUser);
                    }
                }
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                com.zalvovan.Log.d(TAG, "requestMyProfile onSessionClosed" + errorResult);
                if (signInCallback != null) {
                    if (errorResult == null) {
                        Result result = new Result(Result.SERVICE, "onSessionClosed");
                        signInCallback.onSignIn(result, null);
                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        signInCallback.onSignIn(result, null);
                    }
                }
            }

            @Override
            public void onNotSignedUp() {
                com.zalvovan.Log.d(TAG, "requestMyProfile onNotSignedUp");
                // A user who is not signed up is registered with null as the second argument; the
                // result arrives in apiResponseCallback.
                GameAPI.requestSignUp(apiResponseCallback, null);
            }
        };

        // The callback is added before open is called, so no session result can arrive unobserved.
        com.kakao.auth.Session.getCurrentSession().addCallback(iSessionCallback);
        com.kakao.auth.Session.getCurrentSession().open(AuthType.KAKAO_TALK, activity);
    }

    private void autoSignIn(final SignInCallback signInCallback) {
        // Uses its own local callback rather than the field. A user who is not signed up is
        // reported as a failure here instead of being registered.
        MeResponseCallback meResponseCallback = new MeResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                com.zalvovan.Log.d(TAG, "autoSignIn onSessionClosed " + errorResult);

                if (signInCallback != null) {
                    if (errorResult == null) {
                        Result result = new Result(Result.SERVICE, "onSessionClosed");
                        signInCallback.onSignIn(result, null);
                    } else {
                        Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                        signInCallback.onSignIn(result, null);
                    }
                }
            }

            @Override
            public void onNotSignedUp() {
                com.zalvovan.Log.d(TAG, "autoSignIn onNotSignedUp");
                if (signInCallback != null) {
                    Result result = new Result(Result.SERVICE, "onNotSignedUp");
                    signInCallback.onSignIn(result, null);
                }
            }

            @Override
            public void onSuccess(UserProfile userProfile) {
                com.zalvovan.Log.d(TAG, "autoSignIn onSuccess " + userProfile);

                if (signInCallback != null) {
                    if (userProfile == null) {
                        Result result = new Result(Result.SERVICE, "userProfile is null");
                        signInCallback.onSignIn(result, null);
                    } else {
                        // Stores kakaoGameID just as signIn does, so getChannelInfos has it after
                        // a silent sign-in as well.
                        kakaoGameID = String.valueOf(userProfile.getId());
                        com.zalvovan.Log.d(TAG, "kakaoGameID " + kakaoGameID);

                        String kakaoUser = String.valueOf(userProfile.getServiceUserId());

                        Result result = new Result(Result.SUCCESS, "Success");
                        signInCallback.onSignIn(result, kakaoUser);
                    }
                }
            }
        };

        GameAPI.requestMe(meResponseCallback);
    }

    public interface SignOutListener extends Kakao.ResponseListener {
        void onSignOut(Result result);
    }

    /**
     * Only onCompleteLogout is overridden, so whenever that callback runs the listener gets a
     * success result.
     */
    private void signOut(final SignOutListener signOutCallback) {
        GameAPI.requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {
                com.zalvovan.Log.v(TAG, "GameAPI.requestLogout. onCompleteLogout");

                if (signOutCallback != null) {
                    Result result = new Result(Result.SUCCESS, "Success");
                    signOutCallback.onSignOut(result);
                }
            }
        });
    }

    // 친구 목록에서 playerID를 요청해야 하는데 이를 하기위해 Request에 필요한 kakaoIDList를 얻기 위해 친구목록 요청과 playerID 요청을 나누어서 처리
    public interface RequestPlayerIDFromKakaoID {
        /**
         * Returns friends split by whether the server knows a player for them; both lists are
         * empty in every failure path.
         */
        void onReceived(Result result, List<Kakao.KakaoProfile> appBuddyList, List<Kakao.KakaoProfile> buddyList);
    }

    /**
     * Sends the friends' service user IDs to the auth server profiles endpoint. Each friend whose
     * ID comes back paired with a player ID goes to appBuddyList with that player ID set; the rest
     * go to buddyList. For example, friends 11 and 22 with a reply holding only {playerId "p1",
     * Kakao ID "11"} put 11 in appBuddyList as p1 and 22 in buddyList.
     */
    private void requestPlayerIDFromKakaoID(List<FriendInfo> friendInfoList, final RequestPlayerIDFromKakaoID requestPlayerIDFromKakaoID) {
        SessionImpl sessionImpl = SessionImpl.getInstance();
        Activity activity = ActivityManager.getInstance().getActivity();

        String authUrl = sessionImpl.getUrl("authUrl");
        String deviceKey = sessionImpl.getDeviceKey();
        String playerID = sessionImpl.getPlayerID();
        String channelCode = getCode();
        String gameCode = ConfigurationImpl.getInstance().getGameCode();
        String gameToken = sessionImpl.getGameToken();

        List<String> kakaoIDList = new ArrayList<String>();
        for (FriendInfo friendInfo : friendInfoList) {
            // IDs are sent as decimal strings of getServiceUserId, in the same order as
            // friendInfoList.
            kakaoIDList.add(String.valueOf(friendInfo.getServiceUserId()));
        }

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultString) {
                if (!result.isSuccess()) {
                    requestPlayerIDFromKakaoID.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(resultString);

                        int resultCode = jsonObject.getInt("resultCode");
                        // Any resultCode other than 200 is a SERVICE failure, and the code is
                        // carried in the message.
                        if (200 != resultCode) {
                            result = new Result(Result.SERVICE, "resultCode : " + resultCode);
                            requestPlayerIDFromKakaoID.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                        } else {
                            // A reply without resultData or players throws JSONException, which is
                            // reported as JSON_PARSING_FAIL with the message "No players data".
                            JSONArray jsonArray = jsonObject.getJSONObject("resultData").getJSONArray("players");
                            Map<String, String> players = new HashMap<String, String>();
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject playerJsonObject = jsonArray.optJSONObject(i);
                                String playerId = playerJsonObject.optString("playerId");
                                String kakaoId = playerJsonObject.optString(getIdKey());
                                // Entries missing either ID are skipped. If the same Kakao ID
                                // appears twice, the later entry's player ID wins in the map.
                                if (!TextUtils.isEmpty(playerId) && !TextUtils.isEmpty(kakaoId)) {
                                    players.put(kakaoId, playerId);
                                }
                            }

                            List<Kakao.KakaoProfile> appBuddyList = new ArrayList<Kakao.KakaoProfile>();
                            List<Kakao.KakaoProfile> buddyList = new ArrayList<Kakao.KakaoProfile>();
                            for (FriendInfo friendInfo : friendInfoList) {
                                Kakao.KakaoProfile kakaoProfile = new Kakao.KakaoProfile(friendInfo);
                                // Matching uses the profile's getKakaoID string against the Kakao
                                // IDs taken from the server reply.
                                String kakaoId = kakaoProfile.getKakaoID();
                                if (players.containsKey(kakaoId)) {
                                    String playerId = players.get(kakaoId);
                                    kakaoProfile.setPlayerID(playerId);

                                    appBuddyList.add(kakaoProfile);
                                } else {
                                    buddyList.add(kakaoProfile);
                                }
                            }

                            result = new Result(Result.SUCCESS, "Success");
                            requestPlayerIDFromKakaoID.onReceived(result, appBuddyList, buddyList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(Result.JSON_PARSING_FAIL, "No players data");
                        requestPlayerIDFromKakaoID.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                    }
                }
            }
        };
        ChannelNetwork.profiles(authUrl, playerID, channelCode, gameCode, kakaoIDList, gameToken, httpAsyncTaskListener);
    }

    /**
     * Supplies the live session values that setChannel sends along with the stored ones. The token
     * is read from the current session, and kakaoGameID is null until a profile request has stored
     * it. The last two values are fixed strings equal to their own keys.
     */
    private Map<String, String> getChannelInfos() {
        Map<String, String> channelInfos = new HashMap<String, String>();
        channelInfos.put("kakao_access_token", getAccessToken());
        channelInfos.put("kakao_game_user_id", kakaoGameID);
        channelInfos.put("kakao_client_id", "kakao_client_id");
        channelInfos.put("kakao_sdkver", "kakao_sdkver");

        return channelInfos;
    }

    // 싱글톤
    private static class KakaoImplHolder {
        /**
         * Holder idiom: the instance is created when getInstance first touches this class, and JVM
         * class initialization makes that creation happen once, even across threads.
         */
        static final KakaoImplVer2 instance = new KakaoImplVer2();
    }

    /**
     * Every caller, including SDK callbacks created inside the instance, shares this one object
     * and its fields.
     */
    public static KakaoImplVer2 getInstance() {
        return KakaoImplHolder.instance;
    }
}
