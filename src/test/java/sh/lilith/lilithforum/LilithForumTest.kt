/*
 * Drives the forum module through its public LilithForum calls against SdkServer and the
 * ForumEndpoints fakes. Login fetches the server URL and saves it in prefs. A red-point timer
 * polls notifications and reports through callback codes and a broadcast. show builds the forum
 * page URL and stops the timer. Page events come back through broadcasts, bridge calls and an
 * online-time log. Every test shares the LilithForumInternal singleton, so @Before clears its
 * receiver and @After stops its timer.
 */
package sh.lilith.lilithforum

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.galnotra.sdk.base.web.SDKFullScreenWebActivity
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.idleUntil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdkserver.ForumEndpoints
import sdkserver.SdkServer
import sh.lilith.lilithforum.activities.LilithForumMainActivity
import sh.lilith.lilithforum.common.LilithForumInternal
import sh.lilith.lilithforum.common.web.ForumBridge
import sh.lilith.lilithforum.common.web.LilithForumCallbackHelper
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class LilithForumTest {
    private val server = SdkServer.start()
    private val internal = LilithForumInternal.getInstance()
    private lateinit var game: Activity
    /**
     * Callback codes can arrive on worker threads, so the list is synchronized.
     */
    private val codes: MutableList<Int> = Collections.synchronizedList(mutableListOf())

    /**
     * Reflection into the singleton's private fields, used to reset and inspect its state.
     */
    private fun field(name: String) =
        LilithForumInternal::class.java.getDeclaredField(name).apply { isAccessible = true }

    @Before
    fun initForum() {
        field("mReceiver").set(internal, null) // the forum keeps its receiver for the app's life
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        LilithForum.init(game)
        LilithForum.setCallback { code, _ -> codes += code }
    }

    @After
    fun stopTimer() = internal.stopRedPointTimer()

    private fun prefs() = game.getSharedPreferences(LilithForumMainActivity::class.java.name, Context.MODE_PRIVATE)

    /**
     * The fakes are keyed by env and by the game server named gs-env. Login counts as complete
     * once the server URL is stored.
     */
    private fun login(env: String, url: String = server.url(), unread: Int = 0) {
        ForumEndpoints.addSite(server, env, url, "acc", "gs-$env")
        ForumEndpoints.addNotifications(server, "gs-$env", 42, unread)
        LilithForum.login(ForumLoginParam(env, "app1", "1001", "tok", 42, "zh_CN", false))
        idleUntil { prefs().contains("lilith_forum_sp_param_server_url") }
    }

    private fun openPage(): LilithForumMainActivity {
        // Asserts that the game started the forum page, then builds that page from the same intent
        // so it sees the SDK's extras.
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(LilithForumMainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(LilithForumMainActivity::class.java, intent).setup().get()
    }

    @Test
    fun loginLoadsServerUrlAndUnreadNotificationsShowTheRedPoint() {
        val counts = Collections.synchronizedList(mutableListOf<Int>())
        game.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { counts += i.getIntExtra("count", -1) }
        }, IntentFilter(game.packageName + ".lilithforum.redpoint"), Context.RECEIVER_NOT_EXPORTED)
        login("env-red", unread = 3)
        assertEquals(server.url(), prefs().getString("lilith_forum_sp_param_server_url", null))
        idleUntil { codes.contains(1) }
        shadowOf(Looper.getMainLooper()).idle() // the broadcast went out before the callback
        // Exactly one broadcast, carrying the 3 unread.
        assertEquals(listOf(3), counts)
        idleUntil { field("redPointTimer").get(internal) == null } // a shown red point stops the polling
    }

    @Test
    fun serverWithoutConfigIsAskedAgainUpToTheLimit() {
        LilithForum.login(ForumLoginParam("env-none", "app1", "1001", "tok", 42, "en", false))
        // The fake server counts config requests per env, and none yet reads as 0.
        fun asked() = server.store["forum.config_requests.env-none"] as Int? ?: 0
        val main = shadowOf(Looper.getMainLooper())
        // Each round waits for the nth request and, before the last, for a retry scheduled on the
        // main looper. It then advances the clock 1 second to fire that retry, up to 61 requests
        // in all.
        for (n in 1..61) {
            idleUntil { asked() == n && (n == 61 || main.nextScheduledTaskTime != Duration.ZERO) }
            main.idleFor(Duration.ofSeconds(1))
        }
        Thread.sleep(50)
        // A further 5 seconds of clock brings no 62nd request and stores no URL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(61, asked())
        assertFalse(prefs().contains("lilith_forum_sp_param_server_url"))
    }

    @Test
    fun showOpensTheForumPageOnTheGeneratedUrlAndStopsTheTimer() {
        login("env-show")
        idleUntil { codes.contains(2) } // the timer's first refresh answers on its own thread
        LilithForum.show(OrientationMode.ROTATABLE)
        assertNull(field("redPointTimer").get(internal))
        val page = openPage()
        val params = page.intent.getSerializableExtra(SDKFullScreenWebActivity.EXTRA_PARAMS) as WebViewParams
        // ROTATABLE still yields orientation=portrait. The query carries the site's access type
        // and game server.
        val url = server.url() + "?access_type=acc&game_server=gs-env-show&orientation=portrait"
        assertEquals(url, params.url)
        assertEquals(url, shadowOf(page.webView).lastLoadedUrl)
        assertTrue(page.webView.settings.userAgentString.endsWith(" FF_SDK_WV/1.0.0 LLSDK_WV/1.0"))
        assertNotNull(shadowOf(page.webView).getJavascriptInterface(ForumBridge.getJavaScriptName()))
        // The zh_CN login locale shows up on the page as language zh.
        assertEquals("zh", page.resources.configuration.locales[0].language)
    }

    @Test
    fun emptyServerUrlOpensNothing() {
        login("env-empty", url = "")
        LilithForum.show(OrientationMode.PORTRAIT)
        assertNull(shadowOf(game).nextStartedActivity)
    }

    @Test
    fun showBroadcastOpensItsUrl() {
        login("env-cast")
        // Type 1000 asks to open the given URL, and the page URL gets the same query appended.
        game.sendBroadcast(Intent(game.packageName + ".lilithforum.action").setPackage(game.packageName)
            .putExtra("type", 1000).putExtra("url", server.url() + "/post/7"))
        shadowOf(Looper.getMainLooper()).idle()
        val params = openPage().intent.getSerializableExtra(SDKFullScreenWebActivity.EXTRA_PARAMS) as WebViewParams
        assertTrue(params.url, params.url.startsWith(server.url() + "/post/7?access_type=acc&game_server=gs-env-cast"))
    }

    @Test
    fun bindResultReachesThePage() {
        login("env-bind")
        LilithForum.show(OrientationMode.PORTRAIT)
        val page = openPage()
        LilithForum.sendBindResult(game, true)
        shadowOf(Looper.getMainLooper()).idle()
        // The bind result reaches the page as JavaScript that first checks the page defines the
        // handler.
        assertEquals("window.onBindPhoneResult && window.onBindPhoneResult(true)",
            shadowOf(page.webView).lastEvaluatedJavascript)
    }

    @Test
    fun leavingThePageReportsItsOnlineTimeSigned() {
        login("env-time")
        LilithForum.show(OrientationMode.PORTRAIT)
        Robolectric.buildActivity(LilithForumMainActivity::class.java, shadowOf(game).nextStartedActivity)
            .setup().pause().stop()
        idleUntil { ForumEndpoints.onlineLogs(server).any { it.contains("gs-env-time") } }
        val log = JSONObject(ForumEndpoints.onlineLogs(server).first { it.contains("gs-env-time") })
        // role_id 42 is the one given at login.
        assertEquals(42L, log.getLong("role_id"))
        assertEquals("acc", log.getString("access_type"))
        assertTrue(log.has("online_time"))
    }

    @Test
    fun quickLoginClearsTheRedPointAndRestartsTheTimer() {
        login("env-quick", unread = 2)
        idleUntil { codes.contains(1) }
        LilithForumCallbackHelper(game).quickLogin()
        val main = shadowOf(Looper.getMainLooper())
        // quickLogin schedules work on the main looper. The test waits for it, advances 2 seconds,
        // then expects callback code 2 and a running timer.
        idleUntil { main.nextScheduledTaskTime != Duration.ZERO }
        main.idleFor(Duration.ofSeconds(2))
        idleUntil { codes.contains(2) }
        assertNotNull(field("redPointTimer").get(internal))
    }

    @Test
    fun exitFinishesTheAttachedPagesOnly() {
        login("env-exit")
        LilithForum.show(OrientationMode.PORTRAIT)
        val intent = shadowOf(game).nextStartedActivity
        val first = Robolectric.buildActivity(LilithForumMainActivity::class.java, intent).setup()
        val second = Robolectric.buildActivity(LilithForumMainActivity::class.java, intent).setup()
        // The second page is destroyed before exit, so only the still-attached first page is
        // finished.
        second.pause().stop().destroy()
        LilithForumCallbackHelper(first.get()).exit()
        assertTrue(first.get().isFinishing)
        assertFalse(second.get().isFinishing)
    }

    @Test
    fun realLocaleKeepsListedLocalesAndCutsOthersToTheirLanguage() {
        val real = LilithForumInternal::class.java.getDeclaredMethod("getRealLocale", String::class.java)
            .apply { isAccessible = true }
        // pt_BR is cut to its language pt, while zh_CN is kept whole, and null gives "".
        assertEquals("pt", real.invoke(internal, "pt_BR"))
        assertEquals("zh_CN", real.invoke(internal, "zh_CN"))
        assertEquals("", real.invoke(internal, null))
    }
}
