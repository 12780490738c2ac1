// Stand-in for JPush's NotificationMessage (a message type that JPushMessageReceiver callbacks take).
package cn.jpush.android.api;

public class NotificationMessage {
}
