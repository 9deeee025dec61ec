/*
 * Runs promo-code redemption through a coupon web view and reports each outcome to UIHandler as a
 * Message code. pay() builds and shows the view. Its listener sets a flag when a FAILED or
 * REWARDED event arrives, so that a later CLOSED event does not also report a cancel. Every report
 * goes through sendMessage, which wraps any object and code in one Message. The overridden flags
 * mark the channel as SDK-provided, needing no order and showing no success screen.
 */
package com.vallera.oversea.business.payhub.zalvovan.promocode;

import android.app.Activity;
import android.os.Message;

import com.vallera.comm.CTILog;
import com.vallera.oversea.business.pay.CTIPayBaseChannel;
import com.vallera.oversea.data.CTIPayReceipt;
import com.zalvovan.Configuration;
import com.zalvovan.uiview.OnWebViewEventListener;
import com.zalvovan.uiview.WebView;
import com.zalvovan.uiview.WebViewResult;
import com.zalvovan.uiview.WebViewState;
import com.zalvovan.uiview.contents.Coupon;

import org.json.JSONObject;

public class CTIPay extends CTIPayBaseChannel {

    private static final String TAG = "Zalvovan-promocode-pay";

    @Override
    protected boolean isSdkProvide() {
        return true;
    }

    @Override
    protected boolean needOrder() {
        return false;
    }

    @Override
    protected boolean needShowSucc() {
        return false;
    }

    @Override
    public void init() {
        // Nothing is set up here; init only posts the bare code 3019 to UIHandler for the base
        // channel's handler to act on.
        UIHandler.sendEmptyMessage(3019);
    }

    @Override
    public void pay(Activity activity, JSONObject jsonObject) {

        // Logging only; this method does not pass these values to the web view.
        CTILog.i(TAG, "gamecode =" + Configuration.getGameCode());
        CTILog.i(TAG, "zone =" + Configuration.getZone());
        CTILog.i(TAG, "market =" + Configuration.getMarket());

        WebView.contents(new Coupon())
                .listener(new OnWebViewEventListener() {
                    // Held per listener, so each pay() call starts with the flag false.
                    boolean isPromo = false;

                    @Override
                    public void onEvent(WebViewState state, WebViewResult result) {
                        result.getResultCode();
                        switch (state) {
                            case OPENED: {
                                CTILog.i(TAG, "onOpened");
                                break;
                            }
                            case CLOSED: {
                                CTILog.i(TAG, "onClosed");
                                // A close with no prior outcome reports 3017. Because the flag is
                                // only set by FAILED or REWARDED, a CLOSED event arriving before
                                // them would send 3017 and then the outcome as well.
                                if (!isPromo) {
                                    sendMessage("user cancled.", 3017);
                                }
                                break;
                            }
                            case FAILED: {
                                CTILog.i(TAG, "onFailed");
                                isPromo = true;
                                sendMessage("promoCode failed.", 3031);
                                break;
                            }
                            case REWARDED: {
                                CTILog.i(TAG, "onRewarded");
                                isPromo = true;
                                // The receipt carries fixed strings and no data from result; it
                                // travels as the Message obj with code 3030.
                                CTIPayReceipt verifyEntity = new CTIPayReceipt();
                                verifyEntity.receipt = "promoCode success.";
                                verifyEntity.receipt_sig = "receipt_sig";
                                sendMessage(verifyEntity, 3030);
                                break;
                            }
                        }
                    }
                })
                .show();

    }

    @Override
    public void postPay() {
        super.postPay();
    }

    /**
     * Message.obtain takes a message from Android's pool; obj and what must be set before it is
     * sent, since the handler reads both.
     */
    protected void sendMessage(Object info, int what) {
        Message msg = Message.obtain();
        msg.obj = info;
        msg.what = what;
        UIHandler.sendMessage(msg);
    }

}
