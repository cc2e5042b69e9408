// Stand-in for an in-app billing service (Google Play Billing), which cannot be had here.
package billing;

import android.app.Activity;
import android.content.Context;

/**
 * Answers unpaid: no store is reachable, so no purchase can complete. Only a test's own call to
 * setPaidForTest(true) makes it answer paid.
 */
public final class Billing {

    /** Told whether the purchase went through. */
    public interface Callback {
        void onResult(boolean purchased);
    }

    private static volatile boolean paid;

    private Billing() {
    }

    public static boolean isPurchased(Context context) {
        return paid;
    }

    /**
     * Starts a purchase from the activity. Without a store it cannot complete, so the callback
     * gets the current state: false unless a test has set it paid.
     */
    public static void purchase(Activity activity, Callback callback) {
        if (callback != null) {
            callback.onResult(paid);
        }
    }

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }
}
