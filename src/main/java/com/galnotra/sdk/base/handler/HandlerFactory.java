/*
 * Keeps one lazily created instance per handler class in a map guarded by the class lock, so
 * concurrent first calls create only one.
 */
package com.galnotra.sdk.base.handler;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one instance of each handler class, created on first use through its no-argument
 * constructor.
 */
public final class HandlerFactory {
    private static final Map<Class<?>, Object> HANDLERS = new HashMap<>();

    private HandlerFactory() {
    }

    public static synchronized <T> T get(Class<T> handlerClass) {
        Object handler = HANDLERS.get(handlerClass);
        if (handler == null) {
            try {
                Constructor<T> constructor = handlerClass.getDeclaredConstructor();
                // Lets handlers with a private constructor be created too.
                constructor.setAccessible(true);
                handler = constructor.newInstance();
            } catch (Exception e) {
                // Nothing is cached on failure, so a later call tries again.
                throw new IllegalStateException("cannot create handler " + handlerClass.getName(), e);
            }
            HANDLERS.put(handlerClass, handler);
        }
        return handlerClass.cast(handler);
    }
}
