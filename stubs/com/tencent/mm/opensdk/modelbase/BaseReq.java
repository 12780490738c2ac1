// Stand-in for the WeChat OpenSDK (outside code, not served as a jar): a request to WeChat. The
// stand-in WeChat app records it (WXAPIFactory.SENT_REQUESTS); a request from WeChat travels in
// the entry activity's intent extras (toBundle / fromBundle).
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();

    /**
     * Returns true here, while in the OpenSDK checkArgs is abstract and each request supplies its
     * own.
     */
    public boolean checkArgs() {
        return true;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt("wx_stub_command_type", getType());
        bundle.putString("wx_stub_req_transaction", transaction);
        bundle.putString("wx_stub_req_openid", openId);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("wx_stub_req_transaction");
        openId = bundle.getString("wx_stub_req_openid");
    }
}
