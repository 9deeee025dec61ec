/*
 * Sends one HTTP request per instance on a shared pool of background threads and reports the
 * outcome on the main thread. The caller builds the task with a URL and a method, adds headers,
 * then calls one execute. The map form puts the parameters in the query string and the JSON form
 * sends the object as the body. Both go through request, which connects, reads the answer and
 * sorts any exception into a Result kind. The worker thread reads the headers later, so all of
 * them must be added before execute.
 */
package com.zalvovan.network;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.Log;
import com.zalvovan.Result;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * One HTTP request, made on a background thread. The listener gets the outcome on the main
 * thread: Result 0 with the body for a 2xx answer; NETWORK_UNAVAILABLE or TIMEOUT when the
 * server cannot be reached in time (callers retry on exactly these two); SERVICE for any other
 * failure, with the HTTP status as detail code.
 */
public class HttpAsyncTask {
    private static final String TAG = HttpAsyncTask.class.getName();
    /**
     * The limit applies to connecting and to each read on its own, so one request can take longer
     * than 15 seconds in all before it ends in TIMEOUT.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    private static final AtomicInteger count = new AtomicInteger();
    /**
     * A cached pool starts threads as needed and reuses idle ones. The threads are daemons, so
     * pending requests do not keep the JVM alive. The counter only numbers the thread names.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncTask #" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    public interface HttpAsyncTaskListener {
        void onReceive(Result result, String body);
    }

    private final String url;
    private final String method;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public HttpAsyncTask(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * The parameters go in the query string.
     */
    public void execute(Map<String, String> params, HttpAsyncTaskListener listener) {
        // Values are URL-encoded as UTF-8, null values are dropped and '&' joins all but the first
        // pair. With gameCode=g1 and playerId=null the query is just gameCode=g1. It goes after
        // '?', or after '&' when the URL already holds a '?'.
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            query.append(query.length() == 0 ? "" : "&").append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        request(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query, null, listener);
    }

    /**
     * The JSON object is the request body.
     */
    public void execute(JSONObject body, HttpAsyncTaskListener listener) {
        request(url, body.toString(), listener);
    }

    private void request(final String requestUrl, final String body, final HttpAsyncTaskListener listener) {
        Log.d(TAG, method + " " + requestUrl);
        // The Handler is bound to the main looper, not to the calling thread, so the listener runs
        // on the main thread whichever thread called execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Result result;
                String response = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(requestUrl).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if (body != null) {
                        connection.setDoOutput(true);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes("UTF-8"));
                        }
                    }
                    int status = connection.getResponseCode();
                    // Any 2xx counts as success, so 204 passes with whatever body there is. A 3xx
                    // or 4xx becomes SERVICE, and its body comes from the error stream, which can
                    // be null.
                    boolean ok = status / 100 == 2;
                    response = read(ok ? connection.getInputStream() : connection.getErrorStream());
                    result = ok ? new Result(Result.SUCCESS, "Success")
                            : new Result(Result.SERVICE, status, "HTTP " + status + " " + connection.getResponseMessage());
                } catch (SocketTimeoutException e) {
                    result = new Result(Result.TIMEOUT, e.toString());
                } catch (ConnectException | UnknownHostException e) {
                    result = new Result(Result.NETWORK_UNAVAILABLE, e.toString());
                } catch (IOException | RuntimeException e) {
                    // a malformed or null address lands here too
                    result = new Result(Result.SERVICE, e.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final Result finalResult = result;
                final String finalResponse = response;
                Log.v(TAG, requestUrl + " : " + finalResult + " " + finalResponse);
                // With no listener the request is still made, and its outcome is only logged.
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceive(finalResult, finalResponse);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns null for a missing stream; otherwise it reads to the end, closes the stream and
     * decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * UTF-8 is always supported, so the raw-value fallback is not reached in practice; spaces
     * become '+'.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
