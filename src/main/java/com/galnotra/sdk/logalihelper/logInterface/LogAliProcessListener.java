package com.galnotra.sdk.logalihelper.logInterface;

/** A listener that the log center holds for its owner. */
public interface LogAliProcessListener {
}
