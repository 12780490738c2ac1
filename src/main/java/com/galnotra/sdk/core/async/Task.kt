/*
 * Bridges callback-style calls to coroutines. An AsyncCall starts when given a callback and
 * returns a Task, and suspendCall wraps that in a suspending function whose cancellation cancels
 * the Task.
 */
package com.galnotra.sdk.core.async

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** A started asynchronous call that its caller may cancel. */
interface Task {
    fun cancel()
}

/** A task that holds the callback of its call until the call is cancelled. */
class ValueHolderTask<T>(@Volatile var value: T?) : Task {
    override fun cancel() {
        // Cancelling only drops the held value and does not stop any running work; readers of
        // value see null from then on.
        value = null
    }
}

/** An asynchronous call not yet started: give it a callback and it starts and returns its task. */
typealias AsyncCall<T, E> = (ResultCallback<T, E>) -> Task

/**
 * Starts the call and suspends until it completes: a success returns its value, an error throws
 * GeneralException with its code and message. Cancelling the coroutine cancels the task.
 */
suspend fun <T, E> AsyncCall<T, E>.suspendCall(): T = suspendCancellableCoroutine { continuation ->
    val task = this { result ->
        when (result) {
            is CallResult.Success -> continuation.resume(result.value)
            is CallResult.Error -> continuation.resumeWithException(GeneralException(result.errCode, result.errMsg))
        }
    }
    // This is registered after the call has started, so a task exists to cancel. A callback that
    // arrives after cancellation tries to resume a continuation that is already cancelled, and
    // suspendCancellableCoroutine ignores that.
    continuation.invokeOnCancellation { task.cancel() }
}
