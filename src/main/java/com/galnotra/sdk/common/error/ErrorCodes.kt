package com.galnotra.sdk.common.error

import com.galnotra.sdk.core.async.GeneralException

/** The error code that a failure carries; -1 for failures without one. */
fun getErrCode(e: Throwable): Int = (e as? GeneralException)?.errCode ?: -1
