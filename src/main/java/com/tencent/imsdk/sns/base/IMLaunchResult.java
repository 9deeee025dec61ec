package com.tencent.imsdk.sns.base;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

/**
 * Launch data taken from the intent that started the game: the raw URI and its query parameters
 * as a JSON object string.
 */
public class IMLaunchResult extends IMResult {
    @JsonProp(name = "launchUri")
    public String launchUri;
    @JsonProp(name = "launchData")
    public String launchData;

    public IMLaunchResult(int retCode, int imsdkRetCode) {
        super(retCode, imsdkRetCode);
    }
}
