/*
 * Restore hooks for the promo-code channel that finish synchronously with fixed results. init
 * reports 0, getPurchaseList returns one fixed receipt, and postProvide reports 0 with a success
 * text. None of them read their context or list arguments.
 */
package com.vallera.oversea.business.payhub.zalvovan.promocode;

import android.content.Context;

import com.vallera.comm.CTILog;
import com.vallera.oversea.business.CTIBaseRestore;
import com.vallera.oversea.data.CTIPayReceipt;
import com.vallera.oversea.newapi.response.ICTICallback;
import com.vallera.oversea.newapi.response.ICallback;
import com.vallera.oversea.newapi.response.IGetPurchaseCallback;

import java.util.ArrayList;
import java.util.List;

public class CTIRestore extends CTIBaseRestore {

    private static final String TAG = "Zalvovan-promocode-restore";

    @Override
    public void init(Context context, final ICallback callback) {
        CTILog.i(TAG, "init.");
        callback.callback(0);
    }

    @Override
    public void getPurchaseList(Context context, final IGetPurchaseCallback callback) {
        CTILog.i(TAG, "getPurchaseList.");
        CTIPayReceipt verifyEntity = new CTIPayReceipt();
        verifyEntity.receipt = "promocode provide.";
        verifyEntity.receipt_sig = "receipt_sig";
        // The list always holds exactly one entry, so each restore pass sees one receipt.
        List<CTIPayReceipt> restoreList = new ArrayList<>();
        restoreList.add(verifyEntity);
        callback.callback(restoreList);
    }

    @Override
    public void postProvide(List<String> receiptList, ICTICallback callback) {
        CTILog.i(TAG, "postProvide.");
        // receiptList is never read, so every call gets code 0.
        callback.callback(0, "zalvovan promocode postProvide success");
    }
}
