/*
 * Stand-in for Google Play Billing (com.android.billingclient), which this build does not bring
 * in. It is not a billing client: it makes no purchase, finds none and asks no server. Every
 * subscribe and restore answers "unpaid", so nothing is unlocked through it.
 */
package standin;

import android.app.Activity;
import android.content.Context;

public class BillingClient {

    public interface OnBillingResultListener {
        /**
         * paid is always false here.
         */
        void onBillingResult(boolean paid);
    }

    public BillingClient(Context context, String licenseKey) {
    }

    public void subscribe(Activity activity, String sku, OnBillingResultListener listener) {
        if (listener != null) listener.onBillingResult(false);
    }

    public void restore(OnBillingResultListener listener) {
        if (listener != null) listener.onBillingResult(false);
    }

    public void release() {
    }
}
