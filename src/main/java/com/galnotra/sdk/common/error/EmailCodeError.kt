/*
 * Maps error codes from email verification-code requests to email-specific string resources. Any
 * other code falls back to the AbroadError base result. Several codes share one text: 11404,
 * 12017, 10020204, 12003 and 12004 all give the email bind-failure string, and 10020203 and 12022
 * both give the has-bound string.
 */
package com.galnotra.sdk.common.error

import android.content.Context

import com.galnotra.sdk.R

/**
 * 邮箱发送verify_code的时候使用的错误码处理方案
 */
object EmailCodeError : AbroadError() {
    override fun getErrorMsg(context: Context, errCode: Int): String {
        return when (errCode) {
            // The trailing comma only ends a one-element list, so this branch matches 11404 alone.
            11404,
            -> {
                context.getString(R.string.lilith_sdk_email_bindfail)
            }
            11022 -> {
                context.getString(R.string.lilith_sdk_send_captcha_limit)
            }
            12017 -> {
                context.getString(R.string.lilith_sdk_email_bindfail)
            }

            10020202 -> {
                context.getString(R.string.lilith_sdk_input_email_number_error)
            }

            10020203 -> {
                context.getString(R.string.lilith_sdk_email_hasbind)
            }

            10020204 -> {
                context.getString(R.string.lilith_sdk_email_bindfail)
            }

            10020205 -> {
                context.getString(R.string.lilith_sdk_abroad_err_acti_code_format)
            }
            12006 -> {
                context.getString(R.string.lilith_sdk_email_mailhasbind)
            }
            12003 -> {
                context.getString(R.string.lilith_sdk_email_bindfail)
            }
            12022 -> {
                context.getString(R.string.lilith_sdk_email_hasbind)
            }
            12004 -> {
                context.getString(R.string.lilith_sdk_email_bindfail)
            }
            else -> {
                // Codes not listed, e.g. 500, get whatever the base class's getErrorMsg returns.
                super.getErrorMsg(context, errCode)
            }
        }
    }

}
