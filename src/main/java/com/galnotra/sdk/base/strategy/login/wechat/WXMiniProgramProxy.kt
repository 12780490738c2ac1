/*
 * Launches a WeChat mini program through the WeChat open SDK and passes its result to a callback
 * supplied by the caller. startMiniProgram first stores the callback in mCallback and checks the
 * configured WeChat app id. It then registers mWechatObserver on Observables.internal and sends a
 * WXLaunchMiniProgram request. When onMiniProgramResp fires, it forwards the code and extra data
 * to mCallback and then unregisters itself, so each registration serves one response.
 */
package com.galnotra.sdk.base.strategy.login.wechat

import android.text.TextUtils
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.strategy.minipro.MiniProReq
import com.galnotra.sdk.base.strategy.minipro.MiniProgramBaseProxy
import com.galnotra.sdk.base.strategy.minipro.MiniProgramCallback
import com.galnotra.sdk.common.util.LLog
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXMiniProgramProxy : MiniProgramBaseProxy {
    /**
     * Assigned at the start of every startMiniProgram call, before the observer is registered, so
     * the observer never reads it uninitialized; a newer call replaces the older callback.
     */
    lateinit var mCallback: MiniProgramCallback

    private val mWechatObserver: WechatCallbackObserver = object : WechatCallbackObserver() {
        override fun onMiniProgramResp(code: Int, extraData: String?) {
            mCallback.onResult(code, extraData)
            // Removal after the first response means the next startMiniProgram call must add the
            // observer again, which it does.
            Observables.internal.deleteObserver(this)
        }
    }

    override fun startMiniProgram(request: MiniProReq, callback: MiniProgramCallback) {
        mCallback = callback
        // app id
        val appId: String? = SDKConfig.configParams.wechatAppId
        // Fails with -1 before the observer is registered, so a missing app id leaves nothing
        // attached.
        if (TextUtils.isEmpty(appId)) {
            LLog.e("WXMiniProgramProxy", "wx app_id is null")
            callback.onResult(-1, null)
            return
        }
        // register observer to receive the result from wx
        Observables.internal.addObserver(mWechatObserver, 0)
        // create api
        val api: IWXAPI = WXAPIFactory.createWXAPI(SDKConfig.context, appId)

        // build req
        val reqData = WXLaunchMiniProgram.Req()
        // The request id is sent as the mini program's userName, and path and ext are passed
        // through unchanged.
        reqData.userName = request.id
        reqData.path = request.path
        reqData.extData = request.ext
        // 0: release, 1: test, 2: preview
        val miniProgramType: Int = when (request.state) {
            "developer" -> 1
            "trial" -> 2
            else -> 0
        }
        // For example, state "trial" gives 2, and null or any unrecognised state gives 0.
        reqData.miniprogramType = miniProgramType
        api.sendReq(reqData)
    }
}
