/*
 * Models an asynchronous outcome as either Success or Error. Nothing in the unused type slot lets
 * each subclass stand for any CallResult<T, E> through covariance.
 */
package com.galnotra.sdk.core.async

/**
 * The outcome of an asynchronous SDK call: a value, or an error code and message with an extra
 * of type E.
 */
sealed class CallResult<out T, out E> {
    class Success<T>(val value: T) : CallResult<T, Nothing>()

    class Error<E>(val errCode: Int, val errMsg: String, val extra: E) : CallResult<Nothing, E>()
}

/** A GeneralException keeps its code and message; any other failure becomes code -1. */
fun Throwable.toCallResult(): CallResult.Error<Unit?> =
    if (this is GeneralException) CallResult.Error(errCode, errMsg ?: "", null)
    else CallResult.Error(-1, message ?: toString(), null)
