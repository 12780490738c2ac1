// Stand-in for the WeChat OpenSDK (outside code, not served as a jar): shared text.
package com.tencent.mm.opensdk.modelmsg;

import android.text.TextUtils;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    public WXTextObject(String text) {
        this.text = text;
    }

    @Override
    public boolean checkArgs() {
        // Only an empty text fails here; the SDK also rejects over-long text.
        return !TextUtils.isEmpty(text);
    }
}
