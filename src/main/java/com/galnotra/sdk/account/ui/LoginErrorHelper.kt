/*
 * Sorts a failed login into a cancel or a failure. A cancel goes to onCancel with nothing shown. A
 * failure shows its tip, falling back to lilith_sdk_login_fail, and goes to onFail.
 */
package com.galnotra.sdk.account.ui

import android.app.Activity
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.core.async.GeneralException
import java.util.concurrent.CancellationException

/**
 * Handles a login that failed: a refused one shows its tip and ends in the caller's failure
 * outcome; the other outcomes are the caller's to offer.
 */
object LoginErrorHelper {
    fun handleLoginError(
        activity: Activity,
        e: Throwable,
        params: IAccountParams,
        onSuccess: (User) -> Unit,
        onFail: (Throwable) -> Unit,
        onBind: (GeneralException) -> Unit,
        onSwitchAccount: (Throwable) -> Unit,
        onCancel: (Throwable) -> Unit
    ) {
        // A login abandoned with its screen is no failure to show.
        if (e is CancellationException) {
            // Kotlin's coroutine CancellationException is this same class, so a cancelled
            // coroutine lands here.
            onCancel(e)
            return
        }
        val tips = CommonErrorHelper.getErrorTips(activity, e, R.string.lilith_sdk_login_fail)
        // An empty tip shows no toast, but onFail is still called.
        if (tips.isNotEmpty()) Toasts.show(activity, tips)
        onFail(e)
    }
}
