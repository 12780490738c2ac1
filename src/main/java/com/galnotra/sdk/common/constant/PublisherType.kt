package com.galnotra.sdk.common.constant

/** The game's publisher. */
enum class PublisherType {
    TYPE_LILITH,
    TYPE_FARLIGHT
}
