package com.galnotra.sdk.common.constant

/**
 * 验证码发送场景
 * 类似枚举。用于接口发送验证码时，传递的参数
 *
 */
enum class SendCodeScene(val scene: String) {

    /**
     * 游戏认证场景
     */
    GAME_AUTH("game_authentication"),

    /**
     *设置使用设备为主设备
     */
    MAIN_DEVICE("set_main_device"),
    /**
     * 直接登录
     */
    LOGIN("login"),

    /**
     * 绑定账号
     */
    BIND("bind"),

    /**
     * 登录绑定账号
     */
    LOGIN_BIND("login_bind"),

    /**
     * 重置密码
     */
    RESET_PWD("reset_password"),

    /**
     * 重置对外ID
     */
    RESET_TOKEN("reset_token"),

    /**
     * VIP校验场景（高级权益）
     */
    VIP_AUTH("vip_auth"),

    /**
     * The scene string is what gets sent as the parameter, and fromString looks scenes up by it,
     * so each must stay unique.
     */
    ;

    /**
     * fromString matches the scene string exactly, not the enum name; an unknown or empty value
     * returns null instead of throwing.
     */
    companion object {
        /**
         * 将 scene 描述转换为对应的 SendCodeScene，找不到对应的 SendCodeScene 则返回 null
         *
         * @param value scene 描述
         */
        fun fromString(value: String): SendCodeScene? =
            SendCodeScene.values().find { it.scene == value }
    }
}
