package com.galnotra.sdk

import android.os.Looper
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds, for what answers on other threads; fails after 10 s. */
fun idleUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** Runs a suspending call on the main thread as the SDK does and returns its outcome. */
fun <T> await(block: suspend () -> T): Result<T> {
    val deferred: Deferred<T> = MainScope().async { block() }
    idleUntil { deferred.isCompleted }
    return deferred.getCompletionExceptionOrNull()?.let { Result.failure(it) } ?: Result.success(deferred.getCompleted())
}
