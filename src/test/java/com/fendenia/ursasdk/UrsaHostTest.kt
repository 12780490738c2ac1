/*
 * OtherEnvActivity lets a test replace the launcher's assets or its env id string through static
 * companion fields, which every start of that activity reads; setUp clears envAssets, and tests
 * that set envId reset it themselves. UrsaHostTest checks the host app around the SDK: the
 * application start, the activity start up to initOK, push delivery from JPushInterface to Unity
 * messages, reading llhenv.txt, lifecycle and input forwarding recorded in UnityPlayer.CALLS, and
 * UrsaSDK's utility calls. Unity messages are formatted as target.method(argument) so they can be
 * compared as strings.
 */
package com.fendenia.ursasdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.Signature
import android.content.res.AssetManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.os.Vibrator
import android.provider.Settings
import android.view.KeyEvent
import android.view.MotionEvent
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.ActivityLifeCycleObserver
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.idleUntil
import com.unity3d.player.R
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import sdkserver.SdkServer
import sh.lilith.lilithforum.common.LilithForumInternal
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The launcher with its env id or llhenv.txt replaced, as another build of the app would have them. */
class OtherEnvActivity : UrsaUnityPlayerActivity() {
    /**
     * Replacement assets, when set, are where llhenv.txt is read from; null keeps the real assets.
     */
    override fun getAssets(): AssetManager = envAssets ?: super.getAssets()

    override fun getResources(): Resources {
        val base = super.getResources()
        val envId = envId ?: return base
        @Suppress("DEPRECATION")
        return object : Resources(base.assets, base.displayMetrics, base.configuration) {
            /**
             * Only the env id string is replaced, and every other id goes to the real resources.
             */
            override fun getString(id: Int) = if (id == R.string.lilith_sdk_envid) envId else base.getString(id)
        }
    }

    companion object {
        var envAssets: AssetManager? = null
        var envId: String? = null
    }
}

@RunWith(RobolectricTestRunner::class)
class UrsaHostTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        SdkServer.start()
        UnityPlayer.MESSAGES.clear()
        UnityPlayer.CALLS.clear()
        OtherEnvActivity.envAssets = null
    }

    private fun messages() = UnityPlayer.MESSAGES.map { "${it[0]}.${it[1]}(${it[2]})" }

    private fun <T : UrsaUnityPlayerActivity> start(type: Class<T>): T =
        Robolectric.buildActivity(type).setup().get().also { idleUntil { it.sdkInitState.value() >= SDKHelper.SDKInitState.initOK.value() } }

    @Test
    fun appStartInitsTheSdkWithTheAppsSettings() {
        assertTrue(app is UrsaApplication)
        assertEquals(app, SDKConfig.context)
        // The Application is created before any activity and already holds the app id "1001".
        assertEquals("1001", LilithSDK.getInstance().appId)
    }

    @Test
    fun activityStartReachesInitOkWithAppInfoPushAndForum() {
        val activity = start(UrsaUnityPlayerActivity::class.java)
        assertEquals(SDKHelper.SDKInitState.initOK, activity.sdkInitState)
        assertEquals("2001", SDKHelper.Instance().envId)
        assertEquals("psp_ursa_cn", SDKHelper.Instance().pspId)
        assertEquals("ursa_forum_cn", SDKHelper.Instance().forumEnvId)
        assertEquals(app.packageName, SDKHelper.Instance().appInfo.packageName)
        // The forum keeps the started activity as its base activity.
        assertEquals(activity, LilithForumInternal.getInstance().baseActivity)
        // Push: the registration reaches the receiver, which hands the id to Unity.
        shadowOf(Looper.getMainLooper()).idle()
        val id = JPushInterface.getRegistrationID(activity)
        // The registration id is the only message, sent as OnFetchFcmToken.
        assertEquals(listOf("SDKEventListener.OnFetchFcmToken($id)"), messages())
        assertEquals(id, UrsaSDK.getFirebaseToken())
    }

    @Test
    fun pushedMessagesAndNotificationsReachTheReceiver() {
        val message = CustomMessage().apply { messageId = "m1"; title = "News"; content = "hello"; extras = "{\"k\":1}" }
        val notice = NotificationMessage().apply { messageId = "n1"; title = "Sale"; alert = "50% off" }
        JPushInterface.deliver(app, message, false)
        JPushInterface.deliver(app, notice, false)
        // false delivers the notice as arrived and true as opened, as the log order shows.
        JPushInterface.deliver(app, notice, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("[onMessage] $message", "[onNotifyMessageArrived] $notice", "[onNotifyMessageOpened] $notice"),
            ShadowLog.getLogsForTag("JPushMessageReceiver").map { it.msg })

        // The push service connects before any activity exists: the id still reaches Unity.
        SDKHelper.Instance().setAct(null)
        JPushInterface.init(app)
        shadowOf(Looper.getMainLooper()).idle()
        // Only this message appears, so the earlier deliveries sent nothing to Unity.
        assertEquals(listOf("SDKEventListener.OnFetchFcmToken(${JPushInterface.getRegistrationID(app)})"), messages())
    }

    @Test
    fun llhenvLackingAKeyKeepsTheFieldsReadBeforeIt() {
        val zip = File(app.cacheDir, "env.apk")
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("assets/llhenv.txt"))
            // The file lacks a key that is read after pspId, so reading stops there: pspBbxRegion
            // and forumEnvId keep "before" even though communityId is given.
            it.write("{\"pspId\":\"p2\",\"communityId\":\"f2\"}".toByteArray())
        }
        // A bare AssetManager that holds only the zip; addAssetPath is hidden API, so it is called
        // by reflection.
        val assets = AssetManager::class.java.getConstructor().newInstance()
        AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(assets, zip.path)
        OtherEnvActivity.envAssets = assets
        // Marker values show which fields the start left untouched.
        SDKHelper.Instance().pspBbxRegion = "before"
        SDKHelper.Instance().forumEnvId = "before"
        start(OtherEnvActivity::class.java)
        assertEquals("p2", SDKHelper.Instance().pspId)
        assertEquals("before", SDKHelper.Instance().pspBbxRegion)
        assertEquals("before", SDKHelper.Instance().forumEnvId)
    }

    @Test
    fun lifecycleAndInputReachUnityAndTheSdkObservers() {
        val controller = Robolectric.buildActivity(UrsaUnityPlayerActivity::class.java).setup()
        val activity = controller.get()
        val seen = mutableListOf<String>()
        // The observer is keyed to the Unity activity's class name, so it gets that activity's
        // callbacks.
        val observer = object : ActivityLifeCycleObserver(UrsaUnityPlayerActivity::class.java.name) {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { seen += "result $requestCode $resultCode" }
            override fun onDestroy() { seen += "destroy" }
        }
        Observables.internal.addObserver(observer, 1)
        // Request 11101 with RESULT_OK (-1) reaches the observer as "result 11101 -1".
        shadowOf(activity).callOnActivityResult(11101, Activity.RESULT_OK, null)
        activity.onWindowFocusChanged(true)
        // Level 20 (TRIM_MEMORY_UI_HIDDEN) is forwarded to Unity as lowMemory.
        activity.onTrimMemory(20)
        controller.configurationChange(Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        // The activity handles the change itself, so the same instance stays and Unity gets
        // configurationChanged.
        assertSame(activity, controller.get())
        val now = SystemClock.uptimeMillis()
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        controller.pause().stop().destroy()
        // Removed before the asserts so the observer cannot leak into other tests.
        Observables.internal.deleteObserver(observer)
        assertEquals(listOf("result 11101 -1", "destroy"), seen)
        // The back key both injects the event into Unity and sends OnClickBtnBack, and destroy
        // reaches Unity as quit.
        assertTrue(messages().contains("SDKEventListener.OnClickBtnBack()"))
        assertEquals(listOf("resume", "windowFocusChanged true", "lowMemory", "configurationChanged", "injectEvent KeyEvent",
            "injectEvent MotionEvent", "pause", "quit"), UnityPlayer.CALLS)
    }

    @Test
    fun notificationPermissionStatusRequestAndSettings() {
        val activity = Robolectric.buildActivity(UrsaUnityPlayerActivity::class.java).setup().get()
        val permission = "android.permission.POST_NOTIFICATIONS"
        // 0 when the permission is not granted and no rationale is due, 1 when a rationale should
        // be shown, and -1 once it is granted.
        assertEquals(0, UrsaSDK.getPushPermissionState())
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(permission, true)
        assertEquals(1, UrsaSDK.getPushPermissionState())
        shadowOf(app).grantPermissions(permission)
        assertEquals(-1, UrsaSDK.getPushPermissionState())
        UrsaSDK.queryPushPermission()
        val request = shadowOf(activity).lastRequestedPermission
        // The request uses code 10 and asks only for POST_NOTIFICATIONS.
        assertEquals(10 to listOf(permission), request.requestCode to request.requestedPermissions.toList())
        UrsaSDK.openAppNotificationSettings()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(app.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun unityUtilities() {
        val activity = Robolectric.buildActivity(UrsaUnityPlayerActivity::class.java).setup().get()
        UrsaSDK.MakeAToast("hello", 0)
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        // Robolectric's StatFs blocks are 4096 bytes, so 262144 available blocks make 1024 MB of
        // free space.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 300000, 262144, 262144)
        assertEquals(1024.0, UrsaSDK.GetFreeDisk(), 0.0)
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("0102"))
        // The signature bytes 01 02 are hashed with SHA-256 and written as uppercase hex pairs
        // joined by colons.
        val expected = MessageDigest.getInstance("SHA-256").digest(byteArrayOf(1, 2)).joinToString(":") { "%02X".format(it) }
        assertEquals(expected, UrsaSDK.GetSha256())
        val vibrator = shadowOf(activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        UrsaSDK.vibrateOnce(200, 100)
        // vibrateOnce(200, 100) vibrates for 200 ms.
        assertEquals(200L, vibrator.milliseconds)
        assertTrue(vibrator.isVibrating)
        UrsaSDK.vibrateCancel()
        assertFalse(vibrator.isVibrating)
        assertEquals(Build.HARDWARE, UrsaSDK.getHardware())
        assertEquals(Build.VERSION.SDK_INT, UrsaSDK.getOsVersion())
        UrsaSDK.setDebugModel()
        assertTrue(SDKHelper.Instance().isDebugModel)
        UrsaSDK.jumpPushSetting(3)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.action)
        // The channel number is passed as a string extra, so 3 becomes "3".
        assertEquals("3", intent.getStringExtra("android.provider.extra.CHANNEL_ID"))
    }
}
