package com.tencent.imsdk.pay.api;

public interface IMPayListener2 {
    /**
     * The result of a prepare with update callback.
     */
    void onPayUpdateCallBack(int retCode, String retMsg);
}
