package com.vallera.oversea.newapi.response;

/**
 * The steps of one pay as the pay hub reports them. retCode 0 is done; else the step failed with
 * the channel's code (3017 user cancel), the pay server's code, or CTIPayNewAPI.NETWORK_ERROR,
 * and the pay ends there.
 */
public interface ICTIPayCallback {
    void onSetUp(int retCode, String retMsg);

    void onOrder(int retCode, String retMsg);

    void onPurchase(int retCode, String retMsg);

    /**
     * Verification at the pay server and the channel's postPay.
     */
    void onProvide(int retCode, String retMsg);
}
