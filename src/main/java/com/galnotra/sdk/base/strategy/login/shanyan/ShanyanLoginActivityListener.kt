/*
 * Tracks the one-key login activity's lifecycle, publishing the current activity and its UI state
 * through ShanyanLoginUI, and reshapes the activity's layout. On creation it stores the activity,
 * emits Active, adjusts the layout once, then attaches a ConfigurationHelperView whose callback
 * reruns adjustLayout after each configuration change. On destruction it clears the activity, auth
 * listener and UI config, then emits Inactive.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.chuanglan.shanyan_sdk.listener.LoginActivityStatusListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.plugin_login.login_shanyan.R

/**
 * 闪验登录界面监听器
 */
internal class ShanyanLoginActivityListener : LoginActivityStatusListener {
    override fun onActivityCreated(activity: Activity) {
        ShanyanLoginUI.currentActivity = activity
        // tryEmit never suspends and its Boolean result is ignored, so delivery depends on how
        // uiStateFlow is buffered.
        ShanyanLoginUI.uiStateFlow.tryEmit(OneKeyLoginAuthService.UIState.Active)

        adjustLayout(activity)

        val configurationHelperView = ConfigurationHelperView(activity)
        configurationHelperView.onConfigurationChangedListener = {
            adjustLayout(activity)
        }
        // The 0 by 0 layout params keep the helper invisible while it stays attached and receives
        // configuration callbacks.
        activity.addContentView(configurationHelperView, ViewGroup.LayoutParams(0, 0))
    }

    override fun onActivityDestroyed(activity: Activity) {
        ShanyanLoginUI.currentActivity = null
        ShanyanLoginUI.oneKeyAuthListener = null
        ShanyanLoginUI.clearUIConfig()
        ShanyanLoginUI.uiStateFlow.tryEmit(OneKeyLoginAuthService.UIState.Inactive)
    }

    /**
     * Every step writes fixed values rather than adding to current ones, so repeated calls after
     * configuration changes give the same layout instead of accumulating margins or padding.
     */
    private fun adjustLayout(activity: Activity) {
        // 为了控制底部填充高度，我们请求闪验填充内容区域，然后通过主体区域的 padding 来让元素均匀对称
        val verticalSpace = 20
        val horizontalSpace = 15
        val top = activity.findViewById<View>(R.id.shanyan_view_navigationbar_include)
        val main = activity.findViewById<View>(R.id.shanyan_view_login_boby)
        val privacy = activity.findViewById<View>(R.id.shanyan_view_privacy_include)
        val privacyTextView = activity.findViewById<TextView>(R.id.shanyan_view_privacy_text)
        val privacyCheckBox = activity.findViewById<CheckBox>(R.id.shanyan_view_privacy_checkbox)
        val loginButton = activity.findViewById<View>(R.id.shanyan_view_bt_one_key_login)
        // Only bottomPanel is treated as optional; the other views are used without null checks,
        // so their ids must exist in the inflated layout.
        val bottomPanel = activity.findViewById<View?>(R.id.bottomPanel)

        // Wrapping the window height lets it shrink to the stacked content instead of filling the
        // screen.
        activity.window?.let {
            val lp = it.attributes
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = lp
        }

        var lp = top.layoutParams as ViewGroup.LayoutParams
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        top.layoutParams = lp

        // Only the bottom padding is replaced; the other three sides keep their current values.
        main.setPadding(main.paddingLeft, main.paddingTop, main.paddingRight, dp2px(activity, verticalSpace))
        lp = main.layoutParams as ViewGroup.LayoutParams
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        main.layoutParams = lp

        lp = privacy.layoutParams as ViewGroup.LayoutParams
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        privacy.layoutParams = lp

        // 隐私文本框字体调整
        privacyTextView.setPadding(0, 0, 0, 0)
        // Adds 2 dp of extra spacing per line while the 1f multiplier leaves normal line height
        // unchanged.
        privacyTextView.setLineSpacing(dp2px(activity, 2).toFloat(), 1f)
        privacyTextView.includeFontPadding = false
        privacyTextView.fontFeatureSettings = "chws off"

        // 隐私内容点击，触发 CheckBox 勾选
        privacyTextView.setOnClickListener {
            // performClick toggles the box and runs its click handling, just as a direct tap
            // would.
            privacyCheckBox.performClick()
        }

        // The cast requires a RelativeLayout parent; dropping ALIGN_PARENT_TOP stops the button
        // staying pinned to the top, so BELOW privacy.id takes effect.
        lp = (loginButton.layoutParams as RelativeLayout.LayoutParams).also {
            it.leftMargin = dp2px(activity, horizontalSpace)
            it.rightMargin = dp2px(activity, horizontalSpace)
            it.topMargin = dp2px(activity, 15)
            it.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
            it.addRule(RelativeLayout.BELOW, privacy.id)
        }
        loginButton.layoutParams = lp

        bottomPanel?.let {
            lp = (it.layoutParams as RelativeLayout.LayoutParams).also { params ->
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                // Both parent alignments are removed so the panel sits directly below the login
                // button.
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.BELOW, loginButton.id)
            }
            it.layoutParams = lp
        }
    }
}
