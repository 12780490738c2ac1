/*
 * Zips the offline logs and hands the archive to the system share sheet. export asks the log
 * factory for a zip named "park_log" and turns it into a content URI through a file provider whose
 * authority is the package name plus ".lilith_file_provider". shareFile then opens a chooser for
 * it. If zipping returns null, a toast is shown and nothing is shared.
 */
package com.galnotra.sdk.common.diagnostic

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.common.offline.log.XLogFactory
import com.galnotra.sdk.provider.LilithShareProvider

class DiagnosticXLogExporterImpl : DiagnosticXLogExporter {

    override fun export(context: Context) {
        val file = XLogFactory.getInstance().zipLog(context, "park_log")
        if (file == null) {
            Toasts.show(context, "导出离线日志失败")
            return
        }
        val uri = LilithShareProvider.getUriForFile(
            context,
            context.packageName+ ".lilith_file_provider", file
        )
        shareFile(context, uri)
    }

    private fun shareFile(context: Context, uri: Uri) {
        try {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = "application/zip"
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            // Without this grant, the receiving app could not open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(shareIntent, "分享文件"))
        } catch (e: Exception) {
            // A failure to launch the chooser, such as no matching activity, is only printed and
            // never reported to the user.
            e.printStackTrace()
        }
    }
}
