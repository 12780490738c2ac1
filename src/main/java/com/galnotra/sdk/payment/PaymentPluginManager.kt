/*
 * Keeps a map from payment type to strategy class and builds a strategy instance when one is
 * requested, with each type gated by configuration switches. Registering by class name first calls
 * isPayValid, then loads the class reflectively and stores it through the class overload.
 * getPayStrategy checks validity again, looks up the stored class and passes it, with the shared
 * SDKContext, to BasePayStrategy.createStrategy. setSDKContext must be called first, or
 * getPayStrategy returns null.
 */
package com.galnotra.sdk.payment

import android.app.Activity
import android.text.TextUtils
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext

/**
 * 支付依赖管理器
 * 获取对应的支付策略列表
 */
class PaymentPluginManager private constructor() {

    companion object {
        private const val TAG = "PayDependencyManager"
        /**
         * Created eagerly when the companion loads; the map and context live on this one instance.
         */
        private val instance = PaymentPluginManager()

        fun getInstance(): PaymentPluginManager {
            return instance
        }
    }

    /**
     * A second put for the same type overwrites the earlier class.
     */
    private val sPayMap = HashMap<PayType, Class<out BasePayStrategy>>()
    private var sdkContext: SDKContext? = null

    fun setSDKContext(sdkContext: SDKContext?) {
        this.sdkContext = sdkContext
    }

    fun put(type: PayType, className: String) {
        // Disabled types are skipped before any class loading, so their strategy class never needs
        // to exist.
        if (!isPayValid(type)) return;
        try {
            // The cast does not check the generic type at runtime, so the isAssignableFrom check
            // in the other overload is what rejects unrelated classes.
            val clazz = Class.forName(className) as Class<out BasePayStrategy>
            put(type, clazz)
        } catch (e: ClassNotFoundException) {
            LLog.d(TAG, "there is no $className")
        }
    }

    fun put(type: PayType, clazz: Class<out BasePayStrategy>) {
        // Classes that do not extend BasePayStrategy are dropped without logging.
        if (BasePayStrategy::class.java.isAssignableFrom(clazz)) {
            sPayMap[type] = clazz
        }
    }

    /**
     * 根据支付类型 封装payStrategy
     * @param activity 支付拉起activity
     * @param payType 支付类型
     * @param listener  支付监听回调
     * @return 对应渠道的支付packager
     */
    fun getPayStrategy(activity: Activity?, payType: PayType, listener: BasePayStrategy.PayListener?): BasePayStrategy? {
        // Copied to a local so the null check smart-casts the mutable property.
        val context = sdkContext
        return if (activity == null || context == null) {
            LLog.e(TAG, "getPayStrategy: activity or sdkContext is null")
            null
        } else {
            // add payType check
            if (!isPayValid(payType)) {
                LLog.e(TAG, "getPayStrategy: payType is invalid")
                return null
            }
            val strategyClass = sPayMap[payType]
            // An unregistered type yields null without logging.
            if (strategyClass == null || !BasePayStrategy::class.java.isAssignableFrom(strategyClass)) {
                null
            } else {
                BasePayStrategy.createStrategy(context, activity, payType, strategyClass, listener)
            }
        }
    }

    /**
     * Checks only registration, not the configuration switches.
     */
    fun isModuleValid(payType: PayType): Boolean {
        val strategyClass = sPayMap[payType]
        return strategyClass?.let { BasePayStrategy::class.java.isAssignableFrom(it) } ?: false
    }

    /**
     * An unhandled type falls to else and returns false. For example, TYPE_WECHAT returns true
     * only when its switch is on and wechatAppId is non-empty.
     */
    fun isPayValid(payType: PayType): Boolean {
        val bundle = SDKConfig.getReadOnlyConfigBundle()
        val params = SDKConfig.getConfigParams()
        var result = false
        when (payType) {
            PayType.TYPE_WECHAT_SCAN, PayType.TYPE_WECHAT -> {
                val wechatSwitch = bundle.getBoolean("lilith_sdk_switch_p_wt", false)
                result = wechatSwitch && checkParam(params.wechatAppId)
            }
            PayType.TYPE_ALI_ACL, PayType.TYPE_ALI_SCAN, PayType.TYPE_ALI -> {
                result = bundle.getBoolean("lilith_sdk_switch_p_ali", false)
            }
            PayType.TYPE_ALI_SIGN_CONTRACT -> {
                result = bundle.getBoolean("lilith_sdk_switcher_pay_ali_sign_contract", false)
            }
            PayType.TYPE_GOOGLE -> {
                result = bundle.getBoolean("lilith_sdk_switch_p_g", false)
            }
            PayType.TYPE_VIRTUAL -> {
                // No switch is read here. The result depends only on whether the build is a
                // publication.
                result = SDKConfig.isPublication()
            }
            PayType.TYPE_OPPO -> {
                result = !AndroidResConfig.getConfigValue(SDKConfig.getContext(), "lilith_sdk_oppo_secret", "").isNullOrBlank() && bundle.getBoolean("lilith_sdk_switch_p_oppo", false)
            }
            PayType.TYPE_HONOR -> {
                result = bundle.getBoolean("lilith_sdk_switch_p_honor", false) && !params.honorAppId.isNullOrBlank() && !params.honorCpId.isNullOrBlank()
            }
            PayType.TYPE_XIAOMI -> {
                result = bundle.getBoolean("lilith_sdk_switch_p_xiaomi", false)
            }
            PayType.TYPE_VIVO -> {
                result = bundle.getBoolean("lilith_sdk_switch_p_vivo", false) && !AndroidResConfig.getConfigValue(SDKConfig.getContext(), "lilith_sdk_vivo_appid", "").isNullOrBlank()
            }
            PayType.TYPE_RU_STORE -> {
                result = bundle.getBoolean("lilith_sdk_switch_p_ru_store", false)
            }
            else -> {}
        }
        return result
    }

    private fun checkParam(param: String?): Boolean {
        // Null and "" fail, but a whitespace-only id passes, unlike the isNullOrBlank checks used
        // for Honor.
        return !TextUtils.isEmpty(param)
    }
}
