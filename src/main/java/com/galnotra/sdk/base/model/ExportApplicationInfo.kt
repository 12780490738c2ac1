package com.galnotra.sdk.base.model

/**
 * The app and device info that the SDK gives the game (LilithSDK.getExportApplicationInfo).
 */
class ExportApplicationInfo(
    val androidId: String,
    val googleAid: String,
    val deviceModel: String,
    val channel: String,
    val language: String,
    val packageName: String
)
