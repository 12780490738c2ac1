/*
 * Logs every configuration change this view receives and forwards it to an optional callback, so
 * code holding only an activity can react to rotations without overriding the activity itself.
 */
package com.galnotra.sdk.base.strategy.login.shanyan

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import com.galnotra.sdk.common.util.LLog

class ConfigurationHelperView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    var onConfigurationChangedListener: ((Configuration) -> Unit)? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LLog.i("ConfigurationHelperView", "onConfigurationChanged: $newConfig")
        // With no listener set, the change is only logged.
        onConfigurationChangedListener?.invoke(newConfig)
    }
}
