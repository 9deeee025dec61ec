package com.zalvovan.uiview.tos.coppa;

import android.net.Uri;

import com.zalvovan.uiview.WebViewResult;
import com.zalvovan.uiview.contents.WebViewContents;

/**
 * The COPPA page where a child under the age enters a parent's e-mail address; result code 1 when
 * it was sent.
 */
public class CoppaEmailContents extends WebViewContents {
    private final String url;
    private final Listener listener;

    public interface Listener {
        void onReportPlatformLog(String reason, int code);

        void onReportHandledException(Exception exception);
    }

    public CoppaEmailContents(String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void onResult(Uri data, WebViewResult result) {
        if (result.getResultCode() != 1 && listener != null) {
            listener.onReportPlatformLog("[COPPA] Email page closed : " + result.getResultCode(), -5103005);
        }
    }
}
