package com.galnotra.sdk.common.constant

/** Where the game is published: in China, or abroad. */
enum class AreaCodeType {
    TYPE_DOMESTIC,
    TYPE_ABROAD
}
