/*
 * Initializes the logging SDK by requesting an access token on a background executor and setting
 * up the logging client from the reply. init builds a signed parameter map, stores it in
 * signedInitParams, then calls initInBackground, which runs fetchTokenAndInit on the shared
 * executor. That method sends either a cached uid and token or the signed map. The HTTP callback
 * sets up the client, marks init finished in InitStateTracker and reports the outcome to the
 * caller. The singleton holds signedInitParams between init and the background task.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galnotra.sdk.logalihelper.base.SLSCallbackInfo;
import com.galnotra.sdk.logalihelper.callback.AliLoggerSDKInitCallback;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.logInterface.HttpCallbackListener;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class LogSdkInitializer {
    /**
     * volatile so the unsynchronized first read in getInstance sees a fully constructed instance.
     */
    private static volatile LogSdkInitializer instance;
    /**
     * Written on the caller's thread in init and read on the executor thread in fetchTokenAndInit,
     * hence a concurrent map.
     */
    private final ConcurrentHashMap<String, Object> signedInitParams = new ConcurrentHashMap<>();

    private LogSdkInitializer() {
    }

    public static LogSdkInitializer getInstance() {
        if (instance == null) {
            synchronized (LogSdkInitializer.class) {
                if (instance == null) {
                    instance = new LogSdkInitializer();
                }
            }
        }
        return instance;
    }

    private void fetchTokenAndInit(Context context, AliLoggerSDKInitCallback callback) {
        String uid = AliLogerLocalParmsCenter.getInstance().getAppUid();
        String token = AliLogerLocalParmsCenter.getInstance().getAppToken();
        String appId = ParametersHelper.getInstance().getAppId();
        HashMap<String, Object> map = new HashMap<>();
        // Marks the controller as requesting before the token request goes out.
        LogSdkController.getInstance().setRequesting(true);
        // Reuse the cached token if present, otherwise fall back to the signed init parameters
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
            map.put("app_id", appId);
            map.put("app_uid", uid);
            map.put("app_token", token);
        } else {
            // If init has never run, this map is empty and the request carries only env_id.
            map.putAll(signedInitParams);
        }
        // env_id is set on both branches, replacing any copy the signed map already holds.
        map.put("env_id", ParametersHelper.getInstance().getEnvId());
        LogSdkController.getInstance().requestToken(context, map, new HttpCallbackListener() {
            @Override
            public void initFail() {
                System.out.println("=== slsCallbackInfo initFail ===");
                AliLogerLocalParmsCenter.getInstance().setRefreshTokenRequesting(false);
                try {
                    // On failure the client is still set up, with null in place of the server
                    // reply.
                    AliLogerLocalParmsCenter.getInstance().initInteriorDycClient(context,
                            ParametersHelper.getInstance().getGameId(), null);
                    InitStateTracker.tracker.onInitFinished();
                    // Failure reaches the caller as false with code -1 and an empty message.
                    if (callback != null) callback.onResult(false, -1, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void initSuccess(JSONObject response) {
                // Becomes true once the success callback has fired, so a later throw from the
                // install report or setRefreshTokenSucceed does not call initFail and give the
                // caller a second, failed outcome.
                boolean finished = false;
                try {
                    System.out.println("=== slsCallbackInfo initSuccess ===");
                    SLSCallbackInfo info = new Gson().fromJson(String.valueOf(response), SLSCallbackInfo.class);
                    // The client is set up from the parsed reply before the token is refreshed
                    // from the same info.
                    AliLogerLocalParmsCenter.getInstance().initInteriorDycClient(context,
                            ParametersHelper.getInstance().getGameId(), info);
                    AliLogerLocalParmsCenter.getInstance().refreshConfigToken(info);
                    InitStateTracker.tracker.onInitFinished();
                    finished = true;
                    if (callback != null) callback.onResult(true, 0, "");
                    // The resource defaults to false, so when it is absent the install is
                    // reported.
                    if (!SdkUtils.getBooleanResource(context, "lilith_sdk_switcher_cloudgame", Boolean.FALSE)) {
                        System.out.println("=== normal report lilith_install ===");
                        AliLogTrackInteriorManager.getInstance().reportInstall(context);
                    } else {
                        System.out.println("=== cloud game not report lilith install ===");
                    }
                    AliLogerLocalParmsCenter.getInstance().setRefreshTokenSucceed(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parsing or client setup that throws ends the init as a failed token request
                    // does, so the caller still gets its outcome.
                    if (!finished) initFail();
                }
                // Runs on every path through initSuccess, including after initFail has run.
                AliLogerLocalParmsCenter.getInstance().setRefreshTokenRequesting(false);
            }
        });
    }

    public void init(Context context, ParametersHelper params, AliLoggerSDKInitCallback callback) {
        // A null context or params returns at once, and the callback is never called.
        if (context == null || params == null) return;
        // The debug flag is taken from isProdState and then passed to sign below.
        LogConfigSettingHelper.getInstance().setDebug(params.isProdState());
        // A fresh nonce on each call makes each signature differ even when the other parameters
        // are the same.
        String randomStr = SdkUtils.generateUuid();
        HashMap<String, Object> map = new HashMap<>();
        map.put("app_id", params.getAppId());
        map.put("os_type", "1");
        map.put("channel_id", params.getChannelId());
        map.put("lang", params.getLang());
        map.put("version", params.getSdkVersion());
        map.put("nonce_str", randomStr);
        map.put("env_id", params.getEnvId());
        // The values passed to sign must match the map entries sent with it, including os_type
        // "1"; the result is upper-cased before it is added.
        String sign = SignCalculator.getInstance().sign(params.getAppId(), params.getChannelId(), params.getLang(), randomStr, "1", params.getSdkVersion(), LogConfigSettingHelper.getInstance().isDebug()).toUpperCase();
        map.put("sign", sign);
        // Clear then putAll replaces the previous call's values. This must finish before
        // initInBackground, whose task reads signedInitParams.
        signedInitParams.clear();
        signedInitParams.putAll(map);
        initInBackground(context, callback);
    }

    public void initInBackground(Context context, AliLoggerSDKInitCallback callback) {
        // ensureExecutor comes first so that getExecutor has an executor to return.
        ExecutorHolder.getInstance().ensureExecutor();
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the caller's thread and reads signedInitParams as they are when the
                // task runs, so a later init call can change what is sent.
                fetchTokenAndInit(context, callback);
            }
        });
    }
}
