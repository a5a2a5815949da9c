package pl.torrotec.adapticons.utils;

import android.util.Log;

import java.util.List;

/**
 * Asks the billing service which purchases are owned. When the answer differs from the manager's
 * owned list, the list is replaced and the listeners are notified through onPurchasesUpdated.
 */
class QueryPurchasesRunnable implements Runnable {

    private final BillingManager manager;

    QueryPurchasesRunnable(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        List<String> owned = manager.billingService.queryPurchases();
        Log.d("billingx", "queryPurchases: " + owned.size() + " owned");
        if (!owned.equals(manager.ownedSkus)) {
            manager.ownedSkus.clear();
            manager.onPurchasesUpdated(0, owned);
        }
    }
}
