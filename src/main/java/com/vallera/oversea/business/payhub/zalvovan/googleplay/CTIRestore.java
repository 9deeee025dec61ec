/*
 * Recovers purchases left unconsumed in the zalvovan billing library and consumes them after the
 * host has delivered them. init creates the IAP session and answers 0 or -1. getPurchaseList asks
 * IAP for remaining transactions, and onGetRemainTransactions returns them as Base64 receipts
 * while recording each product ID in callbackList. postProvide then consumes the given items one
 * at a time, each onConsumeItems call starting the next, and at the end reports one overall
 * outcome through provideCallback. The calls rely on that order, since postProvide uses mContext
 * from init and the final JSON uses callbackList from the query.
 */
package com.vallera.oversea.business.payhub.zalvovan.googleplay;

import android.content.Context;

import com.vallera.comm.CTILog;
import com.vallera.oversea.business.CTIBaseRestore;
import com.vallera.oversea.business.payhub.zalvovan.CTIChannel;
import com.vallera.oversea.comm.CTIBase64;
import com.vallera.oversea.comm.CTIDataReportManager;
import com.vallera.oversea.data.CTIPayReceipt;
import com.vallera.oversea.newapi.CTIPayNewAPI;
import com.vallera.oversea.newapi.response.ICTICallback;
import com.vallera.oversea.newapi.response.ICallback;
import com.vallera.oversea.newapi.response.IGetPurchaseCallback;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTIRestore extends CTIBaseRestore implements OnConsumeItemsListener, OnGetRemainTransactionsListener{
    public static final String TAG = "Zalvovan-googleplay-restore";

    /**
     * Stored by getPurchaseList and answered later from onGetRemainTransactions; provideCallback
     * works the same way for postProvide and onConsumeItems.
     */
    private IGetPurchaseCallback purchaseCallback = null;
    private ICTICallback provideCallback = null;
    private Context mContext = null;
    private long reqEndTime = 0;
    /**
     * Consume queue; consumeIndex is the next entry to send, and isConsumeSucc turns false once
     * any consume fails and stays false from then on.
     */
    private List<String> mConsumeList = new ArrayList<String>();
    private int consumeIndex = 0;
    private boolean isConsumeSucc = true;
    /**
     * Product entries gathered by onGetRemainTransactions and sent as the products array after all
     * consumes succeed.
     */
    private JSONArray callbackList = new JSONArray();

    @Override
    public void init(Context context, ICallback callback) {
        CTILog.i(TAG, "init()");
        this.reqEndTime = System.currentTimeMillis();
        CTIDataReportManager.instance().insertData(
                CTIChannel.SDK_OVERSEA_ZALVOVAN_RESTORE_INIT_START, "name=init");
        this.isNeedVerifyRes = true;
        this.mContext = context;
        CTIPayNewAPI.singleton().isLogEnable();
        // The channel name comes from CTIChannel using the inherited mChannel; success answers the
        // callback with 0 and failure with -1.
        if(IAP.createIAP(CTIChannel.get(this.mChannel))) {
            callback.callback(0);
        } else {
            callback.callback(-1);
        }
        CTIDataReportManager.instance().insertData(
                CTIChannel.SDK_OVERSEA_ZALVOVAN_RESTORE_INIT_END,
                "name=init&times=" + (System.currentTimeMillis() - this.reqEndTime));
    }

    @Override
    public void getPurchaseList(Context context, IGetPurchaseCallback getPurchaseCallback) {
        CTILog.i(TAG, "getPurchaseList()");
        this.reqEndTime = System.currentTimeMillis();
        CTIDataReportManager.instance().insertData(
                CTIChannel.SDK_OVERSEA_ZALVOVAN_RESTORE_QUERY_START, "name=getPurchaseList");
        this.purchaseCallback = getPurchaseCallback;
        IAP.getRemainTransactions(context, this);
    }

    @Override
    public void postProvide(List<String> consumeList, ICTICallback provideCallback) {
        CTILog.i(TAG, "postProvide()");
        this.provideCallback = provideCallback;
        // A null or empty list answers -1 at once and consumes nothing.
        if(null == consumeList || consumeList.size() == 0) {
            provideCallback.callback(-1, null);
        } else {
            this.mConsumeList.addAll(consumeList);
            this.consumeIndex = 0;
            // Only the first entry is sent here, which moves consumeIndex to 1, and onConsumeItems
            // sends each later entry. For a, b, c: a is sent here, b and c go out from the first
            // two callbacks, and the third callback finds index 3 equal to size 3 and finishes.
            ConsumeData consumeData = new ConsumeData(false, this.mConsumeList.get(this.consumeIndex++));
            IAP.consumeItems(this.mContext, consumeData, this);
            this.reqEndTime = System.currentTimeMillis();
            CTIDataReportManager.instance().insertData(
                    CTIChannel.SDK_OVERSEA_ZALVOVAN_RESTORE_CONSUME_START, "name=postProvide");
        }
    }

    @Override
    public void onGetRemainTransactions(IAPResult result, List<Purchase> remainList) {
        CTILog.i(TAG, "getRemainTransactions result = " + result.getMessage());

        // A failed query answers null and writes QUERY_END with the response code.
        if (!result.isSuccess()) {
            CTIDataReportManager.instance().insertData(
                    CTIChannel.SDK_OVERSEA_ZALVOVAN_RESTORE_QUERY_END,
                    "name=onGetRemainTransactions&result=" + result.getResponse() +
                            "&times=" + (System.currentTimeMillis() - reqEndTime));
            this.purchaseCallback.callback(null);
        } else {
            // A null or empty list also answers null, and QUERY_END is then written below.
            if(null == remainList || remainList.size() <= 0) {
                this.purchaseCallback.callback(null);
            } else {
                List<CTIPayReceipt> verifyEntityList = new ArrayList<CTIPayReceipt>();
                try {
                    // Each Purchase becomes a receipt of its Base64-encoded JSON text, and its
                    // product ID is added to callbackList; org.json drops a key put with a null
                    // value, so each entry holds only productid.
                    for (Purchase purchase : remainList) {
                        CTILog.i(TAG, "purchase = " + purchase.toJSONString());
                        CTIPayReceipt verifyEntity = new CTIPayReceipt();
                        verifyEntity.receipt = CTIBase64.encode(purchase.toJSONString().getBytes());
                        verifyEntity.receipt_sig = "receipt_sig";
                        verifyEntityList.add(verifyEntity);

                        // 用來記錄成功的订单并回传
                        JSONObject json = new JSONObject();
                        json.put("productid", purchase.getProductId());
                        json.put("originalJson", null);
                        this.callbackList.put(json);
                    }
                } catch (JSONException e) {
                    // A JSONException stops the loop, but the receipts built before it are still
                    // returned.
                    e.printStackTrace();
                }
                this.purchaseCallback.callback(verifyEntityList);

            }
            CTIDataReportManager.instance().insertData(
                    CTIChannel.SDK_OVERSEA_ZALVOVAN_RESTORE_QUERY_END,
                    "name=onGetRemainTransactions&result=" + result.getResponse() +
                    "&times=" + (System.currentTimeMillis() - reqEndTime));
        }
    }

    @Override
    public void onConsumeItems(IAPResult result) {
        CTILog.i(TAG, "consumeItem result = " + result.getMessage());

        // One failure marks the whole run as failed, yet the remaining entries are still consumed.
        if (!result.isSuccess()) {
            this.isConsumeSucc = false;
        }

        // While entries remain, the next one is sent and its own callback continues the chain.
        if (this.consumeIndex < this.mConsumeList.size()){
            ConsumeData consumeData = new ConsumeData(false,
                    this.mConsumeList.get(this.consumeIndex++));
            IAP.consumeItems(this.mContext, consumeData, this);
        } else {
            // If every consume succeeded, the callback gets 0 with {paychannelid: zalvovan,
            // products: [...]} when callbackList has entries; if any failed, it gets -1 with null.
            if(this.isConsumeSucc) {
                if(this.callbackList.length() != 0) {
                    try {
                        // 用來包裝成功的订单并回传
                        JSONObject json = new JSONObject();
                        json.put("paychannelid", "zalvovan");
                        json.put("products", this.callbackList);
                        CTILog.i(TAG, json.toString());
                        this.provideCallback.callback(0, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                this.provideCallback.callback(-1, null);
            }

            // CONSUME_END is written once, after the last entry, carrying the last result's
            // message.
            CTIDataReportManager.instance().insertData(
                    CTIChannel.SDK_OVERSEA_ZALVOVAN_RESTORE_CONSUME_END,
                    "name=onConsumeItems&result=" + result.getMessage() +
                            "&times=" + (System.currentTimeMillis() - reqEndTime));
        }
    }
}
