package com.galnotra.sdk;

/**
 * The game SDK's facade: what the host layer calls.
 */
public class LilithSDK {
    private static final LilithSDK INSTANCE = new LilithSDK();

    public static LilithSDK getInstance() {
        return INSTANCE;
    }

    private LilithSDK() {
    }

    // Logging and reporting (issue 3)

    // Web pages and customer service (issue 4)

    // Start, lifecycle, config and observers (issue 6)

    // Third-party login and share strategies (issue 7)

    // Accounts (issue 8)

    // One-key login (issue 9)

    // Payment (issue 10)

    // Install attribution (issue 11)

    // Unity bridge calls (issue 12)
}
