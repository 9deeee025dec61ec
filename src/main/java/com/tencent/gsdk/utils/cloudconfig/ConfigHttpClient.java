package com.tencent.gsdk.utils.cloudconfig;

import com.tencent.gsdk.utils.CryptoUtils;
import com.tencent.gsdk.utils.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http client for retrieve config from server
 * <br/>
 * Supports POST and GET method only, request and response bodies are encrypted.
 */
public class ConfigHttpClient {
    /**
     * Shared by all instances; values are milliseconds, so 10 * 1000 is 10 seconds.
     */
    private static volatile int connectTimeout = 10 * 1000;
    private static volatile int readTimeout = 10 * 1000;
    private static volatile boolean useCaches = false;
    private static volatile int bufferSize = 1024;

    private String url;

    public ConfigHttpClient(String url) {
        // A null URL becomes "", which makes new URL throw inside doGet or doPost; that is caught
        // and "" returned.
        if (null == url) {
            url = "";
        }
        this.url = url;
    }

    /**
     * Send a <em>GET</em> request to the url
     *
     * @return string of response or empty if failed
     */
    public String doGet() {
        Logger.log("GET " + url, new Object[0]);
        String rspBodyStr = "";
        // Every failure, including a non-200 reply, ends as "", which callers must treat as
        // unusable.
        try {
            HttpURLConnection urlConnection = openConnection(url);
            urlConnection.setRequestMethod("GET");
            applyTimeouts(urlConnection);
            // Get server response
            urlConnection.connect();
            rspBodyStr = readResponse(urlConnection);
        } catch (Exception e) {
            Logger.logError("GET " + url + " failed", e);
        }
        return rspBodyStr;
    }

    /**
     * Send a <em>POST</em> request with the given body to the url
     *
     * @return string of response or empty if failed
     */
    public <R extends BaseConfig> String doPost(R reqBody) {
        Logger.log("POST " + url, new Object[0]);
        String rspBodyStr = "";
        try {
            HttpURLConnection urlConnection = openConnection(url);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            applyTimeouts(urlConnection);
            // Write request data
            urlConnection.connect();
            // The body is written before the response is read; getResponseCode then waits for the
            // reply.
            writeBody(urlConnection, reqBody);
            rspBodyStr = readResponse(urlConnection);
        } catch (Exception e) {
            Logger.logError("POST " + url + " failed", e);
        }
        return rspBodyStr;
    }

    private static HttpURLConnection openConnection(String url) throws IOException {
        return (HttpURLConnection) (new URL(url).openConnection());
    }

    /**
     * Apply timeouts to target connection
     *
     * @param connection target connection
     */
    private static void applyTimeouts(HttpURLConnection connection) {

        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setUseCaches(useCaches);
    }

    /**
     * Write request body from android client to server
     * <br/>
     * Which is a json string, encrypted before writing.
     *
     * @param urlConnection connection instance
     * @param requestBody   instance of {@link BaseConfig}
     * @param <R>           data type of request body
     * @throws IOException if got any socket exception
     */
    private static <R extends BaseConfig> void writeBody(HttpURLConnection urlConnection,
                                                         R requestBody) throws IOException {
        // A null body leaves the request without a payload.
        if (null == requestBody) {
            return;
        }
        String reqBodyStr = requestBody.toJson();
        Logger.log("reqBodyStr:" + reqBodyStr, new Object[0]);
        // getBytes() with no charset uses the platform default, UTF-8 on Android.
        byte[] encrypted = CryptoUtils.encrypt(reqBodyStr).getBytes();
        DataOutputStream output = new DataOutputStream(urlConnection.getOutputStream());
        output.write(encrypted);
        output.flush();
        output.close();
    }

    /**
     * Get response json string from server, decrypt response json string will take place here <br/>
     *
     * @param urlConnection connection instance
     * @return response json string
     * @throws IOException if got any socket exceptions
     */
    private static String readResponse(HttpURLConnection urlConnection) throws IOException {
        int responseCode = urlConnection.getResponseCode();
        Logger.log("rspCode:" + responseCode, new Object[0]);
        // Any code other than 200, even another 2xx, yields "" just like a network failure.
        if (HttpURLConnection.HTTP_OK != responseCode) {
            return "";
        }
        InputStream input = urlConnection.getInputStream();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // bufferSize sets only the chunk size; the whole body is collected with no length limit.
        byte[] buffer = new byte[bufferSize];
        int n;
        try {
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            output.close();
        } finally {
            input.close();
        }
        byte[] response = output.toByteArray();
        // The bytes are decoded with the default charset before decrypting.
        String rspBodyStr = CryptoUtils.decrypt(new String(response));
        Logger.log("rspBodyStr:" + rspBodyStr, new Object[0]);
        return rspBodyStr;
    }
}
