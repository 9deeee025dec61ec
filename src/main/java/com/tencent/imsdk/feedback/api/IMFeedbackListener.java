package com.tencent.imsdk.feedback.api;

import com.tencent.imsdk.feedback.base.IMHelpResult;

/**
 * Receives the results of the feedback module's help pages.
 */
public interface IMFeedbackListener {
    void onShowHelpCenter(IMHelpResult result);

    void onShowFAQ(IMHelpResult result);

    void onShowCustomerService(IMHelpResult result);
}
