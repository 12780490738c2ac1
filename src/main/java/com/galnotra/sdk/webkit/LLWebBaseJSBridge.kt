/*
 * Exposes a fixed user agent mark through getUA; as a const it never changes.
 */
package com.galnotra.sdk.webkit

/**
 * The SDK's web pages: the user agent mark by which a page knows it runs inside the SDK.
 */
class LLWebBaseJSBridge {
    companion object {
        private const val UA = "LLSDK_WV/1.0"

        fun getUA(): String = UA
    }
}
