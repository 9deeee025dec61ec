package com.tencent.imsdk.unity.pay;

import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.tool.json.JsonProp;

import org.json.JSONException;

/**
 * What PayHelper sends to Unity for a step of a pay: the request's own fields with retCode and
 * retMsg.
 */
public class IMPayContent extends IMPayRequestInfo {
    @JsonProp(name = "retCode")
    public int retCode;
    @JsonProp(name = "retMsg")
    public String retMsg;

    public IMPayContent() {
    }

    public IMPayContent(String json) throws JSONException {
        super(json);
    }
}
