package com.galnotra.sdk.account

import android.os.Looper
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds; the account server answers on other threads. */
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

/** What the SDK's observers were told, one line per callback. */
class RecordingObserver : com.galnotra.sdk.SDKObserver() {
    val events = mutableListOf<String>()

    override fun onLoginFinish(userId: Long, openId: String, loginType: com.galnotra.sdk.common.constant.LoginType, thirdToken: String) {
        events += "login $userId $openId ${loginType.name}"
    }

    override fun onLoginFailed(loginType: com.galnotra.sdk.common.constant.LoginType, errorCode: Int) {
        events += "loginFailed ${loginType.name} $errorCode"
    }

    override fun onSwitchAccountFinish(userId: Long, openId: String, loginType: com.galnotra.sdk.common.constant.LoginType) {
        events += "switch $userId $openId"
    }

    override fun onBindFinish(success: Boolean, errorCode: Int, userId: Long, openId: String, loginType: com.galnotra.sdk.common.constant.LoginType) {
        events += "bind $success $errorCode $userId ${loginType.name}"
    }

    override fun onAppTokenRefreshed(openId: String, userId: Long, appToken: String, acctType: Int) {
        events += "refreshed $userId $appToken"
    }
}
