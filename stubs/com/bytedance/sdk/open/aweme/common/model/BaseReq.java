// Stand-in for the Douyin OpenSDK (outside code, not served as a jar): a request to Douyin; callerLocalEntry names the activity that gets the answer.
package com.bytedance.sdk.open.aweme.common.model;

import com.bytedance.sdk.open.aweme.base.MediaContent;

public abstract class BaseReq {
    public String callerLocalEntry;
    public MediaContent mMediaContent;

    public abstract int getType();
}
