package pl.torrotec.adapticons.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Starts the billing service's purchase flow for one product; its outcome comes back through
 * BillingManager.onPurchasesUpdated.
 */
class PurchaseFlowRunnable implements Runnable {

    private final BillingManager manager;
    private final String productId;
    private final Activity activity;

    PurchaseFlowRunnable(BillingManager manager, String productId, Activity activity) {
        this.manager = manager;
        this.productId = productId;
        this.activity = activity;
    }

    @Override
    public void run() {
        Log.d("billingx", "launchPurchaseFlow: " + productId);
        manager.billingService.launchPurchaseFlow(activity, productId);
    }
}
