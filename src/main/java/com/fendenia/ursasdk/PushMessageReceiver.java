/*
 * Receives JPush broadcast callbacks. Most of them only write the event to logcat under one tag,
 * and the tag, alias, mobile-number and settings-check results are empty overrides. onConnected is
 * the one path with effects: it reads the registration ID and stores it in the SDKHelper singleton
 * as the push token. It then forwards the token to Unity through UrsaSDK.sendUnityMsg, and
 * UrsaSDK.getFirebaseToken later returns that stored value.
 */
package com.fendenia.ursasdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class PushMessageReceiver extends JPushMessageReceiver {
    private static final String TAG = "JPushMessageReceiver";

    @Override
    public void	onMessage(Context context, CustomMessage customMessage) {
        Log.i(TAG, "[onMessage] "+customMessage);
    }

    @Override
    public void	onNotifyMessageOpened(Context context, NotificationMessage nMessage) {
        Log.i(TAG, "[onNotifyMessageOpened] "+nMessage);
    }

    @Override
    public void	onMultiActionClicked(Context context, Intent intent) {
        Log.i(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
    }

    @Override
    public void	onNotifyMessageArrived(Context context, NotificationMessage nMessage) {
        Log.i(TAG, "[onNotifyMessageArrived] "+nMessage);
    }

    @Override
    public void	onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.i(TAG, "[onNotifyMessageDismiss] "+message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        // onRegister only logs the ID. The stored token is written in onConnected instead, so
        // SDKHelper's token stays "" until the first connection callback.
        Log.i(TAG, "[onRegister] "+registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        // Reads through the callback's context, so it works before any activity exists.
        // The token is re-read and forwarded on every connection change, even when isConnected is
        // false.
        String token =  JPushInterface.getRegistrationID(context);
        Log.i(TAG, "[onConnected] "+isConnected+", token="+token);
        // The token is stored before the Unity message is sent, so getFirebaseToken returns this
        // value from here on.
        SDKHelper.Instance().setFcmToken(token);
        // OnFetchFcmToken must be a method on the Unity object that sendUnityMsg targets. The
        // token string is its only argument.
        UrsaSDK.sendUnityMsg("OnFetchFcmToken", token);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.i(TAG, "[onCommandResult] "+cmdMessage);
    }

    /**
     * Tag, alias, mobile-number and notification-settings results are ignored without even a log
     * line.
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    @Override
    public void onCheckTagOperatorResult(Context context,JPushMessage jPushMessage){
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    @Override
    public void onNotificationSettingsCheck(Context context,boolean isOn,int source){
    }
}
