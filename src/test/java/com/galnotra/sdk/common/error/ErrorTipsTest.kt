/*
 * Checks how error codes and exceptions become user-facing text. CommonErrorHelper gives the
 * general tips. EmailCodeError and SendCodeError override some codes and fall back to the general
 * text for the rest. SendCodeErrorHelper adds countdown seconds and toasts for the send-code flow.
 * Most expected texts are built from the app's string resources, so the assertions follow resource
 * changes.
 */
package com.galnotra.sdk.common.error

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.galnotra.sdk.R
import com.galnotra.sdk.account.ui.SendCodeErrorHelper
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.core.async.GeneralException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CancellationException

@RunWith(RobolectricTestRunner::class)
class ErrorTipsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private fun str(id: Int) = context.getString(id)

    @Test
    fun commonTipsForListedUnlistedAndCancelledErrors() {
        // Codes 905, 500 and 901 in these tests all come out as the internal-error text with the
        // code appended in parentheses. A code with no entry, such as 4242, is formatted into the
        // connection-error text.
        assertEquals(str(R.string.lilith_sdk_server_internal_error_new) + "(905)",
            CommonErrorHelper.getErrorTips(context, GeneralException(905, "busy")).toString())
        assertEquals(str(R.string.lilith_sdk_verify_code_fail),
            CommonErrorHelper.getErrorTips(context, 11023, null).toString())
        assertEquals(context.getString(R.string.lilith_sdk_abroad_err_connection, "4242"),
            CommonErrorHelper.getErrorTips(context, GeneralException(4242, null)).toString())
        // A cancelled call and code 11025 both give an empty tip, so callers that show tips must
        // cope with "".
        assertEquals("", CommonErrorHelper.getErrorTips(context, CancellationException()).toString())
        assertEquals("", CommonErrorHelper.getErrorTips(context, 11025, null).toString())
        // A non-zero unknown-error resource replaces the generic text.
        assertEquals(str(R.string.lilith_sdk_send_captcha_fail),
            CommonErrorHelper.getErrorTips(context, IllegalStateException(), R.string.lilith_sdk_send_captcha_fail).toString())
        // Here the expected text comes from ServerErrorMsg rather than from a resource.
        assertEquals(ServerErrorMsg.get(11006), CommonErrorHelper.getErrorTips(context, 11006, null).toString())
    }

    @Test
    fun emailAndSendCodeErrorsOverrideThenFallBack() {
        // A flow's own table is checked first. Codes it lacks fall through to the general tips, as
        // 500 and 77 show.
        assertEquals(str(R.string.lilith_sdk_email_bindfail), EmailCodeError.getErrorMsg(context, 12017))
        assertEquals(str(R.string.lilith_sdk_operations_too_frequent), SendCodeError.getErrorMsg(context, 11009))
        assertEquals(str(R.string.lilith_sdk_server_internal_error_new) + "(500)", SendCodeError.getErrorMsg(context, 500))
        assertEquals(context.getString(R.string.lilith_sdk_abroad_err_connection, "77"), EmailCodeError.getErrorMsg(context, 77))
    }

    @Test
    fun sendCodeTipsCountDownAndToast() {
        // Only 11009 gets the 60-second wait. Any other code, and any exception that is not a
        // GeneralException, gets 5.
        assertEquals(60, SendCodeErrorHelper.getCountDownSeconds(GeneralException(11009, null)))
        assertEquals(5, SendCodeErrorHelper.getCountDownSeconds(GeneralException(11008, null)))
        assertEquals(5, SendCodeErrorHelper.getCountDownSeconds(RuntimeException()))
        // Code 11008 maps to this fixed literal, not to a resource.
        assertEquals("验证码发送失败，请稍后再试。", SendCodeErrorHelper.getErrorTips(context, GeneralException(11008, null)))
        assertEquals(str(R.string.lilith_sdk_server_internal_error_new) + "(901)",
            SendCodeErrorHelper.getErrorTips(context, GeneralException(901, null)).toString())

        // ShadowToast keeps the latest toast shown, so null here means the cancelled send raised
        // none.
        SendCodeErrorHelper.showSendCodeError(context, CancellationException())
        assertNull(ShadowToast.getLatestToast())
        SendCodeErrorHelper.showSendCodeError(context, GeneralException(11022, null))
        assertEquals(str(R.string.lilith_sdk_send_captcha_limit), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sendCodeSceneFromSceneString() {
        // Matching is case-sensitive, and an empty string has no scene.
        assertEquals(SendCodeScene.LOGIN_BIND, SendCodeScene.fromString("login_bind"))
        assertNull(SendCodeScene.fromString("LOGIN_BIND"))
        assertNull(SendCodeScene.fromString(""))
    }
}
