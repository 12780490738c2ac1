// Stand-in for the WeChat OpenSDK (outside code, not served as a jar): the shared message, valid
// when its object is and its thumbnail stays within 64 KB.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {
        boolean checkArgs();
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
    public String messageAction;
    public String messageExt;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * Title and description lengths go unchecked here, unlike the OpenSDK.
     */
    public boolean checkArgs() {
        if (thumbData != null && thumbData.length > 64 * 1024) {
            return false;
        }
        return mediaObject != null && mediaObject.checkArgs();
    }
}
