/*
 * Maps each interface to one implementation. A later register replaces it, and get gives null for
 * an unregistered type.
 */
package com.galnotra.sdk.base.spi

import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's services by interface: a part registers its implementation, others get it.
 */
object ServiceManager {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    /**
     * Both names give the same object, for Kotlin and Java callers.
     */
    @get:JvmName("instanceValue")
    val instance: ServiceManager get() = this

    @JvmStatic
    fun getInstance(): ServiceManager = this

    fun <T : Any> register(type: Class<T>, service: T) {
        services[type] = service
    }

    fun <T> get(type: Class<T>): T? = type.cast(services[type])
}
