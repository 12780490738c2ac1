/*
 * Exposes one shared instance that reads the store country through Play Billing. Each call opens a
 * new BillingClient, connects, asks for the billing config, and reports through
 * SimpleResultCallback.
 */
package com.galnotra.sdk.payment.iap;

import com.android.billingclient.api.BillingClient;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.core.async.SimpleResultCallback;

/** In-app purchases through the app store's billing service. */
public class IapServiceFactory {
    private static final IapServiceFactory INSTANCE = new IapServiceFactory();

    public static IapServiceFactory getInstance() {
        return INSTANCE;
    }

    /** The country of the player's store account, or the store's error code and message. */
    public void getStoreCountryCode(SimpleResultCallback<String, String> callback) {
        BillingClient client = BillingClient.newBuilder(SDKConfig.INSTANCE.getContext()).build();
        client.startConnection(setup -> {
            if (setup.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                callback.onError(setup.getResponseCode(), setup.getDebugMessage(), "");
                return;
            }
            client.getBillingConfigAsync((result, config) -> {
                // endConnection runs before either callback, so the client is closed whether or
                // not the config came back.
                client.endConnection();
                // A null config with an OK code still goes to onError, carrying that OK code.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && config != null) {
                    callback.onSuccess(config.getCountryCode());
                } else {
                    callback.onError(result.getResponseCode(), result.getDebugMessage(), "");
                }
            });
        });
    }
}
