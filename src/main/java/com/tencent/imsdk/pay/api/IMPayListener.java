/*
 * Each pay step (set-up, order, deliver, purchase) has a success method and a failure method; the
 * failure gets the request, a message and a code. Pay, Mp and Sku results arrive as an
 * IMPayResponseInfo, and login expiry, product-query failure and network errors each have their
 * own method.
 */
package com.tencent.imsdk.pay.api;

import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.pay.entity.IMPayResponseInfo;

/**
 * The steps of a pay, prepare and restore, and their results.
 */
public interface IMPayListener {
    void onSetUpFinishSuccess();

    void onSetUpFinishFailure(IMPayRequestInfo requestInfo, String resultMsg, int resultCode);

    void onOrderFinishSuccess(IMPayRequestInfo requestInfo);

    void onOrderFinishFailuer(IMPayRequestInfo requestInfo, String resultMsg, int resultCode);

    void onDeliverFinishSuccess(IMPayRequestInfo requestInfo);

    void onDeliverFinishFailuer(IMPayRequestInfo requestInfo, String resultMsg, int resultCode);

    void onPurchaseFinishSuccess(IMPayRequestInfo requestInfo);

    void onPurchaseFinishFailuer(IMPayRequestInfo requestInfo, String resultMsg, int resultCode);

    void onPayCallBack(IMPayResponseInfo responseInfo);

    void onGetMpCallBack(IMPayResponseInfo responseInfo);

    void onGetSkuCallBack(IMPayResponseInfo responseInfo);

    /**
     * Restore failure is the only failure that carries no request, just the message and code.
     */
    void onRestoreFinishFailue(String resultMsg, int resultCode);

    void onLoginExpiry();

    void onQueryProductInfoFailure(IMPayRequestInfo requestInfo);

    void onNetWorkError(IMPayRequestInfo requestInfo, int errorCode);
}
