package com.tencent.imsdk.pay.api;

import java.util.List;

/**
 * Results of the extend calls; each data object is a JsonSerializable.
 */
public abstract class IMPayExtendListener {

    public abstract void onPayCallBack(Object data);

    public abstract void onLoginExpiry();

    public void onGetMpCallBack(Object data) {
    }

    public void onGetProductCallBack(int retCode, String retMsg, List<Object> productList) {
    }
}
