/*
 * Reads the app's version code from its own package info. Any exception, such as the package not
 * being found, gives 0 instead of propagating.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;

/** The app's own package facts. */
public class AppInfoUtils {
    /** The app's version code, or 0 when the package cannot be read. */
    public static long getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            return 0L;
        }
    }
}
