/*
 * Holds process-wide state shared by the Unity activity, the push receiver and the static UrsaSDK
 * bridge, through one lazily created singleton. The activity registers itself with setAct and
 * fills the environment fields at startup. onLoginSucceed records the uid, token, login type and
 * client IP, and the push receiver stores its registration token. Values are plain fields with no
 * locking. The getters return their defaults ("", 0 or null) until the matching setter runs.
 */
package com.fendenia.ursasdk;

import android.content.Context;

import com.galnotra.sdk.base.model.ExportApplicationInfo;
import com.galnotra.sdk.common.constant.LoginType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class SDKHelper {
    // SDK初始化状态
    public enum SDKInitState{
        /**
         * The numeric codes 0–4 follow declaration order; value() returns them and valueOf maps
         * them back.
         */
        none(0),
        queryConfig(1),   // 查询sdk配置
        queryAppInfo(2),  // 查询app信息
        initOK(3),
        initFail(4);
        private final int value;
        private SDKInitState(int value){
            this.value = value;
        }
        public int value(){
            return this.value;
        }
        /**
         * Returns null for any code outside 0–4 rather than throwing. Because it is an instance
         * method, it needs an existing constant to call it on.
         */
        public SDKInitState valueOf(int value){
            switch(value){
                case 0:
                    return none;
                case 1:
                    return queryConfig;
                case 2:
                    return queryAppInfo;
                case 3:
                    return initOK;
                case 4:
                    return initFail;
                default:
                    return null;
            }
        }
    }

    /**
     * Created on the first Instance() call and never reset, so every caller shares the same fields
     * for the life of the process.
     */
    private static SDKHelper _sdkHelper;
    /**
     * Set by the activity in onCreate. UrsaSDK methods dereference it directly, so they rely on
     * that having run.
     */
    private UrsaUnityPlayerActivity _act;
    private long _appUid;
    private String _appToken = "";
    private LoginType _loginType;
    private ExportApplicationInfo _appInfo;
    private String _clientIP = "";
    private String _fcmToken = "";

    public String envId; // env id
    public String pspId;
    public String pspBbxRegion;
    /**
     * Stays at this default unless initLLHConfig reads communityId from llhenv.txt.
     */
    public String forumEnvId = "YOUR_FORUM_ENV_ID";


    public boolean isDebugModel = false;   // 是否是调试模式
    /**
     * Set to true by the PupAuth callback registered in UrsaApplication; nothing in these files
     * resets it.
     */
    public boolean isNeedShowPupAuth = false; // 是否需要展示防沉迷弹窗

    public static SDKHelper Instance(){
        if(_sdkHelper == null){
            _sdkHelper = new SDKHelper();
        }
        return _sdkHelper;
    }

    public void setAct(UrsaUnityPlayerActivity act){
        _act = act;
    }

    public UrsaUnityPlayerActivity getAct(){
        return _act;
    }

    // 登录成功
    public void onLoginSucceed(long uid, String token, LoginType lt, String ip){
        _appUid = uid;
        _appToken = token;
        _loginType = lt;
        _clientIP = ip;

    }
    /**
     * The shorter overloads leave the fields they do not take unchanged, so an IP or login type
     * from an earlier call survives.
     */
    public void onLoginSucceed(long uid, String token, LoginType lt){
        _appUid = uid;
        _appToken = token;
        _loginType = lt;
    }

    public void onLoginSucceed(long uid, String token){
        _appUid = uid;
        _appToken = token;
    }

    // set sdk info
    public void setAppInfo(ExportApplicationInfo info){
        _appInfo = info;
    }

    public long getAppUid(){
        return _appUid;
    }

    public String getAppToken(){
        return _appToken;
    }

    public LoginType getLoginType(){
        return _loginType;
    }

    public ExportApplicationInfo getAppInfo(){
        return _appInfo;
    }

    public String getClientIP(){return _clientIP;}

    public void setFcmToken(String token){_fcmToken = token;}

    public String getFcmToken(){return _fcmToken;}

    /**
     * Reads the whole asset as UTF-8 and appends lines with no separator, so line breaks are
     * dropped. If the asset cannot be opened or read, it prints the stack trace and returns null.
     */
    public String loadStrFromAssets(Context context, String filePath) {
        try {
            // try-with-resources closes the reader, and the asset stream under it, on both the
            // return and the exception path.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(filePath), StandardCharsets.UTF_8))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
