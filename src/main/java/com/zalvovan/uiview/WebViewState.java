package com.zalvovan.uiview;

/**
 * States of a web-view screen: the page is shown, the screen closed, it could not be shown, or
 * the page granted a reward (the screen stays open).
 */
public enum WebViewState {
    OPENED,
    CLOSED,
    FAILED,
    REWARDED
}
