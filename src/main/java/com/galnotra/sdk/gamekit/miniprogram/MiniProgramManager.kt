/*
 * Passes each launch to a new WXMiniProgramProxy, so no state is kept between launches.
 */
package com.galnotra.sdk.gamekit.miniprogram

import com.galnotra.sdk.base.strategy.login.wechat.WXMiniProgramProxy
import com.galnotra.sdk.base.strategy.minipro.MiniProReq
import com.galnotra.sdk.base.strategy.minipro.MiniProgramCallback

/** Opens mini programs, which WeChat hosts; each launch reports its own result. */
object MiniProgramManager {
    fun startMiniProgram(request: MiniProReq, callback: MiniProgramCallback) {
        WXMiniProgramProxy().startMiniProgram(request, callback)
    }
}
