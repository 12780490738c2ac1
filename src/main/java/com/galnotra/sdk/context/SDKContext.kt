/*
 * Creates one SDKLifecycle with each context, which every strategy given this context shares.
 */
package com.galnotra.sdk.context

import com.galnotra.sdk.lifecycle.SDKLifecycle

/**
 * What the SDK hands its strategies at creation (LilithSDK.getSDKContext()).
 */
class SDKContext {
    val lifecycle = SDKLifecycle()
}
