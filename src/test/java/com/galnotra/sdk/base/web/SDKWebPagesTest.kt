/*
 * Checks the SDK's web layer: the bridge that LilithSDKWebApi installs on a WebView, and the
 * SDKFullScreenWebActivity pages that SDK calls open. bridge() hands the API a WebView that
 * records its loadUrl calls and reports page as its URL, together with a Recorder client. It
 * returns the client the API set on that view, and tests feed URLs to that client. jsbridge URLs
 * run only when page is on the SDK host, and their answers are loaded into the view as javascript:
 * URLs. Other URLs pass on to the Recorder.
 */
package com.galnotra.sdk.base.web

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.LilithSDKWebApi
import com.galnotra.sdk.base.network.HttpsEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SDKWebPagesTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own set-up
     * activity.
     */
    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Starts the page that the last SDK call asked for, as Android would. */
    private fun openedPage(): SDKFullScreenWebActivity {
        val intent: Intent = shadowOf(host).nextStartedActivity
        assertEquals(SDKFullScreenWebActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SDKFullScreenWebActivity::class.java, intent).setup().get()
    }

    private class Recorder : WebViewClient() {
        val urls = mutableListOf<String>()
        /**
         * Records every URL it is given and claims it, so a URL that reaches this client loads
         * nothing.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            urls += url
            return true
        }
    }

    /** The page that the bridge's view shows: one of the SDK host's. */
    private var page = HttpsEngine.getFinalHostUrl() + "/page"

    private fun bridge(): Triple<WebViewClient, MutableList<String>, Recorder> {
        val loaded = mutableListOf<String>()
        val webView = object : WebView(host) {
            override fun loadUrl(url: String) {
                loaded += url
            }

            override fun getUrl() = page
        }
        val proxy = Recorder()
        LilithSDKWebApi.getInstance().start(host, webView, proxy)
        // The API sets its own client on the view; the shadow returns that client, not proxy.
        return Triple(shadowOf(webView).webViewClient, loaded, proxy)
    }

    @Test
    fun bridgeCallRunsTheMethodAndAnswersThroughItsCallback() {
        val (client, loaded, proxy) = bridge()
        // %7B%7D is an empty JSON object, and callback_id 7 names the callback that receives the
        // answer.
        val url = "jsbridge://com.galnotra.sdk/lilith/close?params=%7B%7D&callback_id=7"
        // A page of another site that navigates to the bridge gets nothing run.
        val sdkPage = page
        page = "https://example.org/page"
        assertTrue(client.shouldOverrideUrlLoading(null, url))
        assertFalse(host.isFinishing)
        assertTrue(loaded.isEmpty())
        page = sdkPage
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
        // An unknown method and a URL with no method both get only the acknowledgement, and
        // neither closes the host.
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
    fun protocolPageConfirmationClosesIt() {
        LilithSDK.getInstance().startProtocolViewV2Confirm(host)
        val page = openedPage()
        // The confirmProtocol bridge URL goes straight to the page's own client, and the page
        // finishes.
        shadowOf(page.webView).webViewClient.shouldOverrideUrlLoading(page.webView,
            "jsbridge://com.galnotra.sdk/lilith/confirmProtocol?params=%7B%7D")
        assertTrue(page.isFinishing)
    }

    @Test
    fun sdkPagesOpenInTheSdkOrientation() {
        // The orientation set on the SDK carries over to the page it opens.
        LilithSDK.getInstance().setOrientation(1)
        LilithSDK.getInstance().showThirdShareInfo(host)
        assertEquals(1, openedPage().requestedOrientation)
    }

    @Test
    fun pageWithoutUrlCloses() {
        // Built with no intent, the page finishes during creation and never makes a WebView.
        val page = Robolectric.buildActivity(SDKFullScreenWebActivity::class.java).setup().get()
        assertTrue(page.isFinishing)
        assertNull(page.webView)
    }
}
