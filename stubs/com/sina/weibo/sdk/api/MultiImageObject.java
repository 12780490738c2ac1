// Stand-in for the Weibo SDK (outside code, not served as a jar): several shared images.
package com.sina.weibo.sdk.api;

import android.net.Uri;

import java.util.ArrayList;

public class MultiImageObject {
    public ArrayList<Uri> imageList;
}
