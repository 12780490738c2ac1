/*
 * Drives OAID lookup and the install-attribution report end to end. The first tests call
 * OaidHelper.initOaid against a scripted Device and time the wait. The Device script sets an init
 * code, an OAID, a delayed answer or a refused certificate. The later tests build a fake installed
 * APK, run the SDK config init and confirm the protocol through the web bridge. They then read the
 * report cache and a shared-preferences flag to see whether the install event went out once or not
 * at all. freshProcess must run before each scenario, since the helper's cache and one-time init
 * otherwise carry over.
 */
package com.galnotra.sdk.domestic

import android.app.Activity
import android.os.Looper
import com.bun.miitmdid.core.MdidSdkHelper.Device
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.model.LLHConfiguration
import com.galnotra.sdk.base.web.SDKFullScreenWebActivity
import com.galnotra.sdk.base.report.DAPReportService
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.callback.ParkInitCallback
import com.galnotra.sdk.common.constant.AreaCodeType
import com.galnotra.sdk.common.constant.PublisherType
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.domestic.utils.OaidHelper
import com.galnotra.sdk.domestic.utils.RunOnce
import com.galnotra.sdk.freshLogClients
import com.galnotra.sdk.idleUntil
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.logalihelper.ExecutorHolder
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdkserver.SdkServer
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class InstallAttributionTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshProcess() {
        // OaidHelper keeps its cache and its one init for the process; each test is a new process.
        OaidHelper::class.java.getDeclaredField("oaidCache").apply { isAccessible = true }.set(null, null)
        // runOnceInit is a RunOnce; clearing its done flag makes the next initOaid run its init
        // again instead of only reading the cache.
        val once = OaidHelper::class.java.getDeclaredField("runOnceInit").apply { isAccessible = true }.get(null)
        RunOnce::class.java.getDeclaredField("done").apply { isAccessible = true }.set(once, false)
        Device.certificateRefused = false
        Device.oaid = null
    }

    /**
     * Returns the OAID that initOaid gave and the wall-clock milliseconds the blocking call took,
     * so tests can check both the value and the wait.
     */
    private fun initTimed(): Pair<String, Long> {
        val start = System.currentTimeMillis()
        val oaid = runBlocking { OaidHelper.initOaid(app) }
        return oaid to System.currentTimeMillis() - start
    }

    @Test
    fun delayedAnswerIsAwaitedAndTheFirstOaidIsCached() {
        // Under this init code the helper waits for an answer, which the thread supplies 300 ms
        // later.
        Device.initCode = 1008614
        Thread { Thread.sleep(300); Device.answer("oaid-first") }.start()
        assertEquals("oaid-first", initTimed().first)
        assertEquals("oaid-first", ReportUtil.getOaIdFromSp(app))

        // Without freshProcess the second call is served from the cache, so the new code and OAID
        // are ignored.
        Device.initCode = 1008610
        Device.oaid = "oaid-other"
        assertEquals("oaid-first", initTimed().first)
    }

    @Test
    fun otherCodesResumeAtOnceAndARefusedCertificateEndsWithEmpty() {
        // Each code starts from fresh state and must resolve to "" well below the timeout, under 5
        // seconds.
        for (code in listOf(1008612, 1008616)) {
            freshProcess()
            Device.initCode = code
            val (oaid, millis) = initTimed()
            assertEquals("", oaid)
            assertTrue("code $code waited $millis ms", millis < 5_000)
        }
        freshProcess()
        Device.certificateRefused = true
        Device.initCode = 1008610
        Device.oaid = "oaid-1"
        // Even with an OAID present, a refused certificate yields "".
        assertEquals("", initTimed().first)
    }

    @Test
    fun awaitedAnswerIsBoundedByTheTimeoutAndALateOneStillFillsTheCache() {
        Device.initCode = 1008610
        val (oaid, millis) = initTimed()
        assertEquals("", oaid)
        // No answer arrives, so the call ends with "" after a bounded wait, expected between 9 and
        // 15 seconds.
        assertTrue("waited $millis ms", millis in 9_000..15_000)

        // The one-time init has already run, so this late answer only fills the cache. The next
        // call returns it at once.
        Device.answer("oaid-late")
        assertEquals("oaid-late", initTimed().first)
    }

    @Test
    fun callbackAnswersOnTheMainThread() {
        Device.initCode = 1008610
        Device.oaid = "oaid-main"
        var answer: String? = null
        var thread: Thread? = null
        OaidHelper.initOaid(app) { answer = it; thread = Thread.currentThread() }
        // The callback is delivered on the main looper, so the looper must be idled before the
        // answer is visible.
        idleUntil { answer != null }
        assertEquals("oaid-main", answer)
        assertEquals(Looper.getMainLooper().thread, thread)
    }

    /**
     * A device with an OAID and an APK with an attribution value; the SDK config init (report
     * parameters and log SDK) as the launcher runs it, on fresh log clients; the log SDK's init
     * waits for logSdkGate where one is given.
     */
    private fun startSdk(logSdkGate: CountDownLatch? = null): Activity {
        Device.initCode = 1008610
        Device.oaid = "oaid-dy"
        installApk("ad-7")
        SdkServer.start()
        freshLogClients()
        // The gate task is queued on the log executor before initSDKConfig, so log SDK work queued
        // behind it waits until the gate is counted down.
        logSdkGate?.let { gate -> ExecutorHolder.getInstance().executor.execute { gate.await() } }
        // Clearing the report parameters makes the report depend on this init filling them again.
        ServiceManager.getInstance().get(DAPReportService::class.java)!!.reportContext.initParamsFlow.value = null
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val config = LLHConfiguration(PublisherType.TYPE_LILITH, AreaCodeType.TYPE_DOMESTIC, null, "2001")
        LilithSDK.getInstance().initSDKConfig(activity, config, object : ParkInitCallback {
            override fun initSuccess() {}
            override fun initFail(code: String?) {}
        })
        return activity
    }

    /** The player confirms the protocol page; waits (at most waitMillis) for the SDK's lifecycle work to end. */
    private fun confirmProtocol(activity: Activity, waitMillis: Long = 15_000) {
        LilithSDK.getInstance().startProtocolViewV2Confirm(activity)
        val page = Robolectric.buildActivity(SDKFullScreenWebActivity::class.java,
            shadowOf(activity).nextStartedActivity).setup().get()
        // Feeding the bridge URL, with empty-object params, to the page's web view client stands
        // in for the player tapping confirm.
        shadowOf(page.webView).webViewClient.shouldOverrideUrlLoading(page.webView,
            "jsbridge://com.galnotra.sdk/lilith/confirmProtocol?params=%7B%7D")
        awaitLifecycleWork(waitMillis)
    }

    private fun awaitLifecycleWork(waitMillis: Long) {
        val work = LilithSDK.getInstance().sdkContext.lifecycle.lifecycleScope.coroutineContext.job
        val deadline = System.currentTimeMillis() + waitMillis
        // The job counts as busy while it has child coroutines. At the deadline the loop returns
        // without failing, so callers assert on whatever state was reached by then.
        while (work.children.any() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The installed APK, carrying the attribution value where one is given. */
    private fun installApk(attributionEx: String?) {
        val apk = File(app.cacheDir, "installed.apk")
        ZipOutputStream(apk.outputStream()).use {
            // With no value, the APK gets only a manifest entry, so the attribution entry is
            // absent rather than empty.
            it.putNextEntry(ZipEntry(if (attributionEx != null) "META-INF/attribution_ex" else "META-INF/MANIFEST.MF"))
            it.write((attributionEx ?: "").toByteArray())
        }
        // Pointing sourceDir at this file makes the app's installed APK resolve to it.
        app.applicationInfo.sourceDir = apk.path
    }

    /**
     * Each cache line is one JSON log record, and only the install events are kept.
     */
    private fun installReports() = File(app.filesDir, "lilith_sls/sdk_cache")
        .let { if (it.exists()) it.readLines() else emptyList() }
        .map { JSONObject(it) }.filter { it.getString("event_name") == "douyin_install" }

    private fun reportedFlag() = app.getSharedPreferences("lilith_sdk_sp", 0).getBoolean("douyin_install_reported", false)

    @Test
    fun agreementConfirmedReportsTheDouyinInstallOnce() {
        // At first start the player confirms before the log SDK has its clients: the report waits for them.
        val logSdkReady = CountDownLatch(1)
        val activity = startSdk(logSdkReady)
        // The short 2-second wait lets the confirm run while the log SDK is still held by the
        // gate.
        confirmProtocol(activity, 2_000)
        assertFalse(reportedFlag())
        logSdkReady.countDown()
        awaitLifecycleWork(15_000)
        assertEquals(SDKLifecycle.State.AgreementConfirmed, LilithSDK.getInstance().sdkContext.lifecycle.state)
        // single() fails if the held report was dropped or written twice.
        val custom = JSONObject(installReports().single().getString("custom_content"))
        assertEquals("oaid-dy", custom.getString("oaid"))
        assertEquals("ad-7", custom.getString("attribution_ex"))
        assertTrue(reportedFlag())

        // A second confirmation finds the flag set and adds no report.
        confirmProtocol(activity)
        assertEquals(1, installReports().size)
    }

    @Test
    fun filteredChannelMissingAttributionOrMissingOaidSendNothing() {
        val activity = startSdk()
        val settings = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        // The report filter is set only for the first confirm and then removed, so each later case
        // tests its own cause.
        settings.putString("lilith_sdk_report_filter", "huawei, douyin")
        confirmProtocol(activity)
        settings.remove("lilith_sdk_report_filter")

        installApk(null)
        confirmProtocol(activity)

        // The missing-OAID case resets state and sets a different init code, while the APK carries
        // attribution again.
        freshProcess()
        Device.initCode = 1008611
        installApk("ad-7")
        confirmProtocol(activity)
        // All three cases share one activity and one cache, so the empty list covers every one of
        // them.
        assertEquals(emptyList<JSONObject>(), installReports())
        assertFalse(reportedFlag())
    }
}
