/*
 * Signs a player in through the Zalvovan session and reports the result to the IMSDK login flow
 * through the IMCallback passed to login2Channel. login2Channel starts the session sign-in; on
 * success it stores the player ID and game token in mLoginSrv and fills mExtraJsonObject with
 * session details and a channelStatus value. When the session has a Kakao channel ID, success is
 * reported either by a relayed channel sign-in or by a timer, guarded by lock and
 * mTimeoutCallbackOut. getChannelLoginResult, getExtraRequestParams and getChannelExtra then read
 * the state that sign-in left behind. initialize must run first, because it sets the timeout and
 * creates the stat builder.
 */
package com.tencent.imsdk.zalvovan.login;

import android.content.Context;

import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMErrorMsg;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.extend.zalvovan.entity.IMRetCode;
import com.tencent.imsdk.sns.base.IMLoginBase;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.stat.innerapi.IMInnerStat;
import com.tencent.imsdk.stat.innerapi.InnerStat;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.etc.MetaDataUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ZalvovanLogin extends IMLoginBase {

    private static final String META_WAIT_CHANNEL_SIGNIN_LISTENER_TIMEOUT =
            "com.tencent.imsdk.zalvovan.ChannelSigninTimeout";
    /**
     * Default wait of 10 * 1000 = 10000 ms, used whenever the meta-data value is not positive.
     */
    private static final int DEFAULT_WAIT_CHANNEL_SIGNIN_LISTENER_TIMEOUT = 10 * 1000; // in millisecond

    /**
     * Static, so the timeout read by initialize on any instance applies to every instance.
     */
    private static int mWaitChannelSignInListenerTimeout =
            DEFAULT_WAIT_CHANNEL_SIGNIN_LISTENER_TIMEOUT; // in ms
    /**
     * Replaced on each successful sign-in; the request-parameter and login-result methods read its
     * fields.
     */
    private ZalvovanLoginSrv mLoginSrv;
    /**
     * Stays null until login2Channel runs, so getChannelExtra returns null before the first login.
     */
    private JSONObject mExtraJsonObject;
    /**
     * Guards the timer task and the relayed channel callback, so their writes to channelStatus and
     * mTimeoutCallbackOut do not interleave.
     */
    private final Object lock = new Object();
    /**
     * Set true by the timer task after it has reported success; the relay listener checks it and
     * then skips its own report.
     */
    private boolean mTimeoutCallbackOut = false;

    /**
     * One-shot relay, cleared by the session listener after its first delivery.
     */
    private IMSDKZalvovanChannelSignInListener mZalvovanChannelSignInListener;

    private static final String RET_EXTRA_PLAYER_ID_KEY = "playerID";
    private static final String RET_EXTRA_GAME_TOKEN_KEY = "gameToken";
    private static final String RET_EXTRA_REGION_KEY = "region";
    private static final String RET_EXTRA_JOINED_COUNTRY_CODE_KEY = "joinedCountryCode";
    private static final String RET_EXTRA_COUNTRY_CODE_KEY = "countryCode";
    private static final String RET_EXTRA_IP_ADDRESS_KEY = "IPAddress";
    private static final String RET_EXTRA_WORLD_KEY = "world";
    private static final String RET_EXTRA_CHANNEL_STATUS_KEY = "channelStatus";
    private static final String RET_EXTRA_CONNECTED_CHANNEL = "connectedChannel";

    /**
     * The connected-channel key "kakaoTalk" maps to this ID; getConnectedChannelID returns -1 for
     * every other case.
     */
    private static final int ZALVOVAN_KAKAO_CHANNEL_ID = 2;
    private static final String ZALVOVAN_CONNECTED_KAKAO_CHANNEL = "kakaoTalk";

    /**
     * channelStatus values written into the extra: 0 means not connected, 1 means connected and
     * signed in, 2 means connected but sign-in failed.
     */
    private static final int CHANNEL_STATUS_UNCONNECTED = 0;
    private static final int CHANNEL_STATUS_CONNECTED_LOGIN_SUCCESS = 1;
    private static final int CHANNEL_STATUS_CONNECTED_LOGIN_FAILED = 2;

    private InnerStat.Builder mSTBuilder;

    public ZalvovanLogin() {
        // Starts with empty ID and token, so getExtraRequestParams sends empty strings before any
        // sign-in.
        mLoginSrv = new ZalvovanLoginSrv("", "");
    }

    @Override
    public boolean initialize(Context context) {
        IMLogger.d("ZalvovanLogin initialize...");
        boolean flag = false;
        if (context != null) {
            flag = super.initialize(context);
            // A value that is not positive, for example 0 or -1, falls back to 10000 ms at the
            // next check.
            mWaitChannelSignInListenerTimeout = MetaDataUtil.readMetaIntFromApplication(context, META_WAIT_CHANNEL_SIGNIN_LISTENER_TIMEOUT);
            IMLogger.d("timeout from meta-data is : " + mWaitChannelSignInListenerTimeout);
            if (mWaitChannelSignInListenerTimeout <= 0) {
                mWaitChannelSignInListenerTimeout = DEFAULT_WAIT_CHANNEL_SIGNIN_LISTENER_TIMEOUT;
            }
            IMLogger.d("timeout is : " + mWaitChannelSignInListenerTimeout);
        } else {
            IMLogger.w("ZalvovanLogin context is null");
        }
        IMLogger.d("ZalvovanLogin initialize flag is : " + flag);
        // The builder is created even when context is null; innerStatReportEvent needs it, so
        // initialize must come before any reported event.
        mSTBuilder = new InnerStat.Builder(context, "1.17.0", Configuration.getSDKVersion(), "imsdknetmarble");
        return flag;
    }

    @Override
    protected void login2Channel(LoginAction action, List<String> permissions, final IMCallback innerCallback) {

        IMLogger.d("ZalvovanLogin login2Channel...");
        Session session = Session.getInstance();
        // A fresh object on every call, so a channelStatus left over from an earlier attempt
        // cannot leak into this one.
        mExtraJsonObject = new JSONObject();
        if (session == null) {
            IMLogger.e("ZalvovanLogin session is null, check initializes");
            IMException e = new IMException(IMRetCode.IMSDK_INVALID_ARGUMENT_CODE, IMErrorDef.getErrorString(IMRetCode.IMSDK_INVALID_ARGUMENT_CODE),
                    IMRetCode.IMSDK_INITIALIZE_ERROR_CODE, IMErrorMsg.getMessageByCode(IMRetCode.IMSDK_INITIALIZE_ERROR_CODE));
            innerStatReportEvent("login2Channel", "check session", "error", IMInnerStat.convertProperties(e));
            innerCallback.onError(e);
            return;
        }

        // The same unfilled result object is passed to every onSuccess call below.
        final IMLoginResult loginResult = new IMLoginResult();

        // Registered on the session for every login; it forwards the channel result to whichever
        // relay is pending and then clears that relay. A second callback only logs a warning.
        session.setChannelSignInListener(new Session.ChannelSignInListener() {
            @Override
            public void onChannelSignIn(Result result, String channelID) {
                IMLogger.d("onChannelSignIn mResult is : " + result.getCode()
                        + " and channel is : " + channelID);
                if (mZalvovanChannelSignInListener != null) {
                    mZalvovanChannelSignInListener.onChannelSignIn(result, channelID);
                    // unset
                    mZalvovanChannelSignInListener = null;
                } else {
                    IMLogger.w("ZalvovanLogin listener is null");
                }
            }
        });

        session.signIn(new Session.SignInListener() {
            @Override
            public void onSignIn(Result result) {
                if (result.isSuccess()) {
                    try {
                        String playerID = session.getPlayerID();
                        String gameToken = session.getGameToken();
                        // Later calls to getChannelLoginResult and getExtraRequestParams take this
                        // player's ID and token from here.
                        mLoginSrv = new ZalvovanLoginSrv(playerID, gameToken);
                        IMLogger.d("ZalvovanLogin onSignIn successful : " +
                                "playerID is " + playerID);
                        mExtraJsonObject.put(RET_EXTRA_PLAYER_ID_KEY, session.getPlayerID());
                        mExtraJsonObject.put(RET_EXTRA_GAME_TOKEN_KEY, session.getGameToken());
                        mExtraJsonObject.put(RET_EXTRA_REGION_KEY, session.getRegion());
                        mExtraJsonObject.put(RET_EXTRA_JOINED_COUNTRY_CODE_KEY, session.getJoinedCountryCode());
                        mExtraJsonObject.put(RET_EXTRA_COUNTRY_CODE_KEY, session.getCountryCode());
                        mExtraJsonObject.put(RET_EXTRA_IP_ADDRESS_KEY, session.getIPAddress());
                        mExtraJsonObject.put(RET_EXTRA_WORLD_KEY, session.getWorld());
                        // Besides returning 2 or -1, getConnectedChannelID writes channelStatus 0
                        // when the connected-channel JSON is an empty object.
                        mExtraJsonObject.put(RET_EXTRA_CONNECTED_CHANNEL, getConnectedChannelID());
                        IMLogger.d("ZalvovanLogin generate json result : " + mExtraJsonObject.names());
                    } catch (JSONException e) {
                        IMLogger.d("ZalvovanLogin generate json object catch exception : " + e.getMessage());
                        innerStatReportEvent("login2Channel", "generate json object", "error", IMInnerStat.convertProperties(e));
                    }
                    // With no Kakao channel ID, no channel sign-in is awaited and success is
                    // reported at once. Status is 2 when the connected channel is Kakao anyway,
                    // otherwise 0.
                    if (session.getChannelID("Kakao") == null) {
                        IMLogger.d("Kakao channelID is null");
                        try {
                            if (getConnectedChannelID() == ZALVOVAN_KAKAO_CHANNEL_ID) {
                                mExtraJsonObject.put(RET_EXTRA_CHANNEL_STATUS_KEY, CHANNEL_STATUS_CONNECTED_LOGIN_FAILED);
                            } else {
                                mExtraJsonObject.put(RET_EXTRA_CHANNEL_STATUS_KEY, CHANNEL_STATUS_UNCONNECTED);
                            }
                        } catch (JSONException e) {
                            IMLogger.w("ZalvovanLogin generate json object catch exception : " + e.getMessage());
                        }
                        innerCallback.onSuccess(loginResult);
                    } else {
                        // Reset because the flag lives on the instance and may still be true from
                        // an earlier login's timeout.
                        mTimeoutCallbackOut = false;
                        IMLogger.d("channelID is not null");
                        // delay callback
                        final Timer timer = new Timer();
                        // Fires after mWaitChannelSignInListenerTimeout ms, for example 10000 by
                        // default. It reports success with channelStatus 0, unless the relay
                        // cancelled it before it started.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                synchronized (lock) {
                                    IMLogger.d("callback by TimerTask");
                                    try {
                                        mExtraJsonObject.put(RET_EXTRA_CHANNEL_STATUS_KEY, CHANNEL_STATUS_UNCONNECTED);
                                    } catch (JSONException e) {
                                        IMLogger.w("catch exception : " + e.getMessage());
                                    }
                                    innerCallback.onSuccess(loginResult);
                                    // Set inside the lock after reporting, so a relay arriving
                                    // later sees true and does not report again.
                                    mTimeoutCallbackOut = true;
                                    // Ends the timer's thread once it has reported.
                                    timer.cancel();
                                }
                            }
                        }, mWaitChannelSignInListenerTimeout);

                        setIMSDKZalvovanChannelSignInListener(new IMSDKZalvovanChannelSignInListener() {
                            @Override
                            public void onChannelSignIn(Result result, String channelID) {
                                synchronized(lock) {
                                    IMLogger.d("IMSDKZalvovanChannelSignInListener onChannelSignIn : " + mTimeoutCallbackOut);
                                    // Reports only when the timer has not reported yet. Cancelling
                                    // the timer stops its task if that task has not started; the
                                    // status is then 1 on success and 2 on failure.
                                    if (!mTimeoutCallbackOut) {
                                        IMLogger.d("callback by onChannelSignIn");
                                        timer.cancel();
                                        if (result.isSuccess()) {
                                            try {
                                                mExtraJsonObject.put(RET_EXTRA_CHANNEL_STATUS_KEY, CHANNEL_STATUS_CONNECTED_LOGIN_SUCCESS);
                                            } catch (JSONException e) {
                                                IMLogger.w("put channelStatus catch exception : " + e.getMessage());
                                            }
                                        } else {
                                            try {
                                                mExtraJsonObject.put(RET_EXTRA_CHANNEL_STATUS_KEY, CHANNEL_STATUS_CONNECTED_LOGIN_FAILED);
                                            } catch (JSONException e) {
                                                IMLogger.w("put channelStatus catch exception : " + e.getMessage());
                                            }
                                        }
                                        innerCallback.onSuccess(loginResult);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    IMLogger.w("ZalvovanLogin onSignIn failed with code : " + result.getCode() + " and with value : " + result.getMessage());
                    // The Zalvovan result is mapped to an IMException by IMRetCode. No extra is
                    // filled on this path.
                    IMException e = IMRetCode.buildForException(result);
                    // The callback gets the error before the stat event is sent.
                    innerCallback.onError(e);
                    innerStatReportEvent("login2Channel", "Zalvovan sign in error", "error", IMInnerStat.convertProperties(e));
                }
            }
        });

        IMLogger.d("ZalvovanLogin login2Channel end...");
    }

    @Override
    protected String getStatVersion() {
        // Matches the version string passed to the stat builder in initialize.
        return "1.17.0";
    }

    @Override
    protected IMLoginResult getChannelLoginResult(String tokenOrCode, List<String> permissions, long channelTokenExpire) {
        IMLogger.d("ZalvovanLogin getChannelLoginResult...");
        IMLoginResult loginResult = new IMLoginResult();
        // A null player ID or game token becomes an empty string in the result.
        loginResult.channelUserId = (mLoginSrv.mPlayerID != null) ? mLoginSrv.mPlayerID : "";
        loginResult.channelToken = (mLoginSrv.mGameToken != null) ? mLoginSrv.mGameToken : "";
        // Fixed at 20 by getChannelId; getExtraRequestParams also hard-codes 20, so both must
        // change together.
        loginResult.channelId = getChannelId();
        loginResult.channel = getChannel();
        return loginResult;
    }

    @Override
    protected JSONObject getChannelExtra() {
        // Returns the same object that login2Channel and its callbacks write to, not a copy.
        return mExtraJsonObject;
    }

    @Override
    public int getChannelId() {
        // Also written literally as the iChannel request parameter in getExtraRequestParams.
        return 20;
    }

    @Override
    protected HashMap<String, String> getExtraRequestParams(LoginAction action) {
        IMLogger.d("ZalvovanLogin getExtraRequestParams...");
        HashMap<String, String> extraParams = new HashMap<>();
        if (mLoginSrv != null) {
            IMLogger.d("ZalvovanLogin getExtraRequestParams generate params");
            // These values come from the latest successful sign-in, or are empty strings from the
            // constructor if none has happened yet.
            extraParams.put("sPlayerId", mLoginSrv.mPlayerID);
            extraParams.put("sGameToken", mLoginSrv.mGameToken);
            extraParams.put("iChannel", String.valueOf(20));
            // Game code and encryption are always sent as empty strings.
            extraParams.put("sGameCode", "");
            extraParams.put("sEncryption", "");
        } else {
            IMLogger.w("ZalvovanLogin mLoginSrv is null");
        }
        return extraParams;
    }

    @Override
    public String getChannel() {
        return "Zalvovan";
    }

    private void setIMSDKZalvovanChannelSignInListener (IMSDKZalvovanChannelSignInListener
                                                                 signInListener) {
        mZalvovanChannelSignInListener = signInListener;
    }

    private void innerStatReportEvent(String method, String stage, String result, Properties prop) {
        // Sends the event without encryption (crypt false).
        innerStatReportEvent(method, stage, result, prop, false);
    }

    private void innerStatReportEvent(String method, String stage, String result, Properties prop, boolean crypt) {
        // Reuses the single builder from initialize, overwriting method, stage, result and
        // properties on every report.
        mSTBuilder.setMethod(method).setStage(stage).setResult(result)
                .setExtraProp(InnerStat.convertMap(prop)).setCrypt(crypt)
                .create().reportEvent();
    }

    private int getConnectedChannelID() {
        // Stays -1 unless the first key is "kakaoTalk". Examples: {"kakaoTalk":...} gives 2, {}
        // gives -1 and writes channelStatus 0, and unparseable text gives -1 with only a log line.
        int connectedChannelID = -1;
        String connectedChannels = Session.getInstance().getConnectedChannelsByAuthServer();
        IMLogger.d("Zalvovan getConnectedChannel : " + connectedChannels);
        try {
            JSONObject jsonObject = new JSONObject(connectedChannels);
            if (jsonObject.length() > 0) {
                Iterator<String> jsonIterator = jsonObject.keys();
                // Only the first key the iterator returns is checked; any later keys are ignored.
                String firstKey = jsonIterator.next();
                if (firstKey.equals(ZALVOVAN_CONNECTED_KAKAO_CHANNEL)) {
                    connectedChannelID = ZALVOVAN_KAKAO_CHANNEL_ID;
                }
            } else {
                // Side effect on the shared extra object, done here rather than by the caller.
                mExtraJsonObject.put(RET_EXTRA_CHANNEL_STATUS_KEY, CHANNEL_STATUS_UNCONNECTED);
            }
        } catch (JSONException e) {
            IMLogger.d("parse connectedChannels error : " + e.getMessage());
        }
        return connectedChannelID;
    }
}
