package com.galnotra.sdk.base

/** Marks an SDK activity whose lifecycle the SDK's lifecycle observers are told of. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class NotifyLifeCycle
