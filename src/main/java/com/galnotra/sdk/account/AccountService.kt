/*
 * Each public call returns a ValueHolderTask wrapping its callback. authorize drives a login
 * strategy from LilithSDK.createLoginStrategy, while the server calls go through request, which
 * runs on a shared thread pool, turns the reply into Success through a per-call reader or into
 * Error, and posts the result to the main handler. Successful login, bind and refresh update
 * UserManager's current user, and refreshTokenIfDue, called from LilithSDK.reportResume, limits
 * refreshes by elapsed real time.
 */
package com.galnotra.sdk.account

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.interfaces.account.IAuthorization
import com.galnotra.sdk.account.interfaces.account.IBind
import com.galnotra.sdk.account.interfaces.account.ILogin
import com.galnotra.sdk.account.interfaces.account.ISendCode
import com.galnotra.sdk.account.interfaces.account.SendCodeResult
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * The SDK's account client: a third party's authorization through its login strategy, and login,
 * bind, send code and token refresh at the account server. Answers come on the main thread, and
 * a cancelled task gets none.
 */
class AccountService : IAuthorization, ILogin, IBind, ISendCode {
    companion object {
        /** No login strategy is registered for the type, or none could be created. */
        const val ERR_NO_STRATEGY = 10021001
        /** The account server could not be reached or answered no JSON. */
        const val ERR_NETWORK = -2
        /** An app token older than this is refreshed when the game comes back to the front. */
        const val TOKEN_REFRESH_INTERVAL_MS = 3_600_000L

        /**
         * One cached pool shared by every AccountService; it makes threads as needed, so
         * concurrent requests do not queue.
         */
        private val executor = Executors.newCachedThreadPool()
        private val main = Handler(Looper.getMainLooper())
    }

    /**
     * null when no user is logged in.
     */
    fun getCurrentUser(): User? = UserManager.getInstance().currentUser

    /**
     * Runs the type's strategy in its re-auth flow, which hands back the third party's answer
     * without the strategy's own account login.
     */
    override fun authorize(context: Context, loginType: LoginType, callback: ResultCallback<AuthorizationParams, Unit>): Task {
        // The listeners answer through task.value rather than the callback itself, so a cancelled
        // task hears nothing.
        val task = ValueHolderTask(callback)
        val listener = object : BaseLoginStrategy.PreLoginListener {
            override fun onSuccess(errCode: Int, info: Map<String, String>, sender: BaseLoginStrategy) {
                // info is copied into a new HashMap, so later changes to the strategy's map do not
                // reach the params.
                task.value?.onComplete(CallResult.Success(AuthorizationParams(HashMap(info))))
            }

            override fun onFail(errCode: Int, info: Map<String, String>?, sender: BaseLoginStrategy) {
                task.value?.onComplete(CallResult.Error(errCode, "", Unit))
            }
        }
        // A context that is not an Activity is passed on as null.
        val strategy = LilithSDK.getInstance().createLoginStrategy(context as? Activity, loginType, listener)
        if (strategy == null) {
            // This error goes straight to the callback, on the caller's thread and before the task
            // is returned.
            callback.onComplete(CallResult.Error(ERR_NO_STRATEGY, "no login strategy for $loginType", Unit))
        } else {
            strategy.startActionReAuth(0, null)
        }
        return task
    }

    /**
     * The third token stored on the user is the params' "pass" value, or empty; the new user
     * becomes current outright, not through replaceCurrentUser.
     */
    override fun loginOrRegister(context: Context, params: IAccountParams, callback: ResultCallback<User, Unit>): Task =
        request("/api/account/login", params.toParams(), callback) { data ->
            userOf(data, params.loginType, params.toParams()["pass"] ?: "").also { UserManager.getInstance().currentUser = it }
        }

    /** Binds to the current user; the answer replaces the current user while it is still that user. */
    override fun bind(context: Context, params: IAccountParams, callback: ResultCallback<User, Unit>): Task {
        val current = getCurrentUser()
        // No current user gives empty uid and token strings; in the map sum the credentials win
        // over any same keys from params.
        val credentials = mapOf("app_uid" to (current?.appUid?.toString() ?: ""), "app_token" to (current?.appToken ?: ""))
        // The bound user keeps the current user's login type and third token, falling back to the
        // params' type and an empty token.
        return request("/api/account/bind", params.toParams() + credentials, callback) { data ->
            val bound = userOf(data, current?.loginType ?: params.loginType, current?.thirdToken ?: "")
            UserManager.getInstance().replaceCurrentUser(bound)
            bound
        }
    }

    override fun sendCode(
        account: String?, appId: String?, appUid: String?, type: SendCodeType, scene: SendCodeScene,
        callback: ResultCallback<SendCodeResult, Unit>
    ): Task {
        val params = mapOf("account" to account, "app_id" to appId, "app_uid" to appUid, "type" to type.type, "scene" to scene.scene)
        // A reply without target throws inside read, which request reports as ERR_NETWORK.
        return request("/api/account/send_code", params, callback) { data -> SendCodeResult(data.getString("target")) }
    }

    /** Gets the current user a new app token; the refreshed user replaces the current one. */
    fun refreshToken(callback: ResultCallback<User, Unit>): Task {
        val current = getCurrentUser()
        val params = mapOf("app_uid" to current?.appUid?.toString(), "app_token" to current?.appToken)
        return request("/api/account/refresh_token", params, callback) { data ->
            userOf(data, current!!.loginType, current.thirdToken).also { UserManager.getInstance().replaceCurrentUser(it) }
        }
    }

    /** Refreshes the current user's app token once it is due; the observers get the new one. */
    fun refreshTokenIfDue() {
        val users = UserManager.getInstance()
        // With tokenTime 1,000,000 ms, a resume at 4,000,000 returns (3,000,000 < 3,600,000) and
        // one at 4,600,000 refreshes.
        if (users.currentUser == null || SystemClock.elapsedRealtime() - users.tokenTime < TOKEN_REFRESH_INTERVAL_MS) return
        // The time is reset before the request, so quick repeated resumes start one refresh, and
        // after a failed one the next try waits a full interval.
        users.tokenTime = SystemClock.elapsedRealtime()
        // Only a success notifies the observers; a failure is dropped.
        refreshToken { result ->
            if (result is CallResult.Success) LilithSDK.getInstance().notifyAppTokenRefreshed(result.value)
        }
    }

    private fun userOf(data: JSONObject, loginType: LoginType, thirdToken: String): User {
        // A missing field throws JSONException; since userOf runs inside request's try, that
        // becomes ERR_NETWORK.
        val binds = data.getJSONArray("binds")
        return User(data.getLong("app_uid"), data.getString("app_token"), loginType,
            User.UserInfo(List(binds.length()) { binds.getString(it) }), thirdToken)
    }

    /**
     * Posts to the account server off the main thread; code 0 gives the answer's data to read,
     * any other code an error with the server's code and message.
     */
    private fun <T> request(path: String, params: Map<String, String?>, callback: ResultCallback<T, Unit>, read: (JSONObject) -> T): Task {
        val task = ValueHolderTask(callback)
        executor.execute {
            val result: CallResult<T, Unit> = try {
                val answer = HttpsEngine.post(path, params)
                // A missing code reads as -1 and so counts as an error; a missing msg gives an
                // empty message.
                val code = answer.optInt("code", -1)
                // read runs here on the pool thread, so its UserManager updates happen off the
                // main thread, before the callback is posted.
                if (code == 0) CallResult.Success(read(answer.getJSONObject("data")))
                else CallResult.Error(code, answer.optString("msg"), Unit)
            } catch (e: Exception) {
                // Unreachable, or an answer that is not the account server's JSON.
                CallResult.Error(ERR_NETWORK, e.toString(), Unit)
            }
            // task.value is read when the main thread runs this, so cancelling after the request
            // started still suppresses the answer.
            main.post { task.value?.onComplete(result) }
        }
        return task
    }
}
