/*
 * Defines the callback that every async SDK call completes with. SimpleResultCallback unpacks the
 * sealed result into separate success and error handlers.
 */
package com.galnotra.sdk.core.async

/** Receives the outcome of an asynchronous SDK call. */
fun interface ResultCallback<T, E> {
    fun onComplete(result: CallResult<T, E>)
}

/** A callback split into its success and its error. */
abstract class SimpleResultCallback<T, E> : ResultCallback<T, E> {
    abstract fun onSuccess(value: T)

    abstract fun onError(errCode: Int, errMsg: String, extra: E)

    override fun onComplete(result: CallResult<T, E>) {
        // The when is exhaustive because CallResult is sealed.
        when (result) {
            is CallResult.Success -> onSuccess(result.value)
            is CallResult.Error -> onError(result.errCode, result.errMsg, result.extra)
        }
    }
}
