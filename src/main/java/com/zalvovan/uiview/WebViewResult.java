package com.zalvovan.uiview;

/**
 * The result a page hands back when it closes the screen. Result code 1 means the page did what
 * it was opened for (agreed, submitted, chosen); 0 means it was closed without that.
 */
public class WebViewResult {
    private final int resultCode;

    public WebViewResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "WebViewResult{resultCode=" + resultCode + "}";
    }
}
