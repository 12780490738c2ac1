/*
 * Adds nothing to BasePayStrategy except a shared parent type. Its constructor passes the SDK
 * context, activity, pay type and listener straight through.
 */
package com.galnotra.sdk.domestic.strategy.pay;

import android.app.Activity;

import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.context.SDKContext;

/**
 * The base of the pay strategies of the domestic (mainland China) channels.
 */
public abstract class BaseDomesticPayStrategy extends BasePayStrategy {

    protected BaseDomesticPayStrategy(SDKContext context, Activity activity, PayType type, PayListener listener) {
        super(context, activity, type, listener);
    }
}
