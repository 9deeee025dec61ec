/*
 * Stand-in for the billing store's purchase listener (net.zalvovan.m.billing.raven).
 */
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnPurchaseListener {
    void onPurchase(IAPResult result, Purchase purchase);
}
