package com.galnotra.sdk.common.error

/**
 * Texts of the account server's error codes that CommonErrorHelper does not map itself.
 */
object ServerErrorMsg {
    private val messages = mapOf(
        11006 to "账号或密码错误",
        11011 to "验证码已过期，请重新获取",
        11024 to "该账号已被绑定"
    )

    fun get(code: Int): String? = messages[code]
}
