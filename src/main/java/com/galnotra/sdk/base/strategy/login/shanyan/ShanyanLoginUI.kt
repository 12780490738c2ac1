/*
 * Configures and opens the Shanyan one-key login auth page, and turns its result codes into calls
 * on an OneKeyAuthListener. show first builds a ShanYanUIConfig from the caller's context and the
 * delegate's callbacks and registers it with the shared OneKeyLoginManager, then opens the page
 * with two listeners, one for launch status and one for the login result. The delegate,
 * oneKeyAuthListener and currentActivity fields are set from outside and read later, when
 * callbacks fire or panels attach, so they must be set before show and stay valid while the page
 * is open. clearUIConfig puts back a default config and detaches the click, action and
 * activity-status listeners.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import android.app.Activity
import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.view.ViewCompat

import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.tool.CLCustomViewSetting
import com.chuanglan.shanyan_sdk.tool.ConfigPrivacyBean
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.plugin_login.login_shanyan.R

import kotlinx.coroutines.flow.MutableStateFlow

import org.json.JSONObject

object ShanyanLoginUI {

    private const val TAG = "Shanyan"

    val uiStateFlow = MutableStateFlow<OneKeyLoginAuthService.UIState>(
        OneKeyLoginAuthService.UIState.Inactive,
    )

    /**
     * Supplies privacy entries, button text, panel views and privacy alerts. It is read once in
     * configureUI and again when each panel attaches, so a change in between reaches the panels
     * but not the already built config.
     */
    var delegate: OneKeyLoginUIDelegate? = null

    var oneKeyAuthListener: OneKeyAuthListener? = null

    /**
     * Needed to build the title and bottom panels, to close the page from the clear button and to
     * show the privacy alert. When it is null, panels are left empty but visible, and
     * ensurePrivacyState returns true.
     */
    var currentActivity: Activity? = null

    /**
     * Looked up on every access rather than cached in a field.
     */
    private val shanyanLoginManager: OneKeyLoginManager
        get() = OneKeyLoginManager.getInstance()

    private val shanyanOpenLoginAuthListener = OpenLoginAuthListener { code, result ->
        LLog.i(TAG, "getOpenLoginAuthStatus: $code, $result")
        // Only code 1000 counts as a successful launch; every other code reports false.
        oneKeyAuthListener?.onLaunchAuthPage(code == 1000)
    }

    private val shanyanOneKeyLoginListener = OneKeyLoginListener { code, result ->
        LLog.i(TAG, "getOneKeyLoginStatus: $code, $result")
        // The listener is read once so that every branch below reports to the same instance, even
        // if the field is reassigned meanwhile.
        val listener = oneKeyAuthListener
        // 1000 is success, 1011 is cancel, and any other code is failure.
        when (code) {
            1000 -> {
                try {
                    // getString throws if the JSON is malformed or has no "token" key, so a 1000
                    // without a token still ends in onAuthFailed.
                    val token = JSONObject(result).getString("token")
                    listener?.onAuthSuccess(token)
                } catch (e: Exception) {
                    LLog.e(TAG, "getOneKeyLoginStatus: ", e)
                    listener?.onAuthFailed()
                }
            }

            // Canceled.
            1011 -> listener?.onAuthCanceled()

            else -> listener?.onAuthFailed()
        }
    }

    fun show(context: Context?) {
        // The config must be registered before openLoginAuth so the page uses it. With a null
        // context nothing is registered, and the last config set stays in effect.
        configureUI(context)
        shanyanLoginManager.openLoginAuth(
            false,
            shanyanOpenLoginAuthListener,
            shanyanOneKeyLoginListener,
        )
    }

    private fun configureUI(context: Context?) {
        // An early return also keeps the listeners from an earlier call registered.
        if (context == null) return
        // 为了确保 layout 文件对 theme 中定义的资源能够正确使用，需要将带 LilithSDK theme 标记的
        // context 传给 layout 相关的代码。
        val themeApplyContext: Context = ContextThemeWrapper(context, R.style.Theme_LilithSDK)
        val resources = themeApplyContext.resources
        // Converted to pixels: at density 3.0, 15 dp gives 15 * 3.0 + 0.5 = 45.5, which truncates
        // to 45 px.
        val horizontalSpace: Int = dp2px(themeApplyContext, 15)
        // A missing delegate or callback gives an empty list, so no extra privacy links are shown.
        val privacyWidgets = delegate?.onGetPrivacyList?.invoke(themeApplyContext)?.map {
            ConfigPrivacyBean(it.text, it.url)
        }.orEmpty()
        // Clearing midStr on the last entry leaves no separator after the final link.
        privacyWidgets.lastOrNull()?.run {
            midStr = "" // 隐藏尾部标签
        }
        // Produces "，并授权" plus the app's label plus "获取本机号码。", followed by the delegate's suffix
        // if there is one.
        val userAgreements = buildString {
            append("，并授权")
            append(themeApplyContext.applicationInfo.loadLabel(themeApplyContext.packageManager))
            append("获取本机号码。")
            delegate?.onGetPrivacyTextSuffix?.invoke(themeApplyContext)?.let { append(it) }
        }
        // Without a delegate the login button gets empty text.
        val buttonText = delegate?.onGetButtonText?.invoke(themeApplyContext).orEmpty()
        val configBuilder: ShanYanUIConfig.Builder = ShanYanUIConfig.Builder()
            // 字体大小为 dp 单位。
            .setTextSizeIsdp(true)
            // 登录窗口模式。
            .setDialogTheme(true, 340, 300, 0, 0, false)
            .setFullScreen(true)
            .setAuthBGImgPath(
                resources.getDrawable(R.drawable.lilith_sdk_modal_bg)
            )
            .addCustomView(
                CLCustomViewSetting().apply {
                    // A view inflated with a null parent is not yet attached to a window, so in
                    // practice the listener branch below builds the panel.
                    val view = View.inflate(
                        themeApplyContext,
                        R.layout.lilith_sdk_shanyan_title_panel,
                        null,
                    ) as ViewGroup
                    if (ViewCompat.isAttachedToWindow(view)) {
                        currentActivity?.let {
                            // The delegate gets the activity, the container and a callback that
                            // runs ensurePrivacyState, so panel actions can be blocked until the
                            // checkbox is ticked.
                            val childView = delegate?.onCreateTitlePanel?.invoke(
                                it,
                                view,
                                { ensurePrivacyState() }
                            )
                            if (childView != null) {
                                view.addView(childView)
                            } else {
                                // 没有外部 UI 实现时隐藏面板。
                                view.visibility = View.GONE
                            }
                        }
                    } else {
                        // 等 view attach 到窗口后再创建子 view。
                        view.addOnAttachStateChangeListener(
                            object : View.OnAttachStateChangeListener {
                                override fun onViewAttachedToWindow(v: View) {
                                    // The listener is removed first, so attaching the view again
                                    // does not add a second child.
                                    view.removeOnAttachStateChangeListener(this)
                                    currentActivity?.let {
                                        val childView = delegate?.onCreateTitlePanel?.invoke(
                                            it,
                                            view,
                                            { ensurePrivacyState() }
                                        )
                                        if (childView != null) {
                                            view.addView(childView)
                                        } else {
                                            // 没有外部 UI 实现时隐藏面板。
                                            view.visibility = View.GONE
                                        }
                                    }
                                }

                                override fun onViewDetachedFromWindow(v: View) {
                                }
                            })
                    }
                    setView(view)
                    setFinish(false)
                    setType(true)
                    setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    addHorizontalRule(RelativeLayout.CENTER_HORIZONTAL)
                    addVerticalRule(RelativeLayout.ALIGN_PARENT_TOP)
                }
            ).addCustomView(
                CLCustomViewSetting().apply {
                    // The input decoration holds the clear button. Its height of 40 is passed as
                    // is, while its margins are pixel values from dp2px.
                    setView(createInputDecoration(themeApplyContext))
                    setFinish(false)
                    setType(false)
                    setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    setHeight(40)
                    setMargins(horizontalSpace, dp2px(themeApplyContext, 20), horizontalSpace, 0)
                    addHorizontalRule(RelativeLayout.CENTER_HORIZONTAL)
                    addVerticalRule(RelativeLayout.ALIGN_PARENT_TOP)
                }
            )
            .addCustomView(
                CLCustomViewSetting().apply {
                    // Built the same way as the title panel. The delegate's onCreateBottomPanel
                    // fills it, and a null result hides it.
                    val view = View.inflate(
                        themeApplyContext,
                        R.layout.lilith_sdk_shanyan_bottom_panel,
                        null,
                    ) as ViewGroup
                    if (ViewCompat.isAttachedToWindow(view)) {
                        currentActivity?.let {
                            val childView = delegate?.onCreateBottomPanel?.invoke(
                                it,
                                view,
                                { ensurePrivacyState() }
                            )
                            if (childView != null) {
                                view.addView(childView)
                            } else {
                                // 没有外部 UI 实现时隐藏面板。
                                view.visibility = View.GONE
                            }
                        }
                    } else {
                        // 等 view attach 到窗口后再创建子 view。
                        view.addOnAttachStateChangeListener(
                            object : View.OnAttachStateChangeListener {
                                override fun onViewAttachedToWindow(v: View) {
                                    // The listener is removed as soon as it runs, so the child is
                                    // created once per inflated view.
                                    view.removeOnAttachStateChangeListener(this)
                                    currentActivity?.let {
                                        val childView = delegate?.onCreateBottomPanel?.invoke(
                                            it,
                                            view,
                                            { ensurePrivacyState() }
                                        )
                                        if (childView != null) {
                                            view.addView(childView)
                                        } else {
                                            // 没有外部 UI 实现时隐藏面板。
                                            view.visibility = View.GONE
                                        }
                                    }
                                }

                                override fun onViewDetachedFromWindow(v: View) {
                                }
                            })
                    }
                    setView(view)
                    setFinish(false)
                    setType(false)
                    setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    // The top margin of 20 dp is turned into pixels with the device density, just
                    // like the side margins.
                    setMargins(horizontalSpace, dp2px(themeApplyContext, 20), horizontalSpace, 0)
                    addHorizontalRule(RelativeLayout.CENTER_HORIZONTAL)
                }
            ).setNavReturnImgHidden(true)
            .setNavText("")
            .setSloganHidden(true)
            .setLogoWidth(0).setLogoHeight(0)
            .setNumFieldOffsetY(20)
            .setNumFieldHeight(40)
            .setNumberSize(14)
            .setNumberBold(true)
            .setNumberColor(resources.getColor(R.color.lilith_sdk_primary_text_color))
            .setPrivacyActivityEnabled(false)
            .setMorePrivacy(privacyWidgets)
            .setPrivacyText("同意", "和", "", "", userAgreements)
            .setPrivacyOffsetX(15)
            .setPrivacyOffsetY(70)
            .setPrivacyState(false)
            .setPrivacyOffsetGravityLeft(true)
            .setAppPrivacyColor(
                resources.getColor(R.color.lilith_sdk_primary_text_color),
                resources.getColor(R.color.lilith_sdk_theme_color)
            )
            .setPrivacyTextSize(
                pxToDp(
                    themeApplyContext,
                    resources.getDimensionPixelOffset(R.dimen.lilith_sdk_font_size_body_primary),
                )
            )
            .setCheckBoxTipDisable(true)
            .setcheckBoxOffsetXY(0, 2)
            .setCheckBoxMargin(5, 5, 5, 5)
            .setCheckedImgPath(
                resources.getDrawable(R.drawable.lilith_sdk_checkbox_checked)
            ).setUncheckedImgPath(
                resources.getDrawable(R.drawable.lilith_sdk_checkbox_unchecked)
            )
            .setLogBtnOffsetY(127)
            .setLogBtnWidth(310)
            .setLogBtnHeight(44)
            .setLogBtnText(buttonText)
            .setLogBtnTextBold(true)
            .setLogBtnTextColor(
                resources.getColor(R.color.lilith_sdk_btn_primary_text_color)
            ).setLogBtnTextSize(
                pxToDp(
                    themeApplyContext,
                    resources.getDimensionPixelOffset(R.dimen.lilith_sdk_font_size_button_primary),
                )
            ).setLogBtnImgPath(
                resources.getDrawable(R.drawable.lilith_sdk_btn_primary)
            ).setLoadingView(
                // 没有实际内容的 loading view。
                RelativeLayout(themeApplyContext)
            )
        // One build feeds both arguments of setAuthThemeConfig, so they get the same styling.
        val uiConfig = configBuilder.build()
        shanyanLoginManager.setAuthThemeConfig(uiConfig, uiConfig)
        // New listener instances are created on each call, replacing any that were registered
        // before.
        shanyanLoginManager.setPrivacyOnClickListener(ShanyanOnClickPrivacyListener())
        shanyanLoginManager.setActionListener(ShanyanActionListener())
        shanyanLoginManager.setLoginActivityStatusListener(ShanyanLoginActivityListener())
    }

    private fun createInputDecoration(context: Context): View {
        val view = View.inflate(context, R.layout.lilith_sdk_shanyan_input_decoration, null)
        // The activity is finished before the delegate is told, so onClearInput runs after the
        // page has begun to close.
        view.findViewById<View>(R.id.clearButton).setOnClickListener {
            currentActivity?.apply {
                // Should instantly hide the activity 避免动画。
                finish()
                // Called right after finish, zero animations make the page disappear without an
                // exit transition.
                overridePendingTransition(0, 0)
            }
            delegate?.onClearInput?.invoke()
        }
        return view
    }

    fun clearUIConfig() {
        // A builder with no settings gives the SDK's default page in place of the styled one.
        val uiConfig = ShanYanUIConfig.Builder().build()
        shanyanLoginManager
            .setAuthThemeConfig(uiConfig, uiConfig)
        // Passing null for each of the three listeners stops later events from reaching the old
        // instances.
        shanyanLoginManager.setPrivacyOnClickListener(null)
        shanyanLoginManager.setActionListener(null)
        shanyanLoginManager.setLoginActivityStatusListener(null)
    }

    /**
     * Returns false only when there is an activity and a checkbox and the checkbox is unticked,
     * and in that case the delegate is asked to show an alert. If the activity or the checkbox is
     * missing, it returns true.
     */
    fun ensurePrivacyState(): Boolean {
        val activity = currentActivity
        val checkBox = shanyanLoginManager.privacyCheckBox
        if (activity != null && checkBox != null && !checkBox.isChecked) {
            delegate?.onAlertPrivacyState?.invoke(activity, checkBox)
            return false
        }
        return true
    }

    private fun pxToDp(context: Context, px: Int): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest value: 45 px at density 2.0 gives
        // 22.5 + 0.5 = 23 dp.
        return (px / density + 0.5f).toInt()
    }
}

/**
 * Rounds the same way: 15 dp at density 2.75 gives 41.25 + 0.5 = 41.75, which truncates to 41 px.
 */
fun dp2px(context: Context, dp: Int): Int {
    val density = context.resources.displayMetrics.density
    return (dp * density + 0.5f).toInt()
}
