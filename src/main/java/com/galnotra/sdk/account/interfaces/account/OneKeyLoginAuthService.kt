/*
 * The service that LoginActivity looks up through ServiceManager. It offers the one-key choice
 * only while isAvailable holds. The order of calls is init, then accelerate if wanted, then
 * launchAuthPage, whose listener receives the token.
 */
package com.galnotra.sdk.account.interfaces.account

import android.content.Context
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import kotlinx.coroutines.flow.StateFlow

/**
 * One-key login: the carrier confirms the device's own phone number and gives a token for it,
 * which logs in as LoginType.TYPE_ONE_KEY_LOGIN. Usable once init has succeeded (isAvailable).
 */
interface OneKeyLoginAuthService {
    /** Whether the auth page is showing. */
    enum class UIState { Active, Inactive }

    /** The app's own panels and texts on the auth page; without one the vendor's page is used. */
    var uiDelegate: OneKeyLoginUIDelegate?

    val uiStateFlow: StateFlow<UIState>

    /**
     * LoginActivity reads this once, while building its choices.
     */
    val isAvailable: Boolean

    fun init(context: Context, secret: String, callback: ResultCallback<Unit, Unit>): Task

    /** Asks the carrier for the number ahead of the auth page; nothing happens before init. */
    fun accelerate(timeoutSec: Int, callback: ResultCallback<Unit, Unit>?)

    /**
     * LoginActivity turns onAuthSuccess's token into a one-key login or bind.
     */
    fun launchAuthPage(listener: OneKeyAuthListener)

    /** Closes the auth page. */
    fun close()

    /**
     * Tells which provider backs the service.
     */
    fun vendor(): Vendor
}
