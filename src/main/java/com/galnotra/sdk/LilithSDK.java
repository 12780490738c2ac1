package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.base.web.SDKFullScreenWebActivity;
import com.galnotra.sdk.base.web.WebViewParams;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.webkit.LLWebBaseJSBridge;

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

    /** Opens url in the SDK's full-screen browser, in the given ActivityInfo orientation. */
    public void startFullScreenBrowserActivity(Activity activity, String url, int orientation) {
        WebViewParams params = new WebViewParams(url);
        params.setOrientation(orientation);
        params.setUa(LLWebBaseJSBridge.Companion.getUA());
        Intent intent = new Intent(activity, SDKFullScreenWebActivity.class);
        intent.putExtra(SDKFullScreenWebActivity.EXTRA_PARAMS, params);
        activity.startActivity(intent);
    }

    /**
     * The protocol page's confirmation (the page's "confirmProtocol" js call): the user agreed to
     * the SDK's protocol.
     */
    public void onProtocolConfirmed(Activity activity) {
        LLog.i(TAG, "protocol confirmed");
    }

    // Start, lifecycle, config and observers (issue 6)

    // Third-party login and share strategies (issue 7)

    // Accounts (issue 8)

    // One-key login (issue 9)

    // Payment (issue 10)

    // Install attribution (issue 11)

    // Unity bridge calls (issue 12)
}
