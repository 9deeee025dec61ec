package com.zalvovan.uiview.contents;

import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

/**
 * The customer-support pages for the session's player: home, FAQ, guide, inquiry and inquiry
 * history. They are served under the session constant customerSupportUrl, so they open only once
 * the session has its constants.
 */
public abstract class CustomerSupport extends WebViewContents {
    private final String page;

    CustomerSupport(String page) {
        this.page = page;
    }

    @Override
    public String getUrl() {
        SessionImpl session = SessionImpl.getInstance();
        String url = session.getUrl("customerSupportUrl");
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url + "/" + page).buildUpon()
                .appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode())
                .appendQueryParameter("playerId", session.getPlayerID())
                .build().toString();
    }

    public static class Home extends CustomerSupport {
        public Home() {
            super("home");
        }
    }

    public static class Faq extends CustomerSupport {
        public Faq() {
            super("faq");
        }
    }

    public static class Guide extends CustomerSupport {
        public Guide() {
            super("guide");
        }
    }

    public static class Inquiry extends CustomerSupport {
        public Inquiry() {
            super("inquiry");
        }
    }

    public static class InquiryHistory extends CustomerSupport {
        public InquiryHistory() {
            super("inquiryHistory");
        }
    }
}
