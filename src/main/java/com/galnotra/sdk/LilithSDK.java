package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.base.model.EnvInfo;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.web.SDKFullScreenWebActivity;
import com.galnotra.sdk.base.web.WebViewParams;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.webkit.LLWebBaseJSBridge;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The game SDK's facade: what the host layer calls.
 */
public class LilithSDK {
    private static final String TAG = "LilithSDK";
    private static final LilithSDK INSTANCE = new LilithSDK();

    public static LilithSDK getInstance() {
        return INSTANCE;
    }

    private LilithSDK() {
    }

    // Logging and reporting (issue 3)

    // Web pages and customer service (issue 4)

    private volatile boolean mCustomerServiceDebug;
    private volatile String mCustomerServicePspId;
    private volatile String mCustomerServiceChannel;

    /** Opens url in the SDK's full-screen browser, in the given ActivityInfo orientation. */
    public void startFullScreenBrowserActivity(Activity activity, String url, int orientation) {
        WebViewParams params = new WebViewParams(url);
        params.setOrientation(orientation);
        params.setUa(LLWebBaseJSBridge.Companion.getUA());
        startWebPage(activity, params);
    }

    /** In debug, the customer service page and its requests go to the service's debug side. */
    public void setCustomerServiceDebug(boolean debug) {
        mCustomerServiceDebug = debug;
    }

    /**
     * Sets up customer service for the player pspId on channel; the listener gets the count of
     * unread customer service messages.
     */
    public void setUpCustomerService(String pspId, String channel,
            CustomerServiceInterface.CustomerServiceListener listener) {
        mCustomerServicePspId = pspId;
        mCustomerServiceChannel = channel;
        new Thread(() -> {
            try {
                Map<String, String> query = new HashMap<>();
                query.put("psp_id", pspId);
                query.put("channel", channel);
                query.put("debug", mCustomerServiceDebug ? "1" : "0");
                JSONObject answer = HttpsEngine.get("/customer_service/unread", query);
                if (answer.optInt("code", -1) != 0) {
                    LLog.w(TAG, "customer service unread count: " + answer);
                    return;
                }
                int count = answer.optInt("count");
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(() -> listener.onReceiveNotification(count));
                }
            } catch (IOException e) {
                LLog.w(TAG, "customer service unread count failed", e);
            }
        }).start();
    }

    /** Opens the protocol page, on which the player confirms the SDK's protocol. */
    public void startProtocolViewV2Confirm(Activity activity) {
        showSdkPage(activity, R.string.lilith_sdk_web_protocol_path, false);
    }

    /**
     * The protocol page's confirmation (the page's "confirmProtocol" js call): the user agreed to
     * the SDK's protocol.
     */
    public void onProtocolConfirmed(Activity activity) {
        LLog.i(TAG, "protocol confirmed");
    }

    /** Opens the page listing what the SDK shares with third parties. */
    public void showThirdShareInfo(Activity activity) {
        showSdkPage(activity, R.string.lilith_sdk_web_third_share_info_path, true);
    }

    /** Opens the page of the player's personal information in the given environments. */
    public void showPersonalInfo(Activity activity, EnvInfo envInfo) {
        showSdkPage(activity, R.string.lilith_sdk_web_personal_info_path, true,
                "im_env_id", envInfo.getImEnvId(), "forum_env_id", envInfo.getForumEnvId());
    }

    /** Opens the SDK's page pathRes on the SDK host, with the query given as name, value pairs. */
    private void showSdkPage(Context context, int pathRes, boolean showHeader, String... query) {
        Uri.Builder url = Uri.parse(HttpsEngine.getFinalHostUrl() + context.getString(pathRes)).buildUpon();
        for (int i = 0; i + 1 < query.length; i += 2) {
            url.appendQueryParameter(query[i], query[i + 1]);
        }
        WebViewParams params = new WebViewParams(url.build().toString());
        params.setShowHeader(showHeader);
        params.setUa(LLWebBaseJSBridge.Companion.getUA());
        startWebPage(context, params);
    }

    private void startWebPage(Context context, WebViewParams params) {
        Intent intent = new Intent(context, SDKFullScreenWebActivity.class);
        intent.putExtra(SDKFullScreenWebActivity.EXTRA_PARAMS, params);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // Start, lifecycle, config and observers (issue 6)

    // Third-party login and share strategies (issue 7)

    // Accounts (issue 8)

    // One-key login (issue 9)

    // Payment (issue 10)

    // Install attribution (issue 11)

    // Unity bridge calls (issue 12)
}
