package com.tencent.imsdk.feedback.base;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

/**
 * Result of a help page, with its state: 0 opened, 1 closed, 2 failed, 3 rewarded.
 */
public class IMHelpResult extends IMResult {
    @JsonProp(name = "state")
    public int state;

    public IMHelpResult(int retCode, int imsdkRetCode) {
        super(retCode, imsdkRetCode);
    }
}
