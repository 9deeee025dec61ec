package com.tencent.imsdk.pay.api;

public interface IMPayChannelsInterface {
    /**
     * The names of the pay channels to create, one pay instance each.
     */
    String[] setPayChannels();
}
