/*
 * Bridge object for the SDK's own pages, tied to the hosting activity and web view. Each call
 * answers the page with {"code":0} and then finishes the activity when there is one.
 */
package com.galnotra.sdk.base.js;

import android.app.Activity;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LilithSDKWebApi;

import org.json.JSONObject;

import java.util.Collections;

/**
 * The js calls that the SDK's own pages make, under the bridge name "lilith".
 */
public class LilithSDKJSInterface implements JSInterfaceObj {
    private static final String NAME = "lilith";

    private final Activity mActivity;
    private final LilithSDKWebApi.ILilithWebView mWebView;

    public LilithSDKJSInterface(Activity activity, LilithSDKWebApi.ILilithWebView webview) {
        mActivity = activity;
        mWebView = webview;
    }

    /** The page closes itself. */
    @JSCall(name = "close")
    void close(JSONObject params, Callback callback) {
        answer(callback);
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /** The protocol page's confirmation: the user agreed; the page closes. */
    @JSCall(name = "confirmProtocol")
    void confirmProtocol(JSONObject params, Callback callback) {
        // The confirmation reaches the SDK before the page is answered and closed.
        LilithSDK.getInstance().onProtocolConfirmed(mActivity);
        answer(callback);
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    private void answer(Callback callback) {
        if (callback == null) {
            return;
        }
        // Every answer is the same, {"code":0} under the name "lilith"; a null callback means the
        // page gets no answer.
        callback.onCallback(NAME, mWebView, new JSONObject(Collections.singletonMap("code", 0)));
    }
}
