/*
 * Keeps config JSON as text that must parse; malformed input throws JSONException at construction.
 */
package com.galnotra.sdk.core.bean

import org.json.JSONObject
import java.io.Serializable

/**
 * The env's report config (where and what the SDK reports), kept as its JSON text.
 */
class ReportJsonInfo(val json: String) : Serializable {
    init {
        JSONObject(json)
    }
}
