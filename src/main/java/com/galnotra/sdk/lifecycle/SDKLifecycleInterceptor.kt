/*
 * SDKLifecycle asks getObserveStates on each move and calls onStateChanged only when the new state
 * is listed, passing itself along.
 */
package com.galnotra.sdk.lifecycle

/**
 * Told by SDKLifecycle when it moves to one of the states it observes.
 */
interface SDKLifecycleInterceptor {
    fun getObserveStates(): Array<SDKLifecycle.State>

    fun onStateChanged(data: StateChangeData, sdkLifecycle: SDKLifecycle)

    class StateChangeData(val newState: SDKLifecycle.State)
}
