// Stand-in for the WeChat OpenSDK (outside code, not served as a jar): the sign-in request and
// WeChat's answer carrying the auth code.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }

        /**
         * Only an empty scope fails here; the OpenSDK also rejects a scope or state over 1024
         * characters.
         */
        @Override
        public boolean checkArgs() {
            return !TextUtils.isEmpty(scope);
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("wx_stub_sendauth_code", code);
            bundle.putString("wx_stub_sendauth_state", state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString("wx_stub_sendauth_code");
            state = bundle.getString("wx_stub_sendauth_state");
        }
    }
}
