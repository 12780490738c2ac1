/*
 * Tracks the current SDK state. On each move it calls, synchronously and in the order they were
 * added, the interceptors that list the new state.
 */
package com.galnotra.sdk.lifecycle

import kotlinx.coroutines.MainScope
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's lifecycle state. Each move is told to the interceptors that observe the new state;
 * their work runs in lifecycleScope.
 */
class SDKLifecycle {

    enum class State { AgreementConfirmed }

    val lifecycleScope = MainScope()
    /**
     * A copy-on-write list lets an interceptor be added during moveTo without breaking the loop;
     * the new one is skipped in that pass.
     */
    private val interceptors = CopyOnWriteArrayList<SDKLifecycleInterceptor>()

    var state: State? = null
        private set

    fun addInterceptor(interceptor: SDKLifecycleInterceptor) {
        interceptors.add(interceptor)
    }

    fun moveTo(newState: State) {
        // The state is set before any interceptor runs, so interceptors that read it see the new
        // value.
        state = newState
        val data = SDKLifecycleInterceptor.StateChangeData(newState)
        for (interceptor in interceptors) {
            if (newState in interceptor.getObserveStates()) interceptor.onStateChanged(data, this)
        }
    }
}
