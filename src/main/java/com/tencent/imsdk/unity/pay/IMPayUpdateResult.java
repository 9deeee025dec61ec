/*
 * A JSON-serializable result whose retCode is set at construction; info stays null until a caller
 * assigns it.
 */
package com.tencent.imsdk.unity.pay;

import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

public class IMPayUpdateResult extends JsonSerializable {
    @JsonProp(name = "retCode")
    public int retCode;
    @JsonProp(name = "info")
    public String info;

    public IMPayUpdateResult(int retCode) {
        this.retCode = retCode;
    }
}
