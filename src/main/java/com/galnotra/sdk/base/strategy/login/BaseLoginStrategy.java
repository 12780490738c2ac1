/*
 * Drives a pluggable login or re-authorization flow. startLogin or startActionReAuth resets the
 * per-call Bundle mExtraInfo, records which flow is running in mStrategyType, merges caller login
 * info and the LoginType codes into a string map, and passes it through preLogin to the subclass's
 * doPreLogin. The subclass later calls notifyPreLoginFinish, which posts the listener callback to
 * the main thread and then, by the recorded flow type, hands off to LoginHandler.login or to
 * onActionReAuth. createStrategy builds subclasses reflectively. mExtraInfo is shared by the start
 * methods, notifyPreLoginFinish and the user-extra helpers, so a new start call discards data left
 * by the previous one.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galnotra.sdk.account.base.handler.LoginHandler;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.strategy.BaseStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录策略。负责整个登录流程
 *
 */
public abstract class BaseLoginStrategy extends BaseStrategy<BaseLoginStrategy.PreLoginListener, LoginType> {

    private static final String TAG = "BaseLoginStrategy";
    /**
     * Per strategy instance. Whichever of this strategy's startLogin or startActionReAuth ran last
     * decides how its notifyPreLoginFinish branches.
     */
    public int mStrategyType; // 1:登录流程 2:绑定流程 3: 授权流程
    /**
     * No method here sets TYPE_BIND. Any mStrategyType other than TYPE_LOGIN or TYPE_ACTION_REAUTH
     * makes notifyPreLoginFinish only call the listener.
     */
    protected static final int TYPE_LOGIN = 1;
    protected static final int TYPE_BIND = 2;
    protected static final int TYPE_ACTION_REAUTH = 3;
    // 监听activity的生命周期
    protected ActivityLifeCycleObserver mActivityLifeCycleObserver = null;
    // 登录扩展信息
    protected Map<String, String> mLoginInfo = null;
    protected boolean mHandlePreLoginErr = true; // 是否对默认的预登录错误的处理
    // 登录信息本地临时缓存
    protected final Bundle           mExtraInfo     = new Bundle();
    /**
     * Set only by the four-argument constructor, so it stays null when a subclass is built through
     * the three-argument one.
     */
    protected SDKContext mSDKContext;



    /**
     * 通过反射创建策略实例，优先使用带SDKContext的构造函数
     */
    public static BaseLoginStrategy createStrategy(SDKContext context, Activity activity, LoginType type,
                                                   Class<? extends BaseLoginStrategy> strategyClass,
                                                   PreLoginListener listener) {
        // A null class yields null instead of an exception, the same result as when neither
        // constructor can be found or invoked.
        if (strategyClass == null) {
            return null;
        }

        // Tries the (SDKContext, Activity, LoginType, PreLoginListener) signature first. Any
        // exception, including one thrown by that constructor itself, falls through to the
        // three-argument form.
        try {
            Constructor<? extends BaseLoginStrategy> constructor = strategyClass.getDeclaredConstructor(
                    SDKContext.class, Activity.class, LoginType.class, PreLoginListener.class);
            // setAccessible lets the reflective call reach non-public constructors, such as the
            // protected one the DouYin subclass declares.
            constructor.setAccessible(true);
            return constructor.newInstance(context, activity, type, listener);
        } catch (Exception e) {
            LLog.i(TAG, "createStrategy(" + strategyClass.getName() + ") with SDKContext not found. Use old constructor.");
        }

        // Fall back to the old constructor
        try {
            Constructor<? extends BaseLoginStrategy> constructor = strategyClass.getDeclaredConstructor(
                    Activity.class, LoginType.class, PreLoginListener.class);
            constructor.setAccessible(true);
            return constructor.newInstance(activity, type, listener);
        } catch (Exception e) {
            LLog.w(TAG, "createStrategy:", e);
        }
        return null;
    }

    protected final int getStrategyType() {
        return mStrategyType;
    }

    protected BaseLoginStrategy(Activity activity, LoginType type, PreLoginListener listener){
        super(activity, type, listener);

    }

    /**
     * Runs the three-argument base setup first, so mSDKContext is assigned only after the
     * superclass constructor has finished.
     */
    protected BaseLoginStrategy(SDKContext context, Activity activity, LoginType type, PreLoginListener listener){
        this(activity,type,listener);
        mSDKContext = context;
    }

    /**
     * 预登录监听器
     */
    public interface PreLoginListener {
        /**
         * 预登录成功
         */
        void onSuccess(int errCode, Map<String, String> info, BaseLoginStrategy sender);

        /**
         * 预登录失败
         */
        void onFail(int errCode, Map<String, String> info, BaseLoginStrategy sender);

    }

    /**
     * 提供给外界的异步结果的回调，主要应用在分享等非登录的情况
     *
     */
    public  interface  ActionListener {

        void  onResult(boolean isSuccess,int errorCode,Bundle extras);
    }

    /**
     * 设置登录信息
     *
     * @param info 登录信息
     * @return 当前设置
     */
    public BaseLoginStrategy setLoginInfo(Map<String, String> info) {
        this.mLoginInfo = info;
        return this;
    }

    /**
     * 是否处理预登录错误
     * 默认自行处理
     */
    public BaseLoginStrategy setHandlePreLoginError(boolean handlePreLoginErr) {
        mHandlePreLoginErr = handlePreLoginErr;
        return this;
    }

    /**
     * 开始登录
     */
    public final void startLogin() {
        startLogin(null);
    }

    public final void startLogin(Bundle extra) {
        // Cleared first so values from an earlier login or re-auth on this instance are not
        // forwarded to LoginHandler.
        mExtraInfo.clear();
        if (extra != null) {
            mExtraInfo.putAll(extra);
        }
        mStrategyType = TYPE_LOGIN;

        // Build order sets precedence: session_id from extra is overwritten by a same-named key in
        // mLoginInfo, and type and auth_type from mType override both. For example, mLoginInfo
        // {type=5} with mType.getLoginType() returning 2 sends type=2. If extra lacks session_id,
        // the key is still present with a null value.
        Map<String, String> logInfo = new HashMap<>();
        if (extra != null) {
            logInfo.put("session_id", extra.getString("session_id"));
        }

        if (mLoginInfo != null) {
            logInfo.putAll(mLoginInfo);
        }

        //确定当前的登录类型
        if (mType != null) {
            // A code of -1 is skipped, so the map never carries "-1" for type or auth_type.
            if (mType.getLoginType() != -1) {
                logInfo.put("type", (mType.getLoginType()) + "");
            }

            if (mType.getAuthType() != -1) {
                logInfo.put("auth_type", mType.getAuthType() + "");
            }
        }

        preLogin(logInfo);
    }

    public void cancel() {
    }

    /**
     * 启动用户重新授权的逻辑，在原则上一切需要reauth的流程都要经过该方法
     *
     * @param actionId 对应需要处理的id
     * @param extra    额外的信息，根据不同的业务域，需要添加额外的信息
     * @see LoginHandler
     */
    public final void startActionReAuth(int actionId, Bundle extra) {
        // Unlike startLogin, the caller's extra is not merged in. It is nested under action_bundle
        // next to action_id, so notifyPreLoginFinish can hand both back to onActionReAuth.
        mExtraInfo.clear();
        mStrategyType = TYPE_ACTION_REAUTH;

        mExtraInfo.putInt("action_id", actionId);
        if (extra != null) {
            mExtraInfo.putBundle("action_bundle", extra);
        }

        // No session_id is added on this path, only mLoginInfo and the LoginType codes.
        Map<String, String> logInfo = new HashMap<>();
        if (mLoginInfo != null) {
            logInfo.putAll(mLoginInfo);
        }

        if (mType != null) {
            if (mType.getLoginType() != -1) {
                logInfo.put("type", (mType.getLoginType()) + "");
            }

            if (mType.getAuthType() != -1) {
                logInfo.put("auth_type", mType.getAuthType() + "");
            }
        }

        preLogin(logInfo);
    }

    /**
     * 开始预登录流程的具体实现方式
     *
     * @param info 额外的信息，业务根据需求不一样，需要预先知道该流程通往的业务
     */
    protected abstract void doPreLogin(final Map<String, String> info);



    private void preLogin(final Map<String, String> info) {

        // The observer is registered before doPreLogin runs, so it is in place for the whole of
        // the subclass's pre-login.
        if(mActivityLifeCycleObserver != null) {
            Observables.getInternal().addObserver(mActivityLifeCycleObserver, 1);
        }
        doPreLogin(info);

        // Logged after doPreLogin returns. Missing keys print as null, e.g. playerId=null when no
        // player_id was supplied.
        LLog.reportTraceLog("begin_login", "login",
                "playerId=" + info.get("player_id") + ",type=" + info.get("type") );

    }

    /**
     * 预登录完毕，然后开启后续的登录流程
     *
     * @param result 成功或者失败
     * @param info   扩展信息
     */
    protected void notifyPreLoginFinish(final boolean result, final int errCode, final Map<String, String> info) {
        // Listener callbacks are posted to the main looper, so listener code runs on the UI thread
        // even when a subclass reports from another thread. The hand-off below runs synchronously
        // on the calling thread and may run before the posted callback.
        final Handler handler = new Handler(Looper.getMainLooper());
        if (result) {
            if (mListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSuccess(errCode, info, BaseLoginStrategy.this);
                    }
                });
            }

            // mExtraInfo is passed as is, so values added by putUserExtra during pre-login reach
            // LoginHandler under user_extra.
            if (getStrategyType() == TYPE_LOGIN) {
                HandlerFactory.get(LoginHandler.class).login(info, mExtraInfo);
            } else if (getStrategyType() == TYPE_ACTION_REAUTH) {
                // getInt returns 0 and getBundle returns null when the keys are missing, e.g. when
                // startActionReAuth got a null extra.
                onActionReAuth(true, 0, mExtraInfo.getInt("action_id"), mExtraInfo.getBundle("action_bundle"));
            }
        } else {
            if(mType != null) {
                LLog.reportTraceDebugLog(mType.name(), "pre login failed, strategy type = " + getStrategyType()  + ", errcode = " + errCode);
            }
            if (mListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onFail(errCode, info, BaseLoginStrategy.this);
                    }
                });
            }

            // A failed plain login only notifies the listener. Only the re-auth flow gets the
            // extra failure callback.
            if (getStrategyType() == TYPE_ACTION_REAUTH) {
                onActionReAuth(false, errCode, mExtraInfo.getInt("action_id"), mExtraInfo.getBundle("action_bundle"));
            }
        }
    }


    /**
     * 当重授权之后的结果
     *
     * @param result   true：成功；false:失败
     * @param errCode  错误码
     * @param actionId 对应的唯一code
     * @param extra    额外的信息
     */
    protected void onActionReAuth(boolean result, int errCode, int actionId, Bundle extra) {

    }

    /**
     * 获取策略名字
     */
    public String getLoginName() {
        // Returns null by default. Subclasses override it with their own name.
        return null;
    }

    /**
     * @param actionId 用于确定当前分享的类型
     * @param extra    用于存储分享需要的数据
     */
    public void doAction(int actionId, Bundle extra, final ActionListener listener) {
    }

    /**
     * Lazily creates and stores the nested bundle, so repeated calls return the same instance.
     * Writes to it stay in mExtraInfo until the next start call clears it.
     */
    protected Bundle getUserExtra() {
        if (mExtraInfo.containsKey("user_extra")) {
            return mExtraInfo.getBundle("user_extra");
        } else {
            Bundle ret = new Bundle();
            mExtraInfo.putBundle("user_extra", ret);
            return ret;
        }
    }

    protected void putUserExtra(String key, String value) {
        // Null or empty keys are silently ignored, but a null value is still stored.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        getUserExtra().putString(key, value);
    }

    /**
     * 返回扩展登录信息对象
     *
     * @return 获取额外登录信息对象
     */
    public Map<String, String> getLoginInfo() {
        return mLoginInfo;
    }

    /**
     * 获取扩展属性
     *
     * @return 属性
     */
    public Bundle getExtraInfo() {
        return mExtraInfo;
    }
}
