package com.galnotra.sdk.base.report

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The SDK's report service: its context holds the report parameters once they are ready.
 */
class DAPReportService {
    val reportContext = ReportContext()

    class ReportContext {
        /** null until the report parameters are ready. */
        val initParamsFlow = MutableStateFlow<Map<String, String>?>(null)
    }
}
