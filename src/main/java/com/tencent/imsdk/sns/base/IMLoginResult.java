package com.tencent.imsdk.sns.base;

import com.tencent.imsdk.IMResult;

/**
 * Result of a login: the IMSDK open id and the channel's user id, token, id and name.
 */
public class IMLoginResult extends IMResult {
    public String openId;
    public String channelUserId;
    public String channelToken;
    public int channelId;
    public String channel;

    public IMLoginResult() {
    }
}
