/*
 * Stores the app's and user's parameters for the whole process. initUserInfo and the setters fill
 * them, and getTagParams and getCommonParams read them into new ordered maps on every call. Both
 * log store switches start on.
 */
package com.galnotra.sdk.logalihelper.helper;

import android.content.Context;
import android.os.Build;

import com.galnotra.sdk.logalihelper.AppInfoUtils;
import com.galnotra.sdk.logalihelper.SdkUtils;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's parameters for the log SDK: set by the SDK's init, read by the token request, the
 * channels and the report parameters.
 */
public class ParametersHelper {
    private static final ParametersHelper INSTANCE = new ParametersHelper();

    /**
     * Every string field stays null until it is set, and getCommonParams copies those nulls into
     * its map as they are.
     */
    private String appId;
    private String envId;
    private String gameId;
    private String channelId;
    private String channelName;
    private String lang;
    private String sdkVersion;
    private String osName;
    private String userSdk;
    private boolean prodState;
    /**
     * Both switches default to true, so their stores stay enabled until a setter turns them off.
     */
    private boolean sdkErrorLogStoreEnable = true;
    private boolean gameDebugLogStoreEnable = true;

    public static ParametersHelper getInstance() {
        return INSTANCE;
    }

    /**
     * These four fields have no setters and the rest have no initialiser, so both this and the
     * setters must run before the maps are complete.
     */
    public void initUserInfo(String osName, String gameId, String userSdk, String channelName) {
        this.osName = osName;
        this.gameId = gameId;
        this.userSdk = userSdk;
        this.channelName = channelName;
    }

    /** The device's parameters, tagged on the common channels. A null context gives no app fields. */
    public Map<String, String> getTagParams(Context context) {
        // LinkedHashMap keeps insertion order, so the tags come out in the order they are put
        // here.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("device_model", Build.MODEL);
        map.put("device_brand", Build.BRAND);
        map.put("os_version", Build.VERSION.RELEASE);
        // With a null context, the map holds only the three device keys.
        if (context != null) {
            map.put("package_name", context.getPackageName());
            // The version code is 0 when the package cannot be read.
            map.put("app_version_code", String.valueOf(AppInfoUtils.getVersionCode(context)));
            map.put("total_memory", SdkUtils.getTotalMemory(context));
        }
        return map;
    }

    /** The app's and user's parameters, tagged on the common channels. */
    public Map<String, String> getCommonParams() {
        // A new map is built on every call, so a value set after an earlier call appears in the
        // next map.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("app_id", appId);
        map.put("env_id", envId);
        map.put("game_id", gameId);
        map.put("channel_id", channelId);
        map.put("channel_name", channelName);
        map.put("lang", lang);
        map.put("sdk_version", sdkVersion);
        map.put("os_name", osName);
        map.put("user_sdk", userSdk);
        // app_uid is read from AliLogerLocalParmsCenter at call time, not stored in this class.
        map.put("app_uid", AliLogerLocalParmsCenter.getInstance().getAppUid());
        // The session id is fixed for the process, so it is the same in every map.
        map.put("session_id", LogConfigSettingHelper.getInstance().getLogSessionId());
        return map;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEnvId() {
        return envId;
    }

    public void setEnvId(String envId) {
        this.envId = envId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public boolean isProdState() {
        return prodState;
    }

    public void setProdState(boolean prodState) {
        this.prodState = prodState;
    }

    public boolean getSdkErrorLogStoreEnable() {
        return sdkErrorLogStoreEnable;
    }

    public void setSdkErrorLogStoreEnable(boolean enable) {
        this.sdkErrorLogStoreEnable = enable;
    }

    public boolean getGameDebugLogStoreEnable() {
        return gameDebugLogStoreEnable;
    }

    public void setGameDebugLogStoreEnable(boolean enable) {
        this.gameDebugLogStoreEnable = enable;
    }
}
