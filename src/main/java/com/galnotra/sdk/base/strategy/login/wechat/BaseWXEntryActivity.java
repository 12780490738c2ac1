/*
 * Activity the WeChat SDK opens to deliver its requests and responses. onCreate and onNewIntent
 * hand each intent to IWXAPI.handleIntent, which calls back onReq or onResp on this handler. onReq
 * turns launches from WeChat into an AppLifecycle notification and can start the main activity
 * first. onResp forwards the response to internal observers as command 200. Both finish the
 * activity once handled.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.lifecycle.AppLifecycle;
import com.galnotra.sdk.base.lifecycle.LaunchFrom;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.common.util.ActivityUtil;
import com.galnotra.sdk.common.util.LLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * onCreate, onNewIntent, onReq and onResp are final, so subclasses inherit this handling
 * unchanged.
 */
public class BaseWXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private static final String TAG = "BaseWXEntryActivity";

    private IWXAPI mApi;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);

        String wxAppId = SDKConfig.INSTANCE.getConfigParams().getWechatAppId();
        // A missing app id is logged and replaced so the SDK calls below receive a non-null
        // string.
        if (wxAppId == null) {
            LLog.w(TAG, "wechatAppId is null");
            wxAppId = "";
        }
        mApi = WXAPIFactory.createWXAPI(this, wxAppId);
        mApi.registerApp(wxAppId);
        // 如果没回调onResp，八成是这句没有写
        if (mApi != null) {
            mApi.handleIntent(getIntent(), this);
        } else {
            LLog.e(TAG, "WXAPIFactory.createWXAPI failed");
            finish();
        }
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (mApi != null) {
            mApi.handleIntent(intent, this);
        }
    }

    /**
     * Only LaunchFromWX and ShowMessageFromWX requests count as launches. Any other request type
     * is only logged, and the activity finishes in every case.
     */
    @Override
    public final void onReq(BaseReq baseReq) {
        String messageAction = "";
        String messageExt = "";
        boolean isLaunch = false;
        if (baseReq instanceof LaunchFromWX.Req) {
            LaunchFromWX.Req req = (LaunchFromWX.Req) baseReq;
            messageAction = req.messageAction;
            messageExt = req.messageExt;
            LLog.d(TAG, "LaunchFromWX.Req: " + messageAction + ", " + messageExt);
            isLaunch = true;
        } else if (baseReq instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;
            if (req.message != null) {
                messageAction = req.message.messageAction;
                messageExt = req.message.messageExt;
            }
            LLog.d(TAG, "ShowMessageFromWX.Req: " + messageAction + ", " + messageExt);
            isLaunch = true;
        }
        if (isLaunch) {
            if (ActivityUtil.getActivityNumber(this) <= 1) {
                // 外部直接拉起Activity的时候，主动拉起一下主页面
                ActivityUtil.launchMainActivity(this);
            }
            Bundle bundle = new Bundle();
            // The request type, action and ext are passed on so AppLifecycle listeners can see
            // what WeChat asked for.
            bundle.putInt("reqType", baseReq.getType());
            bundle.putString("messageAction", messageAction);
            bundle.putString("messageExt", messageExt);
            AppLifecycle.notifyLaunchFromThirdParty(LaunchFrom.WX, bundle);
        } else {
            LLog.d(TAG, "unknown req: " + baseReq.getType());
        }
        finish();
    }

    @Override
    public final void onResp(BaseResp resp) {
        // A null response returns early without finishing, so the activity stays open.
        if (null == resp) {
            return;
        }
        notifyWechatCallback(resp);
        finish();
    }


    /**
     * 将微信回调结果通知给内部观察者
     *
     * @param resp 微信回调结果
     */
    private void notifyWechatCallback(BaseResp resp) {
        Observables.getInternal().notifyCmd(200, resp);
    }

}
