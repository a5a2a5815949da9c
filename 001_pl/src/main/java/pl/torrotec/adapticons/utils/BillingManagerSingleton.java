/*
 * Creates the single billing manager on first request and keeps the application context rather
 * than the caller's. init fills prefs and context, which the base class otherwise receives by
 * injection, then calls reconnect to start the billing connection. The view-change notifier is set
 * aside around this and restored afterwards.
 */
package pl.torrotec.adapticons.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BillingManagerSingleton extends BillingManager {

    private static BillingManagerSingleton instance;
    private Context context2;

    private BillingManagerSingleton(Context context) {
        super();
        this.context2 = context;
    }

    public static BillingManagerSingleton getInstance(Context context) {
        if (instance == null) {
            OnViewChangedNotifier notifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new BillingManagerSingleton(context.getApplicationContext());
            instance.init();
            OnViewChangedNotifier.replaceNotifier(notifier);
        }
        return instance;
    }

    private void init() {
        prefs = new AppPreferencesHelper(context2);
        this.context = context2;
        reconnect();
    }

}
