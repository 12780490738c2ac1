/*
 * Gives each share target a fixed int, which is what strategies receive, so renumbering changes
 * what a value means.
 */
package com.galnotra.sdk.gamekit.share

/**
 * Share targets, passed to a strategy's doAction as "action_target". Weibo's value is the one the
 * Weibo strategy falls back to when no target is given.
 */
enum class ParkSharePlat(val value: Int) {
    WECHAT(1),
    WECHAT_TIMELINE(2),
    WEIBO(3),
    QQ(4),
    QQ_ZONE(5),
    DOUYIN(6),
    DOUYIN_PUBLISH(7)
}
