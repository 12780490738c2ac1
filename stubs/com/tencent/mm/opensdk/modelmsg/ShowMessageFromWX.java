// Stand-in for the WeChat OpenSDK (outside code, not served as a jar): WeChat asking the app to
// show a message it shared earlier.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class ShowMessageFromWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;

        @Override
        public int getType() {
            return 4;
        }

        /**
         * Only messageAction and messageExt travel here; the OpenSDK bundles the whole message.
         */
        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            if (message != null) {
                bundle.putString("wx_stub_message_action", message.messageAction);
                bundle.putString("wx_stub_message_ext", message.messageExt);
            }
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            message = new WXMediaMessage();
            message.messageAction = bundle.getString("wx_stub_message_action");
            message.messageExt = bundle.getString("wx_stub_message_ext");
        }
    }
}
