/*
 * Names the providers that vendor() can report.
 */
package com.galnotra.sdk.account.interfaces.account

/** Who provides the one-key login. */
enum class Vendor {
    CHUANG_LAN
}
