// Stand-in for the Douyin OpenSDK (outside code, not served as a jar): what a share carries.
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public IMediaObject mMediaObject;
}
