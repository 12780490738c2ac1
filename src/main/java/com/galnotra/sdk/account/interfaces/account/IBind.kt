/*
 * The callback form of bind. The suspending bind in AccountServiceExt is built on it.
 */
package com.galnotra.sdk.account.interfaces.account

import android.content.Context
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/** Binds an identity to the current user. */
interface IBind {
    /**
     * On success the callback gets the user after the bind.
     */
    fun bind(context: Context, params: IAccountParams, callback: ResultCallback<User, Unit>): Task
}
