/*
 * Keeps config JSON as text that must parse; malformed input throws JSONException at construction.
 */
package com.galnotra.sdk.core.bean

import org.json.JSONObject
import java.io.Serializable

/**
 * The env's parkway config (the SDK's remote settings), kept as its JSON text.
 */
class ParkWayInfo(val json: String) : Serializable {
    init {
        JSONObject(json)
    }
}
