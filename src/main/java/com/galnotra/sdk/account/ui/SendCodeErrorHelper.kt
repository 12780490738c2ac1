/*
 * Turns failures from sending a verification code into user-facing text and a countdown length.
 * showSendCodeError drops cancellations and toasts the text from getErrorTips. getErrorTips maps
 * GeneralException error codes to strings and hands everything else to CommonErrorHelper.
 */
package com.galnotra.sdk.account.ui

import android.content.Context
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.common.error.CommonErrorHelper
import com.galnotra.sdk.core.async.GeneralException
import java.util.concurrent.CancellationException

/**
 * 发送验证码异常辅助类
 */
object SendCodeErrorHelper {

    fun showSendCodeError(context: Context, e: Throwable) {
        // A cancelled request shows no toast, so cancelling leaves the screen silent.
        if (e is CancellationException) return
        Toasts.show(context, getErrorTips(context, e))
    }

    /**
     * Only error code 11009, the one shown as "operations too frequent", gives 60 seconds; any
     * other throwable gives 5.
     */
    fun getCountDownSeconds(e: Throwable): Int {
        if (e is GeneralException && e.errCode == 11009) {
            return 60
        }
        return 5
    }

    fun getErrorTips(context: Context, e: Throwable): CharSequence {
        // Non-GeneralException errors skip the code lookup entirely.
        if (e !is GeneralException) return CommonErrorHelper.getErrorTips(context, e)
        return when (e.errCode) {
            // 验证码发送失败，请稍后再试。
            11008 -> {
                "验证码发送失败，请稍后再试。"
            }
            // 操作太频繁
            11009 -> {
                context.getString(com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_operations_too_frequent)
            }
            // 发送验证码失败
            11026, 12110 -> {
                context.getString(com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_send_captcha_fail)
            }
            // 邮箱输入错误
            11012 -> {
                context.getString(com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_input_email_number_error)
            }
            // 发送验证码次数达到上限
            11022 -> {
                context.getString(com.galnotra.sdk.biz.account_ui.R.string.lilith_sdk_send_captcha_limit)
            }
            else -> {
                // Codes not listed above also fall back to the shared helper's text.
                CommonErrorHelper.getErrorTips(context, e)
            }
        }
    }
}
