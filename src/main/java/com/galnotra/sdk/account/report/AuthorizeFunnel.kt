/*
 * Wraps one suspending authorization step in trace logs, each tagged with the action and the login
 * type's name.
 */
package com.galnotra.sdk.account.report

import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.error.getErrCode
import com.galnotra.sdk.common.util.LLog

/** Reports each step of a third party's authorization: begun, then succeeded or failed. */
object AuthorizeFunnel {
    suspend fun <T> run(action: String, loginType: LoginType, block: suspend () -> T): T {
        LLog.reportTraceLog("authorize_begin", action, "type=${loginType.name}")
        try {
            // Success is logged only after block has returned, and the block's value is passed
            // through unchanged.
            return block().also { LLog.reportTraceLog("authorize_success", action, "type=${loginType.name}") }
        } catch (e: Exception) {
            LLog.reportTraceLog("authorize_fail", action, "type=${loginType.name},code=${getErrCode(e)}")
            // Rethrows the same exception, so the caller sees the failure as if there were no
            // wrapper.
            throw e
        }
    }
}
