/*
 * Drives the carrier one-key login service from initialisation to token, with Robolectric playing
 * the system and carrier.answerLogin playing the carrier's reply. Every outcome the service
 * reports to its listener is appended to events, so a test asserts the whole sequence in order. A
 * test follows one pattern: ready the service with init and idle, call launchAuthPage, open the
 * started AuthPageActivity with openPage, act on the page, then have the carrier answer. The last
 * test goes through the SDK's login screen to the game activity and checks the message posted to
 * Unity.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import android.app.Application
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.chuanglan.shanyan_sdk.AuthPageActivity
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.fendenia.ursasdk.SDKHelper
import com.fendenia.ursasdk.UrsaUnityPlayerActivity
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.idleUntil
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService.UIState
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginUIDelegate
import com.galnotra.sdk.account.ui.LoginActivity
import com.galnotra.sdk.account.ui.PerformLoginActivity
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.plugin_login.login_shanyan.R
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import sdkserver.SdkServer

@RunWith(RobolectricTestRunner::class)
class ShanyanOneKeyLoginTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * answerLogin on this manager is how these tests make the carrier reply to a login pressed on
     * the page.
     */
    private val carrier = OneKeyLoginManager.getInstance()
    private val events = mutableListOf<String>()
    private val listener = object : OneKeyAuthListener {
        override fun onLaunchAuthPage(success: Boolean) { events += "launch:$success" }
        override fun onAuthSuccess(token: String) { events += "token:$token" }
        override fun onAuthFailed() { events += "failed" }
        override fun onAuthCanceled() { events += "canceled" }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Calls init with a non-empty key, then idles so its result lands before a test launches the
     * page. The init callback is ignored.
     */
    private fun readyService() = ShanyanOneKeyLoginAuthService().apply {
        init(app, "secret") {}
        idle()
    }

    /** Plays the system: the auth page that the SDK asked for comes up. */
    private fun openPage(): ActivityController<AuthPageActivity> {
        // Takes the next intent the app started and fails unless it targets AuthPageActivity. The
        // page is then built from that same intent, so it receives whatever the service put into
        // it.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AuthPageActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(AuthPageActivity::class.java, intent).setup()
    }

    /** The user checks the privacy box (or not) and presses the login button. */
    private fun pressLogin(page: AuthPageActivity, agree: Boolean) {
        // The box is set before the press, so the press sees the chosen state.
        page.findViewById<CheckBox>(R.id.shanyan_view_privacy_checkbox).isChecked = agree
        page.findViewById<View>(R.id.shanyan_view_bt_one_key_login).performClick()
    }

    @Test
    fun initFailureAndAccelerate() {
        val outcomes = mutableListOf<String>()
        // Records "ok" for a success and the error code for a failure, so outcomes holds one entry
        // per finished call, in order.
        val record = ResultCallback<Unit, Unit> { outcomes += ((it as? CallResult.Error)?.errCode ?: "ok").toString() }
        val service = ShanyanOneKeyLoginAuthService()
        // accelerate is called before any init, and its outcome is the first entry.
        service.accelerate(3, record)
        idle()

        service.init(app, "", record)
        idle()
        assertFalse(service.isAvailable)
        // Launching while unavailable reports launch:false at once, with no idle, and opens no
        // page.
        service.launchAuthPage(listener)
        assertEquals(listOf("launch:false"), events)

        // The caller's success callback can use the service at once.
        service.init(app, "secret") { if (it is CallResult.Success) service.accelerate(3, record) }
        idle()
        assertTrue(service.isAvailable)
        // With the SIM marked absent, the next accelerate fails even though the service is
        // available.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimState(TelephonyManager.SIM_STATE_ABSENT)
        service.accelerate(3, record)
        idle()
        // Trace of outcomes: -1 is accelerate before init, 1023 is init with an empty key, ok is
        // accelerate from the success callback, and 1023 is accelerate with no SIM. The second
        // init's own callback records nothing.
        assertEquals(listOf("-1", "1023", "ok", "1023"), outcomes)
    }

    @Test
    fun builtInPageAnswersTokenFailureAndCancel() {
        val service = readyService()
        service.launchAuthPage(listener)
        var page = openPage()
        pressLogin(page.get(), agree = true)
        // The carrier answers with code 1000 and a JSON token. The page finishes, and
        // token:carrier-token follows launch:true.
        carrier.answerLogin(1000, """{"token":"carrier-token"}""")
        assertTrue(page.get().isFinishing)
        page.destroy()

        service.launchAuthPage(listener)
        page = openPage()
        pressLogin(page.get(), agree = true)
        // An answer that is not JSON reports failed rather than a token.
        carrier.answerLogin(1000, "not json")
        page.destroy()

        service.launchAuthPage(listener)
        page = openPage()
        // Back on the page cancels: the page finishes and canceled is reported.
        page.get().onBackPressed()
        assertTrue(page.get().isFinishing)
        page.destroy()
        assertEquals(
            listOf("launch:true", "token:carrier-token", "launch:true", "failed", "launch:true", "canceled"),
            events,
        )
    }

    @Test
    fun uiDelegatePageShowsPanelsAndTracksItsActivity() {
        val service = readyService()
        val alerts = mutableListOf<Boolean>()
        // The delegate supplies the button text, one privacy item, a title panel and a privacy
        // alert. It is reset to null in finally, whatever the assertions do.
        service.uiDelegate = OneKeyLoginUIDelegate().apply {
            onGetButtonText = { "一键登录" }
            onGetPrivacyList = { listOf(OneKeyLoginUIDelegate.PrivacyItem("《用户协议》", "https://example.com/terms")) }
            onCreateTitlePanel = { activity, _, _ -> TextView(activity).apply { text = "title panel" } }
            onAlertPrivacyState = { _, box -> alerts += box.isChecked }
        }
        try {
            service.launchAuthPage(listener)
            val page = openPage()
            // idle runs the posted work, so the UI state and current activity are set before they
            // are checked.
            idle()
            val activity = page.get()
            assertEquals(UIState.Active, service.uiStateFlow.value)
            assertSame(activity, ShanyanLoginUI.currentActivity)

            val found = ArrayList<View>()
            activity.window.decorView.findViewsWithText(found, "title panel", View.FIND_VIEWS_WITH_TEXT)
            assertEquals(1, found.size)
            // Only a title panel is supplied, and the bottom panel is expected to be hidden.
            assertEquals(View.GONE, activity.findViewById<View>(R.id.bottomPanel).visibility)
            val button = activity.findViewById<Button>(R.id.shanyan_view_bt_one_key_login)
            assertEquals("一键登录", button.text.toString())
            // The button sits below the privacy block rather than at the top of its parent; a rule
            // value of 0 means that rule is unset.
            val rules = (button.layoutParams as RelativeLayout.LayoutParams).rules
            assertEquals(R.id.shanyan_view_privacy_include, rules[RelativeLayout.BELOW])
            assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_TOP])
            val privacy = activity.findViewById<TextView>(R.id.shanyan_view_privacy_text).text.toString()
            // The privacy text must contain the delegate's item and end with the expected
            // sentence. The message argument prints the text when the check fails.
            assertTrue(privacy, privacy.contains("《用户协议》") && privacy.endsWith("获取本机号码。"))

            // Pressing with the box unchecked calls onAlertPrivacyState once with an unchecked
            // box. Pressing again after checking the box adds no alert.
            pressLogin(activity, agree = false)
            assertEquals(listOf(false), alerts)
            pressLogin(activity, agree = true)
            assertTrue(ShanyanLoginUI.ensurePrivacyState())
            assertEquals(1, alerts.size)
            carrier.answerLogin(1000, """{"token":"t2"}""")
            // With a delegate, the page stays open after the token arrives; service.close is what
            // finishes it.
            assertFalse(activity.isFinishing)

            service.close()
            assertTrue(activity.isFinishing)
            // The state becomes Inactive and currentActivity clears only once the page is
            // destroyed.
            page.pause().stop().destroy()
            assertEquals(UIState.Inactive, service.uiStateFlow.value)
            assertNull(ShanyanLoginUI.currentActivity)
            assertEquals(listOf("launch:true", "token:t2"), events)
        } finally {
            service.uiDelegate = null
        }
    }

    @Test
    fun oneKeyLoginThroughTheLoginScreenReachesUnity() {
        // The server is started before the game activity begins its SDK initialisation.
        SdkServer.start()
        val game = Robolectric.buildActivity(UrsaUnityPlayerActivity::class.java).setup().get()
        idleUntil { game.sdkInitState == SDKHelper.SDKInitState.initOK }
        // Messages are cleared after initialisation, so the final check sees only those from this
        // login.
        UnityPlayer.MESSAGES.clear()
        LilithSDK.getInstance().startLogin(game)
        val screen = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        // The one-key button is expected to be the last child of the login screen's first content
        // view.
        val choices = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val oneKey = choices.getChildAt(choices.childCount - 1) as Button
        assertEquals("本机号码一键登录", oneKey.text.toString())
        oneKey.performClick()

        pressLogin(openPage().get(), agree = true)
        // The token includes nanoTime, so each run sends a different one.
        carrier.answerLogin(1000, """{"token":"number-${System.nanoTime()}"}""")
        // The login screen starts PerformLoginActivity for a result. Building that activity from
        // the recorded intent lets the login carry on to Unity.
        Robolectric.buildActivity(PerformLoginActivity::class.java, shadowOf(screen).nextStartedActivityForResult.intent).setup()
        idleUntil { UnityPlayer.MESSAGES.isNotEmpty() }
        // The last message, without its first element, must be OnLoginFinish with "1".
        assertEquals(listOf("OnLoginFinish", "1"), UnityPlayer.MESSAGES.last().drop(1))
        assertEquals(LoginType.TYPE_ONE_KEY_LOGIN, SDKHelper.Instance().loginType)
    }
}
