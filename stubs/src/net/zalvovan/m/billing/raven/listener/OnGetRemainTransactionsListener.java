/*
 * Stand-in for the billing store's listener of purchases not yet consumed (net.zalvovan.m.billing.raven).
 */
package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

public interface OnGetRemainTransactionsListener {
    void onGetRemainTransactions(IAPResult result, List<Purchase> remainList);
}
