package com.galnotra.sdk.common.error

import android.content.Context

/**
 * Base of the error-code-to-text mappings; codes it does not know get the common tips.
 */
open class AbroadError {
    open fun getErrorMsg(context: Context, errCode: Int): String {
        return CommonErrorHelper.getErrorTips(context, errCode, null).toString()
    }
}
