/*
 * Declares the code-sending call and its answer. The AccountServiceExt forms fill in either
 * account, or appId together with appUid, and pass the rest as null.
 */
package com.galnotra.sdk.account.interfaces.account

import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/** Sends verification codes, to an account or to the account an app user has of that type. */
interface ISendCode {
    /**
     * BindPhoneActivity sends with type PHONE and scene BIND. The result's target is the account
     * the code went to.
     */
    fun sendCode(
        account: String?,
        appId: String?,
        appUid: String?,
        type: SendCodeType,
        scene: SendCodeScene,
        callback: ResultCallback<SendCodeResult, Unit>
    ): Task
}

/** The server's answer: the account the code went to. */
class SendCodeResult(val target: String)
