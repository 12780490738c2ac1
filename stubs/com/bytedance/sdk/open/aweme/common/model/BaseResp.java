// Stand-in for the Douyin OpenSDK (outside code, not served as a jar): Douyin's answer, carried in the caller's entry activity's intent extras (toBundle).
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("douyin_stub_params_type", getType());
        bundle.putInt("douyin_stub_error_code", errorCode);
        bundle.putString("douyin_stub_error_msg", errorMsg);
    }

    public void fromBundle(Bundle bundle) {
        errorCode = bundle.getInt("douyin_stub_error_code");
        errorMsg = bundle.getString("douyin_stub_error_msg");
    }
}
