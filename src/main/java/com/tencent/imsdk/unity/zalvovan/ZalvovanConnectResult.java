/*
 * Carries a connect reply to Unity: the base result fields plus a flag saying whether the player
 * ID changed, which the connect callback in ZalvovanHelper fills in before encoding.
 */
package com.tencent.imsdk.unity.zalvovan;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class ZalvovanConnectResult extends IMResult {

    /**
     * JSON key for the flag; it stays false unless the two-argument copy constructor sets it.
     */
    @JsonProp(name = "playerIDChanged")
    public boolean playerIDChanged;

    public ZalvovanConnectResult(JSONObject json) throws JSONException {
        super(json);
    }

    public ZalvovanConnectResult(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    /**
     * Copies the base fields one by one, so any IMResult field not listed here keeps its default.
     */
    public ZalvovanConnectResult(IMResult result) {
        this.retCode = result.retCode;
        this.retMsg = result.retMsg;
        this.imsdkRetCode = result.imsdkRetCode;
        this.imsdkRetMsg = result.imsdkRetMsg;
        this.thirdRetCode = result.thirdRetCode;
        this.thirdRetMsg = result.thirdRetMsg;
        this.retExtraJson = result.retExtraJson;
    }

    public ZalvovanConnectResult(IMResult result, boolean playerIDChanged) {
        this.retCode = result.retCode;
        this.retMsg = result.retMsg;
        this.imsdkRetCode = result.imsdkRetCode;
        this.imsdkRetMsg = result.imsdkRetMsg;
        this.thirdRetCode = result.thirdRetCode;
        this.thirdRetMsg = result.thirdRetMsg;
        this.retExtraJson = result.retExtraJson;
        this.playerIDChanged = playerIDChanged;
    }
}
