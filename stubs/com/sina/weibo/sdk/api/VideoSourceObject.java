// Stand-in for the Weibo SDK (outside code, not served as a jar): a shared local video.
package com.sina.weibo.sdk.api;

import android.net.Uri;

public class VideoSourceObject {
    public Uri videoPath;
}
