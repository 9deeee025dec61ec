package com.tencent.imsdk.sns.base;

import com.tencent.imsdk.IMResult;

/**
 * Launch data taken from the intent that started the game: the raw URI and its query parameters
 * as a JSON object string.
 */
public class IMLaunchResult extends IMResult {
    public String launchUri;
    public String launchData;

    public IMLaunchResult(int retCode, int imsdkRetCode) {
        super(retCode, imsdkRetCode);
    }
}
