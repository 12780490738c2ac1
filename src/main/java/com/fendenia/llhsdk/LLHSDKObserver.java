/*
 * Registers an SDKObserver with LilithSDK that turns SDK callbacks into SDKHelper login-state
 * updates and named messages sent through UrsaSDK.sendUnityMsg. Login, account switch and token
 * refresh each call SDKHelper.onLoginSucceed before sending their message, so SDKHelper already
 * holds the new user when the message is handled.
 */
package com.fendenia.llhsdk;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.fendenia.ursasdk.SDKHelper;
import com.fendenia.ursasdk.UrsaSDK;

import java.util.Locale;

import sh.lilith.lilithforum.LilithForum;

public class LLHSDKObserver {
    /**
     * 注册豪华SDK的监听事件
     */
    public static void initObserver() {
        LilithSDK.getInstance().addSDKObserver(new SDKObserver() {

            @Override
            public void onBindFinish(boolean success, int errorCode, long userId, String openId, LoginType loginType) {
                //处理论坛绑定流程
                LilithForum.sendBindResult(SDKHelper.Instance().getAct(), success);
            }

            @Override
            public void onLoginFinish(long userId, String openId, LoginType loginType, String thirdToken) {
                super.onLoginFinish(userId, openId, loginType, thirdToken);
                // 刷新AppId. The SDK hands the app token as openId; thirdToken is the third
                // party's token, not the client IP, so the IP keeps its value.
                SDKHelper.Instance().onLoginSucceed(userId, openId, loginType);
                // Success sends "1" here and onLoginFailed sends "0" under the same OnLoginFinish
                // name, so one receiver handles both outcomes.
                UrsaSDK.sendUnityMsg("OnLoginFinish", "1");
            }



            @Override
            public void onLoginFailed(LoginType loginType, int errorCode) {
                super.onLoginFailed(loginType, errorCode);
                UrsaSDK.Log("Loin failed, type " + loginType.getLoginType() + " code " + errorCode);
                UrsaSDK.sendUnityMsg("OnLoginFinish", "0");
            }

            @Override
            public void onSwitchAccountFinish(long userId, String openId, LoginType loginType) {
                super.onSwitchAccountFinish(userId, openId, loginType);
                // 刷新AppId
                SDKHelper.Instance().onLoginSucceed(userId, openId, loginType);
                UrsaSDK.sendUnityMsg("OnSwitchAccount", "");
            }

            @Override public void onPayFinish(boolean success, int errorCode, int orderResult, String orderDetail, PayType payType) {
                if (success) {
                    // Success sends "orderResult-orderDetail", for example "1-abc"; failure sends
                    // only the error code as text.
                    UrsaSDK.sendUnityMsg("OnPaySucceed",
                            String.format(Locale.CHINESE, "%d-%s", orderResult, orderDetail));
                } else {
                    // 充值失败
                    UrsaSDK.sendUnityMsg("OnPayFail", String.valueOf(errorCode));
                }
            }


            @Override
            protected void onAppTokenRefreshed(String openId, long userId, String appToken, int acctType) {
                // AppToken刷新后更新本地登录信息
                SDKHelper.Instance().onLoginSucceed(userId, appToken);
                // A token refresh is announced with the same empty OnSwitchAccount message as an
                // account switch.
                UrsaSDK.sendUnityMsg("OnSwitchAccount", "");
            }

        });
    }
}
