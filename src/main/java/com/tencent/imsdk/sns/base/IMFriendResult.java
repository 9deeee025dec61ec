/*
 * Result of a friend plug-in call, with no fields of its own. It hands its three code and message
 * pairs, in order, to IMResult's six-argument constructor.
 */
package com.tencent.imsdk.sns.base;

import com.tencent.imsdk.IMResult;

/**
 * Result of a friend plug-in call.
 */
public class IMFriendResult extends IMResult {

    public IMFriendResult(int retCode, String retMsg, int imsdkRetCode, String imsdkRetMsg, int thirdRetCode, String thirdRetMsg) {
        super(retCode, retMsg, imsdkRetCode, imsdkRetMsg, thirdRetCode, thirdRetMsg);
    }
}
