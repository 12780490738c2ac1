/*
 * Drives LLHSDKBridge the way Unity would, against a local SdkServer, and checks both the bridge's
 * return values and what was recorded in UnityPlayer.MESSAGES, where each entry holds target,
 * method and argument. Every test starts a fresh UrsaUnityPlayerActivity, waits for init state 3,
 * then clears the current user and the recorded messages, so each test begins logged out with an
 * empty message list. A login goes through the real screens: loginWithWechat opens LoginActivity,
 * clicks the WeChat option and feeds a WeChat reply through BaseWXEntryActivity. The pay and
 * mini-program tests reuse the same reply path, and server.store is used both to seed server data
 * and to read it back.
 */
package com.fendenia.llhsdk

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.view.ViewGroup
import android.widget.RadioButton
import com.fendenia.ursasdk.OtherEnvActivity
import com.fendenia.ursasdk.SDKHelper
import com.fendenia.ursasdk.UrsaUnityPlayerActivity
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.freshLogClients
import com.galnotra.sdk.idleUntil
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.ui.BindPhoneActivity
import com.galnotra.sdk.account.ui.LoginActivity
import com.galnotra.sdk.account.ui.PerformLoginActivity
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.base.scanlogin.ScanLoginActivity
import com.galnotra.sdk.base.strategy.login.wechat.BaseWXEntryActivity
import com.galnotra.sdk.base.strategy.pay.PayCashierActivity
import com.galnotra.sdk.base.web.SDKFullScreenWebActivity
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter
import com.galnotra.sdk.report.LLHReport
import com.galnotra.sdk.webkit.LLWebBaseJSBridge
import com.galnotra.sdk.plugin_pay.pay_wechat.R
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import sdkserver.ForumEndpoints
import sdkserver.SdkServer
import sh.lilith.lilithforum.activities.LilithForumMainActivity
import sh.lilith.lilithforum.common.LilithForumInternal
import sh.lilith.lilithforum.common.web.ForumBridge
import java.io.File
import java.net.URL
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/** Unity's calls into LLHSDKBridge, with the app started as Android starts it. */
@RunWith(RobolectricTestRunner::class)
class LLHSDKBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test method, so start is called once per test.
     */
    private val server = SdkServer.start()
    private lateinit var activity: UrsaUnityPlayerActivity

    @Before
    fun startApp() {
        freshLogClients()
        // loginWithWechat waits for this flag to turn true after a new user's login, so it must
        // start false.
        SDKHelper.Instance().isNeedShowPupAuth = false
        // Registers a bare package under WeChat's package name, so the SDK finds WeChat installed.
        install(WXAPIFactory.WECHAT_PACKAGE)
        activity = start(UrsaUnityPlayerActivity::class.java)
        // Cleared after the start, so every test begins with no current user even if the start
        // restored one.
        UserManager.getInstance().currentUser = null
        // Messages sent during start-up are dropped, so each test sees only the messages its own
        // calls caused.
        UnityPlayer.MESSAGES.clear()
    }

    @After
    fun stopForumTimer() = LilithForumInternal.getInstance().stopRedPointTimer()

    private fun <T : UrsaUnityPlayerActivity> start(type: Class<T>): T =
        Robolectric.buildActivity(type).setup().get().also { idleUntil { LLHSDKBridge.getSDKInitState() >= 3 } }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Keeps, in send order, the argument (index 2) of every recorded message whose method (index
     * 1) matches; for example a failed and then a good login give ["0"] and ["1"] for
     * OnLoginFinish.
     */
    private fun sent(method: String) = UnityPlayer.MESSAGES.filter { it[1] == method }.map { it[2] }

    /**
     * A bare PackageInfo with only a name, which is enough for checks on whether a package is
     * present.
     */
    private fun install(pkg: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })

    /** WeChat answers through the entry activity, as the app does. */
    private fun wechatAnswers(resp: BaseResp) {
        // toBundle writes the response's fields into the extras that the entry activity reads
        // back, so auth, pay and mini-program answers all take the same path.
        val extras = Bundle().also { resp.toBundle(it) }
        // Only create runs, and idle then drains whatever the entry activity posted to the main
        // looper.
        Robolectric.buildActivity(BaseWXEntryActivity::class.java, Intent().putExtras(extras)).create()
        idle()
    }

    /**
     * One JSON record per line of the log client's local cache file, as the tests parse it.
     */
    private fun cache(name: String) = File(app.filesDir, "lilith_sls/$name").readLines()

    private fun startedPage(): WebViewParams {
        // nextStartedActivity also consumes the intent, so the next call sees the following start;
        // the test fails if a screen other than the full-screen web page opened.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SDKFullScreenWebActivity::class.java.name, intent.component!!.className)
        return intent.getSerializableExtra(SDKFullScreenWebActivity.EXTRA_PARAMS) as WebViewParams
    }

    @Test
    fun initStateFailCodeAndReInit() {
        assertEquals(3, LLHSDKBridge.getSDKInitState())
        // An env id with no config on the server makes init fail, giving state 4 and fail code
        // "404".
        OtherEnvActivity.envId = "env_without_config"
        try {
            start(OtherEnvActivity::class.java)
            assertEquals(4, LLHSDKBridge.getSDKInitState())
            assertEquals("404", LLHSDKBridge.getSDKInitFailCode())
            // Cleared before re-init so initLLHConfig uses the default env again; the state is 1
            // right after the call and 3 once the looper has run.
            OtherEnvActivity.envId = null
            LLHSDKBridge.initLLHConfig()
            assertEquals(1, LLHSDKBridge.getSDKInitState())
            idleUntil { LLHSDKBridge.getSDKInitState() == 3 }
        } finally {
            // Reset even when an assertion fails, because the companion field is static and every
            // later start of OtherEnvActivity reads it.
            OtherEnvActivity.envId = null
        }
    }

    @Test
    fun loginSendsOnLoginFinishAndFillsTheGettersAndIsBindAnyOne() {
        assertFalse(LLHSDKBridge.isBindAnyOne())
        // An empty WeChat code makes the login fail, which is sent as "0"; a fresh code logs in
        // and is sent as "1".
        loginWithWechat("")
        assertEquals(listOf("0"), sent("OnLoginFinish").distinct())
        UnityPlayer.MESSAGES.clear()
        // The server counts logins, so exactly one more than before shows that the second login
        // reached it once.
        val logins = server.store["account.logins"] as AtomicInteger
        val before = logins.get()
        // The nanoTime suffix makes the code unique, so each run logs in a new account.
        loginWithWechat("alice-" + System.nanoTime())
        assertEquals(listOf("1"), sent("OnLoginFinish").distinct())
        assertEquals(before + 1, logins.get())
        val user = LilithSDK.getInstance().queryCurrentUser()
        // getIp is expected to be empty, and getAppId gives the app id "1001".
        assertEquals(listOf(user.appUid.toString(), user.appToken, LoginType.TYPE_WECHAT_LOGIN.loginType, "", "1001"),
            listOf(LLHSDKBridge.getAppUid(), LLHSDKBridge.getAppToken(), LLHSDKBridge.getLoginType(), LLHSDKBridge.getIp(), LLHSDKBridge.getAppId()))
        assertTrue(LLHSDKBridge.isBindAnyOne())
    }

    @Test
    fun switchOrLinkAccountWithNoUserLogsTheChosenAccountInAsASwitch() {
        // With no user logged in, switchOrLinkAccount opens the login screen; its result is sent
        // as OnSwitchAccount with an empty argument, and the chosen user becomes the current one.
        val uid = loginWithWechat("bob-" + System.nanoTime(), switch = true)
        assertEquals(listOf(""), sent("OnSwitchAccount").distinct())
        assertEquals(LilithSDK.getInstance().queryCurrentUser().appUid, uid)
    }

    @Test
    fun deviceAndAppInfoGettersAndTheirEmptyAnswersBeforeAppInfo() {
        assertEquals(app.packageName, LLHSDKBridge.getLogicPkgName())
        assertEquals(Build.MODEL, LLHSDKBridge.getDevModel())
        assertEquals("official", LLHSDKBridge.getChannel())
        assertEquals(LilithSDK.getInstance().locale.toString(), LLHSDKBridge.getLanguage())
        assertEquals(activity.resources.configuration.locales[0].country, LLHSDKBridge.getCountry())
        assertEquals(Build.VERSION.RELEASE, LLHSDKBridge.getOSVer())
        assertEquals("1.0.0", LLHSDKBridge.getSDKVer())
        // The id stays empty until the advertising-id service has answered.
        assertEquals("", LLHSDKBridge.getGoogleID())
        // Google Play's advertising-id service answers: the next start keeps its id.
        install("com.android.vending")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
            ComponentName("com.google.android.gms", "AdIdService"), object : Binder() {
                // The fake binder answers the service's parcel calls: code 1 returns the id
                // string, and any other code returns the int 0.
                override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                    data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                    reply!!.writeNoException()
                    if (code == 1) reply.writeString("ad-7f3") else reply.writeInt(0)
                    return true
                }
            })
        // The id is read during init, so init runs again and is awaited before the id is checked.
        LLHSDKBridge.initLLHConfig()
        idleUntil { LLHSDKBridge.getSDKInitState() == 3 }
        assertEquals("ad-7f3", LLHSDKBridge.getGoogleID())
        // With the app info cleared, each of these six getters answers "" instead of failing.
        SDKHelper.Instance().setAppInfo(null)
        val getters = listOf(LLHSDKBridge::getAndroidID, LLHSDKBridge::getGoogleID, LLHSDKBridge::getDevModel,
            LLHSDKBridge::getChannel, LLHSDKBridge::getLanguage, LLHSDKBridge::getLogicPkgName)
        assertEquals(List(6) { "" }, getters.map { it() })
    }

    @Test
    fun sdkLanguageFromLocaleNames() {
        // A locale name has an underscore between language and country: "zh_CN" gives Locale("zh",
        // "CN"), and "en" gives only a language.
        LLHSDKBridge.setSDKLanguage("zh_CN")
        assertEquals(Locale("zh", "CN"), LilithSDK.getInstance().locale)
        LLHSDKBridge.setSDKLanguage("en")
        assertEquals(Locale("en"), LilithSDK.getInstance().locale)
    }

    @Test
    fun reportParamsAsJsonAndTheirFailureAnswers() {
        val expected = LLHReport.getGameServerReportParams(activity)
        val json = JSONObject(LLHSDKBridge.getGameServerReportParam())
        // The JSON's keys and string values must equal the map that LLHReport builds for the
        // activity.
        assertEquals(expected, json.keys().asSequence().associateWith { json.getString(it) })
        // The SLS parameters are the same JSON as the game-server parameters.
        assertEquals(json.toString(), JSONObject(LLHSDKBridge.getSLSParam()).toString())
        // An activity whose package cannot be read makes building the parameters fail.
        SDKHelper.Instance().setAct(object : UrsaUnityPlayerActivity() {
            override fun getPackageName(): String = throw IllegalStateException("no package")
        })
        // The two getters fail differently: the game-server one answers "{}", and the SLS one
        // answers null.
        assertEquals("{}", LLHSDKBridge.getGameServerReportParam())
        assertNull(LLHSDKBridge.getSLSParam())
    }

    @Test
    fun roleInfoEventsRevenueAndClientLogsReachTheLogs() {
        // Waits until the SDK's log client exists before anything is reported.
        idleUntil { AliLogerLocalParmsCenter.logSDKClient != null }
        LLHSDKBridge.reportRoleInfo(2, "r1", "Ann", 7, 30, 4, 1700000000)
        assertEquals("r1", UserManager.getInstance().roleInfo.roleId)
        val role = JSONObject(cache("ex_cache").last { it.contains("role_info") })
        // Numbers are stored as strings, server_name repeats the server id 7, and the create time
        // of 1700000000 seconds is stored as 1700000000000 milliseconds.
        assertEquals(listOf("2", "r1", "Ann", "7", "7", "30", "4", "1700000000000"),
            listOf("report_type", "role_id", "role_name", "server_id", "server_name", "level", "vip_level",
                "create_role_time").map { role.getString(it) })
        // The trailing arguments pair up as key and value, so "shop" gets "3" and the unpaired
        // "odd" is dropped.
        LLHSDKBridge.report("open_shop", "c1", "shop", "3", "odd")
        LLHSDKBridge.reportWithRevenue("buy", "c2", "CNY", 6.0, "", "item", "gem")
        // The repeated key "level" keeps its last value, "4".
        LLHSDKBridge.sendClientLog("level_up", arrayOf("level", "level"), arrayOf("3", "4"))
        // The cp_cache records come in call order: report first, then reportWithRevenue.
        val (shop, buy) = cache("cp_cache").map { JSONObject(it) }
        assertEquals(listOf("open_shop", "c1", "3", false), listOf(shop["event_name"], shop["content"], shop["shop"], shop.has("odd")))
        assertEquals(listOf("buy", "CNY", "6.0", "gem"), listOf(buy["event_name"], buy["currency"], buy["revenue"], buy["item"]))
        val client = JSONObject(cache("cp_client_cache").single())
        assertEquals(listOf("level_up", "4"), listOf(client["event_name"], client["level"]))
    }

    @Test
    fun payEndsInOnPaySucceedOrOnPayFail() {
        // Two rounds: WeChat reports success for order o1, and a user cancel for order o2.
        for ((code, order) in listOf(BaseResp.ErrCode.ERR_OK to "o1", BaseResp.ErrCode.ERR_USER_CANCEL to "o2")) {
            WXAPIFactory.SENT_REQUESTS.clear()
            LLHSDKBridge.pay(600, "60 gems", "a bag of gems", order, "1", "area-1")
            // The cashier is built from the intent that pay started, and clicking its WeChat
            // option makes the SDK send a PayReq.
            val cashier = Robolectric.buildActivity(PayCashierActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            cashier.findViewById<RadioButton>(R.id.lilith_sdk_domestic_radio_pay_wechat)!!.performClick()
            idleUntil { WXAPIFactory.SENT_REQUESTS.isNotEmpty() }
            // The answer carries the prepay id of the request that was just sent.
            wechatAnswers(PayResp().apply { errCode = code; prepayId = (WXAPIFactory.SENT_REQUESTS.single() as PayReq).prepayId })
            assertTrue(cashier.isFinishing)
        }
        // Success is sent as amount and order joined by "-", so 600 and o1 give "600-o1"; the
        // cancel is sent as "-40".
        assertEquals(listOf("600-o1"), sent("OnPaySucceed").distinct())
        assertEquals(listOf("-40"), sent("OnPayFail").distinct())
    }

    @Test
    fun customerServiceSetUpDebugAndShow() {
        // Seeds 3 unread messages for psp_ursa_cn, which setUpCustomerService then sends to Unity
        // as "3".
        server.store["cs_unread:psp_ursa_cn"] = 3
        LLHSDKBridge.setCustomerServiceDebug(true)
        LLHSDKBridge.setUpCustomerService("ignored")
        idleUntil { sent("OnCustomerServiceNotify").isNotEmpty() }
        assertEquals(listOf("3"), sent("OnCustomerServiceNotify"))
        LLHSDKBridge.showCustomService("prod")
        val url = startedPage().url
        // The URL carries the psp id, the channel "lilith:official:obt" with its colons encoded as
        // %3A, the env passed to showCustomService, and debug=1 from the debug switch.
        assertTrue(url, url.startsWith(server.url() + "/web/customer_service?psp_id=psp_ursa_cn&channel=lilith%3Aofficial%3Aobt&env=prod&debug=1"))
        LLHSDKBridge.setCustomerServiceDebug(false)
    }

    @Test
    fun sdkPagesAndVisitWeb() {
        LLHSDKBridge.showProtocolView()
        assertEquals(server.url() + "/web/protocol", startedPage().url)
        LLHSDKBridge.showThirdShareInfo()
        assertEquals(server.url() + "/web/third_share_info", startedPage().url)
        LLHSDKBridge.showPersonalInfo("im1", "forum 1")
        // Arguments are query-encoded, so the space in "forum 1" becomes %20.
        assertEquals(server.url() + "/web/personal_info?im_env_id=im1&forum_env_id=forum%201", startedPage().url)
        LLHSDKBridge.visitWeb("https://example.org/news")
        // The page is built from the intent visitWeb started, so the URL it loads can be checked.
        val page = Robolectric.buildActivity(SDKFullScreenWebActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("https://example.org/news", shadowOf(page.webView).lastLoadedUrl)
        // The SDK appends its own UA to the WebView's user agent, after a space.
        assertTrue(page.webView.settings.userAgentString.endsWith(" " + LLWebBaseJSBridge.getUA()))
        // 1 is SCREEN_ORIENTATION_PORTRAIT.
        assertEquals(1, page.requestedOrientation)
    }

    @Test
    fun uploadFileAnswersCodeUrlAndPath() {
        // The name holds a space, #, & and %, so the upload must cope with characters that need
        // escaping in URLs.
        val file = File(app.cacheDir, "shot #1 & 50%+.png").apply { writeText("png bytes") }
        LLHSDKBridge.uploadFile(file.path, 3)
        LLHSDKBridge.uploadFile(file.path + ".missing", 3)
        idleUntil { sent("OnUploadFileResWithPath").size == 2 }
        // Each answer has the form "code|url|path": a success starts with "0|", and a failure has
        // code -1 and url "null".
        val (ok, failed) = sent("OnUploadFileResWithPath").partition { it.startsWith("0|") }
        // A limit of 3 keeps any "|" inside the path in the third part.
        val (_, url, path) = ok.single().split("|", limit = 3)
        assertEquals(file.path, path)
        // The returned URL serves back the uploaded bytes.
        assertEquals("png bytes", URL(url).readText())
        assertEquals(listOf("-1|null|${file.path}.missing"), failed)
    }

    @Test
    fun storeCountryCodeOnlyWithTheStore() {
        LLHSDKBridge.getStoreCountryCode()
        // The answer comes from a posted task, so the looper must run before it is checked.
        idle()
        assertEquals(listOf(""), sent("OnGetStoreCountryCode"))
        install("com.android.vending")
        LLHSDKBridge.getStoreCountryCode()
        idle()
        // The answer is "" without the Play Store package and, once that package is installed, the
        // country of the activity's locale.
        assertEquals(listOf("", activity.resources.configuration.locales[0].country), sent("OnGetStoreCountryCode"))
    }

    @Test
    fun forceUpdateUrlFromTheEnvConfig() {
        // Without force_update in the env config the URL is empty.
        assertEquals("", LLHSDKBridge.getForceUpdateUrl("1.0.0"))
        // Seeds env 2001's config with minimum version 1.2.0, plus a report config; the finally
        // block removes both so later inits see the default config.
        server.store["parkway/config/2001"] = JSONObject("{\"env_id\":\"2001\",\"force_update\":" +
            "{\"min_version\":\"1.2.0\",\"url\":\"https://example.org/app.apk\"}}")
        server.store["parkway/report/2001"] = JSONObject("{\"env_id\":\"2001\"}")
        try {
            LLHSDKBridge.initLLHConfig()
            idleUntil { LLHSDKBridge.getSDKInitState() == 3 }
            assertEquals("https://example.org/app.apk", LLHSDKBridge.getForceUpdateUrl("1.1.9"))
            // Versions compare part by part as numbers: 1.1.9 is below 1.2.0 and gets the URL,
            // "1.2" counts as equal, and 1.10.0 counts as above because 10 > 2.
            assertEquals("", LLHSDKBridge.getForceUpdateUrl("1.2"))
            assertEquals("", LLHSDKBridge.getForceUpdateUrl("1.10.0"))
        } finally {
            server.store.remove("parkway/config/2001")
            server.store.remove("parkway/report/2001")
        }
    }

    @Test
    fun forumRedPointBindRequestAndShow() {
        ForumEndpoints.addSite(server, "ursa_forum_cn", server.url(), "acc", "gs-ursa")
        ForumEndpoints.addNotifications(server, "gs-ursa", 9, 2)
        LLHSDKBridge.loginLilithForum(9)
        // The red point reaches Unity as "1" after the forum login and as "2" once the forum is
        // shown.
        idleUntil { sent("OnForumRedPointNotify").contains("1") }
        LLHSDKBridge.showLilithForum()
        assertTrue(sent("OnForumRedPointNotify").contains("2"))
        // The forum page is built from the intent showLilithForum started; bindPhone on its
        // JavaScript bridge must open BindPhoneActivity from the Unity activity.
        val page = Robolectric.buildActivity(LilithForumMainActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        (shadowOf(page.webView).getJavascriptInterface(ForumBridge.getJavaScriptName()) as ForumBridge).bindPhone()
        assertEquals(BindPhoneActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun miniProgramReachesWeChatAndItsAnswerIsLogged() {
        LLHSDKBridge.startMiniProgram("gh_mini", "from_game", "pages/index")
        val req = WXAPIFactory.SENT_REQUESTS.last() as WXLaunchMiniProgram.Req
        // The arguments map to user name, ext data and path, and type 0 is WeChat's release mini
        // program.
        assertEquals(listOf("gh_mini", "pages/index", "from_game", 0), listOf(req.userName, req.path, req.extData, req.miniprogramType))
        wechatAnswers(WXLaunchMiniProgram.Resp().apply { errCode = 0; extMsg = "done" })
        // The mini program's answer is only logged, under tag UrsaSDK, with its code and extMsg.
        assertTrue(ShadowLog.getLogsForTag("UrsaSDK").any { it.msg == "startMiniProgram onResult code:0 extraData:done" })
    }

    @Test
    fun scanCodeLoginNeedsAUserAndOpensTheScanScreen() {
        // Without a user the scan login is refused and no screen opens.
        assertFalse(LLHSDKBridge.scanCodeLogin())
        assertNull(shadowOf(activity).nextStartedActivity)
        val user = loginWithWechat("scan-" + System.nanoTime())
        // The device must have a camera before the scan login is offered.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        assertTrue(LLHSDKBridge.scanCodeLogin())
        val opened = shadowOf(activity).nextStartedActivity
        // No scanner app answers the scan intent: the screen fails and closes.
        shadowOf(app).checkActivities(true)
        // With activity checks on, starting an intent that nothing resolves throws, which is what
        // makes this screen fail.
        val noScanner = Robolectric.buildActivity(ScanLoginActivity::class.java, opened).setup().get()
        // Turned off again so that the next screen's scan intent is recorded instead of failing.
        shadowOf(app).checkActivities(false)
        assertTrue(noScanner.isFinishing)
        // The failure toast carries code -1.
        assertEquals("扫码登录失败（-1）", ShadowToast.getTextOfLatestToast())
        // A second screen built from the same intent goes on to the scan step.
        val screen = Robolectric.buildActivity(ScanLoginActivity::class.java, opened).setup().get()
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ScanLoginActivity.ACTION_SCAN, camera.intent.action)
        // A real QR code is fetched from the server, so the scan result matches a code the server
        // knows.
        val qrCode = JSONObject(URL(server.url() + "/api/scan_login/qrcode").readText()).getJSONObject("data").getString("qr_code")
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra(ScanLoginActivity.EXTRA_SCAN_RESULT, qrCode))
        idleUntil { screen.isFinishing }
        assertEquals("扫码登录成功", ShadowToast.getTextOfLatestToast())
        @Suppress("UNCHECKED_CAST")
        assertEquals(user, (server.store["scan_login.codes"] as Map<String, Long>)[qrCode])
    }

    @Test
    fun pupAuthPageOpensOncePerReadyShow() {
        // Before any login the page does not open.
        LLHSDKBridge.checkShowPupAuth()
        assertNull(shadowOf(activity).nextStartedActivity)
        // Reset so that the wait in loginWithWechat sees the new user's flag turn true.
        SDKHelper.Instance().isNeedShowPupAuth = false
        val uid = loginWithWechat("pup-" + System.nanoTime())
        LLHSDKBridge.checkShowPupAuth()
        // The page URL carries the new uid and an app token.
        assertTrue(startedPage().url.startsWith(server.url() + "/web/pup_auth?app_uid=$uid&app_token="))
        // A second call with no new login opens nothing, so the page shows once each time the flag
        // is set.
        LLHSDKBridge.checkShowPupAuth()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** Unity opens the login (or switch) screen, the player chooses WeChat and WeChat answers with code. */
    private fun loginWithWechat(code: String, switch: Boolean = false): Long {
        if (switch) LLHSDKBridge.switchOrLinkAccount() else LLHSDKBridge.login()
        val screen = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        (screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        // LoginActivity starts PerformLoginActivity for a result, and that intent is built here to
        // run the login.
        Robolectric.buildActivity(PerformLoginActivity::class.java, shadowOf(screen).nextStartedActivityForResult.intent).setup()
        idle()
        wechatAnswers(SendAuth.Resp().apply { this.code = code })
        // Waits for the first Unity message, which is the login or switch result.
        idleUntil { UnityPlayer.MESSAGES.isNotEmpty() }
        // A new user has not passed real-name authentication: wait for the SDK to tell so.
        if (code.isNotEmpty()) idleUntil { SDKHelper.Instance().isNeedShowPupAuth }
        // Drains every intent started so far, so the caller sees only what it starts next.
        while (shadowOf(activity).nextStartedActivity != null) continue
        return SDKHelper.Instance().appUid
    }
}
