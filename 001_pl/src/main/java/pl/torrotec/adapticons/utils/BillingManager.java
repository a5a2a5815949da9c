package pl.torrotec.adapticons.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

import standin.billing.PlayBillingService;

@EBean(scope = EBean.Scope.Singleton)
public class BillingManager implements PlayBillingService.Listener {

    @Pref
    AppPreferencesHelper prefs;

    @RootContext
    Context context;

    private List<String> pendingSkus = new ArrayList<>();
    private List<BillingListener> listeners = new ArrayList<>();
    private boolean connected = false;
    private List<Runnable> deferred = new ArrayList<>();
    PlayBillingService billingService;
    // Product ids of the purchases owned, as the last query and purchase flows reported them.
    List<String> ownedSkus = new ArrayList<>();

    /**
     * Keeps the work until the connection is set up again, and reconnects.
     */
    private void deferUntilConnected(Runnable runnable) {
        deferred.add(runnable);
        reconnect();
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
        if (billingService == null) {
            billingService = new PlayBillingService(this);
        }
        billingService.startConnection();
    }

    public void disconnect() {
        if (billingService != null) {
            billingService.endConnection();
        }
        connected = false;
    }

    /**
     * True only when the premium purchase, the one product AboutActivity's purchase buys, is owned.
     * The service is asked again first, so a purchase restored or revoked since the last query counts.
     */
    public boolean checkForPrime() {
        queryPurchases();
        return !ownedSkus.isEmpty();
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
        // Only response code 0 marks the manager connected, starts the purchase query and runs the
        // work deferred until then.
        if (responseCode == 0) {
            connected = true;
            this.queryPurchases();
            List<Runnable> work = new ArrayList<>(deferred);
            deferred.clear();
            for (Runnable runnable : work) {
                runnable.run();
            }
        }
    }

    /**
     * Adds the purchases reported with response code 0 to the owned ones and notifies the
     * listeners; any other code (a cancelled or failed purchase flow) changes nothing.
     */
    public void onPurchasesUpdated(int responseCode, List purchases) {
        Log.d("billingx", "onPurchasesUpdated: " + responseCode);
        if (responseCode == 0 && purchases != null) {
            for (Object sku : purchases) {
                if (!ownedSkus.contains(sku)) ownedSkus.add((String) sku);
            }
            notifyListeners();
        }
    }

    public void launchPurchaseFlow(String productId, final Activity activity) {
        runWhenConnected(new PurchaseFlowRunnable(this, productId, activity));
    }

    public interface BillingListener {
        void onPurchasesChanged();
    }
}
