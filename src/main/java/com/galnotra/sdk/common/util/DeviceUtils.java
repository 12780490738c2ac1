package com.galnotra.sdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.galnotra.sdk.logalihelper.AdvertisingIdFetcher;

import java.util.Locale;

/**
 * Device facts that the SDK reports.
 */
public class DeviceUtils {
    public static Locale getLocal(Context context) {
        return context == null ? null : context.getResources().getConfiguration().locale;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /** "wifi", "mobile", "other", or "none" without a connection. */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "none";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return "mobile";
        return "other";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    private static volatile String googleAdId;

    /** The Google advertising id that fetchGoogleAdId kept, fetched now where it has not run. */
    public static String getGoogleAdId(Context context) {
        String id = googleAdId;
        return id != null ? id : fetchGoogleAdId(context);
    }

    /**
     * Asks Google Play's advertising-id service, which answers only off the main thread, and keeps
     * its answer: the id, or "" where Google Play is missing or gives none.
     */
    public static String fetchGoogleAdId(Context context) {
        String id = "";
        try {
            AdvertisingIdFetcher.AdIdInfo info = AdvertisingIdFetcher.getAdvertisingInfo(context);
            if (info != null && info.getAdvertisingId() != null) id = info.getAdvertisingId();
        } catch (Exception ignored) {
        }
        return googleAdId = id;
    }
}
