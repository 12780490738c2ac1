// Stand-in for JPush's CustomMessage (a message type that JPushMessageReceiver callbacks take).
package cn.jpush.android.api;

public class CustomMessage {
}
