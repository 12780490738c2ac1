/*
 * Wraps a phone-number one-key login vendor SDK behind the OneKeyLoginAuthService interface. init
 * must succeed first, because accelerate and launchAuthPage check the initSuccess flag and report
 * failure at once while it is false. launchAuthPage takes one of two paths: with a UI delegate
 * set, the shared ShanyanLoginUI object shows the page and gets the listener; without one, the
 * vendor's own page is themed by configureUI and its open and login results are mapped onto the
 * listener. The delegate and UI state are kept in ShanyanLoginUI, not in this instance.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import android.content.Context
import android.util.TypedValue

import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate
import com.galnotra.sdk.account.interfaces.account.Vendor
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.widget.TextDrawable
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import com.galnotra.sdk.plugin_login.login_shanyan.R

import kotlin.math.roundToInt

import kotlinx.coroutines.flow.StateFlow

import org.json.JSONObject

/**
 * Shanyan Service
 */
open class ShanyanOneKeyLoginAuthService : OneKeyLoginAuthService {
    companion object {
        const val TAG: String = "ShanyanLoginManager"
    }

    /**
     * Set only from init's vendor callback or its catch block, and read by isAvailable; volatile
     * because the vendor callback may run on another thread.
     */
    @Volatile
    private var initSuccess = false

    /**
     * Holds the application context taken in init, so it outlives the caller's Activity; it stays
     * null until init is called.
     */
    @Volatile
    private var context: Context? = null

    init {
        // Referencing the object runs its initializer when the service is built, before any
        // delegate or state flow is read through it.
        ShanyanLoginUI // 初始化一下
    }

    /**
     * Kept in ShanyanLoginUI rather than here, so all instances of this service share one
     * delegate.
     */
    override var uiDelegate: OneKeyLoginUIDelegate?
        get() = ShanyanLoginUI.delegate
        set(value) {
            ShanyanLoginUI.delegate = value
        }

    override val uiStateFlow: StateFlow<OneKeyLoginAuthService.UIState>
        get() = ShanyanLoginUI.uiStateFlow

    override fun init(
        context: Context,
        secret: String,
        callback: ResultCallback<Unit, Unit>
    ): Task {
        // The returned task wraps the callback, but the results below are sent straight to the
        // callback.
        val task = ValueHolderTask(callback)
        LLog.d(TAG, "init")
        this@ShanyanOneKeyLoginAuthService.context = context.applicationContext
        try {
            val initStart = System.currentTimeMillis()
            OneKeyLoginManager.getInstance().setDebug(SDKConfig.isDebug())
            OneKeyLoginManager.getInstance().init(context, secret) { code: Int, result: String? ->
                LLog.d(
                    TAG,
                    "getInitStatus: ${System.currentTimeMillis() - initStart}ms, $code, $result"
                )

                // Only vendor code 1022 counts as success; every other code is passed through as
                // the error code.
                val success = (1022 == code)
                // The flag is written before the callback runs, so the callback can already use
                // the service, and a callback that throws leaves the flag as the SDK answered.
                initSuccess = success
                if (success) {
                    callback.onComplete(CallResult.Success(Unit))
                } else {
                    LLog.re(TAG, "getInitStatusFail: $code, $result")
                    callback.onComplete(CallResult.Error(code, "", Unit))
                }
            }
        } catch (t: Throwable) {
            LLog.re(TAG, "init error", t)
            // A synchronous throw from the vendor init reports code -1 with an empty message and
            // clears the flag.
            callback.onComplete(CallResult.Error(-1, "", Unit))
            initSuccess = false
        }
        return task
    }

    override fun accelerate(timeoutSec: Int, callback: ResultCallback<Unit, Unit>?) {
        // Before a successful init the callback gets -1 at once.
        if (!isAvailable) {
            callback?.onComplete(CallResult.Error(-1, "not initialized", Unit))
            return
        }
        LLog.d(TAG, "accelerate: start")
        // The timeout must be set before getPhoneInfo, since it is the call the timeout applies
        // to.
        OneKeyLoginManager.getInstance().setTimeOutForPreLogin(timeoutSec)
        OneKeyLoginManager.getInstance().getPhoneInfo { code: Int, result: String? ->
            LLog.d(TAG, "getPhoneInfo: $code, $result")
            when (code) {
                1022 -> {
                    callback?.onComplete(CallResult.Success(Unit))
                }
                else -> {
                    // The vendor code becomes the error code; a null result becomes an empty
                    // message.
                    callback?.onComplete(CallResult.Error(code, result ?: "", Unit))
                }
            }
        }
    }

    override fun launchAuthPage(listener: OneKeyAuthListener) {
        if (!isAvailable) {
            LLog.e(TAG, "launchAuth: not initialized")
            listener.onLaunchAuthPage(false)
            return
        }
        LLog.d(TAG, "launchAuthPage: start！ uiDelegate=${uiDelegate}")
        // A non-null delegate switches to the custom page; the vendor's openLoginAuth path below
        // is then skipped entirely.
        if (uiDelegate != null) {
            ShanyanLoginUI.oneKeyAuthListener = listener
            ShanyanLoginUI.show(context)
        } else {
            // Passes the stored application context, which is non-null here because isAvailable
            // can only be true after init has set it.
            configureUI(context)
            val openLoginAuthStart = System.currentTimeMillis()
            OneKeyLoginManager.getInstance().openLoginAuth(true,
                object : OpenLoginAuthListener {
                    override fun getOpenLoginAuthStatus(code: Int, result: String?) {
                        LLog.d(
                            TAG,
                            "getOpenLoginAuthStatus: ${System.currentTimeMillis() - openLoginAuthStart}ms $code, $result"
                        )
                        when (code) {
                            // Code 1000 means the page opened; any other code reports a failed
                            // launch and is logged remotely.
                            1000 -> listener.onLaunchAuthPage(
                                true
                            )
                            else -> {
                                listener.onLaunchAuthPage(false)
                                LLog.re(TAG, "getOpenLoginAuthStatusFail: $code, $result")
                            }
                        }
                    }
                }, OneKeyLoginListener { code: Int, result: String? ->
                    LLog.d(TAG, "getOneKeyLoginStatus: $code, $result")
                    // Runs after the user acts on the opened page and maps the result to exactly
                    // one of success, cancel or failure.
                    when (code) {
                        1000 -> {
                            try {
                                // A null result, malformed JSON or a missing "token" key all throw
                                // here and end in onAuthFailed rather than crashing.
                                val jsonObject = JSONObject(result)
                                val token = jsonObject.getString("token")
                                listener.onAuthSuccess(token)
                            } catch (e: Exception) {
                                LLog.e(TAG, "getOneKeyLoginStatus: ", e)
                                listener.onAuthFailed()
                            }
                        }
                        // Code 1011 is treated as a cancel, not a failure, and is not logged
                        // remotely.
                        1011 -> listener.onAuthCanceled()
                        else -> {
                            listener.onAuthFailed()
                            LLog.re(TAG, "getOneKeyLoginStatus: $code, $result")
                        }
                    }
                })
        }
    }

    override fun close() {
        LLog.d(TAG, "close")
        // Only closes the vendor's auth page; init state and the delegate are left as they are.
        OneKeyLoginManager.getInstance().finishAuthActivity()
    }

    override val isAvailable: Boolean
        get() = initSuccess

    override fun vendor(): Vendor {
        return Vendor.CHUANG_LAN
    }

    /**
     * Protected and open so a subclass can theme the vendor page differently; with a null context
     * nothing is set and the page opens with whatever theme was set before.
     */
    protected open fun configureUI(context: Context?) {
        if (context == null) return
        val metrics = context.resources.displayMetrics
        val clStr = "当前流量卡"
        // Converts 12sp to pixels for drawing the text; at a scale of 2.0 this gives 24px.
        val clTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, metrics)
        val clColor = 0xff999999.toInt()
        val clLogo = TextDrawable(clStr, clTextSize, clColor)
        // Dividing the drawable's pixel size by density turns it back into density-independent
        // units; a 180px width at density 3.0 gives 60, rounded to 60 for setLogoWidth.
        val clWidth = clLogo.getIntrinsicWidth() / metrics.density
        val clHeight = clLogo.intrinsicHeight / metrics.density
        val builder: ShanYanUIConfig.Builder = ShanYanUIConfig.Builder()
            .setPrivacyState(false)
            .setNavText("免验证码登录")
            .setNavTextSize(18)
            .setNavTextBold(true)
            .setNavTextColor(0xFF333333.toInt()) //logo图标
            .setLogoOffsetY(24)
            .setLogoWidth(clWidth.roundToInt())
            .setLogoHeight(clHeight.roundToInt())
            .setLogoImgPath(clLogo)
            //手机号
            .setNumFieldOffsetY(50)
            .setNumberSize(29)
            .setNumberBold(true)
            .setNumberColor(0xFF333333.toInt())
            //slogan
            .setSloganOffsetY(105)
            .setSloganTextSize(12)
            //隐私协议
            .setPrivacyOffsetY(150)
            .setPrivacyOffsetGravityLeft(true)
            .setPrivacyOffsetX(47)
            .setPrivacyTextSize(12)
            .setPrivacyTextLineSpacing(0f, 1f)
            //闪验一键登录
            .setCheckBoxWH(16, 16)
            .setUncheckedImgPath(context.resources.getDrawable(R.drawable.lilith_sdk_common_checkbox_normal))
            .setCheckedImgPath(context.resources.getDrawable(R.drawable.lilith_sdk_common_checkbox_checked))
            .setcheckBoxOffsetXY(0, 8)
            .setLogBtnOffsetY(200)
            .setLogBtnText("一键登录")
            .setLogBtnImgPath(context.resources.getDrawable(R.drawable.lilith_park_sdk_selector_button_red_bg))
            .setLogBtnBackgroundColor(0xffd32f2f.toInt())
        val config = builder.build()
        // The same config object is passed for both theme arguments, so both get one layout.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(config, config)
    }
}
