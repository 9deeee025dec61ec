package com.vallera.oversea.newapi.response;

import com.vallera.oversea.data.CTIPayReceipt;

import java.util.List;

public interface IGetPurchaseCallback {
    /**
     * receiptList is null when there is nothing to restore.
     */
    void callback(List<CTIPayReceipt> receiptList);
}
