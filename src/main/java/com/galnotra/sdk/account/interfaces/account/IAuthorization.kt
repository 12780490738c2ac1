/*
 * The callback form of authorization. AccountServiceExt wraps it into an AsyncCall that runs
 * nothing until it is started.
 */
package com.galnotra.sdk.account.interfaces.account

import android.content.Context
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/** Gets the third party's authorization for a login type. */
interface IAuthorization {
    /**
     * The authorization map arrives through the callback; the returned Task stands for the call.
     */
    fun authorize(context: Context, loginType: LoginType, callback: ResultCallback<AuthorizationParams, Unit>): Task
}
