// Stand-in for JPush's CmdMessage (a message type that JPushMessageReceiver callbacks take).
package cn.jpush.android.api;

/**
 * Carries no fields here, unlike JPush's CmdMessage, which reports the command and its result.
 */
public class CmdMessage {
}
