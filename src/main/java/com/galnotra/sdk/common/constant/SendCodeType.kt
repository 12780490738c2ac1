package com.galnotra.sdk.common.constant

/**
 * Where a verification code is sent; the type string is the parameter the server gets.
 */
enum class SendCodeType(val type: String) {
    PHONE("phone"),
    EMAIL("email")
}
