/*
 * Resuming a continuation twice throws, so only the caller that wins the compare-and-set gets
 * through; the AtomicBoolean makes this hold across threads.
 */
package com.galnotra.sdk.core.async

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** Resumes its continuation the first time only; later calls are ignored. */
class ContinuationOnce<T>(private val continuation: Continuation<T>) {
    private val resumed = AtomicBoolean(false)

    fun resume(value: T) {
        if (resumed.compareAndSet(false, true)) continuation.resume(value)
    }
}
