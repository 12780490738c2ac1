/*
 * Holds report parameters in a state flow that starts at null, so collectors can wait for the
 * first non-null value.
 */
package com.galnotra.sdk.base.report

import com.galnotra.sdk.logalihelper.helper.ParametersHelper
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The SDK's report service: its context holds the report parameters once they are ready.
 */
class DAPReportService {
    val reportContext = ReportContext()

    class ReportContext {
        /** null until the log SDK that the SDK config init starts has called back (its clients exist). */
        val initParamsFlow = MutableStateFlow<ParametersHelper?>(null)
    }
}
