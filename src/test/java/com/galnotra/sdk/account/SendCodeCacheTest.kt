/*
 * Checks AccountService.sendCodeWithCache against the SDK server. A repeat send for the same
 * target and scene inside the cache window returns the first result without a new code, while
 * other scenes and other owners reach the server. Once the window has passed, the server's own
 * resend limit shows through. The server's code map, keyed target|scene, shows whether a send
 * reached it.
 */
package com.galnotra.sdk.account

import android.os.SystemClock
import com.galnotra.sdk.account.ui.sendCodeWithCache
import com.galnotra.sdk.await
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.core.async.GeneralException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import sdkserver.SdkServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SendCodeCacheTest {
    private val server = SdkServer.start()
    private val codes = server.store["account.codes"] as Map<*, *>
    private val service = AccountService()

    private fun errCode(result: Result<*>) = (result.exceptionOrNull() as GeneralException).errCode

    @Test
    fun aSecondSendInsideTheWindowIsAnsweredFromTheCacheAndKeysStayApart() {
        // Varies the phone per run with the last four digits of uptime. For example, uptime 123456
        // gives 13800003456 and uptime 7 gives 13800007.
        val phone = "1380000" + SystemClock.uptimeMillis() % 10_000
        val first = await { service.sendCodeWithCache(phone, SendCodeType.PHONE, SendCodeScene.LOGIN) }.getOrThrow()
        assertEquals(phone, first.result.target)
        val sent = codes["$phone|login"]

        val again = await { service.sendCodeWithCache(phone, SendCodeType.PHONE, SendCodeScene.LOGIN) }.getOrThrow()
        assertEquals(first, again)
        // assertSame shows the stored code object was not replaced, so the second call never
        // reached the server.
        assertSame(sent, codes["$phone|login"])

        // Another scene, and the same owner keyed by app user, reach the server.
        await { service.sendCodeWithCache(phone, SendCodeType.PHONE, SendCodeScene.BIND) }.getOrThrow()
        assertEquals(true, codes.containsKey("$phone|bind"))
        // The overload keyed by app user "1" is refused with 11013. errCode casts the failure to
        // GeneralException, so any other exception type fails the test.
        assertEquals(11013, errCode(await { service.sendCodeWithCache("app", "1", SendCodeType.PHONE, SendCodeScene.LOGIN) }))

        // Past the cache's expiry the server is asked again, and refuses a resend inside its own window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61))
        assertEquals(11009, errCode(await { service.sendCodeWithCache(phone, SendCodeType.PHONE, SendCodeScene.LOGIN) }))
    }
}
