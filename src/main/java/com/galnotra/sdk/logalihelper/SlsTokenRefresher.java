/*
 * Refreshes the SLS token by running the log SDK's background init again with a null second
 * argument. A null context skips the refresh silently.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;

/** Asks the server for a new SLS token in the background; the answer resets the channels. */
public class SlsTokenRefresher {
    private static final SlsTokenRefresher INSTANCE = new SlsTokenRefresher();

    public static SlsTokenRefresher getInstance() {
        return INSTANCE;
    }

    public void refreshToken(Context context) {
        if (context != null) {
            LogSdkInitializer.getInstance().initInBackground(context, null);
        }
    }
}
