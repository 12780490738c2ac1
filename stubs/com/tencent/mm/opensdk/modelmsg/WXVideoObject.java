// Stand-in for the WeChat OpenSDK (outside code, not served as a jar): a shared video by URL.
package com.tencent.mm.opensdk.modelmsg;

import android.text.TextUtils;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;

    @Override
    public boolean checkArgs() {
        // The SDK also accepts videoLowBandUrl instead.
        return !TextUtils.isEmpty(videoUrl);
    }
}
