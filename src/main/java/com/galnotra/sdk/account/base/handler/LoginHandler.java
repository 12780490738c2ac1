package com.galnotra.sdk.account.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

/**
 * Takes a finished third-party pre-login (the strategy's info: type, player_id, pass, ...) on to
 * the account login.
 */
public class LoginHandler {
    private static final String TAG = "LoginHandler";

    public void login(Map<String, String> info, Bundle extra) {
        LLog.d(TAG, "login type = " + info.get("type") + ", player_id = " + info.get("player_id"));
    }
}
