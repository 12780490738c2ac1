/*
 * Merges the payment params, posts them with HttpsEngine on a fresh thread per call, and hands the
 * outcome to a main-looper Handler, so Callback methods run on the main thread.
 */
package com.galnotra.sdk.payment.helper

import android.os.Handler
import android.os.Looper
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import org.json.JSONObject
import java.io.IOException

/**
 * Asks the SDK server to sign a payment. The request runs off the main thread; the callback is
 * called on the main thread: onSuccess with the answer's data when its code is 0, else onFail
 * with the answer's code (-1 when the server could not be reached).
 */
class PaySignRequestHelper(private val sdkContext: SDKContext) {

    interface Callback {
        fun onSuccess(result: PaySignResult)
        fun onFail(errorCode: Int, errorMessage: String?)
    }

    class PaySignResult(val data: JSONObject?)

    /** Signs params, with extraParams (may be null) added to them. */
    fun sendPaySignRequest(params: Map<String, String?>, extraParams: Map<String, String?>?, callback: Callback) {
        /**
         * The copy keeps params' order and leaves the caller's map untouched; extraParams win on
         * equal keys, so {a=1} plus {a=2,b=3} sends {a=2,b=3}.
         */
        val all = LinkedHashMap(params)
        extraParams?.let { all.putAll(it) }
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val answer = HttpsEngine.post(SIGN_PATH, all)
                // An answer without a code counts as -1, the same code as an unreachable server.
                val code = answer.optInt("code", -1)
                main.post {
                    // data is null when the answer has no data object, and a missing msg gives
                    // onFail an empty string.
                    if (code == 0) callback.onSuccess(PaySignResult(answer.optJSONObject("data")))
                    else callback.onFail(code, answer.optString("msg"))
                }
            } catch (e: IOException) {
                LLog.w(TAG, "pay sign request failed", e)
                main.post { callback.onFail(-1, e.message) }
            }
        }.start()
    }

    private companion object {
        const val TAG = "PaySignRequestHelper"
        const val SIGN_PATH = "/pay/sign"
    }
}
