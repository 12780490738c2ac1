package com.galnotra.sdk.common.diagnostic

import android.content.Context

/** Shares the SDK's offline logs as one zip. */
interface DiagnosticXLogExporter {
    fun export(context: Context)
}
