package com.galnotra.sdk.domestic

import android.os.Looper
import com.bun.miitmdid.core.MdidSdkHelper.Device
import com.galnotra.sdk.common.util.ReportUtil
import com.galnotra.sdk.domestic.utils.OaidHelper
import com.galnotra.sdk.domestic.utils.RunOnce
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OaidHelperTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun freshProcess() {
        // OaidHelper keeps its cache and its one init for the process; each test is a new process.
        OaidHelper::class.java.getDeclaredField("oaidCache").apply { isAccessible = true }.set(null, null)
        val once = OaidHelper::class.java.getDeclaredField("runOnceInit").apply { isAccessible = true }.get(null)
        RunOnce::class.java.getDeclaredField("done").apply { isAccessible = true }.set(once, false)
        Device.certificateRefused = false
        Device.oaid = null
    }

    private fun initTimed(): Pair<String, Long> {
        val start = System.currentTimeMillis()
        val oaid = runBlocking { OaidHelper.initOaid(context) }
        return oaid to System.currentTimeMillis() - start
    }

    @Test
    fun delayedAnswerIsAwaitedAndTheFirstOaidIsCached() {
        Device.initCode = 1008614
        Thread { Thread.sleep(300); Device.answer("oaid-first") }.start()
        assertEquals("oaid-first", initTimed().first)
        assertEquals("oaid-first", ReportUtil.getOaIdFromSp(context))

        Device.initCode = 1008610
        Device.oaid = "oaid-other"
        assertEquals("oaid-first", initTimed().first)
    }

    @Test
    fun otherCodesResumeAtOnceWithNoOaid() {
        for (code in listOf(1008612, 1008616)) {
            freshProcess()
            Device.initCode = code
            val (oaid, millis) = initTimed()
            assertEquals("", oaid)
            assertTrue("code $code waited $millis ms", millis < 5_000)
        }
    }

    @Test
    fun refusedCertificateEndsWithEmpty() {
        Device.certificateRefused = true
        Device.initCode = 1008610
        Device.oaid = "oaid-1"
        assertEquals("", initTimed().first)
    }

    @Test
    fun awaitedAnswerIsBoundedByTheTimeoutAndALateOneStillFillsTheCache() {
        Device.initCode = 1008610
        val (oaid, millis) = initTimed()
        assertEquals("", oaid)
        assertTrue("waited $millis ms", millis in 9_000..15_000)

        Device.answer("oaid-late")
        assertEquals("oaid-late", initTimed().first)
    }

    @Test
    fun callbackAnswersOnTheMainThread() {
        Device.initCode = 1008610
        Device.oaid = "oaid-main"
        var answer: String? = null
        var thread: Thread? = null
        OaidHelper.initOaid(context) { answer = it; thread = Thread.currentThread() }
        val deadline = System.currentTimeMillis() + 5_000
        while (answer == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals("oaid-main", answer)
        assertEquals(Looper.getMainLooper().thread, thread)
    }
}
