package com.galnotra.sdk.common.constant

/**
 * The SDK's on/off switches; key names the config setting that holds each.
 */
enum class CommonSwitchType(val key: String) {
    TYPE_DEBUG("lilith_sdk_debug")
}
