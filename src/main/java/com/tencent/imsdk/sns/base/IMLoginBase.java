/*
 * login2Channel answers through an inner IMCallback, and the success path then reads the user and
 * extras from the subclass hooks on the thread that answered. It then starts a new thread that
 * posts getExtraRequestParams to the server and reports to the caller. Cancel and error from the
 * channel go straight to the caller. The worker thread reads the server URL through mCurCtx, which
 * is set by initialize, so initialize must run first.
 */
package com.tencent.imsdk.sns.base;

import android.content.Context;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMErrorMsg;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.etc.MetaDataUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the login plug-ins that the login module creates by channel name. login signs in through
 * the channel (login2Channel), takes the channel's user from the hooks, has the IMSDK login server
 * (URL in the application meta-data com.tencent.imsdk.LoginUrl) give the open id for it, keeps the
 * result for IMLogin.getLoginResult and hands it on.
 */
public abstract class IMLoginBase {
    /**
     * This key is read again on every login. When it is missing or malformed, post throws and the
     * caller gets the NETWORK error.
     */
    private static final String META_LOGIN_URL = "com.tencent.imsdk.LoginUrl";

    public enum LoginAction {
        LOGIN
    }

    protected Context mCurCtx;

    public boolean initialize(Context context) {
        mCurCtx = context;
        return context != null;
    }

    public void login(final LoginAction action, final List<String> permissions, final IMCallback<IMLoginResult> callback) {
        login2Channel(action, permissions, new IMCallback() {
            @Override
            public void onSuccess(Object data) {
                // The channel user comes from this hook, not from the object login2Channel gave to
                // onSuccess. Its fields are written right away, so the hook must not return null.
                final IMLoginResult result = getChannelLoginResult(null, permissions, 0);
                JSONObject extra = getChannelExtra();
                result.retExtraJson = extra != null ? extra.toString() : null;
                // The map is built before the worker thread starts and is only read there. post
                // sends a null value as an empty string.
                final HashMap<String, String> params = getExtraRequestParams(action);
                // the server round trip stays off the thread the channel answered on
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any failure from here on ends in the catch and becomes the NETWORK
                            // error: no URL, an HTTP error status from getInputStream, or a reply
                            // that is not JSON.
                            JSONObject reply = new JSONObject(post(MetaDataUtil.readMetaDataFromApplication(mCurCtx, META_LOGIN_URL), params));
                            // A server refusal reports the fixed codes 5 and 5 with the server's
                            // own retCode and retMsg, and the login is not stored.
                            if (reply.optInt("retCode") != IMErrorDef.SUCCESS) {
                                callback.onError(new IMException(5, 5, reply.optInt("retCode"), reply.optString("retMsg")));
                                return;
                            }
                            result.retCode = IMErrorDef.SUCCESS;
                            result.retMsg = IMErrorDef.getErrorString(IMErrorDef.SUCCESS);
                            result.imsdkRetCode = IMErrorDef.SUCCESS;
                            result.imsdkRetMsg = IMErrorMsg.getMessageByCode(IMErrorDef.SUCCESS);
                            // getString throws when openId is missing, so such a reply ends in the
                            // NETWORK error and nothing is stored.
                            result.openId = reply.getString("openId");
                            // The login is stored before onSuccess, so code run by the callback
                            // already sees it through IMLogin.getLoginResult.
                            IMLogin.setLoginResult(result);
                            callback.onSuccess(result);
                        } catch (Exception e) {
                            // An exception thrown by callback.onSuccess also lands here and
                            // becomes an onError call.
                            IMLogger.w("login request error : " + e);
                            callback.onError(new IMException(IMErrorDef.NETWORK, IMErrorDef.NETWORK));
                        }
                    }
                }).start();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(IMException exception) {
                callback.onError(exception);
            }
        });
    }

    /**
     * Builds a form body with the keys as they are and the values URL-encoded in UTF-8, and
     * returns the whole reply as text. For example, {name=a b, id=null} gives name=a+b&id=, with
     * pair order following the HashMap.
     */
    private static String post(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.append(body.length() > 0 ? "&" : "").append(entry.getKey()).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // Decoding once, after every read, keeps a multi-byte character that was split across
            // two reads intact.
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Must end in innerCallback's onSuccess, onCancel or onError. The object passed to onSuccess
     * is ignored.
     */
    protected abstract void login2Channel(LoginAction action, List<String> permissions, IMCallback innerCallback);

    protected abstract String getStatVersion();

    protected abstract IMLoginResult getChannelLoginResult(String tokenOrCode, List<String> permissions, long channelTokenExpire);

    protected abstract JSONObject getChannelExtra();

    public abstract int getChannelId();

    protected abstract HashMap<String, String> getExtraRequestParams(LoginAction action);

    public abstract String getChannel();
}
