package com.galnotra.sdk.core.async

/**
 * An SDK failure with the server's or the SDK's own error code.
 */
open class GeneralException(val errCode: Int, val errMsg: String?) : Exception("[$errCode]$errMsg")
