// Stand-in for the Weibo SDK (outside code, not served as a jar): the super group (topic community) a share is posted to.
package com.sina.weibo.sdk.api;

public class SuperGroupObject {
    public String sgName;
    public String secName;
    public String sgExtParam;
}
