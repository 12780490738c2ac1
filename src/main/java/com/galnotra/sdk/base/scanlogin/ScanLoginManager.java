/*
 * Checks whether scan login is possible and confirms a scanned code for the current user. It
 * confirms by posting the code with the user's uid and token to the SDK server.
 */
package com.galnotra.sdk.base.scanlogin;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Scan login: the player, logged in here, scans the code that another device shows to log that
 * device in as the same user.
 */
public class ScanLoginManager {
    /** The code of a confirmation that failed here (no user, server unreachable). */
    public static final int ERR_SCAN_LOGIN = -1;

    /** Scan login needs a logged-in user and a camera. */
    public static boolean scanLoginValid() {
        Context context = SDKConfig.INSTANCE.getContext();
        // Any camera counts, front or back; no user or no context gives false.
        return LilithSDK.getInstance().queryCurrentUser() != null && context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** Confirms the scanned code for the current user at the SDK server; 0 when confirmed. Blocks. */
    static int confirm(String qrCode) {
        // The user is read again here, so a logout after scanning gives ERR_SCAN_LOGIN.
        User user = LilithSDK.getInstance().queryCurrentUser();
        if (user == null) {
            return ERR_SCAN_LOGIN;
        }
        Map<String, String> params = new HashMap<>();
        params.put("qr_code", qrCode);
        params.put("app_uid", String.valueOf(user.appUid));
        params.put("app_token", user.appToken);
        try {
            // The server's code is returned as it is. A missing code, an HTTP error or a non-JSON
            // answer all give -1, the same as a local failure.
            return HttpsEngine.post("/api/scan_login/confirm", params).optInt("code", ERR_SCAN_LOGIN);
        } catch (IOException e) {
            return ERR_SCAN_LOGIN;
        }
    }
}
