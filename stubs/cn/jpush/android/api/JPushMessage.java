// Stand-in for JPush's JPushMessage (a message type that JPushMessageReceiver callbacks take).
package cn.jpush.android.api;

/**
 * Carries no fields here, unlike JPush's JPushMessage, which reports the operation's result and
 * error code.
 */
public class JPushMessage {
}
