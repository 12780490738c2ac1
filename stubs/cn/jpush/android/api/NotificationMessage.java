// Stand-in for JPush's NotificationMessage: a notification that the push service hands the app's
// receiver through onNotifyMessageArrived, and through onNotifyMessageOpened once it is tapped.
package cn.jpush.android.api;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
    public String messageId;
    public String title;
    public String alert;
    /** The notification's extras as a JSON object. */
    public String extras;

    @Override
    public String toString() {
        return "NotificationMessage{messageId=" + messageId + ", title=" + title + ", alert=" + alert + ", extras=" + extras + "}";
    }
}
