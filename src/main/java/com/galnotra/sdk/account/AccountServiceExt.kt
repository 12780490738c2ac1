/*
 * Adapts the callback account interfaces to Kotlin. authorize and loginOrRegister only wrap the
 * call in a lambda that takes the callback, so nothing runs until the returned AsyncCall is
 * started. bind and the two sendCode forms build the same kind of lambda and hand it straight to
 * suspendCall, and then return the value the callback answers with.
 */
package com.galnotra.sdk.account

import android.content.Context
import com.galnotra.sdk.account.interfaces.account.IAuthorization
import com.galnotra.sdk.account.interfaces.account.IBind
import com.galnotra.sdk.account.interfaces.account.ILogin
import com.galnotra.sdk.account.interfaces.account.ISendCode
import com.galnotra.sdk.account.interfaces.account.SendCodeResult
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.core.async.AsyncCall
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.suspendCall

// Kotlin forms of the account calls: an AsyncCall to start with suspendCall, or a suspending call.

fun IAuthorization.authorize(context: Context, loginType: LoginType): AsyncCall<AuthorizationParams, Unit> =
    { callback -> authorize(context, loginType, callback) }

fun ILogin.loginOrRegister(context: Context, params: IAccountParams): AsyncCall<User, Unit> =
    { callback -> loginOrRegister(context, params, callback) }

/**
 * The callback parameter's type is written out because the lambda is the receiver of suspendCall
 * and has no expected type to infer it from.
 */
suspend fun IBind.bind(context: Context, params: IAccountParams): User =
    { callback: ResultCallback<User, Unit> -> bind(context, params, callback) }.suspendCall()

/**
 * Addresses the code by account, so appId and appUid go as null.
 */
suspend fun ISendCode.sendCode(account: String, type: SendCodeType, scene: SendCodeScene): SendCodeResult =
    { callback: ResultCallback<SendCodeResult, Unit> -> sendCode(account, null, null, type, scene, callback) }
        .suspendCall()

/**
 * Addresses the account by app id and app user, so account goes as null.
 */
suspend fun ISendCode.sendCodeByUid(appId: String, appUid: String, type: SendCodeType, scene: SendCodeScene): SendCodeResult =
    { callback: ResultCallback<SendCodeResult, Unit> -> sendCode(null, appId, appUid, type, scene, callback) }
        .suspendCall()
