/*
 * Drives ZalvovanFeedbackHelper through its listener. showHelpCenter picks a customer-support path
 * from the location in its JSON extra and starts WebViewActivity on it, and the page's callbacks
 * come back as help results. signIn and controller come from PluginTestBase. The page helper does
 * the system's part: it builds the started activity from the recorded intent and checks the URL
 * its WebView loaded. FAQ, customer service and the unread count are all answered as unsupported.
 */
package com.tencent.imsdk.feedback.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.imsdk.feedback.api.IMFeedbackListener;
import com.tencent.imsdk.feedback.base.IMFeedbackResult;
import com.tencent.imsdk.feedback.base.IMHelpResult;
import com.tencent.imsdk.feedback.base.IUnreadMessage;
import com.tencent.imsdk.zalvovan.PluginTestBase;
import com.zalvovan.uiview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback plug-in: the customer-support page chosen by location in the platform's web-view
 * screen, its states as help results, and the entries it does not support.
 */
public class ZalvovanFeedbackHelperTest extends PluginTestBase {
    /**
     * Each callback appends one short line, so a test can compare the whole sequence as one
     * string.
     */
    private final List<String> results = new ArrayList<>();
    private ZalvovanFeedbackHelper feedback;

    @Before
    public void feedbackWithListener() throws Exception {
        signIn();
        feedback = new ZalvovanFeedbackHelper();
        feedback.initialize(controller.get());
        feedback.setListener(new IMFeedbackListener() {
            @Override
            public void onShowHelpCenter(IMHelpResult result) {
                // Help results report retCode and state; the FAQ and customer-service results
                // report retCode and imsdkRetCode.
                results.add("help " + result.retCode + " " + result.state);
            }

            @Override
            public void onShowFAQ(IMHelpResult result) {
                results.add("faq " + result.retCode + " " + result.imsdkRetCode);
            }

            @Override
            public void onShowCustomerService(IMHelpResult result) {
                results.add("cs " + result.retCode + " " + result.imsdkRetCode);
            }
        });
    }

    @Test
    public void showHelpCenterOpensThePageOfTheLocation() throws Exception {
        feedback.showHelpCenter("Zalvovan", "{\"location\":12003}");
        WebView page = page("/cs/guide?");
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.shouldOverrideUrlLoading(page, "zalvovanwebview://reward");
        client.shouldOverrideUrlLoading(page, "zalvovanwebview://close?resultCode=1");
        // Trace: opening the page gives state 0, the reward link gives state 3, and the close link
        // with resultCode=1 gives state 1; all three have retCode 1.
        assertEquals("[help 1 0, help 1 3, help 1 1]", results.toString());

        // Locations 12001 to 12005 select home, faq, guide, inquiry and inquiryHistory.
        feedback.showHelpCenter("Zalvovan", "{\"location\":12002}");
        page("/cs/faq?");
        feedback.showHelpCenter("Zalvovan", "{\"location\":12004}");
        page("/cs/inquiry?");
        feedback.showHelpCenter("Zalvovan", "{\"location\":12005}");
        page("/cs/inquiryHistory?");
        feedback.showHelpCenter("Zalvovan", "{\"location\":12001}");
        page("/cs/home?");
        // an unknown location or an extra that is no JSON opens the home page
        feedback.showHelpCenter("Zalvovan", "{\"location\":13000}");
        page("/cs/home?");
        feedback.showHelpCenter("Zalvovan", "location 12002");
        page("/cs/home?");
    }

    @Test
    public void aPageThatFailsToLoadAnswersFailed() throws Exception {
        feedback.showHelpCenter("Zalvovan", "{\"location\":12002}");
        WebView page = page("/cs/faq?");
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", shadowOf(page).getLastLoadedUrl());
        // After the opening state 0, a load error arrives as retCode 3 with state 2.
        assertEquals("[help 1 0, help 3 2]", results.toString());
    }

    @Test
    public void faqCustomerServiceAndUnreadMessagesAreNotSupported() {
        feedback.showFAQ(null);
        feedback.showCustomerService(null);
        final IMFeedbackResult[] unread = new IMFeedbackResult[1];
        feedback.getLatestFeedback(new IUnreadMessage.UnreadMessageListener() {
            @Override
            public void getUnreadMessageCount(IMFeedbackResult result) {
                unread[0] = result;
            }
        });
        // Both unsupported entries answer retCode 3 with imsdkRetCode 7.
        assertEquals("[faq 3 7, cs 3 7]", results.toString());
        // The unread count is -1 and carries the same imsdkRetCode 7.
        assertEquals(-1, unread[0].count);
        assertEquals(7, unread[0].imsdkRetCode);
    }

    /** The web-view screen the plug-in asked for, started as the system would; it must show the page. */
    private static WebView page(String path) {
        // getNextStartedActivity takes the next intent the plug-in started, so each call consumes
        // one page request in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The WebView is the first child of the activity's content frame.
        WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The loaded URL doubles as the failure message, showing which page actually opened.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains(path));
        return page;
    }
}
