package com.galnotra.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnotra.sdk.base.config.AndroidResConfig;
import com.galnotra.sdk.base.config.SDKConfig;

import java.util.UUID;

/**
 * Facts about the app and the SDK in it.
 */
public class AppUtils {
    /** An id made on the app's first use of it and kept since. */
    public static synchronized String getInstallId() {
        SharedPreferences prefs = SDKConfig.INSTANCE.getContext().getSharedPreferences("lilith_sdk_install", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).apply();
        }
        return id;
    }

    /** The SDK's version name, a config setting of the app. */
    public static String getSDKVersionName(Context context) {
        return AndroidResConfig.getConfigValue(context, "lilith_sdk_version_name", "");
    }
}
