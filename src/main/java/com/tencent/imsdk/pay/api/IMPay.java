/*
 * Routes the game's pay calls to one channel's pay instance. initialize must come first: it stores
 * the activity, drops all old instances and builds one instance per channel name; setChannel then
 * picks the current instance by name. Each call delegates to currentPayInstance. When that is
 * null, before setChannel or after an unknown name, the call reports code 8 with a "need
 * initialize first" text to the matching listener. Environment, data center and debug logging go
 * straight to the pay hub's singleton.
 */
package com.tencent.imsdk.pay.api;

import android.app.Activity;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.pay.entity.IMPayResponseInfo;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.vallera.oversea.newapi.CTIPayNewAPI;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's pay module: one pay instance per channel, the current one chosen by setChannel, and
 * the listeners that its results go to.
 */
public class IMPay {
    /**
     * Every pay instance passes this activity to the pay hub; only initialize sets it.
     */
    public static Activity currentactivity;
    public static final Map<String, IMPayInstance> payInstanceList = new ConcurrentHashMap<String, IMPayInstance>();
    /**
     * Null until setChannel finds a known name; volatile, so a call on another thread sees the
     * latest choice.
     */
    public static volatile IMPayInstance currentPayInstance;

    /**
     * Checked on each call: while it is null, a call that has no current instance gets no answer.
     */
    static volatile IMPayListener payListener;
    static volatile IMPayListener2 payListener2;
    static volatile IMPayExtendListener payExtendListener;

    /**
     * The public key is the store's, for a channel that checks purchases on the device; the
     * channels here leave that to the game's pay server.
     */
    public static void initialize(IMPayChannelsInterface channelsInterface, Activity activity, String publicKey) {
        currentactivity = activity;
        // Clearing first means a second initialize forgets channels missing from the new list and
        // unsets the current channel.
        payInstanceList.clear();
        currentPayInstance = null;
        for (String channel : channelsInterface.setPayChannels()) {
            // Null names are skipped; a repeated name replaces the earlier instance.
            if (channel != null) {
                payInstanceList.put(channel, new IMPayInstance(channel));
            }
        }
        IMLogger.d("pay channels : " + payInstanceList.keySet());
    }

    public static void setChannel(String channel) {
        // An unknown name sets the current instance to null, so later calls fall into the
        // no-instance branches.
        currentPayInstance = payInstanceList.get(channel);
        IMLogger.d("current pay channel : " + channel + (currentPayInstance == null ? " (unknown)" : ""));
    }

    public static void setEnv(String env) {
        CTIPayNewAPI.singleton().setEnv(env);
    }

    public static void setReleaseIDC(String idc) {
        CTIPayNewAPI.singleton().setReleaseIDC(idc);
    }

    public static void setDebugLog(boolean isEnable) {
        CTIPayNewAPI.singleton().setLogEnable(isEnable);
    }

    public static void setPayListener(IMPayListener listener) {
        payListener = listener;
    }

    public static void setPayListener2(IMPayListener2 listener) {
        payListener2 = listener;
    }

    public static void setPayExtendListener(IMPayExtendListener listener) {
        payExtendListener = listener;
    }

    public static void pay(IMPayRequestInfo requestInfo) {
        if (currentPayInstance != null) {
            currentPayInstance.pay(requestInfo);
        } else if (payListener != null) {
            payListener.onPayCallBack(noInstance());
        }
    }

    public static void prepare(IMPayRequestInfo requestInfo) {
        if (currentPayInstance != null) {
            currentPayInstance.prepare(requestInfo);
        } else if (payListener != null) {
            payListener.onSetUpFinishFailure(requestInfo, noInstance().resultMsg, IMErrorDef.NOPACKAGE);
        }
    }

    public static void restorePay(String token) {
        if (currentPayInstance != null) {
            currentPayInstance.restore(token);
        } else if (payListener != null) {
            payListener.onRestoreFinishFailue(noInstance().resultMsg, IMErrorDef.NOPACKAGE);
        }
    }

    public static void getSkuDetails(IMPayRequestInfo requestInfo) {
        if (currentPayInstance != null) {
            currentPayInstance.getSkuDetails(requestInfo);
        } else if (payListener != null) {
            payListener.onGetSkuCallBack(noInstance());
        }
    }

    /**
     * Asks the current pay instance for the products, on the pay module's main handler.
     */
    public static void getProductExtend(final ArrayList<String> productIDs) {
        // Returns at once. currentPayInstance is read when the task runs, so a setChannel made in
        // between decides which instance answers.
        IMPayManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                realGetProductExtend(productIDs);
            }
        });
    }

    public static void realGetProductExtend(ArrayList<String> productIDs) {
        if (currentPayInstance != null) {
            currentPayInstance.realGetProductExtend(productIDs);
        } else {
            payExtendListener.onGetProductCallBack(IMErrorDef.NOPACKAGE, noInstance().resultMsg, new ArrayList<Object>());
        }
    }

    static IMPayResponseInfo noInstance() {
        // With code 8 the text reads "no package:need initialize first".
        return new IMPayResponseInfo(IMErrorDef.NOPACKAGE, IMErrorDef.getErrorString(IMErrorDef.NOPACKAGE) + ":need initialize first");
    }
}
