// Stand-in for the Douyin OpenSDK (outside code, not served as a jar): shared videos, by content URI.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject implements IMediaObject {
    public ArrayList<String> mVideoPaths;
}
