// Stand-in for the Weibo SDK (outside code, not served as a jar). Weibo counts as installed when
// its package (com.sina.weibo) is on the device. authorize and shareMessage record their request
// (SENT) and start the Weibo app for a result; Weibo answers through the activity result:
// authorizeCallback takes the sign-in answer (REQUEST_AUTH: canceled -> onCancel, KEY_ERROR_CODE
// -> onError, else uid/access_token/screen_name -> onComplete), doResultIntent the share answer
// (KEY_SHARE_RESULT: SHARE_OK, SHARE_CANCEL or SHARE_FAIL; an intent without it is no share answer).
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.util.ArrayList;
import java.util.List;

public class WBAPIFactory {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final int REQUEST_AUTH = 32973;
    public static final int REQUEST_SHARE = 10001;
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_SHARE_RESULT = "weibo_stub_resp_errcode";
    public static final int SHARE_OK = 0;
    public static final int SHARE_CANCEL = 1;
    public static final int SHARE_FAIL = 2;
    /** Requests that reached the (stand-in) Weibo app: AuthInfo or WeiboMultiMessage. */
    public static final List<Object> SENT = new ArrayList<>();

    public static IWBAPI createWBAPI(Context context) {
        return new Api(context.getApplicationContext());
    }

    private static final class Api implements IWBAPI {
        private final Context context;
        private AuthInfo authInfo;
        private WbAuthListener authListener;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public void registerApp(Context context, AuthInfo authInfo) {
            this.authInfo = authInfo;
        }

        /**
         * Empty here; the Weibo SDK turns its log output on or off with this.
         */
        @Override
        public void setLoggerEnable(boolean enable) {
        }

        @Override
        public void authorize(Activity activity, WbAuthListener listener) {
            if (authInfo == null) {
                throw new IllegalStateException("registerApp first");
            }
            authListener = listener;
            SENT.add(authInfo);
            activity.startActivityForResult(new Intent("com.sina.weibo.action.sso").setPackage(WEIBO_PACKAGE)
                    .putExtra("appKey", authInfo.appKey).putExtra("redirectUri", authInfo.redirectUrl)
                    .putExtra("scope", authInfo.scope), REQUEST_AUTH);
        }

        @Override
        public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
            WbAuthListener listener = authListener;
            if (requestCode != REQUEST_AUTH || listener == null) {
                return;
            }
            authListener = null;
            if (resultCode != Activity.RESULT_OK || data == null) {
                listener.onCancel();
            } else if (data.hasExtra(KEY_ERROR_CODE)) {
                listener.onError(new UiError(data.getIntExtra(KEY_ERROR_CODE, -1),
                        data.getStringExtra("error"), data.getStringExtra("error_description")));
            } else {
                listener.onComplete(new Oauth2AccessToken(data.getStringExtra("uid"),
                        data.getStringExtra("access_token"), data.getStringExtra("screen_name")));
            }
        }

        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
            if (data == null || callback == null || !data.hasExtra(KEY_SHARE_RESULT)) {
                return;
            }
            int result = data.getIntExtra(KEY_SHARE_RESULT, SHARE_FAIL);
            if (result == SHARE_OK) {
                callback.onComplete();
            } else if (result == SHARE_CANCEL) {
                callback.onCancel();
            } else {
                callback.onError(new UiError(result, data.getStringExtra("weibo_stub_resp_errstr"), null));
            }
        }

        @Override
        public boolean isWBAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Any installed Weibo counts here; the Weibo SDK also checks that the installed version
         * supports several images.
         */
        @Override
        public boolean isWBAppSupportMultipleImage() {
            return isWBAppInstalled();
        }

        /**
         * clientOnly is ignored here: the intent always targets the Weibo app, with none of the
         * SDK's web share when it is absent.
         */
        @Override
        public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
            SENT.add(message);
            activity.startActivityForResult(new Intent("com.sina.weibo.action.share").setPackage(WEIBO_PACKAGE),
                    REQUEST_SHARE);
        }
    }
}
