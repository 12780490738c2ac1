/*
 * Static entry points for device queries, toasts, vibration, logging, notification permission and
 * settings screens, and messages into Unity. Most of them reach Android through the activity
 * stored in SDKHelper, so they need UrsaUnityPlayerActivity.onCreate to have run first. The push
 * token they return comes from PushMessageReceiver through SDKHelper.
 */
package com.fendenia.ursasdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class UrsaSDK {
    public static void setDebugModel(){
        SDKHelper.Instance().isDebugModel = true;
    }

    // 弹出toast
    public static void MakeAToast(String message, int duration){
        // duration is passed straight to Toast, so Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
        // are the values it accepts.
        Toast.makeText(SDKHelper.Instance().getAct(), message, duration).show();
    }

    // 输出日志
    public static void Log(String message){
        android.util.Log.d("UrsaSDK",message);
    }

    public static void LogError(String message){
        android.util.Log.e("UrsaSDK",message);
    }

    // 获取手机剩余存储空间
    public static double GetFreeDisk(){
        // Measures the data partition, which holds app-internal storage.
        File data = Environment.getDataDirectory();
        StatFs sf = new StatFs(data.getPath());
        long blockSize = sf.getBlockSizeLong();
        long blockCount = sf.getAvailableBlocksLong();
        // The long product is in bytes, divided by 1,048,576 to give MB. For example, 4096-byte
        // blocks × 262,144 available blocks = 1,073,741,824 bytes = 1024.0.
        double capacity = (blockSize*blockCount) / (1024.0 *1024.0);  //单位MB
        return capacity;
    }

    // 获取app的sha256
    public static String GetSha256(){
        return SignatureUtils.getSha256(SDKHelper.Instance().getAct().getApplicationContext());
    }

    // 震动
    public static void vibrateOnce(long millisecond, int amplitude){
        Vibrator vibrator = (Vibrator) SDKHelper.Instance().getAct().getSystemService(Context.VIBRATOR_SERVICE);
        // createOneShot needs API 26. amplitude must be 1–255 or VibrationEffect.DEFAULT_AMPLITUDE
        // (-1); any other value makes it throw IllegalArgumentException.
        vibrator.vibrate(VibrationEffect.createOneShot(millisecond, amplitude));
    }

    public static void vibrateCancel(){
        ((Vibrator) (SDKHelper.Instance().getAct().getSystemService(Context.VIBRATOR_SERVICE))).cancel();
    }
    // send msg to unity
    public static void sendUnityMsg( String methodName, String params){
        // Delivers to the Unity GameObject named SDKEventListener. methodName must name a method
        // on one of its scripts, and params is passed as the single string argument.
        UnityPlayer.UnitySendMessage("SDKEventListener", methodName, params);
    }

    // 获取硬件信息
    public static String getHardware(){
        return Build.HARDWARE;
    }

    // 获取系统级别
    public static int getOsVersion(){
        return Build.VERSION.SDK_INT;
    }

    public static void RestartUnity (){
    }

    // 跳转系统设置界面
    public static void jumpPushSetting(int channelID){
        Intent intent = new Intent();
        try {
            // startActivity sits outside the try, so only an exception while building the intent
            // switches to the app-details screen.
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, SDKHelper.Instance().getAct().getPackageName());
            // The channel is sent as its decimal string, for example 3 becomes "3", which has to
            // match an existing notification channel id.
            intent.putExtra(Settings.EXTRA_CHANNEL_ID,String.valueOf(channelID));
        } catch (Exception e) {
            //出现异常则跳转到应用设置界面
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

            Uri uri = Uri.fromParts("package", SDKHelper.Instance().getAct().getPackageName(), null);
            intent.setData(uri);

        }
        //开始跳转
        SDKHelper.Instance().getAct().startActivity(intent);
    }

    // 获取通知权限状态
    public static int getPushPermissionState(){
        // Passes through the -1/0/1 codes of the activity's evaluatePermissionRequestStatus.
        return SDKHelper.Instance().getAct().evaluatePermissionRequestStatus();
    }


    // 请求通知权限
    public static void queryPushPermission(){
        SDKHelper.Instance().getAct().requestNotificationPermission();
    }

    // 设置推送
    public static void openAppNotificationSettings(){
        SDKHelper.Instance().getAct().openAppNotificationSettings();
    }

    public static void goReview(){
    }

    public static void queryFcmToken(){
    }

    public static String getFirebaseToken(){
        // Returns the JPush registration ID stored by PushMessageReceiver.onConnected, or ""
        // before that has run.
        return SDKHelper.Instance().getFcmToken();
    }
}
