package com.galnotra.sdk.common.constant

/**
 * The SDK's payment channels.
 */
enum class PayType {
    TYPE_WECHAT,
    TYPE_WECHAT_SCAN,
    TYPE_ALI,
    TYPE_ALI_SCAN,
    TYPE_ALI_ACL,
    TYPE_ALI_SIGN_CONTRACT,
    TYPE_GOOGLE,
    TYPE_VIRTUAL,
    TYPE_OPPO,
    TYPE_HONOR,
    TYPE_XIAOMI,
    TYPE_VIVO,
    TYPE_RU_STORE
}
