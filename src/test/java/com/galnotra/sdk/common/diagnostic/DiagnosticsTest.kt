/*
 * Checks two diagnostic services found through ServiceManager. One provider formats SDK state as
 * text, one key:value line each, and one exporter zips the offline logs and offers them through a
 * share chooser. The info test fixes the current user and role first, so the account, server and
 * role lines have known values. The export test runs once with no log directory to see the failure
 * toast. It then runs with one log file and follows the zip through the content URI that the share
 * carries.
 */
package com.galnotra.sdk.common.diagnostic

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.model.RoleInfo
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theSdkInfoIsOneKeyValueLineEach() {
        // User 42 is logged in with WeChat; the account line is expected to read 1001-42.
        UserManager.getInstance().currentUser = User(42, "token", LoginType.TYPE_WECHAT_LOGIN, User.UserInfo(listOf("1")))
        UserManager.getInstance().roleInfo = RoleInfo().apply { serverId = 7; roleId = "r9" }
        val info = ServiceManager.get(DiagnosticInfoProvider::class.java)!!.getSDKInfo(app)
        // Each line is split at its first colon, so a value such as the host URL keeps its own
        // colons. trimEnd drops the final newline, which would otherwise yield an empty line.
        val lines = info.trimEnd('\n').split("\n").associate { it.substringBefore(":") to it.substringAfter(":") }

        // associate keeps the order in which keys are first seen, so this also checks the order of
        // the lines.
        assertEquals(listOf("sdk_version", "account", "env_id", "host", "network_type", "install_id", "log_session_id",
            "adid", "afid", "server_id", "role_id", "device_model", "android_id", "google_aid", "os_version", "oaid",
            "channel"), lines.keys.toList())
        assertEquals("1001-42", lines["account"])
        assertEquals(HttpsEngine.getFinalHostUrl(), lines["host"])
        assertEquals(LogConfigSettingHelper.getInstance().logSessionId, lines["log_session_id"])
        assertEquals("7", lines["server_id"])
        assertEquals("r9", lines["role_id"])
        // A null context yields no info at all.
        assertEquals("", ServiceManager.get(DiagnosticInfoProvider::class.java)!!.getSDKInfo(null))
    }

    @Test
    fun theLogExportSharesTheOfflineLogsAsAZip() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val exporter = ServiceManager.get(DiagnosticXLogExporter::class.java)!!
        // Removing the directory makes the first export fail with the expected toast.
        File(app.filesDir, "lilith_sls").deleteRecursively()
        exporter.export(activity)
        assertEquals("导出离线日志失败", ShadowToast.getTextOfLatestToast())

        // Writes one log line into lilith_sls/sdk_cache. The zip must hold exactly that entry,
        // with its path kept.
        File(app.filesDir, "lilith_sls/sdk_cache").apply { parentFile!!.mkdirs() }.writeText("{\"event\":\"a\"}\n")
        exporter.export(activity)
        // The export starts a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/zip", share.type)
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://${app.packageName}.lilith_file_provider/cache/park_log.zip", uri.toString())
        // Read permission on the URI must be granted to the app that takes the share.
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The app that takes the share reads the zip through the URI.
        ZipInputStream(app.contentResolver.openInputStream(uri)).use { zip ->
            assertEquals(listOf("lilith_sls/sdk_cache"), generateSequence { zip.nextEntry?.name }.toList())
        }
        // The provider's query gives the display name in column 0 and the size in column 1, and
        // both must match the cached zip file.
        app.contentResolver.query(uri, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("park_log.zip" to File(app.cacheDir, "park_log.zip").length(), it.getString(0) to it.getLong(1))
        }
    }
}
