package com.galnotra.sdk.lifecycle

import kotlinx.coroutines.MainScope

/**
 * The SDK's lifecycle; the SDK's background work runs in lifecycleScope.
 */
class SDKLifecycle {
    val lifecycleScope = MainScope()
}
