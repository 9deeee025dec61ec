/*
 * Each hub instance carries exactly one pay. start loads the channel on the main thread, and the
 * codes the channel sends to mUIHandler then drive handleMessage, so order, verify and provide run
 * only after init and the channel's pay have answered. The main thread and the worker thread share
 * mChannel, mBillNo and the model's verify answer. mBillNo, set by order, decides whether verify
 * calls the pay server. The static restore path uses no instance state: it chains the restore's
 * init, getPurchaseList and postProvide through callbacks and verifies receipts on the same worker
 * thread.
 */
package com.vallera.oversea.business.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.vallera.comm.CTILog;
import com.vallera.oversea.business.CTIBaseRestore;
import com.vallera.oversea.data.CTIPayModel;
import com.vallera.oversea.data.CTIPayReceipt;
import com.vallera.oversea.data.CTIPayRequest;
import com.vallera.oversea.newapi.CTIPayNewAPI;
import com.vallera.oversea.newapi.response.ICTICallback;
import com.vallera.oversea.newapi.response.ICTIPayCallback;
import com.vallera.oversea.newapi.response.ICallback;
import com.vallera.oversea.newapi.response.IGetPurchaseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drives one channel through a pay: loads its CTIPay class, init, order at the game's pay server
 * (when the channel needs one), the channel's pay, verification of the receipt at the pay server,
 * and the channel's postPay; each step is read from the channel's UIHandler codes and reported to
 * the callback. Restore runs the channel's CTIRestore the same way. Channel code runs on the main
 * thread, requests to the pay server on the hub's own thread.
 */
public class CTIPayHub implements Handler.Callback {
    private static final String TAG = "CTIPayHub";
    /**
     * Class names are built as PAYHUB + store + "." + className, so the prefix must end with the
     * dot.
     */
    private static final String PAYHUB = "com.vallera.oversea.business.payhub.zalvovan.";
    /**
     * One background thread shared by every hub and every restore, created lazily by worker().
     * Server requests therefore run one after another in posting order.
     */
    private static Handler sWorker;

    private final Activity mActivity;
    private final CTIPayModel mModel;
    private final ICTIPayCallback mCallback;
    private final boolean mPay;
    /**
     * This handler is bound to the main looper with this hub as its callback, so every code a
     * channel sends here reaches handleMessage on the main thread. It is also the UIHandler handed
     * to the channel.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper(), this);
    private CTIPayBaseChannel mChannel;
    /**
     * Written on the worker thread by order and read by verify on the main thread. It stays null
     * when the channel takes no order or the order fails.
     */
    private String mBillNo;

    public CTIPayHub(Activity activity, String channelId, CTIPayRequest request, ICTIPayCallback callback, boolean pay) {
        this.mActivity = activity;
        this.mModel = new CTIPayModel(channelId, request);
        this.mCallback = callback;
        this.mPay = pay;
    }

    /**
     * A channel id "os_zalvovan_<store>" has its classes in the package of that store if there is
     * one; every other store of CTIChannel goes through the googleplay classes, which create the
     * IAP of that store.
     */
    static Object load(String channelId, String className) throws Exception {
        // The store is the text after the last '_': "os_zalvovan_googleplay" gives "googleplay".
        // An id with no '_' gives lastIndexOf -1, so the whole id becomes the store.
        String store = channelId.substring(channelId.lastIndexOf('_') + 1);
        Class<?> clazz;
        try {
            clazz = Class.forName(PAYHUB + store + "." + className);
        } catch (ClassNotFoundException e) {
            // A store without its own package falls back to the googleplay class of the same name.
            clazz = Class.forName(PAYHUB + "googleplay." + className);
        }
        CTILog.i(TAG, channelId + " -> " + clazz.getName());
        // newInstance needs a public no-argument constructor; its exceptions go to the caller,
        // which reports them as a load error.
        return clazz.newInstance();
    }

    /**
     * The method is synchronized so that first calls from several threads still create a single
     * thread.
     */
    private static synchronized Handler worker() {
        if (sWorker == null) {
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            sWorker = new Handler(thread.getLooper());
        }
        return sWorker;
    }

    public void start() {
        // Posting to the main looper makes loading and init run on the main thread whichever
        // thread calls start.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mChannel = (CTIPayBaseChannel) load(mModel.getChannelId(), "CTIPay");
                } catch (Exception e) {
                    mCallback.onSetUp(3020, "load channel error : " + e);
                    return;
                }
                // The model and handler must be set before init, because init answers through
                // UIHandler with 3019 or 3020.
                mChannel.mModel = mModel;
                mChannel.UIHandler = mUIHandler;
                mChannel.init();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // info is "" when obj is null; for 3030 it is the receipt's toString.
        String info = msg.obj == null ? "" : msg.obj.toString();
        CTILog.i(TAG, "channel answer " + msg.what + " " + info);
        switch (msg.what) {
            case 3019:
                mCallback.onSetUp(0, "init done");
                // Through prepare (mPay false) the pay stops after init; through pay it goes on to
                // the order step.
                if (mPay) {
                    order();
                }
                break;
            case 3020:
                mCallback.onSetUp(3020, info);
                break;
            case 3030:
                mCallback.onPurchase(0, "paid");
                // The cast relies on the channel putting a CTIPayReceipt in obj for code 3030.
                verify((CTIPayReceipt) msg.obj);
                break;
            // Cancel and failure both end the pay at the purchase step; with arg1 0, a cancel
            // reports 3017.
            case 3017:
            case 3031:
                // arg1 carries the store's own reason where there is one (7: not consumed yet)
                mCallback.onPurchase(msg.arg1 != 0 ? msg.arg1 : msg.what, info);
                break;
            case 3028:
            case 3033:
                // 3028 and 3033 both report success, differing only in the message.
                mCallback.onProvide(0, msg.what == 3028 ? "consumed" : "nothing to consume");
                break;
            case 3029:
                mCallback.onProvide(3029, info);
                break;
            default:
                // Returning false leaves an unknown code to Handler.handleMessage, which by
                // default does nothing.
                return false;
        }
        return true;
    }

    private void order() {
        // A channel without an order pays at once on the main thread with an empty JSON; mBillNo
        // stays null, so verify later skips the server.
        if (!mChannel.needOrder()) {
            mChannel.pay(mActivity, new JSONObject());
            return;
        }
        // The network request runs on the worker thread, so onOrder is called from that thread,
        // not the main one.
        worker().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("channel", mModel.getChannelId());
                    body.put("productId", mModel.getRequest().productId);
                    body.put("channelExtras", mModel.getRequest().getExtra().getChannelExtras());
                    final JSONObject answer = CTIPayNewAPI.singleton().post(mActivity, "order", body);
                    // A missing "ret" reads as -2, so an answer without it counts as a failure
                    // with code -2.
                    if (answer.optInt("ret", -2) != 0) {
                        mCallback.onOrder(answer.optInt("ret", -2), answer.optString("msg"));
                        return;
                    }
                    // A missing billno makes getString throw; the catch below reports it as
                    // NETWORK_ERROR.
                    mBillNo = answer.getString("billno");
                    mCallback.onOrder(0, "billno " + mBillNo);
                    // The channel's pay goes back to the main thread, where channel code runs.
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mChannel.pay(mActivity, answer);
                        }
                    });
                } catch (Exception e) {
                    // Any exception, including a missing server address or an unreadable answer,
                    // is reported as NETWORK_ERROR.
                    mCallback.onOrder(CTIPayNewAPI.NETWORK_ERROR, "order error : " + e.getMessage());
                }
            }
        });
    }

    /**
     * The pay server verifies the receipt of the order it took; a channel that took no order has
     * nothing to verify there.
     */
    private void verify(final CTIPayReceipt receipt) {
        // Without a bill number there is nothing to verify, so provide runs directly on the main
        // thread.
        if (mBillNo == null) {
            provide();
            return;
        }
        worker().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("channel", mModel.getChannelId());
                    body.put("billno", mBillNo);
                    body.put("receipt", receipt.receipt);
                    body.put("receipt_sig", receipt.receipt_sig);
                    JSONObject answer = CTIPayNewAPI.singleton().post(mActivity, "verify", body);
                    if (answer.optInt("ret", -2) != 0) {
                        mCallback.onProvide(answer.optInt("ret", -2), answer.optString("msg"));
                        return;
                    }
                    // verifyRes is stored in the model before provide is posted, so the channel's
                    // postPay can read it from mModel.
                    mModel.setVerifyRes(answer.getString("verifyRes"));
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            provide();
                        }
                    });
                } catch (Exception e) {
                    mCallback.onProvide(CTIPayNewAPI.NETWORK_ERROR, "verify error : " + e.getMessage());
                }
            }
        });
    }

    private void provide() {
        // A channel that provides itself answers 3028, 3029 or 3033 through handleMessage;
        // otherwise success is reported here directly.
        if (mChannel.isSdkProvide()) {
            mChannel.postPay();
        } else {
            mCallback.onProvide(0, "provided by the pay server");
        }
    }

    public static void restore(final Activity activity, final String channelId, final String token,
                               final ICTICallback callback) {
        // restore is static, so it posts to the main looper through its own Handler instead of
        // mUIHandler.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final CTIBaseRestore restore;
                try {
                    restore = (CTIBaseRestore) load(channelId, "CTIRestore");
                } catch (Exception e) {
                    callback.callback(-1, "load restore error : " + e);
                    return;
                }
                // The channel id is set before init, which may read it.
                restore.mChannel = channelId;
                restore.init(activity, new ICallback() {
                    @Override
                    public void callback(int retCode) {
                        // A nonzero init code ends the restore and passes that code to the caller.
                        if (retCode != 0) {
                            callback.callback(retCode, "restore init failed");
                            return;
                        }
                        restore.getPurchaseList(activity, new IGetPurchaseCallback() {
                            @Override
                            public void callback(List<CTIPayReceipt> receiptList) {
                                // receiptList may be null; provide treats null as an empty list.
                                provide(activity, restore, channelId, token, receiptList, callback);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Hands the channel what it is to provide: the purchases the pay server verified, or the
     * receipts themselves when the channel needs no verification. Nothing found hands on an empty
     * list, and the channel answers for it.
     */
    private static void provide(final Activity activity, final CTIBaseRestore restore, final String channelId,
                                final String token, final List<CTIPayReceipt> receiptList,
                                final ICTICallback callback) {
        worker().post(new Runnable() {
            @Override
            public void run() {
                final List<String> provideList = new ArrayList<String>();
                try {
                    // A null list loops zero times, so postProvide still runs, with an empty list.
                    for (CTIPayReceipt receipt : receiptList == null ? new ArrayList<CTIPayReceipt>() : receiptList) {
                        // When verification is off, the raw receipt strings are handed on and the
                        // server is never called.
                        if (!restore.isNeedVerifyRes) {
                            provideList.add(receipt.receipt);
                            continue;
                        }
                        JSONObject body = new JSONObject();
                        body.put("channel", channelId);
                        body.put("token", token);
                        body.put("receipt", receipt.receipt);
                        body.put("receipt_sig", receipt.receipt_sig);
                        JSONObject answer = CTIPayNewAPI.singleton().post(activity, "verify", body);
                        // A rejected receipt is skipped, not fatal. For example, three receipts
                        // whose verify answers each hold one purchase, with one rejected, hand on
                        // two entries.
                        if (answer.optInt("ret", -2) != 0) {
                            CTILog.i(TAG, "receipt not verified : " + answer.optString("msg"));
                            continue;
                        }
                        // verifyRes is the text of a JSON array; each element is added as its own
                        // JSON string.
                        JSONArray purchases = new JSONArray(answer.getString("verifyRes"));
                        for (int i = 0; i < purchases.length(); i++) {
                            provideList.add(purchases.getJSONObject(i).toString());
                        }
                    }
                } catch (Exception e) {
                    // An exception ends the whole restore: entries already verified are dropped
                    // and postProvide is not called.
                    callback.callback(CTIPayNewAPI.NETWORK_ERROR, "verify error : " + e.getMessage());
                    return;
                }
                // postProvide runs back on the main thread with the collected list.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        restore.postProvide(provideList, callback);
                    }
                });
            }
        });
    }
}
