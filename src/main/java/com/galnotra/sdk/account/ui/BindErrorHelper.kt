/*
 * Decides what the user sees after a refused bind, and finishes the hosting screen only when the
 * context is an Activity.
 */
package com.galnotra.sdk.account.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.common.error.getErrCode

/**
 * Handles a bind the account server refused. An identity that already has its own account (11024)
 * offers to switch to that account; any other failure shows its tip. Either way the screen closes
 * unless the user switches.
 */
object BindErrorHelper {
    fun showBindFail(context: Context, exception: Throwable, params: IAccountParams, onSwitchAccount: (Throwable) -> Unit) {
        if (getErrCode(exception) == 11024) {
            // The dialog cannot be cancelled, so it ends only through a button. The positive
            // button leaves the screen open for onSwitchAccount, and the negative one finishes it.
            AlertDialog.Builder(context)
                .setMessage(R.string.lilith_sdk_bind_switch_account)
                .setPositiveButton(R.string.lilith_sdk_switch_account) { _, _ -> onSwitchAccount(exception) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> (context as? Activity)?.finish() }
                .setCancelable(false)
                .show()
            // Returning here keeps the toast and the finish below from also running.
            return
        }
        val tips = CommonErrorHelper.getErrorTips(context, exception, R.string.lilith_sdk_bind_fail)
        // An empty tip shows no toast, but the screen still closes.
        if (tips.isNotEmpty()) Toasts.show(context, tips)
        (context as? Activity)?.finish()
    }
}
