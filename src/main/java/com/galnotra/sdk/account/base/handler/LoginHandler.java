/*
 * Turns a strategy's info map into an account login. It matches the map's "type" string against
 * each LoginType's numeric value and wraps the whole map as DomesticThirdPartyParams. It then
 * calls loginOrRegister on the AccountService from ServiceManager, using the SDK config's context.
 * A Success result reports the user through notifyLoginFinish, and any other result reports its
 * error code through notifyLoginFailed.
 */
package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.account.domestic.params.DomesticThirdPartyParams;
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.core.async.CallResult;

import java.util.Map;

/**
 * Takes a finished third-party pre-login (the strategy's info: type, player_id, pass, ...) on to
 * the account login, whose outcome reaches the SDK's observers.
 */
public class LoginHandler {
    private static final String TAG = "LoginHandler";

    public void login(Map<String, String> info, Bundle extra) {
        LLog.d(TAG, "login type = " + info.get("type") + ", player_id = " + info.get("player_id"));
        LoginType type = LoginType.TYPE_NONE;
        for (LoginType each : LoginType.values()) {
            // The loop does not break, so if several types match, the last one wins. With no
            // match, the type stays TYPE_NONE.
            if (String.valueOf(each.getLoginType()).equals(info.get("type"))) {
                type = each;
            }
        }
        // A separate variable is needed because type is reassigned in the loop, and the Java
        // lambda below may only capture a variable that is effectively final.
        LoginType loginType = type;
        ServiceManager.INSTANCE.get(AccountService.class).loginOrRegister(SDKConfig.INSTANCE.getContext(),
                new DomesticThirdPartyParams(loginType, new AuthorizationParams(info)), result -> {
                    if (result instanceof CallResult.Success) {
                        LilithSDK.getInstance().notifyLoginFinish(((CallResult.Success<User>) result).getValue(), loginType);
                    } else {
                        LilithSDK.getInstance().notifyLoginFailed(loginType, ((CallResult.Error<?>) result).getErrCode());
                    }
                });
    }
}
