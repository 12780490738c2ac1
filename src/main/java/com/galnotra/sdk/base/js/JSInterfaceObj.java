/*
 * Marker type for bridge objects; its Callback is how a called method sends its answer back to the
 * calling web view.
 */
package com.galnotra.sdk.base.js;

import androidx.annotation.Nullable;

import com.galnotra.sdk.LilithSDKWebApi;

import org.json.JSONObject;

/**
 * An object whose {@link JSCall} methods a page calls through the js bridge.
 */
public interface JSInterfaceObj {

    /** Answers a js call: data names the js interface, params go back to the page. */
    interface Callback {
        void onCallback(String pluginName, LilithSDKWebApi.ILilithWebView webView, @Nullable JSONObject params);
    }
}
