/*
 * Shows one button per login type and runs the chosen type through PerformLoginActivity. Each run
 * gets a fresh request code and a ResultReceiver. A result sent through the receiver goes to
 * onResult. If the activity ends without sending one, onActivityResult reports ERR_NOT_AUTHORIZED
 * instead. perform writes loginType, binding, run and answered, and both result paths read them to
 * choose which observer call to make and whether to finish.
 */
package com.galnotra.sdk.account.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.widget.Button
import android.widget.LinearLayout
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.base.ui.ModalActivity
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType

/**
 * The SDK's login screen: one choice per login type that can be used. A choice runs
 * PerformLoginActivity for that type, and its outcome reaches the SDK's observers. To log in:
 * onLoginFinish or onLoginFailed. To switch or link: with a user logged in the chosen identity is
 * linked to it (onBindFinish), unless it has its own account and the user chooses to switch to it,
 * which logs that account in (onSwitchAccountFinish), as does a switch with no user logged in.
 */
class LoginActivity : ModalActivity(true) {
    companion object {
        /**
         * A boolean extra, read once in onCreate.
         */
        const val EXTRA_SWITCH = "switch"

        /** PerformLoginActivity ended with no result: the authorization failed, its tip shown. */
        const val ERR_NOT_AUTHORIZED = 10021010

        @JvmStatic
        fun start(activity: Activity, switch: Boolean) {
            // A plain startActivity, so the outcome reaches the SDK's observers, not the caller.
            activity.startActivity(Intent(activity, LoginActivity::class.java).putExtra(EXTRA_SWITCH, switch))
        }
    }

    /**
     * Fixed for the screen's life. It marks a success as a switch and keeps the back key from
     * reporting a cancel.
     */
    private var switching = false
    /**
     * The type of the latest run, or null before the first choice. onResult ignores results while
     * it is null. A one-key choice sets it only once a token exists.
     */
    private var loginType: LoginType? = null
    /**
     * True only when a user was logged in at the click during a switch. A switch with no user is a
     * plain login reported as a switch.
     */
    private var binding = false
    /** Each run of PerformLoginActivity has its own request code; answered tells if it sent a result. */
    private var run = 0
    /**
     * Reset by each perform and set by onResult, so at most one report is made per run.
     */
    private var answered = false

    /**
     * Bound to the main looper, so onResult always runs on the main thread. A null bundle becomes
     * an empty one, so a missing errCode reads as 0.
     */
    private val receiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            onResult(resultCode, resultData ?: Bundle())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        switching = intent.getBooleanExtra(EXTRA_SWITCH, false)
        val choices = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // One-key login is offered while its service is available.
        val oneKey = ServiceManager.get(OneKeyLoginAuthService::class.java)?.takeIf { it.isAvailable }
        // The SDK's own types come first, and one-key is appended last, only when the service
        // exists and is available.
        for (type in LilithSDK.getInstance().loginTypes + listOfNotNull(oneKey?.let { LoginType.TYPE_ONE_KEY_LOGIN })) {
            choices.addView(Button(this).apply {
                text = label(type)
                // The bind decision is made at click time, from the state then.
                setOnClickListener { perform(type, switching && UserManager.getInstance().currentUser != null) }
            })
        }
        setContentView(choices)
    }

    /**
     * Types with no label of their own show their enum name.
     */
    private fun label(type: LoginType): String = when (type) {
        LoginType.TYPE_WECHAT_LOGIN -> getString(R.string.lilith_sdk_login_wechat)
        LoginType.TYPE_QQ_LOGIN -> getString(R.string.lilith_sdk_login_qq)
        LoginType.TYPE_WEIBO_LOGIN -> getString(R.string.lilith_sdk_login_weibo)
        LoginType.TYPE_ONE_KEY_LOGIN -> getString(R.string.lilith_sdk_login_one_key)
        else -> type.name
    }

    private fun perform(type: LoginType, bind: Boolean, oneKeyLoginToken: String? = null) {
        // One-key login without a token goes to the carrier page first, and the token brings it
        // back here.
        if (type == LoginType.TYPE_ONE_KEY_LOGIN && oneKeyLoginToken == null) {
            authorizeOneKey(bind)
            return
        }
        // These are set before the start, because onResult reads them when the answer comes.
        loginType = type
        binding = bind
        answered = false
        val intent = Intent(this, PerformLoginActivity::class.java)
            .putExtra("loginType", type)
            .putExtra("isBind", bind)
            .putExtra("resultReceiver", receiver)
            .putExtra("oneKeyLoginToken", oneKeyLoginToken)
        // Pre-increment gives each run a new code. For example, run 1 retried after -11 becomes
        // run 2, and a late result for code 1 then fails the check in onActivityResult.
        startActivityForResult(intent, ++run)
    }

    /**
     * The carrier's auth page comes first; its token then logs in (or binds) as one-key login. A
     * cancel leaves the choices on screen; a failure shows its tip.
     */
    private fun authorizeOneKey(bind: Boolean) {
        // Without the service, the click does nothing.
        val service = ServiceManager.get(OneKeyLoginAuthService::class.java) ?: return
        service.launchAuthPage(object : OneKeyAuthListener {
            override fun onLaunchAuthPage(success: Boolean) {
                // A page that could not be shown is handled as a failed auth, with its toast.
                if (!success) onAuthFailed()
            }

            // Re-enters perform, now with a token, so the PerformLoginActivity path is taken.
            override fun onAuthSuccess(token: String) = perform(LoginType.TYPE_ONE_KEY_LOGIN, bind, token)

            override fun onAuthFailed() = Toasts.show(this@LoginActivity, getString(R.string.lilith_sdk_one_key_auth_failed))

            // A cancel leaves the choices on screen and reports nothing.
            override fun onAuthCanceled() {}
        })
    }

    private fun onResult(resultCode: Int, data: Bundle) {
        // Set first so that onActivityResult does not report this run a second time.
        answered = true
        // Without a chosen type, the result is dropped and the screen stays.
        val type = loginType ?: return
        val errCode = data.getInt("errCode")
        if (resultCode == RESULT_OK) {
            // On RESULT_OK the user is expected under "user".
            val user = data.getSerializable("user") as User
            // binding is checked before switching, because a bind always happens during a switch
            // and must be reported as onBindFinish.
            when {
                binding -> LilithSDK.getInstance().notifyBindFinish(true, 0, user, type)
                switching -> LilithSDK.getInstance().notifySwitchAccountFinish(user, type)
                else -> LilithSDK.getInstance().notifyLoginFinish(user, type)
            }
        } else if (errCode == -11) {
            // The identity has its own account and the user chose to switch to it: log it in.
            perform(type, false)
            // Returns without finishing, so the screen stays for the second run.
            return
        } else if (binding) {
            LilithSDK.getInstance().notifyBindFinish(false, errCode, null, type)
        } else {
            LilithSDK.getInstance().notifyLoginFailed(type, errCode)
        }
        // Every reported outcome closes the screen.
        finish()
    }

    /** Leaving the screen without a choice cancels the login (-20, the strategies' cancel). */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // With no choice made, loginType is null and the cancel is reported as TYPE_NONE.
        if (!switching) LilithSDK.getInstance().notifyLoginFailed(loginType ?: LoginType.TYPE_NONE, -20)
        super.onBackPressed()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This applies only to the current run, and only if no receiver result has set answered.
        // For example, a bind run that ends silently reports notifyBindFinish(false,
        // ERR_NOT_AUTHORIZED), and a login run reports notifyLoginFailed.
        if (requestCode == run && !answered) {
            onResult(RESULT_CANCELED, Bundle().apply { putInt("errCode", ERR_NOT_AUTHORIZED) })
        }
    }
}
