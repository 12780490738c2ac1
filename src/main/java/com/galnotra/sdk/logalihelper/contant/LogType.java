/*
 * Picks which debug channel an operation applies to, or LOGGER_ALL.
 */
package com.galnotra.sdk.logalihelper.contant;

/** The debug log channels that can be switched, created and destroyed. */
public enum LogType {
    LOGGER_SDK_DEBUG,
    LOGGER_GAME_DEBUG,
    LOGGER_ALL
}
