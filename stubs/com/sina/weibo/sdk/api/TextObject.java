// Stand-in for the Weibo SDK (outside code, not served as a jar): shared text.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
