/*
 * Hosts the UnityPlayer view and forwards lifecycle, focus, memory, configuration and input events
 * to it, while also reporting lifecycle and key-up events to LilithSDK. onCreate registers the
 * activity in SDKHelper and calls initLLHConfig. That method reads environment values from an
 * asset and calls initSDKConfig; on success it installs the account observer, stores the exported
 * application info, and initializes JPush and the forum. _sdkInitState tracks this sequence from
 * none through queryConfig and queryAppInfo to initOK or initFail. The activity also checks,
 * requests and opens notification permission and settings on behalf of UrsaSDK.
 */
package com.fendenia.ursasdk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.ExportApplicationInfo;
import com.galnotra.sdk.base.model.LLHConfiguration;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.constant.PublisherType;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;
import com.fendenia.llhsdk.LLHSDKObserver;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.LilithForum;

// 承载UnityPlayer的Activity, 所有对unity的回调都要在这里来
public class UrsaUnityPlayerActivity extends  AppCompatActivity {
    /**
     * Written only by initLLHConfig, its callback and queryAppInfo; getSdkInitState exposes it.
     */
    private SDKHelper.SDKInitState _sdkInitState = SDKHelper.SDKInitState.none;
    /**
     * Stays null unless the initFail callback runs.
     */
    private String _sdkInitFailCode;
    private UnityPlayer _unityPlayer;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            // setShowWhenLocked exists from API 27; passing false keeps the activity from showing
            // over the lock screen.
            setShowWhenLocked(false);
        }

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // Created once here. Every later lifecycle and input override uses it without a null
        // check.
        _unityPlayer = new UnityPlayer(this);

        setContentView(_unityPlayer);
        _unityPlayer.requestFocus();

        //report state
        LilithSDK.getInstance().reportOnCreate(this);

        // Registered before initLLHConfig because the success callback reads the activity back
        // through SDKHelper.getAct for JPush and forum init.
        SDKHelper.Instance().setAct(this);

        // 初始化lilithSDK
        initLLHConfig();
    }

    public void initLLHConfig(){
        _sdkInitState = SDKHelper.SDKInitState.queryConfig;

        String jsonStr = SDKHelper.Instance().loadStrFromAssets(this, "llhenv.txt");
        try{
            // envId comes from a string resource but is assigned only after the parse succeeds. A
            // missing key throws and skips the assignments below it, so those fields keep their
            // earlier values.
            JSONObject envObj = new JSONObject(jsonStr);
            SDKHelper.Instance().envId = getString(R.string.lilith_sdk_envid);
            SDKHelper.Instance().pspId = envObj.getString("pspId");
            SDKHelper.Instance().pspBbxRegion = envObj.getString("pspBbxRegion");
            SDKHelper.Instance().forumEnvId = envObj.getString("communityId");
        }
        catch (JSONException e){
            UrsaSDK.Log(e.toString());
        }

        // envId is still null here if parsing failed before it was assigned.
        LLHConfiguration config = new LLHConfiguration(PublisherType.TYPE_LILITH, AreaCodeType.TYPE_DOMESTIC,
                null, SDKHelper.Instance().envId);

        LilithSDK.getInstance().initSDKConfig(this, config, new ParkInitCallback() {
            @Override
            public void initSuccess() {
                UrsaSDK.Log("LLH config init succeed");
                // queryAppInfo below advances the state to initOK before JPush and the forum are
                // initialized, so initOK does not mean those steps have finished.
                _sdkInitState = SDKHelper.SDKInitState.queryAppInfo;

                // 设置账号相关的回调
                LLHSDKObserver.initObserver();

                queryAppInfo();

                // 初始化推送相关
                UrsaSDK.Log("推送初始化");
                // Uses the activity stored in SDKHelper, which is this activity because onCreate
                // set it.
                JPushInterface.init(SDKHelper.Instance().getAct());
                LilithForum.init(SDKHelper.Instance().getAct());
            }

            @Override
            public void initFail(String code) {
                UrsaSDK.Log("LLH config init fail");
                _sdkInitState = SDKHelper.SDKInitState.initFail;

                // Kept for getSdkInitFailCode. The state stays initFail, and nothing here retries.
                _sdkInitFailCode = code;
            }
        });
    }



    private void queryAppInfo(){
        // Called only from the success callback, once initSDKConfig has succeeded.
        ExportApplicationInfo info = LilithSDK.getInstance().getExportApplicationInfo();
        SDKHelper.Instance().setAppInfo(info);
        _sdkInitState = SDKHelper.SDKInitState.initOK;
    }

    public SDKHelper.SDKInitState getSdkInitState() {
        return _sdkInitState;
    }

    public String getSdkInitFailCode() {
        return _sdkInitFailCode;
    }

    @Override protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        LilithSDK.getInstance().reportOnNewIntent(this, intent);
    }

    // Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        _unityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LilithSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LilithSDK.getInstance().reportStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resume Unity
        _unityPlayer.resume();

        LilithSDK.getInstance().reportResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pause Unity
        _unityPlayer.pause();
        LilithSDK.getInstance().reportPause(this);
    }

    @Override
    protected void onStop(){
        super.onStop();
        LilithSDK.getInstance().reportStop(this);
    }


    // Low Memory Unity
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        _unityPlayer.lowMemory();
    }

    // Trim Memory Unity
    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Every trim level is handled the same way as onLowMemory, whatever its value.
        _unityPlayer.lowMemory();
    }

    // This ensures the layout will be correct.
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        _unityPlayer.configurationChanged(newConfig);
    }

    // Force event injection of ACTION_MULTIPLE key events by overriding dispatchKeyEvent().
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return _unityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // 如果是返回键抬起，通知unity一声
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Sent on every back-key release, with an empty string as the parameter. The same
            // event still goes on to LilithSDK and Unity below.
            UrsaSDK.sendUnityMsg("OnClickBtnBack", "");
        }

        // 将按键抬起事件报告给SDK
        LilithSDK.getInstance().reportKeyUpEvent(this, keyCode, event);
        return _unityPlayer.injectEvent(event);
    }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)     { return _unityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event)           { return _unityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event)   { return _unityPlayer.injectEvent(event); }



    // Quit Unity
    @Override protected void onDestroy()
    {
        UrsaSDK.Log("UrsaUnityPlayerActivity Destroy");
        // Unity is quit before super.onDestroy tears the activity down.
        _unityPlayer.quit();
        super.onDestroy();
    }

    // Android 13 request permission
    /**
     * @brief check the PostNotification request status
     * @return 0: permission can be requested, 1: a rationale should be shown before requesting,
     *         -1: no request needed (already granted, below Android 13, or not declared)
     */
    public int evaluatePermissionRequestStatus() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that no request is
        // needed, hence -1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
           return -1;
        }
        // An undeclared permission cannot be granted at runtime, so there is nothing to request.
        if (!declaresNotificationPermission()){
            return -1;
        }

        if (PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)) {
            return -1;
        }
        // true means the user denied the permission once before. 0 covers both a first request and
        // a permanent denial, which this call cannot tell apart.
        if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)){
            return 1;
        }
        else{
            return 0;
        }
    }

    private boolean declaresNotificationPermission() {
        PackageInfo pi;
        try {
            // GET_PERMISSIONS fills requestedPermissions with the manifest's uses-permission
            // entries.
            pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        int length = pi.requestedPermissions.length;
        for (int i = 0; i < length; i++) {
            // Exact string match in a linear scan, returning true on the first hit.
            if (pi.requestedPermissions[i].equals(Manifest.permission.POST_NOTIFICATIONS)) {
                return true;
            }
        }
        return false;
    }
    public void requestNotificationPermission() {
        // 10 is the request code that identifies this request in the permission-result callback.
        requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 10);
    }

    public void openAppNotificationSettings(){
        Intent intent = new Intent();

        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

        // FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Selects this app's notification page. Unlike UrsaSDK.jumpPushSetting, no channel is
        // given and there is no fallback screen.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());

        this.startActivity(intent);
    }
}
