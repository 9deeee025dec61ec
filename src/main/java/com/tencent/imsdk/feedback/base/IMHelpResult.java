package com.tencent.imsdk.feedback.base;

import com.tencent.imsdk.IMResult;

/**
 * Result of a help page, with its state: 0 opened, 1 closed, 2 failed, 3 rewarded.
 */
public class IMHelpResult extends IMResult {
    public int state;

    public IMHelpResult(int retCode, int imsdkRetCode) {
        super(retCode, imsdkRetCode);
    }
}
