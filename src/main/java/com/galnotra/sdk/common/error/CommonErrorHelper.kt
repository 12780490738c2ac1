/*
 * Turns errors into user-facing tip text. The Throwable path returns empty text for a
 * CancellationException, and routes a GeneralException's code and message through the private code
 * table. Any other Throwable counts as unknown. The code table checks fixed codes first, then the
 * server message lookup. A null result means unknown, and the public getErrorTips overloads then
 * fall back to getUnknownErrorTips.
 */
package com.galnotra.sdk.common.error

import android.content.Context

import androidx.annotation.StringRes

import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.core.async.GeneralException

import java.util.concurrent.CancellationException

object CommonErrorHelper {

    fun getErrorTips(
        context: Context,
        e: Throwable,
        unknownErrorTips: Int = 0
    ): CharSequence {
        val msg = getErrorTipsOrNull(context, e)
        if (msg == null) {
            return getUnknownErrorTips(context, getErrCode(e), unknownErrorTips)
        }
        return msg
    }

    /**
     * 获取错误提示
     * @return null：未知错误; 非null：已知错误
     */
    fun getErrorTipsOrNull(context: Context, e: Throwable): CharSequence? {
        if (e is CancellationException) {
            // Empty text counts as a known result, so getErrorTips returns "" for cancellation
            // instead of a fallback message.
            return ""
        }
        if (e is GeneralException) {
            return getErrorTipsOrNull(context, e.errCode, e.errMsg)
        }
        return null
    }

    fun getErrorTips(
        context: Context,
        code: Int,
        msg: String?,
        unknownErrorTips: Int = 0
    ): CharSequence {
        // E.g. code 11025 yields "" and stops here. An unmatched code with no server message falls
        // through to the unknown tip.
        return getErrorTipsOrNull(context, code, msg)
            ?: getUnknownErrorTips(context, code, unknownErrorTips)
    }

    /**
     * 获取错误提示
     * @return null：未知错误; 非null：已知错误
     */
    private fun getErrorTipsOrNull(context: Context, code: Int, msg: String?): CharSequence? {
        return when {
            code == -2 || code == 30990001 -> {
                context.getString(R.string.lilith_sdk_abroad_err_network)
            }
            // E.g. code 905 falls in 901..910 and yields the internal-error text followed by
            // "(905)".
            code == 500
                    || code in 901..910
                    || code == 1001 -> {
                "${context.getString(R.string.lilith_sdk_server_internal_error_new)}($code)"
            }
            code == 11025 || code == 11404 -> {
                ""
            }
            code == 11010 || code == 11023 -> {
                context.getString(R.string.lilith_sdk_verify_code_fail)
            }
            code == 11013 || code == 11014 || code == 12010 -> {
                context.getString(R.string.lilith_sdk_server_user_not_found)
            }
            code == 11029 -> {
                context.getString(R.string.lilith_sdk_server_captcha_limit)
            }

            code == 11031 || code == 11032 || code == 11034 -> {
                "${context.getString(R.string.lilith_sdk_one_key_auth_failed)}（$code）"
            }
            code == 11405 -> {
                context.getString(R.string.lilith_sdk_err_account_deleted)
            }
            code == 12017 -> {
                context.getString(R.string.lilith_sdk_server_account_status_invalid)
            }
            code == 11506 -> {
                context.getString(R.string.lilith_sdk_account_no_permission)
            }
            else -> {
                // A null or empty server message becomes null, so the caller treats the code as
                // unknown.
                ServerErrorMsg.get(code).takeUnless { it.isNullOrEmpty() }
            }
        }
    }

    fun getUnknownErrorTips(
        context: Context,
        errCode: Int,
        @StringRes resId: Int = 0
    ): CharSequence {
        // The default resId of 0 means no custom text, so the generic message with the error code
        // is used instead.
        if (resId != 0) {
            return context.getString(resId)
        }

        return context.getString(R.string.lilith_sdk_abroad_err_connection, errCode.toString())
    }
}
