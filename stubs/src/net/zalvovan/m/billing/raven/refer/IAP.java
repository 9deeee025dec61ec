/*
 * Stand-in for the billing store (net.zalvovan.m.billing.raven.refer.IAP). It answers unpaid: a
 * purchase is refused, so nothing is owned, consumed or left to restore. Only the tests may set
 * paid; the store then sells and keeps each purchase until it is consumed. Every answer is posted
 * to the main looper, as the real store answers later.
 */
package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;

public class IAP {
    /** The store's answer to a purchase; only test code sets it to true. */
    public static boolean paid = false;

    private static final String TAG = "IAP";
    private static final IAP instance = new IAP();
    private static final List<Purchase> owned = new ArrayList<Purchase>();
    private static String store;
    private static int count = 0;

    public static IAP getInstance() {
        return instance;
    }

    public void onCreatedSession() {
        Log.d(TAG, "session created");
    }

    public static boolean createIAP(String storeName, boolean logEnable) {
        Log.d(TAG, "createIAP " + storeName + " log " + logEnable);
        store = storeName;
        return storeName != null;
    }

    public static boolean createIAP(String storeName) {
        return createIAP(storeName, false);
    }

    public static void purchase(Activity activity, final PurchaseData data, final OnPurchaseListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!paid) {
                    listener.onPurchase(new IAPResult(3, "billing unavailable: " + store + " has not been paid"), null);
                    return;
                }
                Purchase purchase = new Purchase(data.productId, store + ".token." + (++count), data.results);
                owned.add(purchase);
                listener.onPurchase(new IAPResult(0, "purchased"), purchase);
            }
        });
    }

    public static void consumeItems(Context context, final ConsumeData data, final OnConsumeItemsListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (data.getConsumeData().isEmpty()) {
                    listener.onConsumeItems(new IAPResult(8, "nothing to consume"));
                    return;
                }
                for (String token : data.getConsumeData()) {
                    Purchase found = null;
                    for (Purchase purchase : owned) {
                        if (purchase.getPurchaseToken().equals(token)) found = purchase;
                    }
                    if (found == null) {
                        listener.onConsumeItems(new IAPResult(8, "item not owned: " + token));
                        return;
                    }
                    owned.remove(found);
                }
                listener.onConsumeItems(new IAPResult(0, "consumed"));
            }
        });
    }

    public static void getRemainTransactions(Context context, final OnGetRemainTransactionsListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onGetRemainTransactions(new IAPResult(0, "ok"), new ArrayList<Purchase>(owned));
            }
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
