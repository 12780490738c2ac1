// Stand-in for the WeChat OpenSDK (outside code, not served as a jar): WeChat's answer, carried in
// the entry activity's intent extras (toBundle / fromBundle).
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();

    /**
     * Returns true here, while in the OpenSDK checkArgs is abstract and each answer type supplies
     * its own check.
     */
    public boolean checkArgs() {
        return true;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt("wx_stub_command_type", getType());
        bundle.putInt("wx_stub_resp_errcode", errCode);
        bundle.putString("wx_stub_resp_errstr", errStr);
        bundle.putString("wx_stub_resp_transaction", transaction);
        bundle.putString("wx_stub_resp_openid", openId);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx_stub_resp_errcode");
        errStr = bundle.getString("wx_stub_resp_errstr");
        transaction = bundle.getString("wx_stub_resp_transaction");
        openId = bundle.getString("wx_stub_resp_openid");
    }
}
