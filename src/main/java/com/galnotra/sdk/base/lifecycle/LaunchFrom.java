/*
 * Sources of a third-party launch; WX is the only one.
 */
package com.galnotra.sdk.base.lifecycle;

/**
 * Third-party apps that can launch the game.
 */
public enum LaunchFrom {
    WX
}
