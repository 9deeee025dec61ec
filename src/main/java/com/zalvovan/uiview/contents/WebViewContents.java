package com.zalvovan.uiview.contents;

import android.net.Uri;

import com.zalvovan.uiview.WebViewResult;

/**
 * What a web-view screen shows: the page's address, and what to keep of the result the page
 * hands back when it closes the screen.
 */
public abstract class WebViewContents {

    /** The page to load. Null or empty makes the screen fail. */
    public abstract String getUrl();

    /**
     * Called when the page closes the screen with "zalvovanwebview://close?resultCode=N&...",
     * before CLOSED reaches the listener. data holds all the page's parameters.
     */
    public void onResult(Uri data, WebViewResult result) {
    }
}
