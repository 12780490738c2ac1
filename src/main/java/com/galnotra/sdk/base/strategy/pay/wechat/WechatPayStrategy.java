/*
 * Runs a WeChat in-app payment for the domestic pay flow. doPay builds an ordered parameter map,
 * keeps a copy in mLocalPayInfo, checks that WeChat is installed and asks PaySignRequestHelper for
 * a signed order. mPaySignCallback turns the returned "pay_params" into a PayReq, registers
 * mWechatObserver and sends the request through the IWXAPI made in the constructor.
 * mWechatObserver matches the response to the stored mPayReq by prepay id and maps its result
 * code. Every outcome goes through notifyPayFinish, which shows any toast on the main thread and
 * hands the result to the base class with mLocalPayInfo.
 */
package com.galnotra.sdk.base.strategy.pay.wechat;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.domestic.strategy.pay.BaseDomesticPayStrategy;
import com.galnotra.sdk.payment.helper.PaySignRequestHelper;
import com.galnotra.sdk.plugin_pay.pay_wechat.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The IWXAPI and the lifecycle observer exist only when the constructor gets an Activity, and the
 * API only when a WeChat app id is configured.
 */
public class WechatPayStrategy extends BaseDomesticPayStrategy {
    private static final String TAG = "WechatPayStrategy";
    // 本地支付信息
    private final Map<String, String> mLocalPayInfo = new HashMap<String, String>();
    // 微信支付接口
    private IWXAPI mApi;
    // 微信APPID
    private String mWechatAppId;
    /**
     * Builds the PayReq from the "pay_params" field of the sign result. Each required key has its
     * own error code, 10032001 to 10032006, so a failure report shows which key was absent; the
     * first absent key ends the payment, and nothing is sent to WeChat.
     */
    private final PaySignRequestHelper.Callback mPaySignCallback =
            new PaySignRequestHelper.Callback() {
                @Override
                public void onSuccess(final PaySignRequestHelper.PaySignResult result) {
                    // If the sign result has no data or mApi was never created, the payment ends
                    // with 10032008.
                    final JSONObject signData = result.getData();
                    if (signData != null && mApi != null) {
                        // mPayReq is kept in a field because mWechatObserver later compares the
                        // response's prepay id with it; the app id comes from config, not from the
                        // server payload.
                        mPayReq = new PayReq();
                        mPayReq.appId = mWechatAppId;
                        try {
                            // getString throws if "pay_params" is absent, and the JSONObject
                            // constructor throws if its value is not valid JSON; both end in the
                            // catch below as 10032007.
                            String payJsonParams = signData.getString("pay_params");
                            JSONObject jPayInfo = new JSONObject(payJsonParams);
                            if (jPayInfo.has("partnerId")) {
                                mPayReq.partnerId = jPayInfo.getString("partnerId");
                            } else {
                                notifyPayFinish(false, 10032001, mLocalPayInfo);
                                return;
                            }
                            if (jPayInfo.has("prepayId")) {
                                mPayReq.prepayId = jPayInfo.getString("prepayId");
                            } else {
                                notifyPayFinish(false, 10032002, mLocalPayInfo);
                                return;
                            }
                            if (jPayInfo.has("package")) {
                                mPayReq.packageValue = jPayInfo.getString("package");
                            } else {
                                notifyPayFinish(false, 10032003, mLocalPayInfo);
                                return;
                            }
                            if (jPayInfo.has("nonceStr")) {
                                mPayReq.nonceStr = jPayInfo.getString("nonceStr");
                            } else {
                                notifyPayFinish(false, 10032004, mLocalPayInfo);
                                return;
                            }
                            if (jPayInfo.has("timeStamp")) {
                                mPayReq.timeStamp = jPayInfo.getString("timeStamp");
                            } else {
                                notifyPayFinish(false, 10032005, mLocalPayInfo);
                                return;
                            }
                            if (jPayInfo.has("sign")) {
                                mPayReq.sign = jPayInfo.getString("sign");
                            } else {
                                notifyPayFinish(false, 10032006, mLocalPayInfo);
                                return;
                            }

                            // The observer is registered before sendReq so the response delivered
                            // through Observables can reach onPayResp, which removes it again.
                            Observables.getInternal().addObserver(mWechatObserver, 0);

                            mApi.sendReq(mPayReq);
                        } catch (Exception e) {
                            LLog.w(TAG, "e:", e);
                            notifyPayFinish(false, 10032007, mLocalPayInfo);
                        }
                    } else {
                        notifyPayFinish(false, 10032008, mLocalPayInfo);
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    // Sign request failures pass the helper's own error code straight through.
                    notifyPayFinish(false, errorCode, mLocalPayInfo);
                }
            };
    /**
     * Receives the WeChat pay response; it is registered once per payment in mPaySignCallback.
     */
    private final WechatPayCallbackObserver mWechatObserver =
            new WechatPayCallbackObserver() {
                @Override
                protected void onPayResp(PayResp resp) {
                    // With no stored request there is nothing to match the response against, so it
                    // is reported as 10032009.
                    if (mPayReq == null) {
                        notifyPayFinish(false, 10032009, mLocalPayInfo);
                        return;
                    }
                    // A response whose prepay id differs from the one just sent, such as one for
                    // another order, is not taken as this payment's result and is reported as
                    // 10032010.
                    if (resp != null && resp.prepayId.equals(mPayReq.prepayId)) {
                        switch (resp.errCode) {
                            // User cancel becomes the SDK code -40, which notifyPayFinish logs as
                            // a cancel trace and shows no toast for.
                            case BaseResp.ErrCode.ERR_USER_CANCEL:
                                notifyPayFinish(false, -40, mLocalPayInfo);
                                break;
                            case BaseResp.ErrCode.ERR_OK:
                                notifyPayFinish(true, BaseResp.ErrCode.ERR_OK, mLocalPayInfo);
                                break;
                            // Other WeChat codes are logged, reported as third-party errors and
                            // passed on unchanged; for example errCode -1 reaches the -1 case in
                            // notifyPayFinish and shows the generic third-party toast with "-1"
                            // appended.
                            default:
                                if (mType != null) {
                                    LLog.re(
                                            mType.name(),
                                            "Pay failed, errCode = "
                                                    + resp.errCode
                                                    + ", errMsg = "
                                                    + resp.errStr);
                                }
                                LLog.reportThirdErrorLog(
                                        "pay_wechat",
                                        String.valueOf(resp.errCode),
                                        resp.errStr);
                                notifyPayFinish(false, resp.errCode, mLocalPayInfo);
                        }
                    } else {
                        notifyPayFinish(false, 10032010, mLocalPayInfo);
                        LLog.reportThirdErrorLog(
                                "pay_wechat",
                                String.valueOf(10032010),
                                "");
                    }
                    // Reached after every branch except the null-request return above, so one
                    // registration serves one response.
                    Observables.getInternal().deleteObserver(mWechatObserver);
                }
            };
    // 本次微信支付请求信息
    private PayReq mPayReq;
    /**
     * Set only when the constructor gets an Activity.
     */
    private ActivityLifeCycleObserver mActivityLifeCycleObserver;

    protected WechatPayStrategy(
            final SDKContext context,
            final Activity activity,
            PayType type,
            final BasePayStrategy.PayListener listener) {
        super(context, activity, type, listener);

        // Without an Activity neither mApi nor the lifecycle observer is created, so doPay ends
        // with 10032000.
        if (activity != null) {
            mWechatAppId = SDKConfig.INSTANCE.getConfigParams().getWechatAppId();
            // An empty app id leaves mApi null, which doPay also reports as 10032000.
            if (!TextUtils.isEmpty(mWechatAppId)) {
                mApi = WXAPIFactory.createWXAPI(activity, mWechatAppId);
                mApi.registerApp(mWechatAppId);
            }

            // Keyed by the Activity's class name. When that Activity is destroyed it removes the
            // pay observer and then itself, so a pending response no longer reaches this strategy.
            mActivityLifeCycleObserver =
                    new ActivityLifeCycleObserver(activity.getClass().getName()) {
                        @Override
                        protected void onDestroy() {
                            Observables.getInternal().deleteObserver(mWechatObserver);
                            Observables.getInternal().deleteObserver(this);
                        }
                    };
            Observables.getInternal()
                    .addObserver(mActivityLifeCycleObserver, 1);
        }
    }

    @Override
    protected View getPayButton() {
        Activity activity = getActivity();
        if (activity != null) {
            RadioButton payBtn = new RadioButton(activity);
            payBtn.setId(R.id.lilith_sdk_domestic_radio_pay_wechat);
            payBtn.setButtonDrawable(R.drawable.lilith_sdk_domestic_wechat_pay);
            payBtn.setText("");
            payBtn.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            return payBtn;
        }
        return null;
    }

    @Override
    protected void doPay(
            Map<String, String> baseParams,
            Map<String, String> customParams,
            Map<String, String> orderParams) {
        // Insertion order is kept: base params first, then order fields, env_id, notify_area,
        // trade_type and currency. A later put replaces a base key of the same name, so a base
        // "currency" always ends up "CNY".
        Map<String, String> params = new LinkedHashMap<String, String>();

        if (baseParams != null) {
            params.putAll(baseParams);
        }
        if (orderParams != null) {
            params.put("body", orderParams.get("pay_desc"));
            // total_fee and unit_price both take pay_value, e.g. "600" for each; a missing order
            // key is stored as a null value.
            params.put("total_fee", orderParams.get("pay_value"));
            params.put("subject", orderParams.get("pay_name"));
            params.put("unit_price", orderParams.get("pay_value"));
            params.put("call_id", orderParams.get("call_id"));
            params.put("call_pay_type", orderParams.get("call_pay_type"));
        }
        params.put("env_id", SDKConfig.INSTANCE.getEnvId());

        if (customParams.containsKey("notify_area")) {
            params.put("notify_area", customParams.get("notify_area"));
        }
        params.put("trade_type", "APP");
        params.put("currency", "CNY");

        // The copy builds up in the field and is what every later notifyPayFinish call passes on,
        // on success or failure.
        mLocalPayInfo.putAll(params);

        final SDKContext context = mSDKContext;

        if (mApi != null && context != null) {
            // The install check comes before the sign request, so no signed order is requested
            // when WeChat is absent; -45 leads to the not-installed toast.
            if (!mApi.isWXAppInstalled()) {
                notifyPayFinish(false, -45, mLocalPayInfo);
            } else {
                // 请求支付签名
                new PaySignRequestHelper(context)
                        .sendPaySignRequest(params, null, mPaySignCallback);
            }
        } else {
            // 微信接口或上下文为空
            notifyPayFinish(false, 10032000, mLocalPayInfo);
        }
    }

    @Override
    protected void notifyPayFinish(
            final boolean bSuccess, final int errCode, final Map<String, String> payInfo) {
        // Toasts need the main thread, so this work is posted to the main looper from whatever
        // thread calls in. super.notifyPayFinish below is not posted, so it runs on the calling
        // thread before this Runnable.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // The Activity is read again when the Runnable runs, since it may be gone
                        // by then; in that case nothing is shown.
                        Activity activity = getActivity();
                        if (activity != null) {
                            // A success shows nothing here.
                            if (!bSuccess) {
                                String payName =
                                        activity.getString(R.string.lilith_sdk_domestic_wechat_pay_name);
                                LLog.re(
                                        TAG,
                                        "wechat pay failed, errCode = "
                                                + errCode);
                                switch (errCode) {
                                    // -41, -42 and -1 share one toast, the third-party pay error
                                    // string with the code appended, plus a "pay_error" trace.
                                    case -41:
                                    case -42:
                                    case -1:
                                        String toast =
                                                activity.getString(
                                                                R.string
                                                                        .lilith_sdk_domestic_err_third_party_pay)
                                                        + errCode;
                                        CommonToast.makeCommonText(activity, toast, Toast.LENGTH_SHORT).show();
                                        LLog.reportTraceLog(
                                                "pay_error",
                                                "pay",
                                                "errcode="
                                                        + errCode);
                                        break;
                                    // Cancel gets only a trace and no toast.
                                    case -40:
                                        LLog.reportTraceLog(
                                                "pay_user_cancel",
                                                "pay",
                                                "");
                                        break;
                                    // payName fills both format arguments of the not-installed
                                    // string.
                                    case -45:
                                        // 用户没有安装相关应用
                                        toast =
                                                activity.getString(
                                                        R.string
                                                                .lilith_sdk_domestic_err_third_party_pay_not_installed,
                                                        payName,
                                                        payName);
                                        CommonToast.makeCommonText(activity, toast, Toast.LENGTH_SHORT).show();
                                        break;

                                    // Other codes, such as 10032000 to 10032010, show no toast;
                                    // the log call above has already recorded them.
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                });

        // The base class receives the same success flag, code and pay info unchanged.
        super.notifyPayFinish(bSuccess, errCode, payInfo);
    }
}
