/*
 * Gives the login and share tests a live host activity, a listener that turns every login or share
 * outcome into a line in results, and helpers that play the outside apps' side. Each test starts
 * with the recorded requests of the four app SDKs emptied and a freshly set-up activity. It ends
 * with that activity driven through pause, stop and destroy, so nothing one test sent is seen by
 * the next. Answers land on the main looper, so the helpers that deliver one call idle before
 * returning, and a test reads results only after that.
 */
package com.galnotra.sdk.base.strategy.login

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.strategy.login.wechat.BaseWXEntryActivity
import com.galnotra.sdk.common.constant.LoginType
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** The host activity, the apps' stand-ins and recorders shared by the login and share tests. */
abstract class ThirdPartyTestBase {
    protected val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<Activity>
    protected lateinit var host: Activity
    /**
     * Ordered record of every outcome. Tests compare the whole list, so both the order and the
     * count of entries matter.
     */
    protected val results = mutableListOf<String>()

    protected val listener = object : BaseLoginStrategy.PreLoginListener {
        override fun onSuccess(errCode: Int, info: Map<String, String>, sender: BaseLoginStrategy) {
            // A key missing from info is interpolated as the text null. A success without a pass
            // therefore reads, for example, "ok 5 null type=2".
            results += "ok ${info["player_id"]} ${info["pass"]} type=${info["type"]}"
        }

        override fun onFail(errCode: Int, info: Map<String, String>, sender: BaseLoginStrategy) {
            // Only the error code is kept; the info map is dropped.
            results += "fail $errCode"
        }
    }

    /**
     * A share records its success flag and code, for example "share true 0". The third argument is
     * ignored.
     */
    protected val actionListener = BaseLoginStrategy.ActionListener { ok, code, _ -> results += "share $ok $code" }

    @Before
    fun startHost() {
        // These recording lists are static, so they are emptied before each test; otherwise
        // requests sent by an earlier test would be counted again.
        WXAPIFactory.SENT_REQUESTS.clear()
        Tencent.REQUESTS.clear()
        WBAPIFactory.SENT.clear()
        DouYinOpenApiFactory.SENT.clear()
        // setup() takes the activity through create, start and resume, so it can start other
        // activities at once.
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        host = controller.get()
    }

    @After
    fun stopHost() {
        // The activity is torn down in lifecycle order, so its controller is done before the next
        // test builds a new one.
        controller.pause().stop().destroy()
    }

    /**
     * Registers each name with the shadow package manager, so lookups for that package find an
     * installed app. The PackageInfo carries nothing but the name.
     */
    protected fun install(vararg packages: String) = packages.forEach {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = it })
    }

    /**
     * Defaults to the host, and a caller may pass another activity or null. The !! fails the test
     * at once when the SDK returns no strategy for the type.
     */
    protected fun strategy(type: LoginType, activity: Activity? = host) =
        LilithSDK.getInstance().createLoginStrategy(activity, type, listener)!!

    /**
     * Runs every task already posted to the main looper, which is where the callbacks in these
     * tests arrive.
     */
    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * WeChat answering (or launching the app) through the entry activity's intent, or through a new
     * intent to the entry activity still running.
     */
    protected fun wechatSends(message: Any, running: BaseWXEntryActivity? = null): BaseWXEntryActivity {
        // The message writes itself into the bundle. Anything that is not a BaseResp must be a
        // BaseReq, or the cast throws.
        val extras = Bundle()
        if (message is BaseResp) message.toBundle(extras) else (message as BaseReq).toBundle(extras)
        val intent = Intent().putExtras(extras)
        // With a running entry activity, the intent arrives through its onNewIntent. Otherwise a
        // new entry activity is built with the intent and taken only as far as onCreate.
        val entry = running?.also { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent) }
            ?: Robolectric.buildActivity(BaseWXEntryActivity::class.java, intent).create().get()
        idle()
        return entry
    }

    /** An app answering the host's startActivityForResult. */
    protected fun appAnswers(requestCode: Int, data: Intent?, resultCode: Int = Activity.RESULT_OK) {
        LilithSDK.getInstance().onActivityResult(host, requestCode, resultCode, data)
        idle()
    }

    protected fun imageFile(name: String = "pic.png"): File {
        // Writes a 40 by 30 PNG into the cache directory. A second call with the same name
        // overwrites the same file.
        val file = File(app.cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
