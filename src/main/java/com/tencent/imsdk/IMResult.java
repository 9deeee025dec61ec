package com.tencent.imsdk;

import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of an SDK request, sent to Unity as JSON. The fields have no initializers: the JSON
 * constructors fill them inside super(), and an initializer would overwrite the parsed value.
 */
public class IMResult extends JsonSerializable {
    @JsonProp(name = "retCode")
    public int retCode;
    @JsonProp(name = "retMsg")
    public String retMsg;
    @JsonProp(name = "imsdkRetCode")
    public int imsdkRetCode;
    @JsonProp(name = "imsdkRetMsg")
    public String imsdkRetMsg;
    @JsonProp(name = "thirdRetCode")
    public int thirdRetCode;
    @JsonProp(name = "thirdRetMsg")
    public String thirdRetMsg;
    @JsonProp(name = "retExtraJson")
    public String retExtraJson;

    public IMResult() {
    }

    public IMResult(JSONObject json) throws JSONException {
        super(json);
    }

    public IMResult(String json) throws JSONException {
        super(json);
    }

    /**
     * Both texts are taken from IMErrorDef and IMErrorMsg.
     */
    public IMResult(int retCode, int imsdkRetCode) {
        this(retCode, IMErrorDef.getErrorString(retCode), imsdkRetCode, IMErrorMsg.getMessageByCode(imsdkRetCode));
    }

    public IMResult(int retCode, String retMsg, int imsdkRetCode, String imsdkRetMsg) {
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.imsdkRetCode = imsdkRetCode;
        this.imsdkRetMsg = imsdkRetMsg;
    }

    public IMResult(int retCode, String retMsg, int imsdkRetCode, String imsdkRetMsg,
                    int thirdRetCode, String thirdRetMsg) {
        this(retCode, retMsg, imsdkRetCode, imsdkRetMsg);
        this.thirdRetCode = thirdRetCode;
        this.thirdRetMsg = thirdRetMsg;
    }
}
