/*
 * Hosts the page for the WebView it takes from WebView's request map by the id in its intent, and
 * reports OPENED, REWARDED, FAILED or CLOSED back to it. The web client catches links in the
 * page's own scheme and runs them as commands instead of loading them. A close broadcast from
 * WebViewBroadcast finishes the screen. The ended flag lets only the first ending be reported,
 * whether it comes from a load error, finish() or onDestroy().
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.zalvovan.Log;
import com.zalvovan.uiview.internal.util.WebViewBroadcast;

/**
 * The platform's web-view screen: loads the page of the contents it was started for. The page
 * talks back by going to "zalvovanwebview://close?resultCode=N&..." (close the screen with that
 * result) or "zalvovanwebview://reward" (report a reward). Back closes it with result code 0.
 */
public class WebViewActivity extends Activity {
    private static final String TAG = WebViewActivity.class.getName();
    static final String EXTRA_ID = "com.zalvovan.uiview.WebView.id";
    public static final String SCHEME = "zalvovanwebview";

    private WebView screen;
    /**
     * Starts at result code 0, so any close not made by a page's close command (Back, broadcast,
     * load error) reports 0.
     */
    private WebViewResult result = new WebViewResult(0);
    private boolean ended = false;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = WebView.take(getIntent().getIntExtra(EXTRA_ID, 0));
        if (screen == null) {
            // Recreated without the screen that asked for it: nobody waits for this one.
            ended = true;
            finish();
            return;
        }
        android.webkit.WebView view = new android.webkit.WebView(this);
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Returning false lets the web view load ordinary links itself; returning true
                // keeps the command link from loading.
                if (!SCHEME.equals(uri.getScheme())) {
                    return false;
                }
                onPageCommand(uri);
                return true;
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                Log.w(TAG, "page error " + errorCode + " : " + description + ", " + failingUrl);
                // FAILED is reported first, so end() drops the CLOSED that finish() tries next.
                end(WebViewState.FAILED);
                finish();
            }

            @Override
            public void onReceivedHttpError(android.webkit.WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Only main-page HTTP errors end the screen; a failing sub-resource such as an
                // image or script is ignored.
                if (request.isForMainFrame()) {
                    Log.w(TAG, "page HTTP error " + errorResponse.getStatusCode() + " : " + errorResponse.getReasonPhrase() + ", " + request.getUrl());
                    end(WebViewState.FAILED);
                    finish();
                }
            }
        });
        setContentView(view);
        IntentFilter filter = new IntentFilter(WebViewBroadcast.ACTION_CLOSE);
        // On API 33 and up the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
        view.loadUrl(screen.contents.getUrl());
        screen.onEvent(WebViewState.OPENED, result);
    }

    private void onPageCommand(Uri uri) {
        Log.d(TAG, "page command : " + uri);
        if ("reward".equals(uri.getHost())) {
            screen.onEvent(WebViewState.REWARDED, result);
        } else if ("close".equals(uri.getHost())) {
            // Example: close?resultCode=1 gives 1; a missing or non-numeric resultCode, such as
            // resultCode=yes, makes parseInt throw and leaves 0.
            int resultCode = 0;
            try {
                resultCode = Integer.parseInt(uri.getQueryParameter("resultCode"));
            } catch (NumberFormatException e) {
                Log.w(TAG, "resultCode is not a number : " + uri);
            }
            result = new WebViewResult(resultCode);
            // The contents sees the result before finish() reports CLOSED, so whatever it stores
            // is in place when the listener hears of the close.
            screen.contents.onResult(uri, result);
            finish();
        }
    }

    private void end(WebViewState state) {
        if (!ended) {
            ended = true;
            screen.onEvent(state, result);
        }
    }

    @Override
    public void finish() {
        end(WebViewState.CLOSED);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // screen is null only when onCreate bailed out early, and in that case no receiver was
        // registered.
        if (screen != null) {
            unregisterReceiver(closeReceiver);
            end(WebViewState.CLOSED);
        }
        super.onDestroy();
    }
}
