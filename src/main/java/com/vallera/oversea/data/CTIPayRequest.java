package com.vallera.oversea.data;

/**
 * What the game asks to buy: the product, and the channel's own extras ("UserKey=..&UserType=..").
 */
public class CTIPayRequest {
    public final String productId;
    private final Extra extra;

    public CTIPayRequest(String productId, String channelExtras) {
        this.productId = productId;
        this.extra = new Extra(channelExtras);
    }

    public Extra getExtra() {
        return extra;
    }

    public static class Extra {
        private final String channelExtras;

        Extra(String channelExtras) {
            this.channelExtras = channelExtras;
        }

        public String getChannelExtras() {
            return channelExtras;
        }
    }
}
