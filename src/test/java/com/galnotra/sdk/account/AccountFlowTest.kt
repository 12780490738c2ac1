package com.galnotra.sdk.account

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.domestic.params.DomesticThirdPartyParams
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.ui.BindPhoneActivity
import com.galnotra.sdk.account.ui.PerformLoginActivity
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.core.async.suspendCall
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
import org.robolectric.shadows.ShadowSystemClock
import sdkserver.SdkServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountFlowTest {
    private val server = SdkServer.start()
    private val observer = RecordingObserver()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        LilithSDK.getInstance().init(app)
        LilithSDK.getInstance().addSDKObserver(observer)
        UserManager.getInstance().currentUser = null
    }

    private fun login(playerId: String): User = await {
        AccountService().loginOrRegister(app, DomesticThirdPartyParams(LoginType.TYPE_WECHAT_LOGIN,
            AuthorizationParams(mapOf("player_id" to playerId, "pass" to "token-$playerId")))).suspendCall()
    }.getOrThrow()

    private fun game(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun bindPhoneSendsACodeAndBindsWithIt() {
        val user = login("bind-phone-" + System.nanoTime())
        LilithSDK.getInstance().startBindPhone(game())
        val screen = Robolectric.buildActivity(BindPhoneActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val views = screen.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as LinearLayout
        val phone = "139" + System.nanoTime() % 100_000_000
        (views.getChildAt(0) as EditText).setText(phone)
        (views.getChildAt(1) as Button).performClick()
        val codes = server.store["account.codes"] as Map<*, *>
        idleUntil { codes.containsKey("$phone|bind") }
        (views.getChildAt(2) as EditText).setText(codes["$phone|bind"] as String)
        (views.getChildAt(3) as Button).performClick()
        idleUntil { observer.events.isNotEmpty() }

        assertEquals(listOf("bind true 0 ${user.appUid} TYPE_PHONE_LOGIN"), observer.events)
        assertEquals(listOf("1", "6"), UserManager.getInstance().currentUser!!.userInfo.binds.sorted())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aTokenPastItsIntervalIsRefreshedWhenTheGameResumes() {
        val user = login("refresh-" + System.nanoTime())
        LilithSDK.getInstance().reportResume(game())
        ShadowSystemClock.advanceBy(Duration.ofMillis(AccountService.TOKEN_REFRESH_INTERVAL_MS))
        LilithSDK.getInstance().reportResume(game())
        idleUntil { observer.events.isNotEmpty() }

        val refreshed = UserManager.getInstance().currentUser!!
        assertNotEquals(user.appToken, refreshed.appToken)
        assertEquals(listOf("refreshed ${user.appUid} ${refreshed.appToken}"), observer.events)
    }

    @Test
    fun performLoginWithoutATypeOrAStrategyFinishesWithNoResult() {
        val noType = Robolectric.buildActivity(PerformLoginActivity::class.java).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(noType.isFinishing)
        assertNull(shadowOf(noType).resultIntent)

        val intent = android.content.Intent(app, PerformLoginActivity::class.java).putExtra("loginType", LoginType.TYPE_PHONE_LOGIN)
        val noStrategy = Robolectric.buildActivity(PerformLoginActivity::class.java, intent).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(noStrategy.isFinishing)
        assertNull(shadowOf(noStrategy).resultIntent)
        assertEquals(app.getString(com.galnotra.sdk.R.string.lilith_sdk_third_auth_fail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }
}
