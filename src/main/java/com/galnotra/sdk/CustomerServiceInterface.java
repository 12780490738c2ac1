/*
 * Holds the listener that LilithSDK.setUpCustomerService calls on the main thread with the unread
 * message count.
 */
package com.galnotra.sdk;

/**
 * The SDK's customer service, as the game sees it.
 */
public interface CustomerServiceInterface {

    /** Gets the count of customer service messages the player has not read yet. */
    interface CustomerServiceListener {
        void onReceiveNotification(int count);
    }
}
