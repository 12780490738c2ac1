// Stand-in for the Douyin OpenSDK (outside code, not served as a jar): a share to a friend.
package com.bytedance.sdk.open.douyin;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public final class ShareToContact {
    public static class Request extends BaseReq {
        @Override
        public int getType() {
            return 27;
        }
    }

    public static class Response extends BaseResp {
        @Override
        public int getType() {
            return 28;
        }
    }
}
