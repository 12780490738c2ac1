/*
 * The callbacks of launchAuthPage, which LoginActivity implements.
 */
package com.galnotra.sdk.account.interfaces.account

/** The outcome of the one-key auth page. */
interface OneKeyAuthListener {
    /**
     * LoginActivity treats false as an auth failure.
     */
    fun onLaunchAuthPage(success: Boolean)

    /** The carrier's token for the device's number. */
    fun onAuthSuccess(token: String)

    fun onAuthFailed()

    fun onAuthCanceled()
}
