/*
 * The callback form of login. LoginHandler reaches it through AccountService, and
 * AccountServiceExt offers it as an AsyncCall.
 */
package com.galnotra.sdk.account.interfaces.account

import android.content.Context
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/** Logs in with an identity, registering a new user for an identity the server does not know. */
interface ILogin {
    /**
     * params.toParams gives the identity; the callback gets the logged-in or new user.
     */
    fun loginOrRegister(context: Context, params: IAccountParams, callback: ResultCallback<User, Unit>): Task
}
