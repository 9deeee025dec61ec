/*
 * Adapts one pay channel to the pay hub. prepare, pay and their extend variants build a hub
 * request and pass a Run callback, which turns the hub's set-up, order, purchase and provide steps
 * into calls on IMPay's listeners. The mode given to Run decides where results go: PREPARE and PAY
 * report each step to IMPayListener, PREPARE_UPDATE sends its set-up result to IMPayListener2, and
 * PAY_EXTEND reports only the final outcome to IMPayExtendListener. Every hub call takes
 * IMPay.currentactivity, so IMPay.initialize must have run.
 */
package com.tencent.imsdk.pay.api;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.pay.entity.IMPayResponseInfo;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.vallera.oversea.data.CTIPayRequest;
import com.vallera.oversea.newapi.CTIPayNewAPI;
import com.vallera.oversea.newapi.response.ICTICallback;
import com.vallera.oversea.newapi.response.ICTIPayCallback;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The pay instance of one channel: hands prepare, pay and restore on to the pay hub under the
 * channel's id and answers IMPay's listeners. The hub's channels have no SKU, MP or product
 * query, so those answer "not support".
 */
public class IMPayInstance {
    /**
     * Modes for Run. Only PAY and PAY_EXTEND end at a failed set-up, and only PAY_EXTEND skips the
     * per-step listener.
     */
    private static final int PREPARE = 0;
    private static final int PREPARE_UPDATE = 1;
    private static final int PAY = 2;
    private static final int PAY_EXTEND = 3;

    private final String channel;

    IMPayInstance(String channel) {
        this.channel = channel;
    }

    void prepare(IMPayRequestInfo requestInfo) {
        CTIPayNewAPI.singleton().prepare(IMPay.currentactivity, channel, request(requestInfo), new Run(requestInfo, PREPARE));
    }

    void pay(IMPayRequestInfo requestInfo) {
        CTIPayNewAPI.singleton().pay(IMPay.currentactivity, channel, request(requestInfo), new Run(requestInfo, PAY));
    }

    void restore(String token) {
        // Captured now, so a listener replaced before the hub answers does not get this restore
        // result.
        final IMPayListener listener = IMPay.payListener;
        CTIPayNewAPI.singleton().restore(IMPay.currentactivity, channel, token, new ICTICallback() {
            @Override
            public void callback(int retCode, String info) {
                IMLogger.d("restore " + channel + " : " + retCode + ", " + info);
                // The hub reports success as 0, which is mapped to code 1 (SUCCESS); a failure
                // passes the hub's own code through unmapped.
                if (retCode == 0) {
                    listener.onPayCallBack(new IMPayResponseInfo(IMErrorDef.SUCCESS, info));
                } else {
                    listener.onRestoreFinishFailue(info, retCode);
                }
            }
        });
    }

    void getSkuDetails(IMPayRequestInfo requestInfo) {
        if (IMPay.payListener != null) {
            IMPay.payListener.onGetSkuCallBack(notSupport("sku details"));
        }
    }

    public void realPrepareExtend(String data) {
        try {
            // A JSON error is only logged, so no listener is told about this prepare.
            prepare(new IMPayRequestInfo(data));
        } catch (JSONException e) {
            IMLogger.e("prepareExtend json error : " + e.getMessage());
        }
    }

    public void realPrepare2Extend(String data, boolean isRetry) {
        IMLogger.d("prepare with update callback, retry : " + isRetry);
        try {
            IMPayRequestInfo requestInfo = new IMPayRequestInfo(data);
            CTIPayNewAPI.singleton().prepare(IMPay.currentactivity, channel, request(requestInfo), new Run(requestInfo, PREPARE_UPDATE));
        } catch (JSONException e) {
            IMPay.payListener2.onPayUpdateCallBack(IMErrorDef.SYSTEM, IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":" + e.getMessage());
        }
    }

    public void realPayExtend(String data) {
        try {
            IMPayRequestInfo requestInfo = new IMPayRequestInfo(data);
            CTIPayNewAPI.singleton().pay(IMPay.currentactivity, channel, request(requestInfo), new Run(requestInfo, PAY_EXTEND));
        } catch (JSONException e) {
            IMPay.payExtendListener.onPayCallBack(new IMPayResponseInfo(IMErrorDef.SYSTEM, IMErrorDef.getErrorString(IMErrorDef.SYSTEM) + ":" + e.getMessage()));
        }
    }

    public void realGetMpExtend(String data) {
        IMPay.payExtendListener.onGetMpCallBack(notSupport("mp"));
    }

    public void realGetProductExtend(ArrayList<String> productIDs) {
        // IMErrorDef's texts give 7 as "not support"; the product list is always empty.
        IMPay.payExtendListener.onGetProductCallBack(7, notSupport("products " + productIDs).resultMsg, new ArrayList<Object>());
    }

    private IMPayResponseInfo notSupport(String what) {
        // For channel "x" asked about "mp", the text reads "not support:x has no mp".
        return new IMPayResponseInfo(7, IMErrorDef.getErrorString(7) + ":" + channel + " has no " + what);
    }

    private static CTIPayRequest request(IMPayRequestInfo requestInfo) {
        // The hub request carries just the product id and the channel extras.
        return new CTIPayRequest(requestInfo.productId, requestInfo.channelExtras);
    }

    /**
     * Turns the hub's steps into the listener's: each step to IMPayListener (none for an extend
     * pay), and the end of a pay, at its first failed step or after the provide, to onPayCallBack.
     */
    private class Run implements ICTIPayCallback {
        private final IMPayRequestInfo requestInfo;
        private final int mode;
        private final IMPayListener listener;

        Run(IMPayRequestInfo requestInfo, int mode) {
            this.requestInfo = requestInfo;
            this.mode = mode;
            // Taken when the request starts, so a later setPayListener affects only new requests.
            this.listener = mode == PAY_EXTEND ? null : IMPay.payListener;
        }

        @Override
        public void onSetUp(int retCode, String retMsg) {
            if (mode == PREPARE_UPDATE) {
                // The hub code is reduced to 1 or 3 but kept in the text: retCode 5 with "busy"
                // gives 3 and "5|busy".
                IMPay.payListener2.onPayUpdateCallBack(retCode == 0 ? IMErrorDef.SUCCESS : IMErrorDef.SYSTEM, retCode + "|" + retMsg);
            } else if (listener != null && retCode == 0) {
                listener.onSetUpFinishSuccess();
            } else if (listener != null) {
                listener.onSetUpFinishFailure(requestInfo, retMsg, retCode);
            }
            // A prepare never reaches end here; a pay whose set-up fails ends with its pay
            // callback.
            if (retCode != 0 && (mode == PAY || mode == PAY_EXTEND)) {
                end(retCode, retMsg);
            }
        }

        @Override
        public void onOrder(int retCode, String retMsg) {
            if (listener != null && retCode == 0) {
                listener.onOrderFinishSuccess(requestInfo);
            } else if (listener != null && retCode == CTIPayNewAPI.NETWORK_ERROR) {
                listener.onNetWorkError(requestInfo, retCode);
            } else if (listener != null) {
                listener.onOrderFinishFailuer(requestInfo, retMsg, retCode);
            }
            // A failed order ends the request in every mode; a successful order does not end it.
            if (retCode != 0) {
                end(retCode, retMsg);
            }
        }

        @Override
        public void onPurchase(int retCode, String retMsg) {
            if (listener != null && retCode == 0) {
                listener.onPurchaseFinishSuccess(requestInfo);
            } else if (listener != null) {
                listener.onPurchaseFinishFailuer(requestInfo, retMsg, retCode);
            }
            if (retCode != 0) {
                end(retCode, retMsg);
            }
        }

        @Override
        public void onProvide(int retCode, String retMsg) {
            if (listener != null && retCode == 0) {
                listener.onDeliverFinishSuccess(requestInfo);
            } else if (listener != null) {
                listener.onDeliverFinishFailuer(requestInfo, retMsg, retCode);
            }
            // Provide is treated as the last step, so end runs whether it succeeded or not.
            end(retCode, retMsg);
        }

        private void end(int retCode, String retMsg) {
            // Maps the hub code: 0 to SUCCESS, 3017 to 2 (text "user cancel"), NETWORK_ERROR to
            // NETWORK, and anything else to SYSTEM. For example, retCode 42 with "oops" gives code
            // 3 and "system error:42|oops".
            int code = retCode == 0 ? IMErrorDef.SUCCESS : retCode == 3017 ? 2
                    : retCode == CTIPayNewAPI.NETWORK_ERROR ? IMErrorDef.NETWORK : IMErrorDef.SYSTEM;
            IMPayResponseInfo responseInfo = new IMPayResponseInfo(code, IMErrorDef.getErrorString(code) + ":" + retCode + "|" + retMsg);
            // An extend pay reports to the IMPayExtendListener read at this moment, not to one
            // captured earlier.
            if (mode == PAY_EXTEND) {
                IMPay.payExtendListener.onPayCallBack(responseInfo);
            } else if (listener != null) {
                listener.onPayCallBack(responseInfo);
            }
        }
    }
}
