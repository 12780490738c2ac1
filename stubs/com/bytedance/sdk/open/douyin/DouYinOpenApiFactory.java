// Stand-in for the Douyin OpenSDK (outside code, not served as a jar). Douyin counts as installed
// when its package (com.ss.android.ugc.aweme) is on the device; a share it takes is recorded
// (SENT); its answer arrives as the intent of the request's callerLocalEntry activity, whose extras
// hold a BaseResp written with toBundle, and handleIntent hands it to the handler.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import java.util.ArrayList;
import java.util.List;

public class DouYinOpenApiFactory {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    /** Requests that reached the (stand-in) Douyin app, oldest first. */
    public static final List<BaseReq> SENT = new ArrayList<>();
    private static DouYinOpenConfig config;

    public static boolean init(DouYinOpenConfig openConfig) {
        config = openConfig;
        return openConfig != null;
    }

    public static DouYinOpenApi create(Activity activity) {
        return new Api(activity);
    }

    private static final class Api implements DouYinOpenApi {
        private final Activity activity;

        Api(Activity activity) {
            this.activity = activity;
        }

        private boolean installed() {
            try {
                activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        private boolean send(BaseReq request) {
            if (config == null || request.mMediaContent == null || !installed()) {
                return false;
            }
            SENT.add(request);
            return true;
        }

        @Override
        public boolean isAppSupportShareToContacts() {
            return installed();
        }

        @Override
        public boolean shareToContacts(ShareToContact.Request request) {
            return send(request);
        }

        @Override
        public boolean isAppSupportShareToPublish() {
            return installed();
        }

        @Override
        public boolean share(Share.Request request) {
            return send(request);
        }

        @Override
        public boolean handleIntent(Intent intent, IApiEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey("douyin_stub_params_type")) {
                handler.onErrorIntent(intent);
                return false;
            }
            int type = extras.getInt("douyin_stub_params_type");
            BaseResp resp = type == 28 ? new ShareToContact.Response() : new Share.Response();
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
