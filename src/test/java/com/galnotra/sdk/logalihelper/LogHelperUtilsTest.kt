/*
 * Exercises the log helper utilities under Robolectric: MD5 hashing and JSON, hex conversion and
 * object storage in shared preferences, the advertising-ID fetch with its thread and Play Store
 * rules, and device info readings. Each test calls the static helpers directly and compares their
 * results with values computed here or with the emulated device.
 */
package com.galnotra.sdk.logalihelper

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Binder
import android.os.Parcel
import com.galnotra.sdk.idleUntil
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class LogHelperUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun md5OverSeveralChunksAndJson() {
        // 20000 bytes are enough to span several chunks. The expected value is the JDK's MD5
        // rendered as uppercase hex, two digits per byte.
        val bytes = ByteArray(20000) { (it % 251).toByte() }
        val expected = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02X".format(it) }
        assertEquals(expected, Md5Utils.computeMd5(bytes))
        // Empty input has no digest and returns null.
        assertNull(Md5Utils.computeMd5(ByteArray(0)))
        assertEquals("{\"k\":\"v\"}", Md5Utils.toJson(hashMapOf("k" to "v")))
    }

    @Test
    fun prefsObjectStoreRoundTripAndHex() {
        PrefsObjectStore.writeObjectToPrefs(context, PrefsObjectStore.LOGIN_RESULT_KEY, arrayListOf("uid", 7))
        // Stored objects round-trip by value, and a missing key reads as null.
        assertEquals(arrayListOf("uid", 7), PrefsObjectStore.readObjectFromPrefs(context, PrefsObjectStore.LOGIN_RESULT_KEY))
        assertNull(PrefsObjectStore.readObjectFromPrefs(context, "absent"))
        // The bytes 10 and -1 become 0A and FF. Parsing accepts lowercase, while an odd length or
        // a non-hex digit returns null.
        assertEquals("0AFF", PrefsObjectStore.bytesToHex(byteArrayOf(10, -1)))
        assertArrayEquals(byteArrayOf(10, -1), PrefsObjectStore.hexToBytes("0aff"))
        assertNull(PrefsObjectStore.hexToBytes("0AF"))
        assertNull(PrefsObjectStore.hexToBytes("0G"))
    }

    @Test
    fun advertisingIdNeedsWorkerThreadAndPlayStore() {
        // A call on the main thread throws IllegalStateException. A worker thread gets past that
        // check and then fails with NameNotFoundException, since no Play Store package is
        // installed yet.
        val onMain = runCatching { AdvertisingIdFetcher.getAdvertisingInfo(context) }.exceptionOrNull()
        assertTrue(onMain is IllegalStateException)
        var off: Throwable? = null
        val t = Thread { off = runCatching { AdvertisingIdFetcher.getAdvertisingInfo(context) }.exceptionOrNull() }
        t.start(); t.join()
        assertTrue(off is android.content.pm.PackageManager.NameNotFoundException)

        // Google Play's service answers the id and that the user limited ad tracking.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
            ComponentName("com.google.android.gms", "AdIdService"), object : Binder() {
                override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                    reply!!.writeNoException()
                    // Transaction code 1 answers the ID string. Any other code answers 1, which
                    // the fetcher turns into limitTracking true.
                    if (code == 1) reply.writeString("ad-1") else reply.writeInt(1)
                    return true
                }
            })
        var info: AdvertisingIdFetcher.AdIdInfo? = null
        val fetch = Thread { info = AdvertisingIdFetcher.getAdvertisingInfo(context) }.apply { start() }
        // The fetch runs on a worker thread while the main looper is idled, so the service
        // connection can be delivered.
        idleUntil { !fetch.isAlive }
        assertEquals("ad-1" to true, info!!.advertisingId to info!!.limitTracking)
    }

    @Test
    fun deviceInfoFromTheDevice() {
        assertTrue(DeviceInfoHelper.getRefreshRate(context) > 0f)
        assertTrue(DeviceInfoHelper.getTotalMemory(context) >= 0)
        // No getprop on this host: the hardware answers are empty, not an error.
        assertEquals("", DeviceInfoHelper.getHardware())
        // The 3.0 support flag must agree with the reported version number.
        assertEquals(DeviceInfoHelper.getGlEsVersion(context).toDouble() >= 3.0, DeviceInfoHelper.isGlEs30Supported(context))
    }
}
