/*
 * Runs QQ sign-in as a pre-login step and also sends QQ and Qzone shares through the same Tencent
 * instance. doPreLogin starts mTencent.login with this object as listener. onComplete stores the
 * returned openid and token on mTencent, then getUserNick fetches the nickname. Each of its
 * complete, error and cancel paths ends in loginWithToken, which fills mLocalLoginInfo and calls
 * notifyPreLoginFinish. Activity results reach handleResult through the lifecycle observer, which
 * notifyPreLoginFinish unregisters. Shares go from doAction to share and then qqShare or
 * qzoneShare, and mIUiListener passes their results to the last ActionListener given.
 */
package com.galnotra.sdk.base.strategy.login.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.gamekit.share.ParkSharePlat;
import com.galnotra.sdk.plugin_login.login_qq.R;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QQLoginStrategy extends BaseLoginStrategy implements IUiListener {
    private static final String TAG = "QQLoginStrategy";

    /**
     * Set on every doAction call, even a rejected one, so a newer call redirects where a
     * still-pending share reports its result.
     */
    private BaseLoginStrategy.ActionListener mActionListener;

    /**
     * One map reused for every result of this strategy; doPreLogin refills it from the caller's
     * entries and loginWithToken adds the QQ credentials.
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();

    private Tencent mTencent;

    /**
     * Non-zero only while a login request is pending. Each login callback checks and zeroes it, so
     * only the first of onComplete, onError or onCancel for a request reports a result. Volatile
     * so a write on one thread is seen by callbacks on another.
     */
    private volatile long mRequestTimeStamp = 0L;

    /**
     * With a null activity, mTencent stays null and no observer is registered, so doPreLogin
     * returns without a result and doAction answers -1.
     */
    protected QQLoginStrategy(Activity activity, LoginType type, BaseLoginStrategy.PreLoginListener listener) {
        super(activity, type, listener);
        if (activity != null) {
            mTencent = Tencent.createInstance(
                    SDKRuntime.getInstance().getConfigParmsInfo().getQqAppId(),
                    SDKRuntime.getInstance().getApplicationContext(),
                    activity.getPackageName() + ".lilith_file_provider");
            Tencent.setIsPermissionGranted(true);
            // Forwards this activity's results into handleResult and removes itself from
            // SDKRuntime when the activity is destroyed.
            this.mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {
                @Override
                protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                    handleResult(requestCode, resultCode, data);
                }

                @Override
                protected void onDestroy() {
                    SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
                }
            };
            SDKRuntime.getInstance().addObserver(this.mActivityLifeCycleObserver, 1);
        }
    }

    /**
     * Both branches pass the result to Tencent.onActivityResultData, which reports it to the
     * listener given; the login listener is this object's own onComplete/onError/onCancel.
     */
    private void handleResult(int requestCode, int resultCode, Intent data) {
        LLog.d(TAG, "handleResult: requestCode = " + requestCode);
        // 登录请求的结果交给登录回调，其余结果交给分享回调
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        } else {
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        }
    }

    /**
     * 预登录：
     * 1. QQ登录(获取第三方token)
     * 2. 准备登录信息数据
     * 3. 收集登录数据(QQ的nick)
     */
    @Override
    protected void doPreLogin(Map<String, String> localLoginInfo) {
        // A null map is allowed. mLocalLoginInfo starts again from this attempt's entries, so no
        // earlier attempt's token goes with this attempt's result.
        mLocalLoginInfo.clear();
        if (localLoginInfo != null) {
            mLocalLoginInfo.putAll(localLoginInfo);
        }

        // Returns without calling notifyPreLoginFinish, so the caller gets no result for this
        // attempt.
        if (mTencent == null || getActivity() == null) {
            return;
        }
        // Set before login starts so that a callback for this request passes the non-zero check.
        mRequestTimeStamp = System.currentTimeMillis();
        mTencent.login(getActivity(), "get_simple_userinfo", this);
    }

    /**
     * Reads back the openId and token that onComplete stored on mTencent; success needs both
     * non-empty. Example: openid "o1" with an empty token reports failure 10025100 and adds no
     * credentials.
     */
    private void loginWithToken() {
        String openId = mTencent.getOpenId();
        String accessToken = mTencent.getAccessToken();
        boolean success = !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken);

        if (success) {
            mLocalLoginInfo.put("player_id", openId);
            mLocalLoginInfo.put("pass", accessToken);
            mLocalLoginInfo.put("os_type", "android");
            mExtraInfo.putString("third_party_open_id", openId);
            mExtraInfo.putString("third_party_access_token", accessToken);
            notifyPreLoginFinish(true, 0, mLocalLoginInfo);
        } else {
            notifyPreLoginFinish(false, 10025100, mLocalLoginInfo);
        }
    }

    /**
     * Share result listener: complete maps to (true, 0), error to (false, -66) with a bundle
     * holding the error details, cancel to (false, -20). Each is sent only if an ActionListener is
     * set; warnings are only logged.
     */
    private final IUiListener mIUiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            LLog.d(TAG, "IUiListener onComplete");
            if (mActionListener != null) {
                mActionListener.onResult(true, 0, null);
            }
        }

        @Override
        public void onError(UiError uiError) {
            LLog.d(TAG, "IUiListener onError");
            if (mActionListener != null) {
                Bundle bundle = new Bundle();
                if (uiError != null) {
                    bundle.putInt("", uiError.errorCode);
                    if (uiError.errorMessage != null) {
                        bundle.putString("err_msg", uiError.errorMessage);
                    }
                    LLog.reportThirdErrorLog("share_qq", String.valueOf(uiError.errorCode), uiError.errorMessage);
                }
                mActionListener.onResult(false, -66, bundle);//第三方返回错误
            }
        }

        @Override
        public void onCancel() {
            LLog.d(TAG, "IUiListener onCancel");
            if (mActionListener != null) {
                mActionListener.onResult(false, -20, null);
            }
        }

        @Override
        public void onWarning(int warning) {
            if (warning == -19) {
                LLog.e(TAG, "onWarning: ");
            }
            LLog.reportThirdErrorLog("share_qq", String.valueOf(warning), "onWarning");
        }
    };

    /**
     * Login success callback. A non-JSON response fails with 10025101; a missing key makes
     * getString or getLong throw, caught below as 10025102. Example:
     * {"openid":"o1","access_token":"t1","expires_in":7776000} sets token "t1" with expiry
     * "7776000" and moves on to the nickname request.
     */
    @Override
    public void onComplete(Object response) {
        if (mRequestTimeStamp > 0L) {
            // Zeroed before any work so a repeated callback for the same request is ignored.
            mRequestTimeStamp = 0;

            if (!(response instanceof JSONObject)) {
                notifyPreLoginFinish(false, 10025101, mLocalLoginInfo);
                return;
            }
            JSONObject jsonObject = (JSONObject) response;
            try {
                String openId = jsonObject.getString("openid");
                String accessToken = jsonObject.getString("access_token");
                long expiresIn = jsonObject.getLong("expires_in");

                mTencent.setOpenId(openId);
                mTencent.setAccessToken(accessToken, "" + expiresIn);

                //加载用户详细信息
                getUserNick();
            } catch (Exception e) {
                LLog.w(TAG, "onComplete:", e);
                notifyPreLoginFinish(false, 10025102, mLocalLoginInfo);
            }
        }
    }

    /**
     * A null UiError fails with 10025103. Otherwise its code is reported, logged under "login_qq",
     * and the LLog.re line is written only when mType is set.
     */
    @Override
    public void onError(UiError uiError) {
        if (mRequestTimeStamp > 0L) {
            mRequestTimeStamp = 0L;
            if (uiError != null) {
                if (mType != null) {
                    LLog.re(mType.name(), "Login failed, errCode = " + uiError.errorCode + ", errMsg = " + uiError.errorMessage + ", errDetail = " + uiError.errorDetail);
                }
                int errorCode = uiError.errorCode;
                if (errorCode == -20) {
                    //QQ的取消错误码和SDK的不一样，所以这里转换一下
                    errorCode = -22;
                }
                notifyPreLoginFinish(false, errorCode, mLocalLoginInfo);
                LLog.reportThirdErrorLog("login_qq", String.valueOf(errorCode), uiError.errorMessage);
            } else {
                notifyPreLoginFinish(false, 10025103, mLocalLoginInfo);
                LLog.reportThirdErrorLog("login_qq", String.valueOf(10025103), "");
            }
        }
    }

    /**
     * Reports -20 as is, unlike a -20 arriving through onError, which is reported as -22.
     */
    @Override
    public void onCancel() {
        if (mRequestTimeStamp > 0L) {
            mRequestTimeStamp = 0L;
            notifyPreLoginFinish(false, -20, mLocalLoginInfo);
        }
    }

    /**
     * Does not touch mRequestTimeStamp, so a pending login stays open after a warning.
     */
    @Override
    public void onWarning(int warning) {
        LLog.e(TAG, "onWarning: " + warning);
        LLog.reportThirdErrorLog("login_qq", String.valueOf(warning), "onWarning");
    }

    /**
     * Uses the token stored by onComplete. A nickname failure never fails the login: error and
     * cancel go straight to loginWithToken, and complete falls back to a default string when the
     * nickname is empty.
     */
    private void getUserNick() {
        final UserInfo info = new UserInfo(getActivity(), mTencent.getQQToken());
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                String nick = null;
                if (response instanceof JSONObject) {
                    JSONObject json = (JSONObject) response;
                    try {
                        nick = json.getString("nickname");
                    } catch (Exception e) {
                        LLog.w(TAG, "getUserNick:", e);
                    }
                }
                if (TextUtils.isEmpty(nick)) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        nick = activity.getString(R.string.lilith_sdk_domestic_name_qq_login_default);
                    }
                }
                // Can store null when the nickname is empty and no activity is available for the
                // default string.
                mExtraInfo.putString("user_name", nick);

                loginWithToken();
            }

            @Override
            public void onError(UiError e) {
                LLog.d(TAG, "qq get user nick error = " + e);
                loginWithToken();
            }

            @Override
            public void onCancel() {
                LLog.d(TAG, "qq get user nick cancel");
                loginWithToken();
            }

            @Override
            public void onWarning(int code) {
                LLog.e(TAG, "onWarning: " + code);
            }
        });
    }

    /**
     * Unregisters the observer before reporting, so after any pre-login result later activity
     * results no longer reach handleResult.
     */
    @Override
    protected void notifyPreLoginFinish(final boolean bSuccess, final int errCode, Map<String, String> info) {
        SDKRuntime.getInstance().deleteObserver(this.mActivityLifeCycleObserver);
        super.notifyPreLoginFinish(bSuccess, errCode, info);
    }

    /**
     * Answers -1 for null params, a missing Tencent instance, or any command outside 9, 10, 13 and
     * 19.
     */
    @Override
    public void doAction(int cmd, Bundle params, ActionListener listener) {
        mActionListener = listener;
        if (params == null || mTencent == null) {
            if (listener != null) {
                listener.onResult(false, -1, null);
            }
            return;
        }
        // 仅处理分享相关的命令
        if (cmd == 9 || cmd == 10 || cmd == 13 ||
                cmd == 19) {
            share(cmd, params);
        } else {
            if (listener != null) {
                listener.onResult(false, -1, null);
            }
        }

    }


    /**
     * Bundle.getInt returns 0 for a missing "action_target"; a target that is neither QQ nor Qzone
     * does nothing and never calls the listener.
     */
    public void share(int cmd, Bundle extra) {
        int shareTarget = extra.getInt("action_target");
        if (shareTarget == ParkSharePlat.QQ.getValue()) {
            qqShare(cmd, extra);
        } else if (shareTarget == ParkSharePlat.QQ_ZONE.getValue()) {
            qzoneShare(cmd, extra);
        }
    }

    /**
     * Copies the shared fields, adding the video path only for cmd 13. Command 10 publishes with
     * req_type 3, 13 with req_type 4, and 19 uses shareToQzone without req_type. Command 9 builds
     * params but sends nothing.
     */
    public void qzoneShare(int cmd, Bundle extra) {
        Bundle params = new Bundle();
        if (extra.containsKey("share_title")) {
            params.putString("title", extra.getString("share_title"));
        }
        if (extra.containsKey("share_url")) {
            params.putString("targetUrl", extra.getString("share_url"));
        }
        if (extra.containsKey("share_desc")) {
            params.putString("summary", extra.getString("share_desc"));
        }
        if (extra.containsKey("share_arryimg")) {
            params.putStringArrayList("imageUrl", extra.getStringArrayList("share_arryimg"));
        }
        if (extra.containsKey("share_file_path") && cmd == 13) {
            params.putString("videoPath", extra.getString("share_file_path"));
        }
        switch (cmd) {
            case 10:
                params.putInt("req_type", 3);
                mTencent.publishToQzone(getActivity(), params, mIUiListener);
                break;
            case 13:
                params.putInt("req_type", 4);
                mTencent.publishToQzone(getActivity(), params, mIUiListener);
                break;
            case 19:
                mTencent.shareToQzone(getActivity(), params, mIUiListener);
                break;
            default:
                break;

        }
    }

    /**
     * Title, URL and summary are copied only for cmd 19, while the file path goes under both image
     * keys for any command. Command 10 gets req_type 5 and 19 gets req_type 1.
     */
    public void qqShare(int cmd, Bundle extra) {
        Bundle params = new Bundle();
        if (extra.containsKey("share_title")) {
            if (cmd == 19) {
                params.putString("title", extra.getString("share_title"));
            }
        }
        if (extra.containsKey("share_url")) {
            if (cmd == 19) {
                params.putString("targetUrl", extra.getString("share_url"));
            }
        }
        if (extra.containsKey("share_desc")) {
            if (cmd == 19) {
                params.putString("summary", extra.getString("share_desc"));
            }
        }
        if (extra.containsKey("share_file_path")) {
            params.putString("imageLocalUrl", extra.getString("share_file_path"));
            params.putString("imageUrl", extra.getString("share_file_path"));

        }
        switch (cmd) {
            case 10:
                params.putInt("req_type", 5);
                break;
            case 19:
                params.putInt("req_type", 1);
                break;
            default:
                LLog.e(TAG, "Share type not clear");
                break;
        }
        // Reached for every command, including 9 and 13, which take the default branch and send no
        // req_type.
        mTencent.shareToQQ(getActivity(), params, mIUiListener);
    }

}
