package com.galnotra.sdk.common.offline.log

import android.content.Context
import com.galnotra.sdk.common.util.LLog
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The SDK's offline logs: the log SDK's local caches under the app's files. */
class XLogFactory private constructor() {
    companion object {
        private const val LOG_DIR = "lilith_sls"
        private val instance = XLogFactory()

        @JvmStatic
        fun getInstance(): XLogFactory = instance
    }

    /** Zips every offline log into the app's cache as name.zip; null where there is none or it fails. */
    fun zipLog(context: Context, name: String): File? {
        val logs = File(context.filesDir, LOG_DIR).walkTopDown().filter { it.isFile }.toList()
        if (logs.isEmpty()) return null
        val zip = File(context.cacheDir, "$name.zip")
        return try {
            ZipOutputStream(zip.outputStream()).use { out ->
                for (log in logs) {
                    out.putNextEntry(ZipEntry(log.relativeTo(context.filesDir).path))
                    log.inputStream().use { it.copyTo(out) }
                    out.closeEntry()
                }
            }
            zip
        } catch (e: Exception) {
            LLog.w("XLogFactory", "zipLog failed", e)
            null
        }
    }
}
