/*
 * Base class the game extends and hands to LilithSDK.addSDKObserver; every callback is an empty
 * default, so a subclass overrides only what it needs. LilithSDK's notify* methods call them in
 * registration order on the thread that notifies.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

/**
 * The SDK's callbacks to the game (LilithSDK.addSDKObserver); override the ones needed.
 */
public abstract class SDKObserver {
    public void onLoginFinish(long userId, String openId, LoginType loginType, String thirdToken) {
    }

    public void onLoginFailed(LoginType loginType, int errorCode) {
    }

    public void onSwitchAccountFinish(long userId, String openId, LoginType loginType) {
    }

    public void onBindFinish(boolean success, int errorCode, long userId, String openId, LoginType loginType) {
    }

    public void onPayFinish(boolean success, int errorCode, int orderResult, String orderDetail, PayType payType) {
    }

    /**
     * Protected, unlike the others; LilithSDK can still call it because it is in the same package.
     */
    protected void onAppTokenRefreshed(String openId, long userId, String appToken, int acctType) {
    }
}
