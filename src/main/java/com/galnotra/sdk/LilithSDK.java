/*
 * Single entry point the host game layer calls into, held as the eager singleton INSTANCE.
 * init(Application) must run first, at app start: it loads SDKConfig, which the app id, channel
 * and export getters read, and registers services in ServiceManager. initSDKConfig then fixes env
 * and locale, starts the log SDK and loads the remote parkway config. Activity callbacks forwarded
 * through the report* methods become commands on the internal observables. Login, bind and pay
 * open SDK activities, and their outcomes come back through the notify* methods, which fan out to
 * every SDKObserver.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService;
import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.account.ui.BindPhoneActivity;
import com.galnotra.sdk.account.ui.LoginActivity;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.config.AndroidResConfig;
import com.galnotra.sdk.base.config.ConfigParmsInfo;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.EnvInfo;
import com.galnotra.sdk.base.model.ExportApplicationInfo;
import com.galnotra.sdk.base.model.LLHConfiguration;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.report.DAPReportService;
import com.galnotra.sdk.base.report.OaidService;
import com.galnotra.sdk.base.report.SDKTrackService;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.scanlogin.ScanLoginActivity;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.douyin.DouYinLoginStrategy;
import com.galnotra.sdk.base.strategy.login.qq.QQLoginStrategy;
import com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy;
import com.galnotra.sdk.base.strategy.login.weibo.WeiboLoginStrategy;
import com.galnotra.sdk.base.strategy.login.shanyan.ShanyanOneKeyLoginAuthService;
import com.galnotra.sdk.base.strategy.pay.PayCashierActivity;
import com.galnotra.sdk.base.web.SDKFullScreenWebActivity;
import com.galnotra.sdk.base.web.WebViewParams;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.diagnostic.DiagnosticInfoProvider;
import com.galnotra.sdk.common.diagnostic.DiagnosticInfoProviderImpl;
import com.galnotra.sdk.common.diagnostic.DiagnosticXLogExporter;
import com.galnotra.sdk.common.diagnostic.DiagnosticXLogExporterImpl;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.constant.PublisherType;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.core.bean.ParkWayInfo;
import com.galnotra.sdk.core.bean.ReportJsonInfo;
import com.galnotra.sdk.domestic.interceptor.DouYinInstallInterceptor;
import com.galnotra.sdk.domestic.utils.OaidHelper;
import com.galnotra.sdk.lifecycle.SDKLifecycle;
import com.galnotra.sdk.logalihelper.LogSdkInitializer;
import com.galnotra.sdk.logalihelper.SdkUtils;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.galnotra.sdk.parkway.ConfigPair;
import com.galnotra.sdk.parkway.ParkwayRemoteConfigManager;
import com.galnotra.sdk.payment.PaymentPluginManager;
import com.galnotra.sdk.report.LLHReport;
import com.galnotra.sdk.webkit.LLWebBaseJSBridge;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game SDK's facade: what the host layer calls.
 */
public class LilithSDK {
    private static final String TAG = "LilithSDK";
    /**
     * Built when the class loads; the instance initializers below (login strategy map, service
     * registration, lifecycle interceptor) run then, before init or any other call.
     */
    private static final LilithSDK INSTANCE = new LilithSDK();

    public static LilithSDK getInstance() {
        return INSTANCE;
    }

    private LilithSDK() {
    }

    // Logging and reporting

    /** Starts the SLS log SDK with the app's parameters; it gets its token in the background. */
    private void initLogSdk(Context context, PublisherType publisherType) {
        // getRuntimeChannelName and getAppId read SDKConfig, so init(Application) must have run
        // before initSDKConfig reaches here.
        AliLogerLocalParmsCenter.getInstance().setSLSUserInfo("android", getRuntimeChannelName(), getAppId(),
                String.valueOf(publisherType));
        ParametersHelper params = ParametersHelper.getInstance();
        params.setAppId(getAppId());
        // initSDKConfig sets the env id just before calling this, so the params carry the
        // configured env.
        params.setEnvId(SDKConfig.INSTANCE.getEnvId());
        params.setChannelId(getRuntimeChannelName());
        // setLocale also runs first in initSDKConfig, so a configured locale wins over the device
        // default here.
        params.setLang(getLocale().toString());
        params.setSdkVersion(SdkUtils.getVersionName(context));
        // Production state is the inverse of the debug flag.
        params.setProdState(!SDKConfig.INSTANCE.isDebug());
        // The report parameters are ready once the log SDK's clients exist.
        LogSdkInitializer.getInstance().init(context.getApplicationContext(), params, (success, code, msg) -> {
            LLog.d(TAG, "log sdk init: " + success + ", " + code);
            // The lambda ignores success, so the params are published to the DAP report context
            // even when log SDK init does not succeed.
            mDAPReportService.getReportContext().getInitParamsFlow().setValue(params);
        });
    }

    // Web pages and customer service

    private volatile boolean mCustomerServiceDebug;
    /**
     * volatile because the unread-count thread and the page openers may read these on threads
     * other than the setter's; both stay null until setUpCustomerService runs.
     */
    private volatile String mCustomerServicePspId;
    private volatile String mCustomerServiceChannel;

    /** Opens url in the SDK's full-screen browser, in the given ActivityInfo orientation. */
    public void startFullScreenBrowserActivity(Activity activity, String url, int orientation) {
        // Unlike showSdkPage, the url is used exactly as given, the header flag keeps
        // WebViewParams' default and the orientation comes from the argument rather than
        // setOrientation.
        WebViewParams params = new WebViewParams(url);
        params.setOrientation(orientation);
        params.setUa(LLWebBaseJSBridge.Companion.getUA());
        startWebPage(activity, params);
    }

    /** In debug, the customer service page and its requests go to the service's debug side. */
    public void setCustomerServiceDebug(boolean debug) {
        // Read when each request is built and each page is opened, so a change applies only to
        // later calls.
        mCustomerServiceDebug = debug;
    }

    /**
     * Sets up customer service for the player pspId on channel; the listener gets the count of
     * unread customer service messages.
     */
    public void setUpCustomerService(String pspId, String channel,
            CustomerServiceInterface.CustomerServiceListener listener) {
        mCustomerServicePspId = pspId;
        mCustomerServiceChannel = channel;
        // One new thread per call; there is no retry, and a failed request leaves the listener
        // uncalled.
        new Thread(() -> {
            try {
                Map<String, String> query = new HashMap<>();
                query.put("psp_id", pspId);
                query.put("channel", channel);
                // Read on the worker thread when it runs, not when setUpCustomerService was
                // called.
                query.put("debug", mCustomerServiceDebug ? "1" : "0");
                JSONObject answer = HttpsEngine.get("/customer_service/unread", query);
                // A missing code reads as -1, so only an answer with code 0 reaches the listener.
                if (answer.optInt("code", -1) != 0) {
                    LLog.w(TAG, "customer service unread count: " + answer);
                    return;
                }
                // A missing count reads as 0.
                int count = answer.optInt("count");
                if (listener != null) {
                    // Posted to the main looper so the listener runs on the UI thread; with a null
                    // listener the request is still sent and its count dropped.
                    new Handler(Looper.getMainLooper()).post(() -> listener.onReceiveNotification(count));
                }
            } catch (IOException e) {
                // A network failure is only logged; the listener is not told.
                LLog.w(TAG, "customer service unread count failed", e);
            }
        }).start();
    }

    /** Opens the customer service page of the player set up, in the service's environment. */
    public void showCustomerServicePage(String environment) {
        // Uses the SDKConfig context instead of an Activity; when it is not an Activity,
        // startWebPage adds FLAG_ACTIVITY_NEW_TASK. The four pairs become query parameters, e.g.
        // ...?psp_id=p1&channel=c1&env=prod&debug=0.
        showSdkPage(SDKConfig.INSTANCE.getContext(), R.string.lilith_sdk_web_customer_service_path, true,
                "psp_id", mCustomerServicePspId, "channel", mCustomerServiceChannel,
                "env", environment, "debug", mCustomerServiceDebug ? "1" : "0");
    }

    /** Opens the protocol page, on which the player confirms the SDK's protocol. */
    public void startProtocolViewV2Confirm(Activity activity) {
        showSdkPage(activity, R.string.lilith_sdk_web_protocol_path, false);
    }

    /**
     * The protocol page's confirmation (the page's "confirmProtocol" js call): the user agreed to
     * the SDK's protocol.
     */
    public void onProtocolConfirmed(Activity activity) {
        LLog.i(TAG, "protocol confirmed");
        // This is the only call in this class that moves the SDK lifecycle to AgreementConfirmed.
        mSDKContext.getLifecycle().moveTo(SDKLifecycle.State.AgreementConfirmed);
    }

    /** Opens the page listing what the SDK shares with third parties. */
    public void showThirdShareInfo(Activity activity) {
        showSdkPage(activity, R.string.lilith_sdk_web_third_share_info_path, true);
    }

    /** Opens the page of the player's personal information in the given environments. */
    public void showPersonalInfo(Activity activity, EnvInfo envInfo) {
        // envInfo must be non-null; its getters are called directly for the two query values.
        showSdkPage(activity, R.string.lilith_sdk_web_personal_info_path, true,
                "im_env_id", envInfo.getImEnvId(), "forum_env_id", envInfo.getForumEnvId());
    }

    /** Opens the SDK's page pathRes on the SDK host, with the query given as name, value pairs. */
    private void showSdkPage(Context context, int pathRes, boolean showHeader, String... query) {
        // The path resource is appended to HttpsEngine's final host as a plain string, then the
        // pairs are added as encoded query parameters. With query ("a", "1", "b"), i=0 appends
        // a=1, then i=2 fails 3 < 3, so an unpaired trailing name is dropped.
        Uri.Builder url = Uri.parse(HttpsEngine.getFinalHostUrl() + context.getString(pathRes)).buildUpon();
        for (int i = 0; i + 1 < query.length; i += 2) {
            url.appendQueryParameter(query[i], query[i + 1]);
        }
        WebViewParams params = new WebViewParams(url.build().toString());
        params.setShowHeader(showHeader);
        // mOrientation is 0 until setOrientation is called.
        params.setOrientation(mOrientation);
        params.setUa(LLWebBaseJSBridge.Companion.getUA());
        startWebPage(context, params);
    }

    private void startWebPage(Context context, WebViewParams params) {
        Intent intent = new Intent(context, SDKFullScreenWebActivity.class);
        intent.putExtra(SDKFullScreenWebActivity.EXTRA_PARAMS, params);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // Start, lifecycle, config and observers

    private final List<SDKObserver> mSDKObservers = new CopyOnWriteArrayList<>();
    /**
     * Shared with the login strategies, the payment manager and the lifecycle interceptors;
     * declared before the initializer block that uses its lifecycle, so it is already built there.
     */
    private final SDKContext mSDKContext = new SDKContext();
    private int mOrientation;
    /**
     * null means getLocale falls back to the device default.
     */
    private Locale mLocale;

    /** Starts the SDK at app start: its config and the lifecycle reports of every activity. */
    public void init(Application application) {
        // Comes first because getAppId, getRuntimeChannelName, getExportApplicationInfo and
        // showCustomerServicePage read SDKConfig.
        SDKConfig.INSTANCE.init(application);
        initOneKeyLogin(application);
        registerPayStrategies();
        // reportResume looks AccountService up here; before init it finds none and skips the token
        // refresh.
        ServiceManager.INSTANCE.register(AccountService.class, new AccountService());
        ServiceManager.INSTANCE.register(SDKTrackService.class, LLHReport.INSTANCE);
        ServiceManager.INSTANCE.register(DiagnosticInfoProvider.class, new DiagnosticInfoProviderImpl());
        ServiceManager.INSTANCE.register(DiagnosticXLogExporter.class, new DiagnosticXLogExporterImpl());
        // Only onActivityDestroyed is forwarded for every activity of the app; the other lifecycle
        // events reach observers only when the host calls the matching report* method.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Observables.getInternal().notifyCmd(ActivityLifeCycleObserver.MSG_DESTROY, activity);
            }
        });
    }

    /** The screen orientation (ActivityInfo) of the SDK's pages. */
    public void setOrientation(int orientation) {
        // Affects pages opened afterwards by showSdkPage; startFullScreenBrowserActivity takes its
        // own orientation.
        mOrientation = orientation;
    }

    public SDKContext getSDKContext() {
        return mSDKContext;
    }

    /** Loads the env's parkway config; the callback answers on the main thread. */
    public void initSDKConfig(Activity activity, LLHConfiguration configuration, ParkInitCallback callback) {
        // Set before initLogSdk because its params read the env id from SDKConfig.
        SDKConfig.INSTANCE.setEnvId(configuration.getEnvId());
        // A null locale keeps any earlier setLocale or the device default.
        if (configuration.getLocale() != null) {
            setLocale(configuration.getLocale());
        }
        initLogSdk(activity, configuration.getPublisherType());
        // The second flag is true for every area code other than TYPE_DOMESTIC, the third only for
        // the one publisher type compared.
        ParkwayRemoteConfigManager.loadConfig(configuration.getEnvId(),
                configuration.getAreaCodeType() != AreaCodeType.TYPE_DOMESTIC,
                configuration.getPublisherType() == PublisherType.TYPE_FARLIGHT, callback);
    }

    /**
     * Each report* method turns a host activity callback into one command on the internal
     * observables, passing the activity and any extra arguments in the order given, so the host
     * must call them from the matching Activity callbacks.
     */
    public void reportOnCreate(Activity activity) {
        Observables.getInternal().notifyCmd(ActivityLifeCycleObserver.MSG_CREATE, activity);
    }

    public void reportStart(Activity activity) {
        Observables.getInternal().notifyCmd(ActivityLifeCycleObserver.MSG_START, activity);
    }

    public void reportResume(Activity activity) {
        // The token check runs before the resume command is sent; refreshTokenIfDue returns at
        // once unless an hour has passed since the last refresh.
        AccountService accountService = ServiceManager.INSTANCE.get(AccountService.class);
        if (accountService != null) {
            accountService.refreshTokenIfDue();
        }
        Observables.getInternal().notifyCmd(ActivityLifeCycleObserver.MSG_RESUME, activity);
    }

    public void reportPause(Activity activity) {
        Observables.getInternal().notifyCmd(ActivityLifeCycleObserver.MSG_PAUSE, activity);
    }

    public void reportStop(Activity activity) {
        Observables.getInternal().notifyCmd(ActivityLifeCycleObserver.MSG_STOP, activity);
    }

    public void reportOnNewIntent(Activity activity, Intent intent) {
        Observables.getInternal().notifyCmd(ActivityLifeCycleObserver.MSG_NEW_INTENT, activity, intent);
    }

    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
        Observables.getInternal().notifyCmd(ActivityLifeCycleObserver.MSG_KEY_UP, activity, keyCode, event);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // requestCode, resultCode and data go out as separate arguments, so MSG_ACTIVITY_RESULT
        // handlers read them in this order.
        Observables.getInternal().notifyCmd(ActivityLifeCycleObserver.MSG_ACTIVITY_RESULT, activity,
                requestCode, resultCode, data);
    }

    public ExportApplicationInfo getExportApplicationInfo() {
        // Needs SDKConfig's context, so init(Application) must have run; the locale is the one
        // getLocale gives at call time.
        Context context = SDKConfig.INSTANCE.getContext();
        return new ExportApplicationInfo(DeviceUtils.getAndroidId(context), DeviceUtils.getGoogleAdId(context),
                DeviceUtils.getDeviceModel(), getRuntimeChannelName(), getLocale().toString(),
                context.getPackageName());
    }

    public String getAppId() {
        return SDKConfig.INSTANCE.getConfigParams().getAppId();
    }

    public void setLocale(Locale locale) {
        mLocale = locale;
    }

    /** The SDK's language: the one set, else the device's. */
    public Locale getLocale() {
        // With no locale set, the device default is read on each call, so later changes to it are
        // followed.
        return mLocale != null ? mLocale : Locale.getDefault();
    }

    /** The channel the app was published through, a config setting. */
    public String getRuntimeChannelName() {
        // Empty when the channel key is not configured.
        return AndroidResConfig.getConfigValue(SDKConfig.INSTANCE.getContext(), "lilith_sdk_channel", "");
    }

    public void addSDKObserver(SDKObserver observer) {
        // The list is copy-on-write: a notify loop iterates a snapshot, so an observer added
        // during one hears only later events; adding the same observer twice makes it hear each
        // event twice.
        mSDKObservers.add(observer);
    }

    /** The observers the game added, to be told of the SDK's results. */
    public List<SDKObserver> getSDKObservers() {
        // Returns the live list, not a copy; callers that change it change who is notified.
        return mSDKObservers;
    }

    // Third-party login and share strategies

    private final Map<LoginType, Class<? extends BaseLoginStrategy>> mLoginStrategies = new EnumMap<>(LoginType.class);

    {
        // This block runs when INSTANCE is built, so createLoginStrategy and getLoginTypes always
        // see the filled map.
        mLoginStrategies.put(LoginType.TYPE_WECHAT_LOGIN, WeChatLoginStrategy.class);
        mLoginStrategies.put(LoginType.TYPE_QQ_LOGIN, QQLoginStrategy.class);
        mLoginStrategies.put(LoginType.TYPE_WEIBO_LOGIN, WeiboLoginStrategy.class);
        mLoginStrategies.put(LoginType.TYPE_DOUYIN_LOGIN, DouYinLoginStrategy.class);
    }

    /** The login and share strategy registered for the type, or null where none is. */
    public BaseLoginStrategy createLoginStrategy(Activity activity, LoginType type, BaseLoginStrategy.PreLoginListener listener) {
        // A type missing from the map passes a null class; AccountService.authorize turns a null
        // strategy into ERR_NO_STRATEGY.
        return BaseLoginStrategy.createStrategy(mSDKContext, activity, type, mLoginStrategies.get(type), listener);
    }

    // Accounts

    /** Opens the SDK's login screen; the outcome reaches the observers (onLoginFinish, onLoginFailed). */
    public void startLogin(Activity activity) {
        // The boolean passed to LoginActivity.start is the only difference from
        // switchOrLinkAccount.
        LoginActivity.start(activity, false);
    }

    /** Opens the login screen to link another identity to the user or switch to its account. */
    public void switchOrLinkAccount(Activity activity) {
        LoginActivity.start(activity, true);
    }

    /** Opens the screen that binds a phone number to the user (onBindFinish). */
    public void startBindPhone(Activity activity) {
        activity.startActivity(new Intent(activity, BindPhoneActivity.class));
    }

    /**
     * The login types that the login screen offers: those with a registered strategy and the third
     * party's id configured.
     */
    public List<LoginType> getLoginTypes() {
        ConfigParmsInfo config = SDKConfig.INSTANCE.getConfigParams();
        // Iterating an EnumMap follows LoginType declaration order, not insertion order. With a
        // wechat id "wx1", an empty qq id and a weibo key "k", the result holds TYPE_WECHAT_LOGIN
        // and TYPE_WEIBO_LOGIN.
        Map<LoginType, String> ids = new EnumMap<>(LoginType.class);
        ids.put(LoginType.TYPE_WECHAT_LOGIN, config.getWechatAppId());
        ids.put(LoginType.TYPE_QQ_LOGIN, config.getQqAppId());
        ids.put(LoginType.TYPE_WEIBO_LOGIN, config.getWeiboAppKey());
        List<LoginType> types = new ArrayList<>();
        for (Map.Entry<LoginType, String> id : ids.entrySet()) {
            // A type needs both a registered strategy and a non-empty id to be offered.
            if (mLoginStrategies.containsKey(id.getKey()) && !id.getValue().isEmpty()) {
                types.add(id.getKey());
            }
        }
        return types;
    }

    public User queryCurrentUser() {
        // null when no user is logged in.
        return UserManager.getInstance().getCurrentUser();
    }

    /** The observers get the app token as the user's openId, which the game keeps as its token. */
    public void notifyLoginFinish(User user, LoginType loginType) {
        // user must be non-null; each observer is called in registration order on the calling
        // thread.
        for (SDKObserver observer : mSDKObservers) {
            observer.onLoginFinish(user.appUid, user.appToken, loginType, user.thirdToken);
        }
    }

    public void notifyLoginFailed(LoginType loginType, int errorCode) {
        for (SDKObserver observer : mSDKObservers) {
            observer.onLoginFailed(loginType, errorCode);
        }
    }

    public void notifySwitchAccountFinish(User user, LoginType loginType) {
        for (SDKObserver observer : mSDKObservers) {
            observer.onSwitchAccountFinish(user.appUid, user.appToken, loginType);
        }
    }

    /** A failed bind has no user: uid 0 and an empty openId. */
    public void notifyBindFinish(boolean success, int errorCode, User user, LoginType loginType) {
        for (SDKObserver observer : mSDKObservers) {
            observer.onBindFinish(success, errorCode, user == null ? 0 : user.appUid, user == null ? "" : user.appToken, loginType);
        }
    }

    /**
     * user.loginType must be non-null, since its int code is passed on as acctType.
     */
    public void notifyAppTokenRefreshed(User user) {
        for (SDKObserver observer : mSDKObservers) {
            observer.onAppTokenRefreshed(user.appToken, user.appUid, user.appToken, user.loginType.getLoginType());
        }
    }

    // One-key login

    /** Registers the one-key login service and starts it with the configured secret. */
    private void initOneKeyLogin(Context context) {
        // The service is registered before its init runs, so ServiceManager can hand it out while
        // init is pending; the init result is only logged.
        OneKeyLoginAuthService service = new ShanyanOneKeyLoginAuthService();
        ServiceManager.INSTANCE.register(OneKeyLoginAuthService.class, service);
        // An unconfigured secret gives an empty string, which is passed to init as is.
        String secret = AndroidResConfig.getConfigValue(context, "lilith_sdk_shanyan_secret", "");
        service.init(context, secret, result -> LLog.d(TAG, "one-key login init: " + result));
    }

    // Payment

    /** Registers the pay strategies (those the config switches on) and hands them the SDK context. */
    private void registerPayStrategies() {
        PaymentPluginManager manager = PaymentPluginManager.Companion.getInstance();
        // Set before put, so the manager already holds the SDK context when the first strategy is
        // registered.
        manager.setSDKContext(mSDKContext);
        // The strategy is named by its class name string, not by a class reference.
        manager.put(PayType.TYPE_WECHAT, "com.galnotra.sdk.base.strategy.pay.wechat.WechatPayStrategy");
    }

    /**
     * Opens the SDK's cashier for an order. The order's values go where the pay strategies read
     * them: pay_value, pay_name, pay_desc, call_id, call_pay_type into the order params, and
     * notify_area, where given, into the custom params.
     */
    public void startPay(Activity activity, int payValue, String payName, String payDesc, String callId,
            String callPayType, String notifyArea) {
        // Values are stored as given, nulls included; HashMap is Serializable, so both maps travel
        // in the Intent as Serializable extras.
        HashMap<String, String> order = new HashMap<>();
        order.put("pay_value", String.valueOf(payValue));
        order.put("pay_name", payName);
        order.put("pay_desc", payDesc);
        order.put("call_id", callId);
        order.put("call_pay_type", callPayType);
        HashMap<String, String> custom = new HashMap<>();
        // An empty or null notifyArea leaves the custom map empty, but it is still sent.
        if (!TextUtils.isEmpty(notifyArea)) {
            custom.put("notify_area", notifyArea);
        }
        activity.startActivity(new Intent(activity, PayCashierActivity.class)
                .putExtra(PayCashierActivity.EXTRA_ORDER, order)
                .putExtra(PayCashierActivity.EXTRA_CUSTOM, custom));
    }

    /**
     * Tells every SDKObserver how the order of startPay ended: orderResult is its pay_value and
     * orderDetail its call_id.
     */
    public void notifyPayFinish(boolean success, int errorCode, Map<String, String> order, PayType payType) {
        // pay_value must be present and a decimal int, as startPay writes it; otherwise parseInt
        // throws before any observer is told. For pay_value "600", every observer gets orderResult
        // 600.
        int orderResult = Integer.parseInt(order.get("pay_value"));
        for (SDKObserver observer : mSDKObservers) {
            observer.onPayFinish(success, errorCode, orderResult, order.get("call_id"), payType);
        }
    }

    // Install attribution

    private final DAPReportService mDAPReportService = new DAPReportService();

    {
        // Initializers run in textual order, so mDAPReportService and mSDKContext are already
        // built when this block runs at INSTANCE creation; moving it above their declarations
        // would register null and break the lifecycle call.
        ServiceManager.getInstance().register(OaidService.class, OaidHelper.INSTANCE);
        ServiceManager.getInstance().register(DAPReportService.class, mDAPReportService);
        // Added at construction, so the interceptor is in place before any lifecycle move such as
        // AgreementConfirmed.
        mSDKContext.getLifecycle().addInterceptor(new DouYinInstallInterceptor());
    }

    // Unity bridge calls

    /** Keeps the game's role as the user's and reports it at one of the game's moments (type). */
    public void reportRoleInfo(Activity activity, int type, RoleInfo roleInfo) {
        // Stored first, then each field is sent as a string; numbers go through String.valueOf, so
        // level 12 becomes "12".
        UserManager.getInstance().setRoleInfo(roleInfo);
        Map<String, String> fields = new HashMap<>();
        fields.put("report_type", String.valueOf(type));
        fields.put("role_id", roleInfo.getRoleId());
        fields.put("role_name", roleInfo.getRoleName());
        fields.put("server_id", String.valueOf(roleInfo.getServerId()));
        fields.put("server_id_for_report", roleInfo.getServerIdForReport());
        fields.put("server_name", roleInfo.getServerName());
        fields.put("level", String.valueOf(roleInfo.getLevel()));
        fields.put("vip_level", String.valueOf(roleInfo.getVipLevel()));
        fields.put("create_role_time", String.valueOf(roleInfo.getCreateRoleTime()));
        LLog.uploadLogWithRootParams("role_info", "", fields, true);
    }

    /** Reports the game's event, with its tags given as key, value pairs, to the game's log. */
    public void report(String event, String content, String... tagPairs) {
        // gameEvent drops an unpaired trailing tag, so report("e", "c", "k1", "v1", "k2") sends k1
        // only.
        AliLogerLocalParmsCenter.getInstance().upLoadCPExpeditedLogInfo(gameEvent(event, content, tagPairs));
    }

    /** Reports the game's event with the revenue it brought, amount in currency. */
    public void reportWithRevenue(String event, String content, String currency, double amount, String... tagPairs) {
        com.aliyun.sls.android.producer.Log log = gameEvent(event, content, tagPairs);
        log.putContent("currency", currency);
        // String.valueOf on a double keeps a decimal part: 10 becomes "10.0" and 9.99 stays
        // "9.99".
        log.putContent("revenue", String.valueOf(amount));
        AliLogerLocalParmsCenter.getInstance().upLoadCPExpeditedLogInfo(log);
    }

    private static com.aliyun.sls.android.producer.Log gameEvent(String event, String content, String... tagPairs) {
        com.aliyun.sls.android.producer.Log log = new com.aliyun.sls.android.producer.Log();
        log.putContent("event_name", event);
        log.putContent("content", content);
        // The time is taken when the record is built, not when it is uploaded.
        log.putContent("time", SdkUtils.getCurrentTimeString());
        // Tags go in after the fixed fields, in the order given.
        for (int i = 0; i + 1 < tagPairs.length; i += 2) {
            log.putContent(tagPairs[i], tagPairs[i + 1]);
        }
        return log;
    }

    /**
     * The app's update address where the env's config (force_update: min_version, url) forces
     * the given version to update; "" for a version at or above min_version or without it.
     */
    public String getForceUpdateUrl(String version) {
        // With no loaded config, forceUpdate stays null and the result is empty.
        ConfigPair<ParkWayInfo, ReportJsonInfo> config = SDKConfig.INSTANCE.getParkwayConfig();
        try {
            // The parkway JSON is parsed again on every call.
            JSONObject forceUpdate = config == null ? null
                    : new JSONObject(config.getParkwayConfig().getJson()).optJSONObject("force_update");
            // The comparison is numeric per part: version "1.2" against min_version "1.10" gives 2
            // < 10, so the url is returned. A missing min_version or url throws JSONException,
            // which ends in the empty result.
            if (forceUpdate != null && compareVersions(version, forceUpdate.getString("min_version")) < 0) {
                return forceUpdate.getString("url");
            }
        } catch (JSONException e) {
            LLog.w(TAG, "force update config", e);
        }
        return "";
    }

    /** Compares dotted versions part by part as numbers (a part that is no number counts 0). */
    private static int compareVersions(String a, String b) {
        // split takes a regex, hence the escaped dot. "1.2" and "1.2.0" compare equal because a
        // missing part counts 0, and "1.2-beta" reads its second part as 0.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        try {
            // Spaces around a part are trimmed before parsing.
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Opens the scan screen, where the player logs another device in by scanning its code. */
    public void startScanLogin(Activity activity) {
        activity.startActivity(new Intent(activity, ScanLoginActivity.class));
    }
}
