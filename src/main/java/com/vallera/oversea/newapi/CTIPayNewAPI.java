package com.vallera.oversea.newapi;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.vallera.comm.CTILog;
import com.vallera.oversea.business.pay.CTIPayHub;
import com.vallera.oversea.data.CTIPayRequest;
import com.vallera.oversea.newapi.response.ICTICallback;
import com.vallera.oversea.newapi.response.ICTIPayCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay SDK's API: settings, and prepare, pay and restore of a channel through the pay hub.
 */
public class CTIPayNewAPI {
    public static final String TAG = "CTIPayNewAPI";
    /**
     * retCode of a step whose request to the game's pay server got no answer.
     */
    public static final int NETWORK_ERROR = -1;
    /**
     * Application meta-data: the address of the game's pay server.
     */
    private static final String SERVER_URL_KEY = "com.vallera.oversea.PayServerUrl";
    private static final CTIPayNewAPI instance = new CTIPayNewAPI();

    private volatile boolean mLogEnable = false;
    private volatile String mEnv = "release";
    private volatile String mIDC = "";

    public static CTIPayNewAPI singleton() {
        return instance;
    }

    public boolean isLogEnable() {
        return mLogEnable;
    }

    public void setLogEnable(boolean logEnable) {
        this.mLogEnable = logEnable;
    }

    public void setEnv(String env) {
        this.mEnv = env;
    }

    public void setReleaseIDC(String idc) {
        this.mIDC = idc;
    }

    /**
     * Loads the channel and runs its init only.
     */
    public void prepare(Activity activity, String channelId, CTIPayRequest request, ICTIPayCallback callback) {
        new CTIPayHub(activity, channelId, request, callback, false).start();
    }

    public void pay(Activity activity, String channelId, CTIPayRequest request, ICTIPayCallback callback) {
        new CTIPayHub(activity, channelId, request, callback, true).start();
    }

    /**
     * callback gets the channel's postProvide answer, or the step that failed before it.
     */
    public void restore(Activity activity, String channelId, String token, ICTICallback callback) {
        CTIPayHub.restore(activity, channelId, token, callback);
    }

    /**
     * Posts body, with the environment and IDC, to path of the game's pay server and returns its
     * JSON answer. Called off the main thread.
     */
    public JSONObject post(Context context, String path, JSONObject body) throws IOException, JSONException {
        body.put("env", mEnv).put("idc", mIDC);
        String server = null;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            server = metaData == null ? null : metaData.getString(SERVER_URL_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            CTILog.i(TAG, "read meta-data error : " + e.getMessage());
        }
        if (server == null) {
            throw new IOException("no pay server address in meta-data " + SERVER_URL_KEY);
        }
        CTILog.d(TAG, "post " + server + "/" + path + " : " + body);
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "/" + path).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
                CTILog.d(TAG, "answer : " + answer.toString("UTF-8"));
                return new JSONObject(answer.toString("UTF-8"));
            }
        } finally {
            connection.disconnect();
        }
    }
}
