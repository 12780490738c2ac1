// Stand-in for the Douyin OpenSDK (outside code, not served as a jar): shared images, by content URI.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject implements IMediaObject {
    public ArrayList<String> mImagePaths;
}
