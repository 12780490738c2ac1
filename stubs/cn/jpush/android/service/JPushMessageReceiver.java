// Stand-in for JPush's JPushMessageReceiver: the app's receiver of JPush callbacks. The stand-in
// service (JPushInterface.init) sends it the registration, which it turns into onRegister and
// onConnected, and pushed messages (JPushInterface.deliver), which it turns into onMessage,
// onNotifyMessageArrived or onNotifyMessageOpened; the other callbacks are there for the app to
// override.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String registrationId = intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID);
        if (registrationId != null) {
            onRegister(context, registrationId);
            // onConnected is always true and always follows onRegister in the same broadcast,
            // whereas JPush reports connection changes on their own.
            onConnected(context, true);
        }
        Object message = intent.getSerializableExtra(JPushInterface.EXTRA_MESSAGE);
        if (message instanceof CustomMessage) {
            onMessage(context, (CustomMessage) message);
        } else if (message instanceof NotificationMessage && intent.getBooleanExtra(JPushInterface.EXTRA_OPENED, false)) {
            onNotifyMessageOpened(context, (NotificationMessage) message);
        } else if (message instanceof NotificationMessage) {
            onNotifyMessageArrived(context, (NotificationMessage) message);
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) { }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) { }

    /**
     * Nothing here ever calls this or the callbacks below it except onRegister and onConnected, so
     * dismissals, commands, tag, alias and mobile-number results never arrive, unlike with JPush.
     */
    public void onMultiActionClicked(Context context, Intent intent) { }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) { }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) { }

    public void onRegister(Context context, String registrationId) { }

    public void onConnected(Context context, boolean isConnected) { }

    public void onCommandResult(Context context, CmdMessage cmdMessage) { }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) { }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) { }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) { }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) { }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) { }
}
