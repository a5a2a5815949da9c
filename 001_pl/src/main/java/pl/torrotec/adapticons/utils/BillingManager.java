package pl.torrotec.adapticons.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean(scope = EBean.Scope.Singleton)
public class BillingManager {

    @Pref
    AppPreferencesHelper prefs;

    @RootContext
    Context context;

    private List<String> pendingSkus = new ArrayList<>();
    private List<BillingListener> listeners = new ArrayList<>();
    private boolean connected = false;

    /**
     * The body is empty, so work queued while disconnected is dropped.
     */
    private void deferUntilConnected(Runnable runnable) {

    }

    private void runWhenConnected(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            deferUntilConnected(runnable);
        }
    }

    public boolean isSupported() {
        return true;
    }

    public void addListener(BillingListener l) {
        // Duplicates are ignored, so each listener is notified only once per change.
        if (listeners.contains(l)) return;
        listeners.add(l);
    }

    public void removeListener(BillingListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    void reconnect() {

    }

    public void disconnect() {

    }

    private void queryPurchases() {
        Log.d("billingx", "queryForPurchases:");

        runWhenConnected(new QueryPurchasesRunnable(this));
    }


    private void notifyListeners() {
        for (BillingListener l : listeners) {
            l.onPurchasesChanged();
        }
    }

    public void onServiceDisconnected() {
        Log.d("billingx", "onBillingServiceDisconnected:");
        connected = false;
    }

    public void onSetupFinished(int responseCode) {
        Log.d("billingx", "onBillingSetupFinished:");
        // Only response code 0 marks the manager connected and starts the purchase query.
        if (responseCode == 0) {
            connected = true;
            this.queryPurchases();
        }
    }

    /**
     * The body is empty, so listeners are never notified from here.
     */
    public void onPurchasesUpdated(int responseCode, List purchases) {

    }

    public void launchPurchaseFlow(String productId, final Activity activity) {
        runWhenConnected(new PurchaseFlowRunnable(this, productId, activity));
    }

    public interface BillingListener {
        void onPurchasesChanged();
    }
}
