/*
 * Tests the log SDK startup and upload routing against a local SdkServer. Each test starts from
 * fresh log clients and fixed ParametersHelper values. It runs LogSdkInitializer.init to get a
 * token and create the clients, then drives uploads, LLog helpers or send-failure callbacks. It
 * checks the lines written to the per-client cache files under lilith_sls. drain follows init and
 * callbacks because that work runs on the shared log executor.
 */
package com.galnotra.sdk.logalihelper

import android.app.Activity
import android.content.Context
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.common.callback.ParkInitCallback
import com.galnotra.sdk.common.constant.AreaCodeType
import com.galnotra.sdk.common.constant.PublisherType
import com.aliyun.sls.android.producer.Log
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.freshLogClients
import com.galnotra.sdk.logalihelper.contant.LogType
import com.galnotra.sdk.logalihelper.helper.ParametersHelper
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter
import com.galnotra.sdk.report.LLHReport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdkserver.SdkServer
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LogSdkTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = SdkServer.start()
    /**
     * A getter, so each use reads the current singleton after freshLogClients.
     */
    private val center get() = AliLogerLocalParmsCenter.getInstance()

    @Before
    fun freshLogCenter() {
        freshLogClients()
        // The tag and common-parameter assertions below expect these values, such as app_id app7
        // and game_id game9.
        ParametersHelper.getInstance().apply {
            appId = "app7"; envId = "env1"; channelId = "ch"; lang = "zh"; sdkVersion = "1.0"
            initUserInfo("android", "game9", "lilith", "official")
        }
    }

    private fun init(): Triple<Boolean, Int, String> {
        val result = CompletableFuture<Triple<Boolean, Int, String>>()
        // The callback's ok flag, code and message are captured in a future, and get throws a
        // TimeoutException if no answer comes within 10 seconds.
        LogSdkInitializer.getInstance().init(context, ParametersHelper.getInstance()) { ok, code, msg ->
            result.complete(Triple(ok, code, msg))
        }
        return result.get(10, TimeUnit.SECONDS).also { drain() }
    }

    /**
     * Each line is one record, and a file that was never created reads as no records.
     */
    private fun cache(name: String) = File(context.filesDir, "lilith_sls/$name").let { if (it.exists()) it.readLines() else emptyList() }

    /**
     * Waits for an empty task submitted to the log executor, which the assertions rely on to see
     * uploads queued before it.
     */
    private fun drain() = ExecutorHolder.getInstance().executor.submit {}.get(10, TimeUnit.SECONDS)

    @Suppress("UNCHECKED_CAST")
    private fun tokens() = (server.store["sls_tokens"] as Map<String, String>).size

    @Test
    fun initWithTokenCreatesClientsAndReportsInstallOnce() {
        assertEquals(Triple(true, 0, ""), init())
        assertTrue(center.isLogEnable(LogType.LOGGER_ALL))
        assertTrue(cache("ex_cache").single().contains("\"event_name\":\"lilith_install\""))
        val prefs = context.getSharedPreferences("${context.packageName}.lilith.loggerali.install", 0)
        // The second init must see the version-code key, which may appear later; this polls up to
        // 100 times at 20 ms, 2 seconds in all.
        for (i in 0 until 100) if (!prefs.contains("lilith_loggerali_version_code")) Thread.sleep(20)
        center.setAppUid("u1"); center.setAppToken("t1")
        assertEquals(Triple(true, 0, ""), init())
        // Still one line, so the install event was not written again.
        assertEquals(1, cache("ex_cache").size)
    }

    @Test
    fun initWithTokenRefusedStillCreatesLocalClients() {
        // An empty appId makes init answer (false, -1, ""), yet uploads still reach the local
        // cache.
        ParametersHelper.getInstance().appId = ""
        assertEquals(Triple(false, -1, ""), init())
        center.upLoadSDKInteriorLogInfo(Log().apply { putContent("event_name", "offline") })
        assertTrue(cache("ex_cache").single().contains("offline"))
    }

    @Test
    fun eachUploadReachesItsOwnClientAndNullReachesNone() {
        init()
        val channels = mapOf<String, (Log?) -> Unit>(
            "cp_client_cache" to center::sendClientLog, "cp_game_cache" to center::upLoadGameLogInfo,
            "cp_cache" to center::upLoadCPExpeditedLogInfo, "e_cache" to center::upLoadSDKInteriorErrorLogInfo,
            "sdk_cache" to center::upLoadSDKLogInfo)
        for ((file, upload) in channels) {
            // A null log must leave its file untouched, so each file ends with only its own event.
            upload(null)
            upload(Log().apply { putContent("event_name", "to_$file") })
        }
        for (file in channels.keys) assertEquals(listOf("to_$file"), cache(file).map { Regex("to_\\w+").find(it)!!.value })
    }

    @Test
    fun sendFailureAsksForNewTokenOncePerWindowAndNotWhileRequesting() {
        init()
        val before = tokens()
        // While a refresh is marked in flight, a send failure requests no token.
        center.setRefreshTokenRequesting(true)
        center.callbackListener.onCall(6, "", "", 0, 0)
        drain()
        assertEquals(before, tokens())
        center.setRefreshTokenRequesting(false)
        // Once the mark is cleared, one failure asks for one token, and further failures in the
        // same window ask for none.
        center.callbackListener.onCall(11, "", "", 0, 0)
        drain()
        assertEquals(before + 1, tokens())
        center.callbackListener.onCall(6, "", "", 0, 0)
        center.callbackListener.onCall(7, "", "", 0, 0)
        drain()
        assertEquals(before + 1, tokens())
    }

    @Test
    fun llogReportEventsReachTheSdkClients() {
        init()
        LLog.reportTraceLog("begin_login", "login", "playerId=1")
        LLog.reportThirdErrorLog("login_qq", "100", "denied")
        LLog.uploadLogWithRootParams("douyin_install", "", hashMapOf("custom_content" to "{}"), false)
        LLog.re("Pay", "failed", IllegalStateException("boom"))
        // The first ex_cache line is the install event from init, so it is skipped.
        val sdk = cache("ex_cache").drop(1)
        assertTrue(sdk[0].contains("\"event_name\":\"begin_login\"") && sdk[0].contains("__tag__:app_id\":\"app7"))
        assertTrue(sdk[1].contains("\"error_code\":\"100\""))
        assertTrue(cache("sdk_cache").single().contains("\"custom_content\":\"{}\""))
        assertTrue(cache("e_cache").single().contains("boom"))
    }

    @Test
    fun llhReportParams() {
        center.setAppUid("u5")
        val common = LLHReport.getSLSCommonParam()
        assertEquals(listOf("app7", "game9", "official", "u5"), listOf("app_id", "game_id", "channel_name", "app_uid").map { common[it] })
        val tags = LLHReport.getSLSTagParam(context)
        assertEquals(context.packageName, tags["package_name"])
        // With Kotlin's map plus, common parameters override tags on any shared key.
        assertEquals(tags + common, LLHReport.getGameServerReportParams(context))
    }

    @Test
    fun sdkConfigInitStartsTheLogSdkWithTheAppsParameters() {
        SDKConfig.init(context)
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val config = LLHConfiguration(PublisherType.TYPE_LILITH, AreaCodeType.TYPE_DOMESTIC, null, "2001")
        LilithSDK.getInstance().initSDKConfig(activity, config, object : ParkInitCallback {
            override fun initSuccess() {}
            override fun initFail(code: String?) {}
        })
        drain()
        assertEquals("2001", ParametersHelper.getInstance().envId)
        assertTrue(center.isLogEnable(LogType.LOGGER_ALL))
        // The app_id tag is 1001, not the app7 set in @Before, so the config init rebuilt the
        // parameters.
        assertTrue(cache("ex_cache").single().contains("\"__tag__:app_id\":\"1001\""))
    }

    @Test
    fun sdkUtilsRules() {
        assertEquals("d", SdkUtils.getStringResource(context, "no_such_res", "d"))
        // With a null context this getter yields "" rather than the default.
        assertEquals("", SdkUtils.getStringResourceOrDefault(null, "no_such_res", "d"))
        assertEquals(7, SdkUtils.getIntegerResource(context, "no_such_res", 7))
        assertTrue(SdkUtils.getBooleanResource(null, "x", true))
        assertEquals(50L, SdkUtils.getMinutesUntil("2030-01-01 00:00:00"))
        val soon = java.time.Instant.now().plusSeconds(630).toString()
        assertEquals(9L, SdkUtils.getMinutesUntil(soon))
        // Keys lose the event_value_ prefix and gain info_.
        assertEquals("{\"info_a\":\"1\"}", SdkUtils.mapToJson(hashMapOf("event_value_a" to "1")))
        assertEquals("", SdkUtils.mapToJson(null))
        // Tab and the two-character backslash-n each become a space, and the ends are trimmed. So
        // " a\tb\\n c\n" gives "a b", two spaces, then "c".
        assertEquals("a b  c", SdkUtils.trimAndStripControlChars(" a\tb\\n c\n"))
        // Without trimming, the escaped sequence leaves a trailing space.
        assertEquals("a ", SdkUtils.stripControlChars("a\\n"))
        // The unpaired final digit adds nothing.
        assertEquals("hi", SdkUtils.hexToString("6869f"))
        // An input with a hyphen yields "". Letters and digits are kept and may only change case.
        assertEquals("", SdkUtils.randomizeCase("a-b"))
        assertEquals("ab12", SdkUtils.randomizeCase("aB12").lowercase())
        assertTrue(SdkUtils.checkInstallState(context))
        assertFalse(SdkUtils.checkInstallState(null))
    }
}
