/*
 * Runs in Application.onCreate, so LilithSDK is initialized before any activity starts, with its
 * orientation fixed to portrait. It registers two callbacks: the PupAuth notice sets
 * SDKHelper.isNeedShowPupAuth, and the TapTap update callback ignores its result. Any exception
 * from these steps is logged through UrsaSDK.LogError and swallowed, so app startup continues.
 */
package com.fendenia.ursasdk;

import android.app.Application;
import android.content.pm.ActivityInfo;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.pupauth.PupAuthManager;
import com.galnotra.sdk.base.pupauth.PupAuthNotifyCallback;
import com.galnotra.sdk.base.taptap.TapTapUpdateCallback;
import com.galnotra.sdk.base.taptap.TapTapUpdateManager;

public class UrsaApplication extends Application {
    public void onCreate(){
        super.onCreate();

        // init sdk
        try {
            LilithSDK.getInstance().init(this);
            LilithSDK.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            PupAuthManager.INSTANCE.registerPupAuthCallback(new PupAuthNotifyCallback() {
                @Override
                public void onReadyShow(String s) {
                    // Only sets the flag. The message string is ignored, and nothing here clears
                    // the flag again.
                    SDKHelper.Instance().isNeedShowPupAuth = true;
                }
            });

            TapTapUpdateManager.INSTANCE.initTap(this, new TapTapUpdateCallback(){
                @Override
                public void onCallback(boolean succ, int code){
                }
            });

        } catch (Exception e) {
            UrsaSDK.LogError(e.toString());
        }
    }
}
