/*
 * Tests the WeChat, QQ and Weibo login strategies against the third-party SDK classes, which
 * record each request sent. ThirdPartyTestBase helpers feed answers back: wechatSends for WeChat
 * messages and appAnswers for activity results. results collects what the listener heard, in
 * order, as "ok ... type=N" or "fail <code>". The tests cover the request each strategy sends, how
 * answers map to success or failure codes, the names kept in extraInfo, the reauthorization path
 * and a launch that comes from WeChat.
 */
package com.galnotra.sdk.base.strategy.login

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.lifecycle.AppLifecycle
import com.galnotra.sdk.base.lifecycle.LaunchFrom
import com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.LilithSDK
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ThirdPartyLoginTest : ThirdPartyTestBase() {

    /**
     * The code carries the errCode, so authResp(-2) has code CODE-2 and a success shows which
     * answer was taken.
     */
    private fun authResp(code: Int) = SendAuth.Resp().apply { errCode = code; this.code = "CODE$code" }

    /**
     * Counts log lines under the LoginHandler tag as the number of LoginHandler runs.
     */
    private fun loginHandlerCalls() = ShadowLog.getLogsForTag("LilithSDK_LoginHandler").size

    @Test
    fun wechatLoginMapsWechatAnswers() {
        install(WXAPIFactory.WECHAT_PACKAGE)
        val wechat = strategy(LoginType.TYPE_WECHAT_LOGIN)
        wechat.startLogin()
        val req = WXAPIFactory.SENT_REQUESTS.last() as SendAuth.Req
        assertEquals("snsapi_userinfo", req.scope)
        assertEquals(app.packageName + ".WeChatLoginStrategy", req.state)
        wechatSends(authResp(0))
        assertEquals(listOf("ok wechat CODE0 type=1"), results)
        assertEquals(1, loginHandlerCalls())

        wechat.startLogin()
        val entry = wechatSends(authResp(-2))
        wechat.startLogin()
        // Passes the entry activity created for the -2 answer, so the -4 answer arrives through
        // that running activity.
        wechatSends(authResp(-4), running = entry)
        shadowOf(app.packageManager).removePackage(WXAPIFactory.WECHAT_PACKAGE)
        // With WeChat removed, the start fails by itself, and idle runs the posted failure.
        wechat.startLogin()
        idle()
        // The -2 answer, the -4 answer and the missing app map to -20, -21 and -22, in that order.
        assertEquals(listOf("fail -20", "fail -21", "fail -22"), results.drop(1))
    }

    @Test
    fun wechatLoginWithoutAppIdFails() {
        // A context reporting the package name no.config is the configuration the test expects to
        // fail with 10025000 at login start.
        SDKConfig.init(object : ContextWrapper(app) {
            override fun getApplicationContext(): Context = this
            override fun getPackageName() = "no.config"
        })
        strategy(LoginType.TYPE_WECHAT_LOGIN).startLogin()
        idle()
        assertEquals(listOf("fail 10025000"), results)
    }

    private fun qqAnswers(response: String? = null, errorCode: Int? = null, resultCode: Int = Activity.RESULT_OK) {
        val data = Intent().putExtra(Tencent.KEY_RESPONSE, response)
        // The error code extra is added only when one is given, so the default answer carries just
        // the response.
        if (errorCode != null) data.putExtra(Tencent.KEY_ERROR_CODE, errorCode)
        appAnswers(Tencent.REQUEST_LOGIN, data, resultCode)
    }

    @Test
    fun qqLoginTakesOpenidTokenAndNick() {
        val qq = strategy(LoginType.TYPE_QQ_LOGIN)
        qq.startLogin()
        assertEquals("login", Tencent.REQUESTS.last().getString("action"))
        assertEquals(Tencent.REQUEST_LOGIN, shadowOf(host).nextStartedActivityForResult.requestCode)
        qqAnswers("""{"openid":"OID","access_token":"TOKEN","expires_in":7200,"nickname":"Nick"}""")
        assertEquals(listOf("ok OID TOKEN type=2"), results)
        assertEquals("Nick", qq.extraInfo.getString("user_name"))

        // In call order, a non-JSON response fails with 10025101, a cancelled result with -20, and
        // an error code of -20 with -22.
        qq.startLogin(); qqAnswers("not json")
        qq.startLogin(); qqAnswers(resultCode = Activity.RESULT_CANCELED)
        qq.startLogin(); qqAnswers(errorCode = -20)
        assertEquals(listOf("fail 10025101", "fail -20", "fail -22"), results.drop(1))
    }

    @Test
    fun weiboLoginTakesUidAndToken() {
        val weibo = strategy(LoginType.TYPE_WEIBO_LOGIN)
        weibo.startLogin()
        // Request 32973 answered with uid and access_token gives the ok result, and screen_name
        // ends up in extraInfo as user_name.
        appAnswers(32973, Intent().putExtra("uid", "U1").putExtra("access_token", "T1").putExtra("screen_name", "Wb"))
        assertEquals("Wb", weibo.extraInfo.getString("user_name"))
        weibo.startLogin()
        // An answer without uid fails with 10025200, and a strategy built with no activity fails
        // at start with 10025203.
        appAnswers(32973, Intent().putExtra("access_token", "T2"))
        strategy(LoginType.TYPE_WEIBO_LOGIN, activity = null).startLogin()
        idle()
        assertEquals(listOf("ok U1 T1 type=3", "fail 10025200", "fail 10025203"), results)
    }

    /**
     * Records each onActionReAuth call instead of running the base handling, so the test sees what
     * reauthorization reports.
     */
    class ReAuthWeChat(c: SDKContext, a: Activity, t: LoginType, l: BaseLoginStrategy.PreLoginListener) :
        WeChatLoginStrategy(c, a, t, l) {
        val reAuths = mutableListOf<String>()
        override fun onActionReAuth(result: Boolean, errCode: Int, actionId: Int, extra: Bundle?) {
            reAuths += "$result $errCode $actionId ${extra?.getString("k")}"
        }
    }

    @Test
    fun reAuthCallsOnActionReAuthAndNotTheLogin() {
        install(WXAPIFactory.WECHAT_PACKAGE)
        // createStrategy is given the subclass, so the SDK itself builds a ReAuthWeChat with the
        // SDK context and listener.
        val wechat = BaseLoginStrategy.createStrategy(LilithSDK.getInstance().sdkContext, host,
            LoginType.TYPE_WECHAT_LOGIN, ReAuthWeChat::class.java, listener) as ReAuthWeChat
        wechat.startActionReAuth(7, Bundle().apply { putString("k", "v") })
        wechatSends(authResp(0))
        wechat.startActionReAuth(8, null)
        wechatSends(authResp(-2))
        // Reauthorization reports the action id and extra to onActionReAuth, with a -2 answer
        // arriving as false -20. The listener still hears both answers, yet LoginHandler logs
        // nothing.
        assertEquals(listOf("true 0 7 v", "false -20 8 null"), wechat.reAuths)
        assertEquals(listOf("ok wechat CODE0 type=1", "fail -20"), results)
        assertEquals(0, loginHandlerCalls())
    }

    @Test
    fun wechatLaunchesTheGame() {
        // A LaunchFromWX request records a WeChat launch with its messageExt and reqType 6, starts
        // the game activity and finishes the entry activity.
        val entry = wechatSends(LaunchFromWX.Req().apply { messageAction = "open"; messageExt = "room=5" })
        assertEquals(LaunchFrom.WX, AppLifecycle.getLaunchFrom())
        assertEquals("room=5", AppLifecycle.getLaunchExtra().getString("messageExt"))
        assertEquals(6, AppLifecycle.getLaunchExtra().getInt("reqType"))
        assertEquals("com.fendenia.ursasdk.UrsaUnityPlayerActivity",
            shadowOf(entry).nextStartedActivity.component!!.className)
        assertTrue(entry.isFinishing)
    }
}
