package com.galnotra.sdk.base.strategy.minipro

/** Opens a mini program in the app that hosts it. */
interface MiniProgramBaseProxy {
    fun startMiniProgram(request: MiniProReq, callback: MiniProgramCallback)
}
