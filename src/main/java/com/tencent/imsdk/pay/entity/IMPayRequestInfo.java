package com.tencent.imsdk.pay.entity;

import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import org.json.JSONException;

/**
 * A pay request from the game: the product, its type, and the channel's own extras
 * ("UserKey=..&UserType=..").
 */
public class IMPayRequestInfo extends JsonSerializable {
    @JsonProp(name = "payProductType")
    public int payProductType;
    @JsonProp(name = "productId")
    public String productId;
    @JsonProp(name = "channelExtras")
    public String channelExtras;

    public IMPayRequestInfo() {
    }

    public IMPayRequestInfo(String json) throws JSONException {
        super(json);
    }
}
