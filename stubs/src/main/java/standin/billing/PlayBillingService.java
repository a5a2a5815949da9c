// Stand-in for the Google Play billing service, which is not rebuilt here. It answers unpaid:
// connecting succeeds (setup finished with response OK), no purchase is owned, and a purchase flow
// ends without a purchase (USER_CANCELED). Only tests may make it report a purchase, through
// setOwnedForTest; no app path calls that.
package standin.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PlayBillingService {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    public interface Listener {
        void onSetupFinished(int responseCode);

        void onServiceDisconnected();

        void onPurchasesUpdated(int responseCode, List<String> purchases);
    }

    private static final Set<String> ownedForTest = new LinkedHashSet<String>();

    private final Listener listener;
    private boolean connected;

    public PlayBillingService(Listener listener) {
        this.listener = listener;
    }

    /**
     * For tests only: the product ids reported as owned from now on (none: unpaid again).
     */
    public static void setOwnedForTest(String... productIds) {
        synchronized (ownedForTest) {
            ownedForTest.clear();
            Collections.addAll(ownedForTest, productIds);
        }
    }

    public void startConnection() {
        connected = true;
        listener.onSetupFinished(OK);
    }

    public void endConnection() {
        connected = false;
    }

    /**
     * Product ids of the purchases owned.
     */
    public List<String> queryPurchases() {
        if (!connected) {
            throw new IllegalStateException("Billing service not connected");
        }
        synchronized (ownedForTest) {
            return new ArrayList<String>(ownedForTest);
        }
    }

    /**
     * Runs the purchase flow for productId; the outcome goes to the listener's onPurchasesUpdated.
     */
    public void launchPurchaseFlow(Activity activity, String productId) {
        if (!connected) {
            throw new IllegalStateException("Billing service not connected");
        }
        boolean owned;
        synchronized (ownedForTest) {
            owned = ownedForTest.contains(productId);
        }
        if (owned) {
            listener.onPurchasesUpdated(OK, Collections.singletonList(productId));
        } else {
            listener.onPurchasesUpdated(USER_CANCELED, null);
        }
    }
}
