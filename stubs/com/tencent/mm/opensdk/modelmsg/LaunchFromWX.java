// Stand-in for the WeChat OpenSDK (outside code, not served as a jar): WeChat launching the app.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class LaunchFromWX {
    public static class Req extends BaseReq {
        public String messageAction;
        public String messageExt;

        @Override
        public int getType() {
            return 6;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            // This stub writes both fields under its own bundle keys, not the WeChat SDK's keys.
            bundle.putString("wx_stub_message_action", messageAction);
            bundle.putString("wx_stub_message_ext", messageExt);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            messageAction = bundle.getString("wx_stub_message_action");
            messageExt = bundle.getString("wx_stub_message_ext");
        }
    }
}
