package com.vallera.oversea.business.pay;

import android.app.Activity;
import android.os.Handler;

import com.vallera.oversea.data.CTIPayModel;

import org.json.JSONObject;

/**
 * A pay channel, driven by the pay hub (CTIPayHub). It answers each step by sending a code to
 * UIHandler: 3019 init done, 3020 init failed, 3030 paid (obj CTIPayReceipt), 3031 pay failed,
 * 3017 user cancel, 3028 consumed, 3029 consume failed, 3033 nothing to consume.
 */
public abstract class CTIPayBaseChannel {
    protected Handler UIHandler;
    protected CTIPayModel mModel;

    public abstract void init();

    /**
     * json is the game pay server's order answer, empty when the channel needs no order.
     */
    public abstract void pay(Activity activity, JSONObject json);

    /**
     * Called after a verified purchase. A channel without a store to consume at has nothing to
     * consume.
     */
    public void postPay() {
        UIHandler.sendEmptyMessage(3033);
    }

    /**
     * Whether the pay SDK shows its own success tip; the hub here has none to show.
     */
    protected boolean needShowSucc() {
        return false;
    }

    /**
     * Whether the channel finishes the purchase itself (postPay) once the pay server verified it.
     */
    protected boolean isSdkProvide() {
        return false;
    }

    /**
     * Whether the game's pay server takes an order before the channel pays.
     */
    protected boolean needOrder() {
        return true;
    }
}
