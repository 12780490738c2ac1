/*
 * Runs a WeChat payment from the game's pay call through the cashier, the sign request to
 * SdkServer and WeChat's answer. Each test checks what reaches Unity and what was sent to WeChat.
 * setUp starts the server, clears the recorded Unity messages and WeChat requests, installs the
 * WeChat package and waits for the game activity's SDK initialisation, so every test begins with
 * WeChat present. The tests that replace a server route or SDKConfig.configParams put the original
 * back in finally. Results are read through payMessages as name(argument) strings.
 */
package com.galnotra.sdk.base.strategy.pay

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.widget.RadioButton
import com.fendenia.ursasdk.SDKHelper
import com.fendenia.ursasdk.UrsaUnityPlayerActivity
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.config.ConfigParmsInfo
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.strategy.login.wechat.BaseWXEntryActivity
import com.galnotra.sdk.base.strategy.pay.wechat.WechatPayStrategy
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.idleUntil
import com.galnotra.sdk.payment.PaymentPluginManager
import com.galnotra.sdk.plugin_pay.pay_wechat.R
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import sdkserver.SdkServer

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: SdkServer
    private lateinit var game: UrsaUnityPlayerActivity

    @Before
    fun setUp() {
        server = SdkServer.start()
        UnityPlayer.MESSAGES.clear()
        WXAPIFactory.SENT_REQUESTS.clear()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = WXAPIFactory.WECHAT_PACKAGE })
        game = Robolectric.buildActivity(UrsaUnityPlayerActivity::class.java).setup().get()
        idleUntil { game.sdkInitState == SDKHelper.SDKInitState.initOK }
    }

    /**
     * Keeps only messages whose second element starts with OnPay, renders each as name(argument)
     * from elements 1 and 2, and drops repeats, so a result posted twice counts once.
     */
    private fun payMessages() = UnityPlayer.MESSAGES.filter { it[1].startsWith("OnPay") }.map { "${it[1]}(${it[2]})" }.distinct()

    /** The game pays as LLHSDKBridge.pay does; the cashier opens and the player chooses WeChat. */
    private fun payWithWechat(callId: String): PayCashierActivity {
        // The amount passed is 600; it reappears as total_fee and unit_price in the signed order.
        LilithSDK.getInstance().startPay(game, 600, "60 gems", "a bag of gems", callId, "1", "area-1")
        // The cashier is built from the intent the game started, and the WeChat radio button is
        // clicked on it.
        val cashier = Robolectric.buildActivity(PayCashierActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        cashier.findViewById<RadioButton>(R.id.lilith_sdk_domestic_radio_pay_wechat)!!.performClick()
        return cashier
    }

    private fun sentPayReq(): PayReq {
        // The request goes out only after the sign call returns, so the test waits for it.
        // single() fails if more than one request was sent.
        idleUntil { WXAPIFactory.SENT_REQUESTS.isNotEmpty() }
        return WXAPIFactory.SENT_REQUESTS.single() as PayReq
    }

    /** WeChat answers through the entry activity, as the app does. */
    private fun wechatAnswers(errCode: Int, prepayId: String) {
        // PayResp writes itself into the extras, and the entry activity is created with them, as
        // WeChat would start it.
        val extras = Bundle().also { PayResp().apply { this.errCode = errCode; this.prepayId = prepayId }.toBundle(it) }
        Robolectric.buildActivity(BaseWXEntryActivity::class.java, Intent(app, BaseWXEntryActivity::class.java).putExtras(extras)).create()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theSignRequestCarriesTheOrder() {
        payWithWechat("order-1")
        val req = sentPayReq()
        // The request must carry the configured app id and the last prepay id the server issued.
        assertEquals(SDKConfig.configParams.wechatAppId, req.appId)
        assertEquals(server.store["pay.lastPrepayId"], req.prepayId)
        @Suppress("UNCHECKED_CAST")
        val signed = server.store["pay.order." + req.prepayId] as Map<String, String>
        assertEquals(listOf("1001", "600", "600", "60 gems", "a bag of gems", "order-1", "1", "area-1", "APP", "2001"),
                listOf("app_id", "total_fee", "unit_price", "subject", "body", "call_id", "call_pay_type", "notify_area", "trade_type", "env_id").map { signed[it] })
        // Sending the request reports nothing to the game yet.
        assertTrue(payMessages().isEmpty())
    }

    @Test
    fun closingTheCashierOrAnAnswerForAnotherOrderFails() {
        LilithSDK.getInstance().startPay(game, 600, "60 gems", "a bag of gems", "order-2b", "1", null)
        // The cashier is set up and destroyed without a choice, which reports OnPayFail(-40).
        Robolectric.buildActivity(PayCashierActivity::class.java, shadowOf(game).nextStartedActivity).setup().destroy()
        assertEquals(listOf("OnPayFail(-40)"), payMessages())

        UnityPlayer.MESSAGES.clear()
        val cashier = payWithWechat("order-3")
        sentPayReq()
        // WeChat reports OK, but for a prepay id this order never sent. The payment fails, and the
        // cashier finishes.
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "wx-another-order")
        assertEquals(listOf("OnPayFail(10032010)"), payMessages())
        assertTrue(cashier.isFinishing)
    }

    @Test
    fun wechatNotInstalledFailsWithToastAndNoSignRequest() {
        // Removing the package undoes setUp's install for this test only.
        shadowOf(app.packageManager).removePackage(WXAPIFactory.WECHAT_PACKAGE)
        val before = server.store["pay.lastPrepayId"]
        payWithWechat("order-4")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("OnPayFail(-45)"), payMessages())
        assertEquals("无法使用微信支付，请先安装微信支付对应的应用", ShadowToast.getTextOfLatestToast())
        // The sleep gives any background sign call time to reach the server, so an unchanged
        // lastPrepayId shows that none was made.
        Thread.sleep(200)
        assertEquals(before, server.store["pay.lastPrepayId"])
        assertTrue(WXAPIFactory.SENT_REQUESTS.isEmpty())
    }

    @Test
    fun signAnswerWithoutPayParamsFails() {
        @Suppress("UNCHECKED_CAST")
        val routes = SdkServer::class.java.getDeclaredField("routes").apply { isAccessible = true }.get(server) as MutableMap<String, SdkServer.Route>
        val sign = routes.getValue("/pay/sign")
        // The replacement answers code 0 with a call id but no pay_params.
        server.route("/pay/sign") { SdkServer.Response.json(JSONObject().put("code", 0).put("data", JSONObject().put("call_id", "order-5"))) }
        try {
            payWithWechat("order-5")
            idleUntil { payMessages().isNotEmpty() }
            // Without pay parameters, the payment fails and no request goes to WeChat.
            assertEquals(listOf("OnPayFail(10032007)"), payMessages())
            assertTrue(WXAPIFactory.SENT_REQUESTS.isEmpty())

            // Pay parameters without their sign fail the payment, and WeChat's answer brings no second result.
            val payParams = JSONObject().put("partnerId", "1").put("prepayId", "wx1").put("package", "Sign=WXPay")
                .put("nonceStr", "n").put("timeStamp", "1")
            server.route("/pay/sign") { SdkServer.Response.json(JSONObject().put("code", 0)
                .put("data", JSONObject().put("call_id", "order-5b").put("pay_params", payParams.toString()))) }
            val codes = mutableListOf<Int>()
            // Builds the strategy directly, so its callback codes can be collected without the
            // cashier.
            BasePayStrategy.createStrategy(LilithSDK.getInstance().sdkContext, game, PayType.TYPE_WECHAT,
                    WechatPayStrategy::class.java) { _, code, _, _ -> codes += code }
                .pay(mapOf("pay_value" to "600", "call_id" to "order-5b"), emptyMap())
            idleUntil { codes.isNotEmpty() }
            // WeChat answers OK after the failure, yet codes must still hold only the one code.
            wechatAnswers(BaseResp.ErrCode.ERR_OK, "wx1")
            assertEquals(listOf(10032006), codes)
        } finally {
            server.route("/pay/sign", sign)
        }
    }

    @Test
    fun wechatWithoutAppIdFails() {
        // configParams is a static field, so set(null, ...) replaces it for the whole process
        // until finally restores it.
        val field = SDKConfig::class.java.getDeclaredField("configParams").apply { isAccessible = true }
        val params = field.get(null)
        field.set(null, ConfigParmsInfo(null))
        try {
            val codes = mutableListOf<Int>()
            val strategy = BasePayStrategy.createStrategy(LilithSDK.getInstance().sdkContext, game, PayType.TYPE_WECHAT,
                    WechatPayStrategy::class.java) { _, code, _, _ -> codes += code }
            // No idle comes before the assertion, so pay must report its code before it returns.
            strategy.pay(mapOf("pay_value" to "600", "call_id" to "order-6"), emptyMap())
            assertEquals(listOf(10032000), codes)
        } finally {
            field.set(null, params)
        }
    }

    @Test
    fun paymentPluginManagerRules() {
        val manager = PaymentPluginManager.getInstance()
        // This is the app's own metadata bundle. Switches put into it change what the manager
        // decides on later calls.
        val settings = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        // A type switched off is never registered; switched on, it is.
        manager.put(PayType.TYPE_ALI, WechatPayStrategy::class.java.name)
        assertFalse(manager.isModuleValid(PayType.TYPE_ALI))
        settings.putBoolean("lilith_sdk_switch_p_ali", true)
        manager.put(PayType.TYPE_ALI, WechatPayStrategy::class.java.name)
        assertTrue(manager.isModuleValid(PayType.TYPE_ALI))
        settings.putBoolean("lilith_sdk_switch_p_ali", false)
        // An unknown class name is skipped and keeps the registered one.
        manager.put(PayType.TYPE_WECHAT, "com.galnotra.sdk.NoSuchPayStrategy")
        assertTrue(manager.getPayStrategy(game, PayType.TYPE_WECHAT, null) is WechatPayStrategy)
        // A strategy needs an activity and the SDK context.
        assertNull(manager.getPayStrategy(null, PayType.TYPE_WECHAT, null))
        // The context is cleared and then restored at once, so later calls get the SDK context
        // back.
        manager.setSDKContext(null)
        assertNull(manager.getPayStrategy(game, PayType.TYPE_WECHAT, null))
        manager.setSDKContext(LilithSDK.getInstance().sdkContext)
        // Validity per type: WeChat by its switch and app id, others by their switches and ids.
        assertTrue(manager.isPayValid(PayType.TYPE_WECHAT))
        // Turning the wt switch off makes WeChat invalid.
        settings.putBoolean("lilith_sdk_switch_p_wt", false)
        assertFalse(manager.isPayValid(PayType.TYPE_WECHAT))
        settings.putBoolean("lilith_sdk_switch_p_honor", true)
        // HONOR stays invalid even with its switch on. VIRTUAL becomes valid only once publication
        // is true.
        assertFalse(manager.isPayValid(PayType.TYPE_HONOR))
        assertFalse(manager.isPayValid(PayType.TYPE_VIRTUAL))
        settings.putBoolean("lilith_sdk_publication", true)
        assertTrue(manager.isPayValid(PayType.TYPE_VIRTUAL))
    }
}
