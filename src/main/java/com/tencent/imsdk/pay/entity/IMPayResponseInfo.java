/*
 * Result handed to the pay listener's response callbacks. Its code and message are written to JSON
 * under the keys resultCode and resultMsg.
 */
package com.tencent.imsdk.pay.entity;

import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

public class IMPayResponseInfo extends JsonSerializable {
    @JsonProp(name = "resultCode")
    public int resultCode;
    @JsonProp(name = "resultMsg")
    public String resultMsg;

    /**
     * This is the only constructor, so a response is built in code rather than parsed from JSON.
     */
    public IMPayResponseInfo(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }
}
