package com.galnotra.sdk.common.constant

/**
 * The ways to log in; loginType is the number that Unity and the servers get, authType the
 * account server's auth kind where a type has one (-1: none).
 */
enum class LoginType(val loginType: Int, val authType: Int = -1) {
    TYPE_NONE(-1),
    TYPE_WECHAT_LOGIN(1),
    TYPE_QQ_LOGIN(2),
    TYPE_WEIBO_LOGIN(3),
    TYPE_DOUYIN_LOGIN(4),
    TYPE_ONE_KEY_LOGIN(5),
    TYPE_PHONE_LOGIN(6)
}
