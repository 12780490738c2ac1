/*
 * Caches the result of a suspending block behind a coroutine Mutex, so the block itself runs while
 * the lock is held.
 */
package com.galnotra.sdk.domestic.utils

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs its block once: callers that come while it runs wait for it, later ones get its result.
 * A block that throws has not run, so the next caller runs it again.
 */
class RunOnce<T> {
    private val mutex = Mutex()
    private var done = false
    private var result: T? = null

    suspend operator fun invoke(block: suspend () -> T): T = mutex.withLock {
        if (!done) {
            // done is set only after block returns, so an exception leaves done false and result
            // unset.
            result = block()
            done = true
        }
        @Suppress("UNCHECKED_CAST")
        result as T
    }
}
