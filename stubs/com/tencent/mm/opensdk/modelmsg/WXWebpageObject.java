// Stand-in for the WeChat OpenSDK (outside code, not served as a jar): a shared web page.
package com.tencent.mm.opensdk.modelmsg;

import android.text.TextUtils;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject(String url) {
        this.webpageUrl = url;
    }

    @Override
    public boolean checkArgs() {
        // The SDK also rejects an over-long URL.
        return !TextUtils.isEmpty(webpageUrl);
    }
}
