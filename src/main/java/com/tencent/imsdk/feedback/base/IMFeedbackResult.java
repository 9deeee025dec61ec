package com.tencent.imsdk.feedback.base;

import com.tencent.imsdk.IMResult;

/**
 * Result of a feedback query, with the number of unread messages.
 */
public class IMFeedbackResult extends IMResult {
    public int count;

    public IMFeedbackResult(int retCode, int imsdkRetCode) {
        super(retCode, imsdkRetCode);
    }
}
