/*
 * A WebView subclass whose settings are applied in init, so every instance has them from
 * construction, before any page is loaded.
 */
package com.galnotra.sdk.webkit

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView

/**
 * The SDK's WebView: scripts and DOM storage on, as the SDK's pages and the js bridge need.
 */
@SuppressLint("SetJavaScriptEnabled")
class LLWebView(context: Context) : WebView(context) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
