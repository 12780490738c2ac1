// Stand-in for Google Play Billing (com.android.billingclient, served only as an AAR): the store
// is ready where the Play Store app is on the device, and the store account's country is the
// device's. No purchase is made: nothing here pays.
package com.android.billingclient.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class BillingClient {
    public static final String STORE_PACKAGE = "com.android.vending";

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * No purchases listener or enablePendingPurchases is required here, while Play Billing's
         * build throws IllegalArgumentException without them.
         */
        public BillingClient build() {
            return new BillingClient(context);
        }
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener listener) {
        boolean store;
        try {
            context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            store = true;
        } catch (PackageManager.NameNotFoundException e) {
            store = false;
        }
        connected = store;
        BillingResult result = store ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "store app not installed");
        main.post(() -> listener.onBillingSetupFinished(result));
    }

    public void getBillingConfigAsync(BillingConfigResponseListener listener) {
        if (!connected) {
            main.post(() -> listener.onBillingConfigResponse(
                    new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null));
            return;
        }
        // The country comes from the device's first locale and is empty where that locale has no
        // region, unlike Play Billing's account country.
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        main.post(() -> listener.onBillingConfigResponse(new BillingResult(BillingResponseCode.OK, ""),
                new BillingConfig(country)));
    }

    public void endConnection() {
        connected = false;
    }
}
