/*
 * Listens for login and account switch, then asks the account server on a fresh thread whether the
 * user passed real-name checks. When the user has not, it stores the user on the main thread and
 * tells every registered callback. The observer is added in the object's initializer, so only
 * logins after the object's first use are checked. startPupAuthActivity opens the page with the
 * stored user.
 */
package com.galnotra.sdk.base.pupauth

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.R
import com.galnotra.sdk.SDKObserver
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * The SDK's real-name authorization pop-up: the game registers to hear when it is ready to show.
 * It is ready when a user who has not passed real-name authentication logs in or switches to.
 */
object PupAuthManager {
    private const val TAG = "PupAuthManager"
    private val callbacks = CopyOnWriteArrayList<PupAuthNotifyCallback>()

    /** The user the pop-up is for. */
    @Volatile
    private var uid = 0L

    /**
     * Both values are volatile because the main thread writes them and the caller of
     * startPupAuthActivity reads them; until a ready event they stay 0 and empty.
     */
    @Volatile
    private var appToken = ""

    init {
        LilithSDK.getInstance().addSDKObserver(object : SDKObserver() {
            override fun onLoginFinish(userId: Long, openId: String?, loginType: LoginType?, thirdToken: String?) =
                checkRealName(userId, openId)

            override fun onSwitchAccountFinish(userId: Long, openId: String?, loginType: LoginType?) =
                checkRealName(userId, openId)
        })
    }

    fun registerPupAuthCallback(callback: PupAuthNotifyCallback) {
        // There is no duplicate check, so a callback registered twice is told twice.
        callbacks.add(callback)
    }

    /** Asks the account server whether the user passed real-name authentication; if not, the pop-up is ready. */
    private fun checkRealName(userId: Long, token: String?) {
        thread {
            val answer = try {
                HttpsEngine.get("/api/account/real_name", mapOf("app_uid" to userId.toString(), "app_token" to token))
            } catch (e: Exception) {
                LLog.w(TAG, "real name status of $userId", e)
                // A failed request is only logged, and no pop-up follows.
                return@thread
            }
            // A non-zero code or a verified user ends the check without a pop-up; data is read
            // only when the code is 0.
            if (answer.optInt("code", -1) != 0 || answer.getJSONObject("data").optBoolean("verified")) return@thread
            Handler(Looper.getMainLooper()).post {
                uid = userId
                appToken = token ?: ""
                callbacks.forEach { it.onReadyShow(userId.toString()) }
            }
        }
    }

    /** Opens the real-name authorization page for the user the pop-up is for. */
    fun startPupAuthActivity(activity: Activity) {
        val url = Uri.parse(HttpsEngine.getFinalHostUrl() + activity.getString(R.string.lilith_sdk_web_pup_auth_path))
            .buildUpon().appendQueryParameter("app_uid", uid.toString()).appendQueryParameter("app_token", appToken)
            .build().toString()
        LilithSDK.getInstance().startFullScreenBrowserActivity(activity, url, activity.requestedOrientation)
    }
}
