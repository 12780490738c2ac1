/*
 * Names a bridge method for pages; runtime retention keeps the annotation readable by reflection
 * while the app runs.
 */
package com.galnotra.sdk.base.js;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a {@link JSInterfaceObj} that a page may call by name through the js bridge.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSCall {
    String name();
}
