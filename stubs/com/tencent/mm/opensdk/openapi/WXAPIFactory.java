// Stand-in for the WeChat OpenSDK (outside code, not served as a jar). WeChat counts as installed
// when its package (com.tencent.mm) is on the device; a request that WeChat would take is recorded
// in SENT_REQUESTS; WeChat's answer (or its launch of the app) arrives as the entry activity's
// intent, whose extras hold a BaseResp or BaseReq written with toBundle, and handleIntent hands it
// to the handler.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** Requests that reached the (stand-in) WeChat app, oldest first. */
    public static final List<BaseReq> SENT_REQUESTS = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context.getApplicationContext(), appId);
    }

    /** The answer that WeChat sends for a message of the given command type. */
    static BaseResp newResp(int type) {
        switch (type) {
            case 1: return new SendAuth.Resp();
            case 2: return new SendMessageToWX.Resp();
            case 5: return new PayResp();
            case 19: return new WXLaunchMiniProgram.Resp();
            default: return null;
        }
    }

    /** A request that WeChat sends to the app for the given command type. */
    static BaseReq newReq(int type) {
        switch (type) {
            case 4: return new ShowMessageFromWX.Req();
            case 6: return new LaunchFromWX.Req();
            default: return null;
        }
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return appId != null && !appId.isEmpty();
        }

        @Override
        public boolean isWXAppInstalled() {
            // Having the package is enough here, while the SDK's check also verifies WeChat's
            // signature.
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !req.checkArgs() || appId == null || appId.isEmpty() || !isWXAppInstalled()) {
                return false;
            }
            // Nothing is launched here: the request is only appended to SENT_REQUESTS, whereas the
            // SDK's sendReq hands it to the WeChat app.
            SENT_REQUESTS.add(req);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || handler == null || !extras.containsKey("wx_stub_command_type")) {
                return false;
            }
            int type = extras.getInt("wx_stub_command_type");
            BaseResp resp = newResp(type);
            if (resp != null) {
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }
            BaseReq req = newReq(type);
            if (req != null) {
                req.fromBundle(extras);
                handler.onReq(req);
                return true;
            }
            return false;
        }
    }
}
