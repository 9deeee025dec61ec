/*
 * Starts the web-view screen for a contents object and passes that screen's states to one
 * listener. show() parks this instance in a static map under a fresh id and puts the id in the
 * intent. WebViewActivity takes the instance back with take() and calls onEvent() as the page
 * opens, rewards, fails or closes. With no current activity or no address, FAILED is reported at
 * once and no screen starts.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.uiview.contents.WebViewContents;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows web contents in the platform's web-view screen ({@link WebViewActivity}) and reports its
 * states to the listener: WebView.contents(c).listener(l).show().
 */
public class WebView {
    private static final String TAG = WebView.class.getName();
    /**
     * Ids start at 1 because incrementAndGet runs before use, so the activity's default of 0 for a
     * missing extra never matches a request.
     */
    private static final AtomicInteger lastId = new AtomicInteger();
    // Screens asked for and not yet taken by their activity, by the id their intent carries.
    private static final Map<Integer, WebView> requested = new ConcurrentHashMap<>();

    final WebViewContents contents;
    private OnWebViewEventListener listener;

    private WebView(WebViewContents contents) {
        this.contents = contents;
    }

    public static WebView contents(WebViewContents contents) {
        return new WebView(contents);
    }

    public WebView listener(OnWebViewEventListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        Activity activity = ActivityManager.getInstance().getActivity();
        String url = contents == null ? null : contents.getUrl();
        if (activity == null || TextUtils.isEmpty(url)) {
            Log.e(TAG, "Can't show web view. activity : " + activity + ", url : " + url);
            onEvent(WebViewState.FAILED, new WebViewResult(0));
            return;
        }
        int id = lastId.incrementAndGet();
        requested.put(id, this);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_ID, id);
        activity.startActivity(intent);
    }

    /**
     * Removes as it returns, so each id yields its WebView only once; a second call with the same
     * id, as on recreation from the same intent, gets null.
     */
    static WebView take(int id) {
        return requested.remove(id);
    }

    void onEvent(WebViewState state, WebViewResult result) {
        Log.d(TAG, "onEvent : " + state + ", " + result);
        if (listener != null) {
            listener.onEvent(state, result);
        }
    }
}
