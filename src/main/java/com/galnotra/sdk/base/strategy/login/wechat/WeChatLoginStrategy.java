/*
 * Drives WeChat sign-in and sharing for the login flow. The constructor registers the app with
 * WeChat when an app id is configured, builds a share helper and subscribes a lifecycle observer
 * for image-picker results. doPreLogin sends an auth request and subscribes the WeChat observer,
 * whose auth answer fills the login map and ends the attempt through notifyPreLoginFinish, which
 * unsubscribes both observers. doAction hands share requests to the helper, and WeChat's answer
 * comes back on the same observer to the last listener passed in. Without an activity or app id,
 * mApi stays null and both entry points fail with fixed codes.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.BitmapUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.plugin_login.login_wechat.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WeChatLoginStrategy extends BaseLoginStrategy {

    /**
     * Used for log lines and as the suffix of the auth state string.
     */
    static final String TAG = "WeChatLoginStrategy";

    /**
     * Holds the caller's customParams plus, after a successful auth, player_id and pass; this same
     * map instance is what every notifyPreLoginFinish call receives.
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();

    /**
     * Only the most recent doAction listener is kept, so a later doAction call redirects the
     * answer of a share still in flight.
     */
    private ActionListener mActionListener;

    /**
     * Package name, a dot, then TAG, sent unchanged with every auth request.
     */
    private String mWechatLoginState;

    private WeChatShareHelper mShareHelper;

    /**
     * Created and registered only when both an activity and a non-empty app id exist; every entry
     * point checks it for null.
     */
    private IWXAPI mApi;

    /**
     * Receives WeChat responses only while registered. doPreLogin and doAction add it, and
     * notifyPreLoginFinish or the share's answer removes it, so each login attempt gets at most one
     * auth result and each share one answer.
     */
    private final WechatCallbackObserver mWechatObserver = new WechatCallbackObserver() {

        @Override
        protected void onSendAuthResp(final SendAuth.Resp resp) {
            if (resp != null) {
                LLog.d(TAG, "onSendAuthResp = " + resp + ", errCode = " + resp.errCode + ", msg = " + resp.errStr);
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK: {
                        // The code is stored in the same map that holds this attempt's
                        // customParams.
                        mLocalLoginInfo.put("player_id", "wechat");
                        mLocalLoginInfo.put("pass", resp.code);
                        notifyPreLoginFinish(true, 0, mLocalLoginInfo);
                        // Only a successful auth changes the strategy type; cancel, denial and
                        // other errors leave it as it was.
                        mStrategyType = TYPE_LOGIN;
                        break;
                    }
                    // Cancel and denial become -20 and -21, the same codes the share path uses.
                    case BaseResp.ErrCode.ERR_USER_CANCEL: {
                        notifyPreLoginFinish(false, -20, mLocalLoginInfo);
                        break;
                    }
                    case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                        notifyPreLoginFinish(false, -21, mLocalLoginInfo);
                        break;
                    }
                    // Any other WeChat code, such as a send failure, is passed on unchanged and
                    // also reported under login_wechat.
                    default:
                        notifyPreLoginFinish(false, resp.errCode, mLocalLoginInfo);
                        LLog.reportThirdErrorLog("login_wechat", String.valueOf(resp.errCode), resp.errStr);
                        break;
                }
            }
        }

        @Override
        protected void onSendMessageToWXResp(final SendMessageToWX.Resp resp) {
            if (resp != null) {
                LLog.d(TAG, "onSendMessageToWXResp = " + resp + ", errCode = " + resp.errCode + ", msg = " + resp.errStr);
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK: {// 分享成功
                        if (mActionListener != null) {
                            mActionListener.onResult(true, 0, null);
                        }
                        break;
                    }
                    case BaseResp.ErrCode.ERR_USER_CANCEL: {
                        if (mActionListener != null) {
                            mActionListener.onResult(false, -20, null);
                        }
                        break;
                    }
                    case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                        if (mActionListener != null) {
                            mActionListener.onResult(false, -21, null);
                        }
                        break;
                    }
                    // The WeChat error text is shown as a toast only when it is non-null; the
                    // listener still gets the raw code either way.
                    default: {
                        if (resp.errStr != null) {
                            CommonToast.makeCommonText(getActivity(), resp.errStr, Toast.LENGTH_SHORT).showAtCenter();
                        }
                        if (mActionListener != null) {
                            mActionListener.onResult(false, resp.errCode, null);
                        }
                        LLog.reportThirdErrorLog("share_wechat", String.valueOf(resp.errCode), resp.errStr);
                        break;
                    }
                }
                // A share answer unsubscribes the observer here, while login answers do so through
                // notifyPreLoginFinish; a null response leaves it subscribed.
                Observables.getInternal().deleteObserver(this);
            }
        }
    };

    protected WeChatLoginStrategy(final SDKContext sdkContext, final Activity activity, final LoginType loginType, final PreLoginListener listener) {
        super(sdkContext, activity, loginType, listener);
        if (activity != null) {
            mWechatLoginState = activity.getPackageName() + "." + TAG;
            final String appId = SDKConfig.INSTANCE.getConfigParams().getWechatAppId();
            if (!TextUtils.isEmpty(appId)) {
                this.mApi = WXAPIFactory.createWXAPI(activity, appId);
                this.mApi.registerApp(appId);
                // The helper reads the activity through getActivity each time it is called, not
                // once at construction.
                mShareHelper = new WeChatShareHelper(sdkContext, mApi, this::getActivity);
            }
            // Keyed by the activity's class name; it forwards image-picker results to the share
            // helper with the current action listener.
            mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {

                @Override
                protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
                    LLog.d(TAG, "onActivityResult " + requestCode + "， data = " + data);
                    // result of the image picker used for sharing
                    if (requestCode == WeChatShareHelper.REQUEST_WECHAT_SHARE_PHOTO) {
                        final Bitmap bmp = BitmapUtils.handleImagePickResult(getActivity(), data, WeChatShareHelper.MAX_SIZE, WeChatShareHelper.MAX_SIZE);
                        mShareHelper.shareBitmapToWechat(bmp, mActionListener);
                    }
                }

                @Override
                protected void onDestroy() {
                    // Unsubscribes itself when the activity is destroyed.
                    Observables.getInternal().deleteObserver(mActivityLifeCycleObserver);
                }

            };
            // Subscribed once per strategy; after notifyPreLoginFinish removes it, image-picker
            // results are no longer forwarded.
            Observables.getInternal().addObserver(mActivityLifeCycleObserver, 1);
        }
    }

    @Override
    protected void doPreLogin(Map<String, String> customParams) {
        // Each attempt starts from its own entries, so a failure never carries an earlier code.
        mLocalLoginInfo.clear();
        if (customParams != null) {
            mLocalLoginInfo.putAll(customParams);
        }
        // Failure codes: -22 when WeChat is not installed, 10025000 when no API could be created.
        if (mApi != null) {
            if (!mApi.isWXAppInstalled()) {
                notifyPreLoginFinish(false, -22, mLocalLoginInfo);
            } else {
                // Cleared before being added, so a repeated login or share does not subscribe the
                // observer twice.
                Observables.getInternal().deleteObserverByClass(mWechatObserver);
                Observables.getInternal().addObserver(mWechatObserver, 0);
                final SendAuth.Req req = new SendAuth.Req();
                // The state is the package-based string built in the constructor.
                req.scope = "snsapi_userinfo";
                req.state = mWechatLoginState;
                mApi.sendReq(req);
            }
        } else {
            notifyPreLoginFinish(false, 10025000, mLocalLoginInfo);
        }
    }

    @Override
    public void doAction(int action, Bundle data, ActionListener listener) {
        // Stored before any check, so even a call that fails at once replaces the listener for
        // pending shares.
        this.mActionListener = listener;
        // Null data or no API gives 10025002; WeChat not installed or no share helper gives -1.
        if (data != null && mApi != null) {
            if (!mApi.isWXAppInstalled()) {
                final Activity activity = getActivity();
                if (activity != null) {
                    // The WeChat name fills two placeholders of the not-installed message.
                    CommonToast.makeCommonText(activity, activity.getString(R.string.lilith_sdk_domestic_err_third_party_login_not_installed, activity.getString(R.string.lilith_sdk_domestic_wechat_login_name), activity.getString(R.string.lilith_sdk_domestic_wechat_login_name)), Toast.LENGTH_SHORT).showAtCenter();
                }
                if (listener != null) {
                    listener.onResult(false, -1, null);
                }
            } else {
                if (mShareHelper != null) {
                    // WeChat's share answer reaches mActionListener through this observer, the
                    // only one registered, as in doPreLogin.
                    Observables.getInternal().deleteObserverByClass(mWechatObserver);
                    Observables.getInternal().addObserver(mWechatObserver, 0);
                    // The helper also gets the listener directly, while WeChat's own answer
                    // arrives through mWechatObserver.
                    mShareHelper.share(action, data, listener);
                } else {
                    if (listener != null) {
                        listener.onResult(false, -1, null);
                    }
                }
            }
        } else {
            if (listener != null) {
                listener.onResult(false, 10025002, null);
            }
        }
    }

    @Override
    protected void notifyPreLoginFinish(boolean isSuccess, int errorCode, Map<String, String> resultParams) {
        // Runs on every pre-login outcome, including the early failures in doPreLogin, and removes
        // both observers before the base class notifies the listener.
        Observables.getInternal().deleteObserver(mActivityLifeCycleObserver);
        Observables.getInternal().deleteObserver(mWechatObserver);
        super.notifyPreLoginFinish(isSuccess, errorCode, resultParams);
    }

}
