/*
 * Base for bus observers; msgId picks the message, and content holds its arguments.
 */
package com.galnotra.sdk.base.observer;

/**
 * An observer of the SDK's internal messages: onUpdate gets each message id with its content.
 */
public abstract class BaseObserver {
    public abstract void onUpdate(int msgId, Object[] content);
}
