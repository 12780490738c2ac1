/*
 * Maps error codes from sending verification codes to string resources, with unlisted codes
 * falling back to the base class result. 12110, 11026, 11008 and 10020204 all give the same
 * send-failure text. Here 10020204 does not give the bind-failure text that EmailCodeError returns
 * for it.
 */
package com.galnotra.sdk.common.error

import android.content.Context

import com.galnotra.sdk.R

/**
 * 发送验证码时，按照场景处理邮箱业务的错误码提示
 */
object SendCodeError : AbroadError() {
    override fun getErrorMsg(context: Context, errCode: Int): String {
        return when (errCode) {
            12110,
            11026,
            -> {
                context.getString(R.string.lilith_sdk_send_captcha_fail)
            }
            11022,
            -> {
                context.getString(R.string.lilith_sdk_send_captcha_limit)
            }

            11009  -> {
                context.getString(R.string.lilith_sdk_operations_too_frequent)
            }

            10020203,
            -> {
                context.getString(R.string.lilith_sdk_email_hasbind)
            }
            11008, 10020204 -> {
                context.getString(R.string.lilith_sdk_send_captcha_fail)
            }

            // 11012 and 10020202 share the input-email error text.
            11012,
            10020202,
            -> {
                context.getString(R.string.lilith_sdk_input_email_number_error)
            }

            else -> {
                super.getErrorMsg(context, errCode)
            }
        }
    }

}
