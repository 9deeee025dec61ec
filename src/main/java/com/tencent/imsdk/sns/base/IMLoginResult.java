package com.tencent.imsdk.sns.base;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonProp;

/**
 * Result of a login: the IMSDK open id and the channel's user id, token, id and name.
 */
public class IMLoginResult extends IMResult {
    @JsonProp(name = "openId")
    public String openId;
    @JsonProp(name = "channelUserId")
    public String channelUserId;
    @JsonProp(name = "channelToken")
    public String channelToken;
    @JsonProp(name = "channelId")
    public int channelId;
    @JsonProp(name = "channel")
    public String channel;

    public IMLoginResult() {
    }
}
