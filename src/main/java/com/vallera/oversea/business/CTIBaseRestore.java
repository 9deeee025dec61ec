package com.vallera.oversea.business;

import android.content.Context;

import com.vallera.oversea.newapi.response.ICTICallback;
import com.vallera.oversea.newapi.response.ICallback;
import com.vallera.oversea.newapi.response.IGetPurchaseCallback;

import java.util.List;

/**
 * Restore of one channel, driven by the pay hub: init, then getPurchaseList, then postProvide with
 * what is to be provided (the pay server's verify answers when isNeedVerifyRes is set, else the
 * receipts themselves).
 */
public abstract class CTIBaseRestore {
    public boolean isNeedVerifyRes = false;
    /**
     * The channel id, set by the pay hub before init.
     */
    public String mChannel;

    public abstract void init(Context context, ICallback callback);

    public abstract void getPurchaseList(Context context, IGetPurchaseCallback callback);

    public abstract void postProvide(List<String> consumeList, ICTICallback callback);
}
