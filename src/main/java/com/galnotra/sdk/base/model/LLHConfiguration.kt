package com.galnotra.sdk.base.model

import com.galnotra.sdk.common.constant.AreaCodeType
import com.galnotra.sdk.common.constant.PublisherType
import java.util.Locale

/**
 * What the game tells LilithSDK.initSDKConfig: publisher, area, the SDK's language (null: the
 * device's) and env id.
 */
class LLHConfiguration(
    val publisherType: PublisherType,
    val areaCodeType: AreaCodeType,
    val locale: Locale?,
    val envId: String
)
