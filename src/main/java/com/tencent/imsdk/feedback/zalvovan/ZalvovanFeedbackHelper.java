/*
 * Connects the feedback API to the Zalvovan customer-support web view. initialize sets up
 * statistics once, and setListener stores the listener that receives results.
 * showHelpCenter(String, String) reads a location code from its JSON extra, picks a support page
 * and shows it. An anonymous listener turns each web view state into an IMHelpResult carrying one
 * of the int state constants and passes it through helpCenterCallback to the stored listener.
 * Failures are also sent to statistics. Set a listener before calling showHelpCenter, or its
 * events are only logged.
 */
package com.tencent.imsdk.feedback.zalvovan;

import android.content.Context;

import com.zalvovan.uiview.OnWebViewEventListener;
import com.zalvovan.uiview.WebView;
import com.zalvovan.uiview.WebViewResult;
import com.zalvovan.uiview.WebViewState;
import com.zalvovan.uiview.contents.CustomerSupport;
import com.tencent.imsdk.extend.zalvovan.entity.IMRetCode;
import com.tencent.imsdk.feedback.api.IMFeedbackListener;
import com.tencent.imsdk.feedback.base.FeedbackBase;
import com.tencent.imsdk.feedback.base.IMFeedbackResult;
import com.tencent.imsdk.feedback.base.IMHelpResult;
import com.tencent.imsdk.feedback.base.IUnreadMessage;
import com.tencent.imsdk.sns.api.IMLogin;
import com.tencent.imsdk.stat.innerapi.IMInnerStat;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Zalvovan backend for the feedback API. Only showHelpCenter(String, String) opens a page; the
 * other entry points log a warning, and some still call back with a failure result.
 */
public class ZalvovanFeedbackHelper extends FeedbackBase {
    /**
     * Receives every help-center, FAQ and customer-service result; while null, those results are
     * dropped after a warning.
     */
    private IMFeedbackListener mFeedbackListener;
    protected IMInnerStat mInnerStat;

    /**
     * Int codes copied into IMHelpResult.state so a caller can tell which web view event produced
     * a result; the case labels in showHelpCenter's switch name WebViewState constants, not these
     * ints.
     */
    static final int OPENED = 0;
    static final int CLOSED = 1;
    static final int FAILED = 2;
    static final int REWARDED = 3;

    @Override
    public void initialize(Context tempContext) {
        IMLogger.d("ZalvovanFeedbackHelper initialize");
        // The null check makes repeat calls do nothing: the stat object and its create event
        // happen only on the first call, and reportEvent does nothing until then.
        if (mInnerStat == null) {
            mInnerStat = new IMInnerStat(tempContext, getStatVersion());
            mInnerStat.reportEvent(getStatID(), true, "initialize", "create", "success", getStatOpenId(),
                    IMInnerStat.convertProperties(tempContext));
        }
    }

    @Override
    public void sendFeedBack(String prompt) {
        IMLogger.w("not support sendFeedback");
    }

    @Override
    public void showHelpCenter(String tempModule) {
        IMLogger.w("not support showHelpCenter(String)");
    }

    @Override
    public void getLatestFeedback(IUnreadMessage.UnreadMessageListener listener) {
        IMLogger.w("not support getLatestFeedback");

        // A count of -1, together with the not-supported code, marks that no unread count exists;
        // the result still goes to the caller's listener so the caller gets an answer.
        IMFeedbackResult result = new IMFeedbackResult(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMRetCode.IMSDK_NO_SUPPORT_CODE);
        result.count = -1;
        getLastFeedbackCallback(result, listener);
    }

    @Override
    public void setListener(IMFeedbackListener listener) {
        mFeedbackListener = listener;
    }

    @Override
    public void showHelpCenter(String channel, String extra) {
        IMLogger.d("showHelpCenter begin");
        JSONObject jsonObject = new JSONObject();
        // If extra is not valid JSON, the empty object is kept, so location stays 0 and the home
        // page opens.
        try {
            jsonObject = new JSONObject(extra);
        } catch (JSONException e) {
            IMLogger.w("catch exception : " + e.getMessage());
        }

        int location = 0;
        if (jsonObject.has("location")) {
            try {
                // If the value cannot be read as an int, the exception is logged and location
                // keeps 0; for example {"location":12004} gives 12004 and opens Inquiry.
                location = jsonObject.getInt("location");
            } catch (JSONException e) {
                IMLogger.w("catch exception : " + e.getMessage());
            }
        }
        IMLogger.d("location is : " + location);

        // Default page, kept for 0 and for any code outside 12001 to 12005, so customerSupport is
        // never null when the web view is built.
        CustomerSupport customerSupport = new CustomerSupport.Home();

        // Map the requested help location code to a customer support page; unknown codes open the home page
        switch (location) {
            case 12001:
                customerSupport = new CustomerSupport.Home();
                break;
            case 12002:
                customerSupport = new CustomerSupport.Faq();
                break;
            case 12003:
                customerSupport = new CustomerSupport.Guide();
                break;
            case 12004:
                customerSupport = new CustomerSupport.Inquiry();
                break;
            case 12005:
                customerSupport = new CustomerSupport.InquiryHistory();
                break;
            default:
                break;
        }

        WebView.contents(customerSupport).listener(new OnWebViewEventListener() {
            @Override
            public void onEvent(final WebViewState state, final WebViewResult result) {

                // Each handled state builds its own IMHelpResult and forwards it; any other state
                // falls to default and produces no callback.
                switch (state) {
                    case OPENED: {
                        IMLogger.d("onOpened");
                        IMHelpResult helpResult = new IMHelpResult(IMRetCode.IMSDK_SUCCESS_CODE, IMRetCode.IMSDK_SUCCESS_CODE);
                        helpResult.state = OPENED;
                        helpCenterCallback(helpResult);
                        break;
                    }

                    case CLOSED: {
                        IMLogger.d("onClosed");
                        IMHelpResult helpResult = new IMHelpResult(IMRetCode.IMSDK_SUCCESS_CODE, IMRetCode.IMSDK_SUCCESS_CODE);
                        helpResult.state = CLOSED;
                        helpCenterCallback(helpResult);
                        break;
                    }

                    case FAILED: {
                        IMLogger.d("onFailed");
                        // Only the failure case uses error codes, and it also files a stat event
                        // built from the same result object the listener receives.
                        IMHelpResult helpResult = new IMHelpResult(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMRetCode.IMSDK_SYSTEM_ERROR_CODE);
                        helpResult.state = FAILED;
                        helpCenterCallback(helpResult);

                        reportEvent("showHelpCenter", "onFailed", "error",
                                IMInnerStat.convertProperties(helpResult));
                        break;
                    }

                    case REWARDED: {
                        IMLogger.d("onRewarded");
                        IMHelpResult helpResult = new IMHelpResult(IMRetCode.IMSDK_SUCCESS_CODE, IMRetCode.IMSDK_SUCCESS_CODE);
                        helpResult.state = REWARDED;
                        helpCenterCallback(helpResult);
                        break;
                    }

                    default:
                        break;
                }
            }
        }).show();
        IMLogger.d("showHelpCenter end");
    }

    @Override
    public void showFAQ(String extra) {
        IMLogger.w("not support showFAQ, use showHelpCenter(String, String) instead");
        // Replies at once with a not-supported result, so a caller waiting on onShowFAQ still gets
        // an answer.
        IMHelpResult helpResult = new IMHelpResult(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMRetCode.IMSDK_NO_SUPPORT_CODE);
        faqCallback(helpResult);
    }

    @Override
    public void showCustomerService(String extra) {
        IMLogger.w("not support showCustomerService, use showHelpCenter(String, String) instead");
        // Same pattern as showFAQ: a not-supported result is sent at once through
        // onShowCustomerService.
        IMHelpResult helpResult = new IMHelpResult(IMRetCode.IMSDK_SYSTEM_ERROR_CODE, IMRetCode.IMSDK_NO_SUPPORT_CODE);
        customerServiceCallback(helpResult);
    }

    /**
     * Shared by all four help-center states; each one goes to onShowHelpCenter, and the state
     * field tells them apart.
     */
    private void helpCenterCallback(IMHelpResult result) {
        if (mFeedbackListener != null) {
            mFeedbackListener.onShowHelpCenter(result);
        } else {
            IMLogger.w("Please setListener");
        }
    }

    private void faqCallback(IMHelpResult result) {
        if (mFeedbackListener != null) {
            mFeedbackListener.onShowFAQ(result);
        } else {
            IMLogger.w("Please setListener");
        }
    }

    private void customerServiceCallback(IMHelpResult result) {
        if (mFeedbackListener != null) {
            mFeedbackListener.onShowCustomerService(result);
        } else {
            IMLogger.w("Please setListener");
        }
    }

    /**
     * Uses the listener passed in for this call, not mFeedbackListener, so setListener has no
     * effect on unread-count results.
     */
    private void getLastFeedbackCallback(IMFeedbackResult result, IUnreadMessage.UnreadMessageListener listener) {
        if (listener != null) {
            listener.getUnreadMessageCount(result);
        } else {
            IMLogger.w("listener is null");
        }
    }

    /**
     * Returns the logged-in openId, or null when there is no login result yet, so stat events may
     * carry a null id.
     */
    private String getStatOpenId() {
        if (IMLogin.getLoginResult() != null) {
            return IMLogin.getLoginResult().openId;
        }

        return null;
    }

    /**
     * Yields "feedback_zalvovan".
     */
    private String getStatID() {
        return "feedback_" + getChannel().toLowerCase();
    }

    private String getChannel() {
        return "Zalvovan";
    }

    protected void reportEvent(final String function, final String step, final String result, final Properties prop) {
        // Events are skipped until initialize has created mInnerStat.
        if (mInnerStat != null) {
            mInnerStat.reportEvent(getStatID(), false, function, step, result, getStatOpenId(), prop);
        }
    }

    private String getStatVersion() {
        return "1.17.0";
    }
}
