/*
 * Turns a switch's config setting into a boolean: only "true", in any case, turns it on, and a
 * missing setting or no context reads as off.
 */
package com.galnotra.sdk.base.config;

import com.galnotra.sdk.common.constant.CommonSwitchType;

/**
 * Reads the SDK's switches from its config settings ("true" turns one on).
 */
public final class CommonSwitchManager {
    private CommonSwitchManager() {
    }

    public static boolean commonSwitchValid(CommonSwitchType type) {
        return Boolean.parseBoolean(AndroidResConfig.getConfigValue(SDKConfig.INSTANCE.getContext(), type.getKey(), "false"));
    }
}
