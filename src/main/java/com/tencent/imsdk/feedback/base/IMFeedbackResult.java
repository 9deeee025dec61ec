package com.tencent.imsdk.feedback.base;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

/**
 * Result of a feedback query, with the number of unread messages.
 */
public class IMFeedbackResult extends IMResult {
    @JsonProp(name = "count")
    public int count;

    public IMFeedbackResult(int retCode, int imsdkRetCode) {
        super(retCode, imsdkRetCode);
    }
}
