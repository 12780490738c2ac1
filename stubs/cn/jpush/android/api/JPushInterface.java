// Stand-in for the JPush push service (cn.jpush.android.api.JPushInterface): init gives the device
// a registration id (kept in the app's preferences) and tells the app's receiver declared for
// ACTION_RECEIVER_MESSAGE, as JPush does: onRegister, then onConnected. What a push server sends
// (a custom message, a notification arriving or opened) reaches that receiver through the same
// broadcast, by deliver; no push server is reached.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_RECEIVER_MESSAGE = "cn.jpush.android.intent.RECEIVER_MESSAGE";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    /** A pushed CustomMessage or NotificationMessage. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** With a NotificationMessage: the user tapped it. */
    public static final String EXTRA_OPENED = "cn.jpush.android.OPENED";

    public static void init(Context context) {
        Intent intent = new Intent(ACTION_RECEIVER_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, getRegistrationID(context));
        context.sendBroadcast(intent);
    }

    /** Hands the app's receiver a pushed message: a CustomMessage, or a NotificationMessage arrived or opened. */
    public static void deliver(Context context, Serializable message, boolean opened) {
        Intent intent = new Intent(ACTION_RECEIVER_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_OPENED, opened);
        context.sendBroadcast(intent);
    }

    /** The device's registration id, made at the first call. */
    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            // The id is made on the device from a random UUID, 19 hex characters, and is never
            // empty; JPush's comes from its server and is empty until registration ends.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }
}
