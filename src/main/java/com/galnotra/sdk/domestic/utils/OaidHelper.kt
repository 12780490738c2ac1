/*
 * Obtains the device OAID through the MdidSdkHelper native SDK and caches it for the process. The
 * suspending initOaid returns the cached value or runs setup through runOnceInit. Setup loads the
 * native library, installs the certificate and starts the SDK on the IO dispatcher. The SDK
 * reports the ID to an IIdentifierListener, whose callback stores it through putOaid, and setup
 * waits at most 10 seconds for that callback.
 */
package com.galnotra.sdk.domestic.utils

import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.galnotra.sdk.CommonResultCallback
import com.galnotra.sdk.base.report.OaidService
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.core.async.ContinuationOnce
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object OaidHelper : OaidService {

    private const val TAG = "OaidHelper"
    /**
     * Volatile so that an ID written by putOaid from the listener callback is seen by later
     * initOaid calls on other threads. It stays null until an ID arrives.
     */
    @Volatile
    private var oaidCache: String? = null
    private val runOnceInit = RunOnce<Unit>()
    /**
     * Kept so putOaid can pass a context to ReportUtil. It is assigned before setup starts, and so
     * before the listener can fire.
     */
    private var context: Context? = null

    /**
     * Callback form: it runs the suspending overload in a new main-thread scope and delivers the
     * result, possibly empty, on the main thread.
     */
    override fun initOaid(context: Context, callback: CommonResultCallback) {
        MainScope().launch {
            val oaid = initOaid(context)
            callback.onResult(oaid)
        }
    }

    override suspend fun initOaid(context: Context): String {
        LLog.d("msa_oaid", "initOAid")
        oaidCache?.let {
            return it
        }
        try {
            runOnceInit {
                this.context = context
                doInitOaid(context)
            }
        }catch (t: Throwable){
            LLog.e(TAG, "init error", t)
        }
        // Empty when setup failed or timed out, or when the SDK supplied no ID, so callers must
        // treat a blank value as missing.
        return oaidCache ?: ""
    }

    private suspend fun doInitOaid(context: Context) {
        // Each step returns early on failure, so the certificate and SDK steps run only after the
        // native library has loaded.
        withContext(Dispatchers.IO) {
            //先加载so
            if(!loadSoLib()) return@withContext

            //msaoaidsec  加载Cert
            val certStr = "MIIDGDCCAoGgAwIBAgIBATANBgkqhkiG9w0BAQUFADCB\n" +
                    "gzELMAkGA1UEBhMCY24xMzAxBgNVBAoTKuS4reWbveenu+WKqOS/oeaBr+aKgOacr+aci1xu" +
                    "6ZmQ5YWs5Y+4MS0wKwYDVQQDEyRNU0EgQ2VydGlmaWNhdGUgQXV0aG9yaXR5IEVDQyBSb290" +
                    "MSAyMB4XDTEyMDMyNTA3MTIzNFoXDTMyMDMyMDA3MTIzNFowgYsxCzAJBgNVBAYTAmNuMTMw" +
                    "MQYDVQQKEyrkuK3lm73np7vliqjkv6Hmga/mioDmnK/mnInpmZDlhazlj7gxPjA8BgNVBAMT" +
                    "NU1TQSBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkgRUNDIHNpc1Jvb3QgMiBPcGVyYXRpb24gQ0Ew" +
                    "ggEgMAoGCCqBHM9VAYN1A4IBAgADggEOADCCAQkCggEAtnGQv0DC/uP9N2HyI+Z8/yfXAkVs" +
                    "HX0vnWjsaPKdAl8uS8frQnO1Be2z22q3AprqC83Ab8K75PU3CmNA7J51JsV2ubP/8G9ax574" +
                    "BRtqVrEmz2QsYAyaakEtPP97Ld/aTkV00rA4482fbWnRz4B/PSQgYnrz6tUZ7iCuc7n0eQcZ" +
                    "PvruGvdGqdU7MhN05IUV8k2RCED+ts7Ca1Pav8eUGSH9w+ACgEmI43yY7ENAOO3NpHicVGT1" +
                    "NGYyqu11GdV3VS6C0Bz/a/+gyJHFN9XB82N2ZLr+nBoNTfbkkCMwHax0Fx4BcjtU/ErLlj/Y" +
                    "QaYKbfOu64ABoDkWp13xcwIBA6OByTCBxjAfBgNVHSMEGDAWgBQndWWh/SR7elHZMBcZ8Puo" +
                    "5I+wUTASBgNVHRMBAf8ECDAGAQH/AgEAMEMGA1UdEgQ8MDqBF0NhQGlzY2FzLmNuLWNlcnQu" +
                    "Y24uY29tghBjYUBpc2Nhcy5jbi1jZXJ0Lm9yZ4IFTVNBRzAOBgNVHQ8BAf8EBAMCAQYwHQYD" +
                    "VR0OBBYEFCd1ZaH9JHt6UdkwFxnw+6jkj7BRMA0GCSqGSIb3DQEBBQUAA4IBAQADkrbfaDqw" +
                    "P6lpzBqIorDEXLnupPt4+/aEVSHsMeTyLipP2A7gX0hYYL6xgJ4ALEyTRhtdr4pYwshi2Rre" +
                    "BMtPBbxvxKWw1LoREjAB+4OmY/6yN+40ci2ScE5nyNHTauFBWt/QfINodTnjx5NMXXn7NBLL" +
                    "bCtC/IR/L7QZ6jONfMcCABmX4kzTYaV20l7USKo/bbdbq4/MEWg8JtjezV1GakHPz4Mdn9OZ" +
                    "rfw3TckIN8++QQI1smRmhuX5c4anjNNR5FXyJWZ7b/o1LRCdFW8RFKdgcLhjdmTg7WjU3rkr" +
                    "hhXuQPYwQczKppnkFDGnkKMOPlfXtLbjopi4V5GbX07J"

            // A false return or an exception from InitCert ends setup without starting the SDK.
            if (!doInitCert(context, certStr)) return@withContext

            //msa  初始化SDK，超时则放弃等待
            withTimeoutOrNull(10_000) {
                // If nothing resumes within 10 000 ms, withTimeoutOrNull cancels the wait and
                // returns null, leaving oaidCache unset.
                doInitOaidSdk(context)
            }
        }
    }

    /**
     * Any Throwable, such as UnsatisfiedLinkError, is logged and turned into false.
     */
    private fun loadSoLib(): Boolean {
        return try {
            System.loadLibrary("msaoaidsec")
            true
        } catch (t: Throwable) {
            LLog.e(TAG, "load oaid library error", t)
            false
        }
    }

    private fun doInitCert(context: Context, certStr: String): Boolean {
        return try {
            MdidSdkHelper.InitCert(context, certStr)
        } catch (t: Throwable) {
            false
        }
    }

    /**
     * Bridges the listener to a suspension. The coroutine resumes through the once wrapper from
     * the listener's finally block, or right after InitSdk returns, depending on the result code.
     */
    private suspend fun doInitOaidSdk(context: Context) {
        val isDebug = LLog.getDebug()
        suspendCancellableCoroutine<Unit> { continuation->
            val once = ContinuationOnce(continuation)
            val result = try {
                MdidSdkHelper.InitSdk(context, isDebug, true, false, false, object : IIdentifierListener {
                    override fun onSupport(idSupplier: IdSupplier?) {
                        try {
                            idSupplier?.let {
                                val oaid = it.oaid
                                val provider = it.provider
                                LLog.i(TAG, "init oaid success. provider=$provider, oaid=$oaid")
                                putOaid(oaid)
                            } ?: LLog.w(TAG, "init oaid failed. oaid is null.")
                        }catch (t: Throwable){
                            LLog.e(TAG, "init oaid in IIdentifierListener error", t)
                        }finally {
                            // This resumes even when reading the supplier throws or the supplier
                            // is null, so the waiting coroutine is not left suspended.
                            once.resume(Unit)
                        }
                    }
                })
            } catch (e: Exception) {
                LLog.e(TAG, "init oaid error", e)
                once.resume(Unit)
                return@suspendCancellableCoroutine
            }
            LLog.i(TAG, "init oaid result: $result")
            when (result) {
                // These two codes leave the coroutine suspended until onSupport resumes it or the
                // timeout hits. 1008611 and 1008612 resume at once, and any other code is logged
                // as a failure and also resumes.
                1008610,
                1008614 -> {
                    // 直接等结果
                }

                1008611,
                1008612 -> {
                    once.resume(Unit)
                }

                else -> { //失败
                    LLog.re(TAG, "init oaid failed: $result")
                    once.resume(Unit)
                }
            }
        }
    }

    /**
     * Null IDs are dropped, so an earlier cached value is never cleared. A non-null ID is cached,
     * handed to ReportUtil with the stored context and logged.
     */
    private fun putOaid(oaId: String?){
        if (oaId == null) return
        this.oaidCache = oaId
        ReportUtil.putOaId(context, oaId)
        LLog.reportTraceDebugLog("msa_oaid", "oaid=$oaId")
    }
}
