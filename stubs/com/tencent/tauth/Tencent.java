// Stand-in for the QQ connect SDK (outside code, not served as a jar). login and the share calls
// record their request (REQUESTS) and start the QQ app for a result; QQ answers through the
// activity result, which onActivityResultData turns into the listener call: a canceled result is
// onCancel, an extra KEY_ERROR_CODE is onError, otherwise KEY_RESPONSE is onComplete with a
// JSONObject (or the raw text when it is not JSON). A login answer's profile fields (such as
// nickname) are kept for UserInfo.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final String KEY_RESPONSE = "qq_stub_response";
    public static final String KEY_ERROR_CODE = "qq_stub_error_code";
    public static final String KEY_ERROR_MSG = "qq_stub_error_msg";
    public static final String KEY_ERROR_DETAIL = "qq_stub_error_detail";

    /** Requests that reached the (stand-in) QQ app: "action" (login, shareToQQ, ...) plus params. */
    public static final List<Bundle> REQUESTS = new ArrayList<>();
    private static final Map<String, JSONObject> PROFILES = new HashMap<>();
    private static boolean permissionGranted;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        // Each call builds a new instance with its own token and ignores context and authorities,
        // whereas the SDK's createInstance reuses one instance for the same app id.
        return new Tencent(appId);
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static JSONObject profileOf(String openId) {
        JSONObject profile = PROFILES.get(openId);
        return profile != null ? profile : new JSONObject();
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null || (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE
                && requestCode != REQUEST_QZONE_SHARE)) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
        } else if (data.hasExtra(KEY_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(KEY_ERROR_CODE, -6),
                    data.getStringExtra(KEY_ERROR_MSG), data.getStringExtra(KEY_ERROR_DETAIL)));
        } else {
            String text = data.getStringExtra(KEY_RESPONSE);
            Object response = text;
            try {
                JSONObject json = new JSONObject(text);
                if (requestCode == REQUEST_LOGIN && json.has("openid")) {
                    PROFILES.put(json.getString("openid"), json);
                }
                response = json;
            } catch (Exception e) {
                // not JSON: QQ's raw answer is handed on as it is
            }
            listener.onComplete(response);
        }
        return true;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        return start(activity, "login", params, REQUEST_LOGIN);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "shareToQQ", params, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "shareToQzone", params, REQUEST_QZONE_SHARE);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, "publishToQzone", params, REQUEST_QZONE_SHARE);
    }

    private int start(Activity activity, String action, Bundle params, int requestCode) {
        if (activity == null || !permissionGranted) {
            return -1;
        }
        Bundle request = new Bundle(params);
        request.putString("action", action);
        request.putString("appid", token.getAppId());
        REQUESTS.add(request);
        Intent intent = new Intent("com.tencent.qq.action." + action).setPackage(QQ_PACKAGE).putExtras(request);
        activity.startActivityForResult(intent, requestCode);
        return 0;
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        // expiresIn is dropped here, while the SDK's setAccessToken also records when the token
        // expires.
        token.setAccessToken(accessToken);
    }

    public QQToken getQQToken() {
        return token;
    }
}
