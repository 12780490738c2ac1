/*
 * Drives the account flows through the real SDK entry points inside the game activity and answers
 * the WeChat step by building BaseWXEntryActivity with a SendAuth response. Results are read from
 * the messages sent to Unity, the SDK server's store and broadcasts. Every test starts from
 * startGame: WeChat installed, the activity set up and initialised, no current user and no
 * messages. A login runs chooseWechat, which opens LoginActivity from the game's next started
 * intent and then runs perform on the PerformLoginActivity that screen started for a result;
 * wechatAnswers completes it. loginAs chains these and returns the app uid with the message list
 * emptied.
 */
package com.galnotra.sdk.account

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.fendenia.ursasdk.SDKHelper
import com.fendenia.ursasdk.UrsaUnityPlayerActivity
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.R
import com.galnotra.sdk.idleUntil
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.ui.BindPhoneActivity
import com.galnotra.sdk.account.ui.LoginActivity
import com.galnotra.sdk.account.ui.PerformLoginActivity
import com.galnotra.sdk.base.strategy.login.wechat.BaseWXEntryActivity
import com.galnotra.sdk.common.constant.LoginType
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import sdkserver.SdkServer
import java.time.Duration

/** The account jobs as the game runs them: its activity started, WeChat played by its stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = SdkServer.start()
    private lateinit var game: UrsaUnityPlayerActivity

    @Before
    fun startGame() {
        // WeChat is registered as installed before the activity starts, since the WeChat login
        // path depends on the package being present.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = WXAPIFactory.WECHAT_PACKAGE })
        game = Robolectric.buildActivity(UrsaUnityPlayerActivity::class.java).setup().get()
        idleUntil { game.sdkInitState == SDKHelper.SDKInitState.initOK }
        // Clears any user left by an earlier test and the messages init produced, so lastMessage
        // and appUid reflect only the test's own steps.
        UserManager.getInstance().currentUser = null
        UnityPlayer.MESSAGES.clear()
    }

    /**
     * Formats the last Unity message as method(argument) and drops the receiver held in it[0]. It
     * throws when nothing was sent.
     */
    private fun lastMessage() = UnityPlayer.MESSAGES.last().let { "${it[1]}(${it[2]})" }

    /**
     * Hands the SDK a WeChat authorization answer by creating BaseWXEntryActivity with the
     * SendAuth.Resp packed into its extras. idle=false leaves the posted work unrun so the caller
     * can step the looper itself.
     */
    private fun wechatAnswers(code: String, errCode: Int = 0, idle: Boolean = true) {
        val extras = Bundle()
        SendAuth.Resp().apply { this.errCode = errCode; this.code = code }.toBundle(extras)
        Robolectric.buildActivity(BaseWXEntryActivity::class.java, Intent().putExtras(extras)).create()
        if (idle) shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the login screen the way the game does and chooses WeChat on it. */
    private fun chooseWechat(switch: Boolean): Pair<LoginActivity, Intent> {
        if (switch) LilithSDK.getInstance().switchOrLinkAccount(game) else LilithSDK.getInstance().startLogin(game)
        // The screen is built from the intent the SDK started from the game, because Robolectric
        // records started activities rather than launching them.
        val screen = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        val choices = (screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup)
        val labels = (0 until choices.childCount).map { (choices.getChildAt(it) as Button).text.toString() }
        // Pins the order of the choices, so child 0 is the WeChat button clicked next.
        assertEquals(listOf("微信登录", "QQ登录", "微博登录", "本机号码一键登录"), labels)
        choices.getChildAt(0).performClick()
        // Returns the PerformLoginActivity intent along with the screen, so the cancel test can
        // deliver a result for that exact request.
        return screen to perform(screen)
    }

    /** Runs the PerformLoginActivity that the screen started last. */
    private fun perform(screen: Activity): Intent {
        // nextStartedActivityForResult consumes the recorded start, so each call takes the next
        // PerformLoginActivity this screen launched.
        val intent = shadowOf(screen).nextStartedActivityForResult.intent
        Robolectric.buildActivity(PerformLoginActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return intent
    }

    private fun loginAs(code: String): Long {
        chooseWechat(false)
        wechatAnswers(code)
        // Waits for the login result to reach Unity, then clears it so the caller's assertions
        // start from an empty list.
        idleUntil { UnityPlayer.MESSAGES.isNotEmpty() }
        UnityPlayer.MESSAGES.clear()
        return SDKHelper.Instance().appUid
    }

    @Test
    fun aCancelledLoginSendsZero() {
        // Cancelled in WeChat: the authorization shows its tip and the screen closes with no result.
        val (screen, perform) = chooseWechat(false)
        // errCode -2 with an empty code is the cancelled answer. The screen then gets
        // RESULT_CANCELED with no data and must send OnLoginFinish(0).
        wechatAnswers("", errCode = -2)
        assertEquals(app.getString(R.string.lilith_sdk_third_auth_canceled), ShadowToast.getTextOfLatestToast())
        shadowOf(screen).receiveResult(perform, Activity.RESULT_CANCELED, null)
        assertEquals("OnLoginFinish(0)", lastMessage())

        // The login screen left with the back key.
        UnityPlayer.MESSAGES.clear()
        LilithSDK.getInstance().startLogin(game)
        // A freshly set up LoginActivity left with onBackPressed, before any choice is made, must
        // also report OnLoginFinish(0).
        Robolectric.buildActivity(LoginActivity::class.java, shadowOf(game).nextStartedActivity).setup().get().onBackPressed()
        assertEquals("OnLoginFinish(0)", lastMessage())
    }

    @Test
    fun linkingAnIdentityOfAnotherAccountSwitchesToIt() {
        // The nanoTime suffix gives every run new identities on the server.
        val other = "bob-" + System.nanoTime()
        // Bob logs in first and alice second, so alice is the current user when bob's identity is
        // linked.
        val bob = loginAs(other)
        val alice = loginAs("alice-" + System.nanoTime())

        val (screen, _) = chooseWechat(true)
        wechatAnswers(other)
        // Linking an identity owned by bob raises a dialog, and its positive button accepts the
        // switch.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The switch (-11) logs the identity's own account in, through WeChat again.
        perform(screen)
        wechatAnswers(other)
        idleUntil { UnityPlayer.MESSAGES.isNotEmpty() }

        assertEquals("OnSwitchAccount()", lastMessage())
        assertNotEquals(alice, bob)
        assertEquals(bob, SDKHelper.Instance().appUid)
    }

    @Test
    fun aRefreshedTokenReachesUnityAsASwitch() {
        loginAs("carol-" + System.nanoTime())
        val token = SDKHelper.Instance().appToken
        // Moving the shadow clock forward by the full refresh interval makes the next reportResume
        // find the token due for refresh.
        ShadowSystemClock.advanceBy(Duration.ofMillis(AccountService.TOKEN_REFRESH_INTERVAL_MS))
        LilithSDK.getInstance().reportResume(game)
        idleUntil { UnityPlayer.MESSAGES.isNotEmpty() }

        assertEquals("OnSwitchAccount()", lastMessage())
        // The refreshed token must differ from the old one and match what queryCurrentUser
        // reports.
        assertNotEquals(token, SDKHelper.Instance().appToken)
        assertEquals(LilithSDK.getInstance().queryCurrentUser().appToken, SDKHelper.Instance().appToken)
    }

    @Test
    fun bindPhoneSendsACodeAndBindsWithIt() {
        loginAs("dave-" + System.nanoTime())
        LilithSDK.getInstance().startBindPhone(game)
        val screen = Robolectric.buildActivity(BindPhoneActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        val views = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        // A 139 prefix plus the last eight digits of nanoTime. For example, 12345678901234 gives
        // 13978901234, while a small remainder such as 5 gives the shorter 1395.
        val phone = "139" + System.nanoTime() % 100_000_000
        (views.getChildAt(0) as EditText).setText(phone)
        views.getChildAt(1).performClick()
        // The store's code map is polled directly, so the phone|bind entry appears once the server
        // has handled the send.
        val codes = server.store["account.codes"] as Map<*, *>
        idleUntil { codes.containsKey("$phone|bind") }
        (views.getChildAt(2) as EditText).setText(codes["$phone|bind"] as String)
        views.getChildAt(3).performClick()
        // Waits until the bind screen finishes, then checks the last broadcast carrying a type
        // extra: type 10000, success true, and "6" among the user's binds.
        idleUntil { screen.isFinishing }

        val bound = shadowOf(app).broadcastIntents.last { it.hasExtra("type") }
        assertEquals(10000, bound.getIntExtra("type", 0))
        assertTrue(bound.getBooleanExtra("success", false))
        assertTrue(LilithSDK.getInstance().queryCurrentUser().userInfo.binds.contains("6"))
    }

    @Test
    fun performLoginEndsWithoutResultOrWithTheBindCodes() {
        val results = mutableListOf<Int>()
        // Records only each result's errCode, so the list shows both how many results arrived and
        // their codes.
        val receiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                results += resultData.getInt("errCode")
            }
        }
        // Starts PerformLoginActivity directly with a login type, a bind flag and this receiver,
        // then idles the main looper so its first steps run.
        fun start(type: LoginType?, bind: Boolean = false) = Robolectric.buildActivity(PerformLoginActivity::class.java,
            Intent(app, PerformLoginActivity::class.java).putExtra("loginType", type)
                .putExtra("isBind", bind).putExtra("resultReceiver", receiver)).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

        // No type: closes with nothing sent. No strategy for the type: its tip, then closes.
        for (type in listOf(null, LoginType.TYPE_PHONE_LOGIN)) {
            val activity = start(type)
            assertTrue(activity.isFinishing)
            assertNull(shadowOf(activity).resultIntent)
        }
        assertEquals(app.getString(R.string.lilith_sdk_third_auth_fail), ShadowToast.getTextOfLatestToast())

        // A bind that the server takes while the user has left meanwhile reports 10021011.
        loginAs("erin-" + System.nanoTime())
        start(LoginType.TYPE_WECHAT_LOGIN, bind = true)
        val identity = "erin-new-" + System.nanoTime()
        // With idle=false the answer's posted work stays queued, so the loop below can run it one
        // task at a time.
        wechatAnswers(identity, idle = false)
        // The main looper runs one task at a time until the server has bound the identity, so the
        // answer waits until the user has left.
        val main = shadowOf(Looper.getMainLooper())
        while (!(server.store["account.identities"] as Map<*, *>).containsKey("1:$identity")) {
            // Stepping stops as soon as the store holds the identity under 1:<identity>, before
            // later tasks can deliver the result. The loop sleeps while the queue is empty because
            // the server answers from another thread.
            if (main.isIdle) Thread.sleep(1) else main.runOneTask()
        }
        // Clearing the user at this point means the pending answer finds no one logged in, and it
        // must produce exactly one result, 10021011.
        UserManager.getInstance().currentUser = null
        idleUntil { results.isNotEmpty() }
        assertEquals(listOf(10021011), results)
    }

    @Test
    fun aStrategysOwnLoginGoesThroughLoginHandler() {
        // The strategy is created and started directly, without the login screen, yet its result
        // still reaches Unity as OnLoginFinish(1).
        LilithSDK.getInstance().createLoginStrategy(game, LoginType.TYPE_WECHAT_LOGIN, null)!!.startLogin()
        wechatAnswers("frank-" + System.nanoTime())
        idleUntil { UnityPlayer.MESSAGES.isNotEmpty() }
        assertEquals("OnLoginFinish(1)", lastMessage())
    }
}
