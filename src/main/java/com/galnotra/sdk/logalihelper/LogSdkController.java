/*
 * Sends the SLS token request and reports its answer to the listener. It first stores the
 * application context, turns the parameters into a string form, and posts it through HttpsEngine
 * on the caller's thread. setRequesting only forwards the in-progress flag to
 * AliLogerLocalParmsCenter.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;

import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.logalihelper.logInterface.HttpCallbackListener;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The SLS token request to the SDK server. */
public class LogSdkController {
    static final String TOKEN_PATH = "/sls/token";
    private static final LogSdkController INSTANCE = new LogSdkController();

    public static LogSdkController getInstance() {
        return INSTANCE;
    }

    public void setRequesting(boolean requesting) {
        AliLogerLocalParmsCenter.getInstance().setRefreshTokenRequesting(requesting);
    }

    /**
     * Blocks: posts params to the token endpoint; an answer with code 0 hands its data to
     * initSuccess, any other answer or a failed request calls initFail.
     */
    public void requestToken(Context context, Map<String, Object> params, HttpCallbackListener listener) {
        // Stored before the request, so the context is held even when the request fails.
        SdkContextHolder.getInstance().setContext(context.getApplicationContext());
        Map<String, String> form = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Null values stay null and others become their String.valueOf text; for example, 1
            // becomes "1".
            form.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
        JSONObject answer;
        try {
            answer = HttpsEngine.post(TOKEN_PATH, form);
        } catch (Exception e) {
            System.out.println("sls token request failed: " + e);
            // Returning here means the listener is told exactly once per call.
            listener.initFail();
            return;
        }
        JSONObject data = answer.optJSONObject("data");
        // A missing code counts as -1, and code 0 without a data object still fails.
        if (answer.optInt("code", -1) == 0 && data != null) {
            listener.initSuccess(data);
        } else {
            listener.initFail();
        }
    }
}
