package com.galnotra.sdk.base.strategy.pay;

import android.app.Activity;
import android.view.View;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.strategy.BaseStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付策略。A pay channel: its button in the cashier, the payment itself, and one result for the
 * listener.
 */
public abstract class BasePayStrategy extends BaseStrategy<BasePayStrategy.PayListener, PayType> {
    private static final String TAG = "BasePayStrategy";

    protected SDKContext mSDKContext;

    /**
     * 通过反射创建策略实例. Subclass constructors may be protected.
     */
    public static BasePayStrategy createStrategy(SDKContext context, Activity activity, PayType type,
                                                 Class<? extends BasePayStrategy> strategyClass,
                                                 PayListener listener) {
        try {
            Constructor<? extends BasePayStrategy> constructor = strategyClass.getDeclaredConstructor(
                    SDKContext.class, Activity.class, PayType.class, PayListener.class);
            constructor.setAccessible(true);
            return constructor.newInstance(context, activity, type, listener);
        } catch (Exception e) {
            LLog.w(TAG, "createStrategy:", e);
            return null;
        }
    }

    protected BasePayStrategy(SDKContext context, Activity activity, PayType type, PayListener listener) {
        super(activity, type, listener);
        mSDKContext = context;
    }

    /**
     * 支付监听器: the one result of a payment, with the parameters it was made with.
     */
    public interface PayListener {
        void onPayFinish(boolean success, int errCode, Map<String, String> payInfo, PayType payType);
    }

    /** The channel's choice in the cashier. */
    protected abstract View getPayButton();

    protected abstract void doPay(Map<String, String> baseParams, Map<String, String> customParams,
                                  Map<String, String> orderParams);

    /** Pays the order (pay_value, pay_name, pay_desc, call_id, call_pay_type) with the custom params. */
    void pay(Map<String, String> orderParams, Map<String, String> customParams) {
        Map<String, String> baseParams = new HashMap<>();
        baseParams.put("app_id", SDKConfig.INSTANCE.getConfigParams().getAppId());
        doPay(baseParams, customParams, orderParams);
    }

    protected void notifyPayFinish(boolean bSuccess, int errCode, Map<String, String> payInfo) {
        if (mListener != null) {
            mListener.onPayFinish(bSuccess, errCode, payInfo, mType);
        }
    }
}
