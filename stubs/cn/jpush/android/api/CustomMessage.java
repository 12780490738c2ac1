// Stand-in for JPush's CustomMessage: a custom (in-app) message that the push service hands the
// app's receiver through onMessage.
package cn.jpush.android.api;

import java.io.Serializable;

public class CustomMessage implements Serializable {
    public String messageId;
    public String title;
    public String content;
    /** The message's extras as a JSON object. */
    public String extras;

    @Override
    public String toString() {
        return "CustomMessage{messageId=" + messageId + ", title=" + title + ", content=" + content + ", extras=" + extras + "}";
    }
}
