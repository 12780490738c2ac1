// Stand-in for the WeChat OpenSDK (outside code, not served as a jar): opening a mini program,
// and WeChat's answer with the mini program's extra message.
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class WXLaunchMiniProgram {
    public static class Req extends BaseReq {
        public String userName;
        public String path;
        public String extData;
        public int miniprogramType;

        @Override
        public int getType() {
            return 19;
        }

        /**
         * Only userName is checked here; the OpenSDK also rejects a miniprogramType outside 0 to
         * 2.
         */
        @Override
        public boolean checkArgs() {
            return !TextUtils.isEmpty(userName);
        }
    }

    public static class Resp extends BaseResp {
        public String extMsg;

        @Override
        public int getType() {
            return 19;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("wx_stub_launch_mini_ext", extMsg);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            extMsg = bundle.getString("wx_stub_launch_mini_ext");
        }
    }
}
