package com.zalvovan.uiview.tos.buylimit;

import android.net.Uri;

import com.zalvovan.uiview.WebViewResult;
import com.zalvovan.uiview.contents.WebViewContents;

/**
 * The purchase-limit page where the player picks an age band. The page closes with result code 1
 * and hands back the level and its expiry (epoch ms): "...&level=N&expire=T".
 */
public class BuyLimitContents extends WebViewContents {
    private final String url;
    private final Listener listener;

    public interface Listener {
        void onReceived(int level, long expire);

        void onReportPlatformLog(String reason, int code);

        void onReportHandledException(Exception exception);
    }

    public BuyLimitContents(String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void onResult(Uri data, WebViewResult result) {
        if (listener == null) {
            return;
        }
        if (result.getResultCode() != 1) {
            listener.onReportPlatformLog("[BUYLIMIT] Page closed : " + result.getResultCode(), -5104009);
            return;
        }
        try {
            listener.onReceived(Integer.parseInt(data.getQueryParameter("level")), Long.parseLong(data.getQueryParameter("expire")));
        } catch (NumberFormatException e) {
            listener.onReportHandledException(e);
        }
    }
}
