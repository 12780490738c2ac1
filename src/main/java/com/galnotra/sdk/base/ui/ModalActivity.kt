package com.galnotra.sdk.base.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.NotifyLifeCycle
import com.galnotra.sdk.base.spi.ServiceManager

/**
 * An SDK screen over the game's. It is a LifecycleOwner, so its lifecycleScope ends with it;
 * the back key leaves it only when it is cancelable; inject() gives the SDK's services. A screen
 * marked NotifyLifeCycle hands its activity results to the SDK's lifecycle observers, which is
 * how a third party's answer reaches the strategy that asked from this screen.
 */
open class ModalActivity(private val cancelable: Boolean) : Activity(), LifecycleOwner {
    private val registry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = registry

    protected inline fun <reified T : Any> inject(): Lazy<T> =
        lazy { ServiceManager.instance.get(T::class.java)!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (cancelable) super.onBackPressed()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (javaClass.isAnnotationPresent(NotifyLifeCycle::class.java)) {
            LilithSDK.getInstance().onActivityResult(this, requestCode, resultCode, data)
        }
    }
}
