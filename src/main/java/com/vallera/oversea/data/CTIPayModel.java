package com.vallera.oversea.data;

/**
 * One pay of one channel: its channel id, the request, and the pay server's verify answer, which
 * the channel consumes in postPay.
 */
public class CTIPayModel {
    private final String mChannelId;
    private final CTIPayRequest mRequest;
    private volatile String mVerifyRes;

    public CTIPayModel(String channelId, CTIPayRequest request) {
        this.mChannelId = channelId;
        this.mRequest = request;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public CTIPayRequest getRequest() {
        return mRequest;
    }

    public String getVerifyRes() {
        return mVerifyRes;
    }

    public void setVerifyRes(String verifyRes) {
        this.mVerifyRes = verifyRes;
    }
}
