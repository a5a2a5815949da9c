// Stand-in for the Google Play billing service, which is not rebuilt here. It answers unpaid:
// connecting succeeds (setup finished with response OK), no purchase is owned, and a purchase flow
// ends without a purchase (USER_CANCELED). Nothing here adds to the owned purchases: only test code
// may, on its own.
package standin.billing;

import android.app.Activity;

import java.util.ArrayList;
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

    private static final Set<String> owned = new LinkedHashSet<String>();

    private final Listener listener;
    private boolean connected;

    public PlayBillingService(Listener listener) {
        this.listener = listener;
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
        synchronized (owned) {
            return new ArrayList<String>(owned);
        }
    }

    /**
     * Runs the purchase flow for productId, which ends without a purchase; the outcome goes to the
     * listener's onPurchasesUpdated.
     */
    public void launchPurchaseFlow(Activity activity, String productId) {
        if (!connected) {
            throw new IllegalStateException("Billing service not connected");
        }
        listener.onPurchasesUpdated(USER_CANCELED, null);
    }
}
