/*
 * Shared helpers for Robolectric tests whose SDK work answers on background threads and posts back
 * to the main looper. idleUntil is the pump the other helpers rely on. await runs a suspending
 * block in MainScope and waits on it through idleUntil. freshLogClients resets the log SDK's
 * static fields between tests.
 */
package com.galnotra.sdk

import android.os.Looper
import com.galnotra.sdk.logalihelper.ExecutorHolder
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Modifier
import java.util.concurrent.TimeUnit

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
    // A thrown exception becomes a failure and anything else the completed value. getCompleted is
    // reached only after idleUntil saw completion, so it never meets an unfinished job.
    return deferred.getCompletionExceptionOrNull()?.let { Result.failure(it) } ?: Result.success(deferred.getCompleted())
}

/**
 * The log SDK's clients are per process: lets an earlier test's log SDK work end, then drops the
 * clients, so the next init creates them under this test's files.
 */
fun freshLogClients() {
    ExecutorHolder.getInstance().apply { ensureExecutor() }.executor.submit {}.get(10, TimeUnit.SECONDS)
    for (f in AliLogerLocalParmsCenter::class.java.declaredFields) {
        if (Modifier.isStatic(f.modifiers) && !Modifier.isFinal(f.modifiers)) {
            f.isAccessible = true
            f.set(null, if (f.type == String::class.java) "" else null)
        }
    }
}
