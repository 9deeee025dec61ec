/*
 * Runs one purchase through the zalvovan billing library and reports each step back to the base
 * channel by posting Message codes on UIHandler. init creates the IAP session for the model's
 * channel, and pay reads UserKey and UserType from the request's channel extras and
 * zalvovan_results from the sdkret field, builds PurchaseData and starts IAP.purchase with this
 * class as listener. onPurchase turns a successful Purchase into a Base64 receipt for
 * verification. postPay later takes the verify result from the model and consumes it through
 * IAP.consumeItems, whose outcome arrives in onConsumeItems. reqEndTime is shared by all steps, so
 * each end event reports the milliseconds since the latest start.
 */
package com.vallera.oversea.business.payhub.zalvovan.googleplay;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;

import com.vallera.comm.CTILog;
import com.vallera.oversea.business.pay.CTIPayBaseChannel;
import com.vallera.oversea.business.payhub.zalvovan.CTIChannel;
import com.vallera.oversea.comm.CTIBase64;
import com.vallera.oversea.comm.CTIDataReportManager;
import com.vallera.oversea.comm.CTITools;
import com.vallera.oversea.data.CTIPayReceipt;
import com.vallera.oversea.newapi.CTIPayNewAPI;

import java.net.URLDecoder;
import java.util.HashMap;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;

import org.json.JSONObject;

public class CTIPay extends CTIPayBaseChannel implements OnPurchaseListener, OnConsumeItemsListener {
    public static final String TAG = "Zalvovan-googlepay-pay";
    /**
     * Response code from IAPResult that onPurchase handles on its own: it is passed as arg1 and
     * also reported under PAY_STATE_IN_RESTORING.
     */
    private final int PRODUCT_NOT_CONSUME = 7;
    /**
     * Start time in ms of the latest step; init, pay and postPay reset it, so onPurchase measures
     * from pay and onConsumeItems measures from postPay.
     */
    private long reqEndTime = 0;
    /**
     * Set by pay and reused by postPay, so postPay relies on pay having run on this instance
     * first.
     */
    private Activity mActivity = null;

    @Override
    public void init() {
        CTILog.i(TAG, "init()");

        this.reqEndTime = System.currentTimeMillis();
        CTIDataReportManager.instance().insertData(
                CTIChannel.SDK_OVERSEA_ZALVOVAN_INIT_START, "name=init");
        IAP.getInstance().onCreatedSession();

        // The short channel name comes from CTIChannel; on success 3019 is posted with no data,
        // and on failure 3020 is posted with a text.
        if(IAP.createIAP(CTIChannel.get(this.mModel.getChannelId()), CTIPayNewAPI.singleton().isLogEnable())) {
            this.UIHandler.sendEmptyMessage(3019);
        } else {
            this.sendMessage("create IAP failed.", 3020);
        }
        CTIDataReportManager.instance().insertData(
                CTIChannel.SDK_OVERSEA_ZALVOVAN_INIT_END,
                "name=init&times=" + (System.currentTimeMillis() - this.reqEndTime));
    }

    @Override
    public void pay(Activity activity, JSONObject json) {
        CTILog.i(TAG, "pay()" + json.toString());
        this.mActivity = activity;
        this.reqEndTime = System.currentTimeMillis();
        CTIDataReportManager.instance().insertData(
                CTIChannel.SDK_OVERSEA_ZALVOVAN_PAY_START, "name=pay");
        String chanelExtra = this.mModel.getRequest().getExtra().getChannelExtras();
        String userKey = "";
        String userType = "";
        // Extras are parsed with kv2Map, and a missing key or empty extras leave the value as an
        // empty string; for example, UserKey=abc with no UserType gives userKey abc and an empty
        // userType.
        if(!TextUtils.isEmpty(chanelExtra)) {
            HashMap<String, String> map = CTITools.kv2Map(chanelExtra);
            userKey =  map.containsKey("UserKey") ? map.get("UserKey") :"";
            userType = map.containsKey("UserType") ? map.get("UserType") :"";
        }
        // Stays "" when json has no sdkret or sdkret has no zalvovan_results. A found value is
        // URL-decoded as UTF-8.
        String zalvovanResults = "";
        try {
            if(null != json && json.has("sdkret")) {
                String sdkRet = json.getString("sdkret");
                CTILog.i(TAG, "sdkret = " + sdkRet);
                HashMap<String, String> map = CTITools.kv2Map(sdkRet);
                if(map.containsKey("zalvovan_results")) {
                    zalvovanResults = URLDecoder.decode(map.get("zalvovan_results"), "utf-8");
                    CTILog.i(TAG, "zalvovan_results = " + zalvovanResults);
                }
            }
        } catch (Exception e) {
            // Any exception here, such as a non-string sdkret or a failed decode, ends pay with
            // 3031 and the PAY_END report, and no purchase starts.
            this.sendMessage(e.getMessage(), 3031);
            e.printStackTrace();
            CTIDataReportManager.instance().insertData(
                    CTIChannel.SDK_OVERSEA_ZALVOVAN_PAY_END,
                    "name=pay&times=" + (System.currentTimeMillis() - this.reqEndTime));
            return;
        }

        PurchaseData purchaseData = new PurchaseData(userKey, userType, zalvovanResults);
        CTILog.d(TAG, "purchaseData = " + purchaseData.toJSONString());
        // Only a PurchaseData whose getResult is 0 reaches IAP.purchase, and its outcome arrives
        // later in onPurchase, which writes PAY_END; the other branch writes PAY_END here.
        if (purchaseData.getResult() == 0) {
            IAP.purchase(activity, purchaseData, this);
        } else {
            this.sendMessage("purchaseData result not equals zero.", 3031);
            CTIDataReportManager.instance().insertData(
                    CTIChannel.SDK_OVERSEA_ZALVOVAN_PAY_END,
                    "name=pay&times=" + (System.currentTimeMillis() - this.reqEndTime));
        }
    }

    @Override
    public void postPay() {
        this.reqEndTime = System.currentTimeMillis();
        CTIDataReportManager.instance().insertData(
                CTIChannel.SDK_OVERSEA_ZALVOVAN_CONSUME_START, "name=postPay");
        String verifyRes = this.mModel.getVerifyRes();
        CTILog.i(TAG, "verifyRes = " + verifyRes);
        // An empty verify result and a ConsumeData with no entries both post 3033 with no data and
        // skip IAP.consumeItems, so no CONSUME_END report is written in those cases.
        if (TextUtils.isEmpty(verifyRes)) {
            this.sendMessage(null, 3033);
        } else {
            ConsumeData consumeData = new ConsumeData(true, verifyRes);
            if(consumeData.getConsumeData().size() > 0) {
                IAP.consumeItems(this.mActivity, consumeData, this);
            } else {
                this.sendMessage(null, 3033);
            }
        }
    }

    @Override
    public void onPurchase(IAPResult result, Purchase purchase) {
        CTILog.i(TAG, "purchase result = " + result.getMessage());
        CTILog.i(TAG, "purchase result result.isSuccess() = " + result.isSuccess());
        CTILog.i(TAG, "purchase result result.getResponse() = " + result.getResponse());
        if (result.isSuccess()) {
            CTIPayReceipt verifyEntity = new CTIPayReceipt();
            // The receipt is the Purchase's JSON text, encoded to bytes in the platform default
            // charset and then to Base64, and is posted with 3030 for verification.
            verifyEntity.receipt = CTIBase64.encode(purchase.toJSONString().getBytes());
            verifyEntity.receipt_sig = "receipt_sig";
            this.sendMessage(verifyEntity, 3030);
        } else {
            // Response 7 posts 3031 with 7 in arg1 and adds a PAY_STATE_IN_RESTORING report; any
            // other failure posts 3031 with only the message.
            if(this.PRODUCT_NOT_CONSUME == result.getResponse()) {
                this.sendMessage(this.PRODUCT_NOT_CONSUME, result.getMessage(), 3031);
                CTIDataReportManager.instance().insertData(CTIChannel.PAY_STATE_IN_RESTORING,
                        "name=onPurchase&result=is restoring or product not be consumed.");
            } else {
                this.sendMessage(result.getMessage(), 3031);
            }
        }
        // PAY_END is written for every result, whether success or failure.
        CTIDataReportManager.instance().insertData(
                CTIChannel.SDK_OVERSEA_ZALVOVAN_PAY_END,
                "name=onPurchase&result=" + result.getMessage() +
                        "&times=" + (System.currentTimeMillis() - reqEndTime));
    }

    @Override
    public void onConsumeItems(IAPResult result) {
        CTILog.i(TAG, "consume result = " + result.getMessage());
        // The report is written before the result is posted; success posts 3028 and failure posts
        // 3029, each with the library's message.
        CTIDataReportManager.instance().insertData(
                CTIChannel.SDK_OVERSEA_ZALVOVAN_CONSUME_END,
                "name=onPurchase&result=" + result.getMessage() +
                        "&times=" + (System.currentTimeMillis() - reqEndTime));
        if (result.isSuccess()) {
            this.sendMessage(result.getMessage(), 3028);
        } else {
            this.sendMessage(result.getMessage(), 3029);
        }
    }

    /**
     * Wraps info and a what code in a pooled Message for UIHandler; the overload below also fills
     * arg1.
     */
    protected void sendMessage(Object info, int whatNum) {
        Message message = Message.obtain();
        message.obj = info;
        message.what = whatNum;
        this.UIHandler.sendMessage(message);
    }

    protected void sendMessage(int arg1, Object info, int whatNum) {
        Message message = Message.obtain();
        message.arg1 = arg1;
        message.obj = info;
        message.what = whatNum;
        this.UIHandler.sendMessage(message);
    }

    @Override
    protected boolean needShowSucc() {
        return false;
    }

    @Override
    protected boolean isSdkProvide() {
        return true;
    }


}
