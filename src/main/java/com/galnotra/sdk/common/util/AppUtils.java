package com.galnotra.sdk.common.util;

import android.content.Context;

import com.galnotra.sdk.base.config.AndroidResConfig;

/**
 * Facts about the app and the SDK in it.
 */
public class AppUtils {
    /** The SDK's version name, a config setting of the app. */
    public static String getSDKVersionName(Context context) {
        return AndroidResConfig.getConfigValue(context, "lilith_sdk_version_name", "");
    }
}
