/*
 * Reads one setting as an app string resource looked up by name at run time.
 */
package com.galnotra.sdk.base.config

import android.content.Context

/**
 * The SDK's config settings (lilith_sdk_*), read from the app's string resources by name.
 */
object AndroidResConfig {
    /** The string resource called name, or defaultValue where the app has none (or no context). */
    @JvmStatic
    fun getConfigValue(context: Context?, name: String, defaultValue: String?): String? {
        if (context == null) return defaultValue
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        // getIdentifier answers 0 when the package has no string of that name, so a missing
        // setting falls back to defaultValue.
        return if (id == 0) defaultValue else context.getString(id)
    }
}
