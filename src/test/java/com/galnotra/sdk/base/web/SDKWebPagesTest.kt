package com.galnotra.sdk.base.web

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.LilithSDKWebApi
import com.galnotra.sdk.base.model.EnvInfo
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.webkit.LLWebBaseJSBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdkserver.SdkServer

@RunWith(RobolectricTestRunner::class)
class SDKWebPagesTest {
    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Starts the page that the last SDK call asked for, as Android would. */
    private fun openedPage(): SDKFullScreenWebActivity {
        val intent: Intent = shadowOf(host).nextStartedActivity
        assertEquals(SDKFullScreenWebActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SDKFullScreenWebActivity::class.java, intent).setup().get()
    }

    private class Recorder : WebViewClient() {
        val urls = mutableListOf<String>()
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            urls += url
            return true
        }
    }

    private fun bridge(): Triple<WebViewClient, MutableList<String>, Recorder> {
        val loaded = mutableListOf<String>()
        val webView = object : WebView(host) {
            override fun loadUrl(url: String) {
                loaded += url
            }
        }
        val proxy = Recorder()
        LilithSDKWebApi.getInstance().start(host, webView, proxy)
        return Triple(shadowOf(webView).webViewClient, loaded, proxy)
    }

    @Test
    fun bridgeCallRunsTheMethodAndAnswersThroughItsCallback() {
        val (client, loaded, proxy) = bridge()
        val url = "jsbridge://com.galnotra.sdk/lilith/close?params=%7B%7D&callback_id=7"
        assertTrue(client.shouldOverrideUrlLoading(null, url))
        assertTrue(host.isFinishing)
        assertEquals(listOf(
            "javascript:window.lilithBridge.handleCallbacks(\"lilith\", \"7\", \"{\\\"code\\\":0}\")",
            "javascript:window.lilithBridge.onBridgeRequested(\"jsbridge:\\/\\/com.galnotra.sdk\\/lilith\\/close?params=\\u00257B\\u00257D&callback_id=7\")"),
            loaded)
        assertTrue(proxy.urls.isEmpty())
    }

    @Test
    fun unknownOrBadBridgeUrlsAreAcknowledgedAndOtherUrlsGoToTheWrappedClient() {
        val (client, loaded, proxy) = bridge()
        for (url in listOf("jsbridge://com.galnotra.sdk/lilith/nothing", "jsbridge://com.galnotra.sdk/lilith")) {
            loaded.clear()
            client.shouldOverrideUrlLoading(null, url)
            assertEquals(1, loaded.size)
            assertTrue(loaded[0].startsWith("javascript:window.lilithBridge.onBridgeRequested("))
        }
        assertFalse(host.isFinishing)
        assertTrue(client.shouldOverrideUrlLoading(null, "https://example.org/page"))
        assertEquals("https://example.org/page", proxy.urls.last())
    }

    @Test
    fun visitWebOpensTheFullScreenPageWithTheSdkUserAgent() {
        LilithSDK.getInstance().startFullScreenBrowserActivity(host, "https://example.org/news", 1)
        val page = openedPage()
        val webView = page.webView
        assertEquals("https://example.org/news", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.userAgentString.endsWith(" " + LLWebBaseJSBridge.getUA()))
        assertEquals(1, page.requestedOrientation)
        assertTrue(page.mRootView.childCount > 1)
    }

    @Test
    fun customerServiceCountReachesTheListenerAndItsPageOpensForTheEnvironment() {
        SdkServer.start().store["cs_unread:psp-7"] = 3
        val app = host.application
        LilithSDK.getInstance().init(app)
        val counts = mutableListOf<Int>()
        LilithSDK.getInstance().setUpCustomerService("psp-7", "lilith:official:obt") { counts += it }
        val deadline = System.currentTimeMillis() + 5000
        while (counts.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf(3), counts)
        LilithSDK.getInstance().showCustomerServicePage("cn")
        val intent = shadowOf(app).nextStartedActivity
        val webView = Robolectric.buildActivity(SDKFullScreenWebActivity::class.java, intent).setup().get().webView
        assertEquals(HttpsEngine.getFinalHostUrl() + "/web/customer_service?psp_id=psp-7&channel=lilith%3Aofficial%3Aobt&env=cn&debug=0",
            shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun protocolPageConfirmationClosesIt() {
        LilithSDK.getInstance().startProtocolViewV2Confirm(host)
        val page = openedPage()
        assertEquals(HttpsEngine.getFinalHostUrl() + "/web/protocol", shadowOf(page.webView).lastLoadedUrl)
        shadowOf(page.webView).webViewClient.shouldOverrideUrlLoading(page.webView,
            "jsbridge://com.galnotra.sdk/lilith/confirmProtocol?params=%7B%7D")
        assertTrue(page.isFinishing)
    }

    @Test
    fun thirdShareAndPersonalInfoPagesOpenWithTheirParametersInTheSdkOrientation() {
        LilithSDK.getInstance().setOrientation(1)
        LilithSDK.getInstance().showThirdShareInfo(host)
        val page = openedPage()
        assertEquals(HttpsEngine.getFinalHostUrl() + "/web/third_share_info", shadowOf(page.webView).lastLoadedUrl)
        assertEquals(1, page.requestedOrientation)
        LilithSDK.getInstance().showPersonalInfo(host, EnvInfo().apply { imEnvId = "im1"; forumEnvId = "f 2" })
        assertEquals(HttpsEngine.getFinalHostUrl() + "/web/personal_info?im_env_id=im1&forum_env_id=f%202",
            shadowOf(openedPage().webView).lastLoadedUrl)
    }

    @Test
    fun pageWithoutUrlCloses() {
        val page = Robolectric.buildActivity(SDKFullScreenWebActivity::class.java).setup().get()
        assertTrue(page.isFinishing)
        assertNull(page.webView)
    }
}
