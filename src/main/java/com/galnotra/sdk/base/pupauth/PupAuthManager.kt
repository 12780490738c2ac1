package com.galnotra.sdk.base.pupauth

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's real-name authorization pop-up: the game registers to hear when it is ready to show.
 */
object PupAuthManager {
    private val callbacks = CopyOnWriteArrayList<PupAuthNotifyCallback>()

    fun registerPupAuthCallback(callback: PupAuthNotifyCallback) {
        callbacks.add(callback)
    }
}
