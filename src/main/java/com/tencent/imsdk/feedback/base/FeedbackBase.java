package com.tencent.imsdk.feedback.base;

import android.content.Context;

import com.tencent.imsdk.feedback.api.IMFeedbackListener;

/**
 * Base of the feedback plug-ins that the feedback module creates by channel name and then calls.
 */
public abstract class FeedbackBase {

    public abstract void initialize(Context context);

    public abstract void sendFeedBack(String prompt);

    public abstract void showHelpCenter(String module);

    public abstract void getLatestFeedback(IUnreadMessage.UnreadMessageListener listener);

    public abstract void setListener(IMFeedbackListener listener);

    public abstract void showHelpCenter(String channel, String extra);

    public abstract void showFAQ(String extra);

    public abstract void showCustomerService(String extra);
}
