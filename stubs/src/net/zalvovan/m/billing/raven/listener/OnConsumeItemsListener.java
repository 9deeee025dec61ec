/*
 * Stand-in for the billing store's consume listener (net.zalvovan.m.billing.raven).
 */
package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnConsumeItemsListener {
    void onConsumeItems(IAPResult result);
}
