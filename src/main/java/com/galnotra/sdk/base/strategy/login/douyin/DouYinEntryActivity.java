/*
 * Receives the Douyin app's answer as an intent and hands it to the Douyin open API with this
 * activity as the handler. It then finishes at once without showing anything.
 */
package com.galnotra.sdk.base.strategy.login.douyin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.galnotra.sdk.common.util.LLog;

/**
 * The activity Douyin answers a share through (the request's callerLocalEntry). It takes the
 * answer, logs it and finishes.
 */
public class DouYinEntryActivity extends Activity implements IApiEventHandler {
    private static final String TAG = "DouYinEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DouYinOpenApiFactory.create(this).handleIntent(getIntent(), this);
        finish();
    }

    /**
     * Requests from Douyin are ignored; only answers are handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The answer is only logged with its type, error code and message; nothing else reacts.
        LLog.d(TAG, "douyin share answer " + resp.getType() + ", errorCode = " + resp.errorCode + ", msg = " + resp.errorMsg);
    }

    @Override
    public void onErrorIntent(Intent intent) {
        LLog.w(TAG, "douyin answer not readable: " + intent);
    }
}
