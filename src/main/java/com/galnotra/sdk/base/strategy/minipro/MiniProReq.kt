package com.galnotra.sdk.base.strategy.minipro

/**
 * A mini program to open: its id, the extra data handed to it, the page path and its state
 * ("developer", "trial", else the released one).
 */
class MiniProReq(val id: String?, val ext: String?, val path: String?, val state: String?)
