// Stand-in for the Shanyan one-key login SDK (a carrier sign-in service, not served as a jar).
// init answers 1022 when it is given an app secret (1023 otherwise); once initialised, with the
// device's SIM ready, the pre-login (getPhoneInfo) answers 1022 and openLoginAuth opens
// AuthPageActivity, which reports itself to the LoginActivityStatusListener. The page's login
// button, with the privacy box checked, asks the carrier for a token: the carrier's answer is
// what answerLogin is given (a test plays the carrier: 1000 with {"token": ...}, or an error
// code) and reaches the OneKeyLoginListener; the page's back key answers 1011 (canceled).
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.CheckBox;

import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginActivityStatusListener;
import com.chuanglan.shanyan_sdk.listener.OnClickPrivacyListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_CANCELED = 1011;
    public static final int CODE_READY = 1022;
    public static final int CODE_FAILED = 1023;
    private static final String TAG = "ShanyanStandIn";
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean initialized;
    private boolean debug;
    private ShanYanUIConfig portraitConfig = new ShanYanUIConfig.Builder().build();
    private ShanYanUIConfig landscapeConfig = portraitConfig;
    OnClickPrivacyListener privacyListener;
    ActionListener actionListener;
    private LoginActivityStatusListener statusListener;
    private OpenLoginAuthListener openListener;
    private OneKeyLoginListener loginListener;
    private boolean finishOnSuccess;
    private AuthPageActivity page;
    private boolean loginRequested;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(Context context, String appId, InitListener listener) {
        this.context = context.getApplicationContext();
        boolean ready = appId != null && !appId.isEmpty();
        initialized = ready;
        main.post(() -> listener.getInitStatus(ready ? CODE_READY : CODE_FAILED, ready ? "init ok" : "no app id"));
    }

    /** The stand-in's carrier answers at once, so no pre-login runs into its timeout. */
    public void setTimeOutForPreLogin(int seconds) {
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        String error = carrierUnreachable();
        main.post(() -> listener.getPhoneInfoStatus(error == null ? CODE_READY : CODE_FAILED,
                error == null ? "pre-login ok" : error));
    }

    /** Opens the auth page; finishOnSuccess closes it when the carrier answers 1000. */
    public void openLoginAuth(boolean finishOnSuccess, OpenLoginAuthListener open, OneKeyLoginListener login) {
        String error = carrierUnreachable();
        if (error != null) {
            main.post(() -> open.getOpenLoginAuthStatus(CODE_FAILED, error));
            return;
        }
        this.finishOnSuccess = finishOnSuccess;
        openListener = open;
        loginListener = login;
        context.startActivity(new Intent(context, AuthPageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        portraitConfig = portrait;
        landscapeConfig = landscape;
    }

    public void setPrivacyOnClickListener(OnClickPrivacyListener listener) {
        privacyListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setLoginActivityStatusListener(LoginActivityStatusListener listener) {
        statusListener = listener;
    }

    /** The privacy box of the open auth page, or null with no page open. */
    public CheckBox getPrivacyCheckBox() {
        return page != null ? page.checkBox : null;
    }

    public void finishAuthActivity() {
        if (page != null) {
            page.finish();
        }
    }

    /** The carrier's answer to the pending login request (played by a test); ignored with none. */
    public void answerLogin(int code, String result) {
        if (!loginRequested) {
            return;
        }
        loginRequested = false;
        if (page != null) {
            page.showLoading(false);
            if (code == CODE_SUCCESS && finishOnSuccess) {
                page.finish();
            }
        }
        loginListener.getOneKeyLoginStatus(code, result);
    }

    ShanYanUIConfig config(boolean landscape) {
        return landscape ? landscapeConfig : portraitConfig;
    }

    void onPageCreated(AuthPageActivity activity) {
        page = activity;
        if (statusListener != null) {
            statusListener.onActivityCreated(activity);
        }
        openListener.getOpenLoginAuthStatus(CODE_SUCCESS, "auth page opened");
    }

    /** The login button: with the privacy box checked, the request goes to the carrier. */
    boolean onLoginClicked(boolean agreed) {
        log("login clicked, agreed: " + agreed);
        if (actionListener != null) {
            actionListener.onAction(ActionListener.TYPE_LOGIN_BUTTON, agreed ? 1 : 0, "login button");
        }
        loginRequested = agreed;
        return agreed;
    }

    void onCanceled(AuthPageActivity activity) {
        loginRequested = false;
        activity.finish();
        loginListener.getOneKeyLoginStatus(CODE_CANCELED, "canceled by the user");
    }

    void onPageDestroyed(AuthPageActivity activity) {
        if (page == activity) {
            page = null;
            loginRequested = false;
        }
        if (statusListener != null) {
            statusListener.onActivityDestroyed(activity);
        }
    }

    private String carrierUnreachable() {
        if (!initialized) {
            return "not initialized";
        }
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        return telephony.getSimState() == TelephonyManager.SIM_STATE_READY ? null : "no SIM card ready";
    }

    private void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}
