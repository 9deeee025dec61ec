package com.zalvovan.uiview;

/**
 * Receives each state of a web-view screen with the page's result (never null; code 0 until the
 * page hands one back).
 */
public interface OnWebViewEventListener {
    void onEvent(WebViewState state, WebViewResult result);
}
