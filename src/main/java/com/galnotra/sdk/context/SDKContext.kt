package com.galnotra.sdk.context

/**
 * What the SDK hands its strategies at creation (LilithSDK.getSDKContext()).
 */
class SDKContext
