package com.vallera.oversea.data;

/**
 * What a channel hands back from a purchase, for the game's pay server to verify.
 */
public class CTIPayReceipt {
    public String receipt;
    public String receipt_sig;
}
