/*
 * Exposes static entry points that forward calls to LilithSDK, SDKHelper's activity and login
 * state, and the reporting, upload, store, forum and mini-program services, returning plain
 * strings, ints and booleans. Nearly every method reaches the current activity through
 * SDKHelper.Instance().getAct(), so that activity must be set before these methods run. Results
 * from asynchronous services are not returned. They are sent back as named messages through
 * UrsaSDK.sendUnityMsg, such as OnUploadFileResWithPath, OnGetStoreCountryCode and
 * OnForumRedPointNotify. Several getters catch exceptions and fall back to an empty string, most
 * of them logging through UrsaSDK.LogError first.
 */
package com.fendenia.llhsdk;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.EnvInfo;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.pupauth.PupAuthManager;
import com.galnotra.sdk.base.scanlogin.ScanLoginManager;
import com.galnotra.sdk.base.strategy.minipro.MiniProReq;
import com.galnotra.sdk.base.strategy.minipro.MiniProgramCallback;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.gamekit.fau.FauKitServiceFactory;
import com.galnotra.sdk.gamekit.fau.FauResultCallback;
import com.galnotra.sdk.gamekit.miniprogram.MiniProgramManager;
import com.galnotra.sdk.payment.iap.IapServiceFactory;
import com.galnotra.sdk.report.LLHReport;
import com.fendenia.ursasdk.SDKHelper;
import com.fendenia.ursasdk.UrsaSDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import sh.lilith.lilithforum.ForumLoginParam;
import sh.lilith.lilithforum.LLFCallback;
import sh.lilith.lilithforum.LilithForum;
import sh.lilith.lilithforum.OrientationMode;

public class LLHSDKBridge {
    /**
     * 初始化
     */
    public static void initLLHConfig() {
        // Delegates initialisation to the activity held by SDKHelper; getSDKInitState and
        // getSDKInitFailCode later read the outcome back from that same activity.
        SDKHelper.Instance().getAct().initLLHConfig();
    }

    //获取init状态
    public static int getSDKInitState() {
        // Unwraps the init state into its numeric value(), so callers compare ints rather than the
        // state object.
        return SDKHelper.Instance().getAct().getSdkInitState().value();
    }

    public static String getSDKInitFailCode() {
        return SDKHelper.Instance().getAct().getSdkInitFailCode();
    }

    /**
     * 登录
     */
    public static void login() {
        // startLogin returns nothing; the outcome reaches the observer registered in
        // LLHSDKObserver.initObserver, which sends OnLoginFinish with "1" or "0".
        LilithSDK.getInstance().startLogin(SDKHelper.Instance().getAct());
    }

    public static void switchOrLinkAccount() {
        LilithSDK.getInstance().switchOrLinkAccount(SDKHelper.Instance().getAct());
    }

    public static String getAppId() {
        // Starts as the empty string, so an exception from LilithSDK is logged and "" is returned
        // instead of propagating.
        String appId = "";
        try {
            appId = LilithSDK.getInstance().getAppId();
        } catch (Exception e) {
            UrsaSDK.LogError(e.toString());
        }
        return appId;
    }

    public static String getAppUid() {
        String appUid = "";
        try {
            // String.valueOf turns the uid into text, so a uid of 12345 is returned as "12345".
            appUid = String.valueOf(SDKHelper.Instance().getAppUid());
        } catch (Exception e) {
            UrsaSDK.LogError(e.toString());
        }
        return appUid;
    }

    public static String getAppToken() {
        String appToken = "";
        try {
            appToken = SDKHelper.Instance().getAppToken();
        } catch (Exception e) {
            UrsaSDK.LogError(e.toString());
        }
        return appToken;
    }

    public static int getLoginType() {
        return SDKHelper.Instance().getLoginType().getLoginType();
    }

    public static String getAndroidID() {
        String androidId = "";
        try {
            // A null getAppInfo() leaves the result as ""; any other exception is logged and also
            // yields "".
            if (SDKHelper.Instance().getAppInfo() != null) {
                androidId = SDKHelper.Instance().getAppInfo().getAndroidId();
            }
        } catch (Exception e) {
            UrsaSDK.LogError(e.toString());
        }
        return androidId;
    }

    public static String getGoogleID() {
        String googleAid = "";
        try {
            if (SDKHelper.Instance().getAppInfo() != null) {
                googleAid = SDKHelper.Instance().getAppInfo().getGoogleAid();
            }
        } catch (Exception e) {
            UrsaSDK.LogError(e.toString());
        }
        return googleAid;
    }

    public static String getDevModel() {
        String deviceModel = "";
        try {
            if (SDKHelper.Instance().getAppInfo() != null) {
                deviceModel =  SDKHelper.Instance().getAppInfo().getDeviceModel();
            }
        } catch (Exception e) {
            UrsaSDK.LogError(e.toString());
        }
        return deviceModel;
    }


    public static String getCountry(){
        String country = "";
        // Country is taken from the device locale through DeviceUtils, not from the app info; a
        // null locale gives "".
        Locale locale = DeviceUtils.getLocal(SDKHelper.Instance().getAct());
        if (locale != null) {
            country = locale.getCountry();
        }

        return country;
    }

    public static String getChannel(){
        String channel = "";
        // Unlike the getters above, getChannel and getLogicPkgName have no try/catch, so only a
        // null app info is turned into "".
        if (SDKHelper.Instance().getAppInfo() != null) {
            channel = SDKHelper.Instance().getAppInfo().getChannel();
        }
        return channel;
    }

    public static String getOSVer(){
        return DeviceUtils.getOSVersion();
    }

    public static String getIp(){
        return SDKHelper.Instance().getClientIP();
    }


    public static String getLanguage() {
        String language = "";
        try {
            // Exceptions here are caught without logging, so any failure silently returns "".
            if (SDKHelper.Instance().getAppInfo() != null) {
                language = SDKHelper.Instance().getAppInfo().getLanguage();
            }
        } catch (Exception e) {
        }
        return language;
    }

    public static String getLogicPkgName() {
        String pkgName = "";
        if (SDKHelper.Instance().getAppInfo() != null) {
            pkgName = SDKHelper.Instance().getAppInfo().getPackageName();
        }
        return pkgName;
    }


    public static void setSDKLanguage(String locale){
        // Accepts "language_COUNTRY" or a bare language: "zh_CN" splits into language "zh" and
        // country "CN", while "en" becomes a language-only Locale. Only the first two parts of a
        // split are used.
        if (locale.contains("_")) {
            String[] localeArray = locale.split("_");
            Locale locale1  = new Locale(localeArray[0], localeArray[1]);
            LilithSDK.getInstance().setLocale(locale1);
        } else {
            Locale locale1 = new Locale(locale);
            LilithSDK.getInstance().setLocale(locale1);
        }
    }


    /**
     * @return 游戏服务器上报参数的 JSON 字符串
     */
    public static String getGameServerReportParam() {
        try {

            // Each key/value of the report parameter map becomes a string field of one flat JSON
            // object. On any exception the method returns "{}" instead.
            Map<String, String> map = LLHReport.INSTANCE.getGameServerReportParams(SDKHelper.Instance().getAct());
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }

            UrsaSDK.Log("getGameServerReportParam " + jsonObject.toString());
            return jsonObject.toString();
        } catch (Exception e) {
            System.err.println("获取游戏服务器参数失败: " + e.getMessage());
            return "{}"; // 返回空的 JSON 对象字符串
        }
    }


    public static void reportRoleInfo(int type,
                                      String roleId,
                                      String roleName,
                                      int serverId,
                                      int level,
                                      int vipLevel,
                                      long createRoleTime) {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleName(roleName);
        roleInfo.setServerId(serverId);
        // The numeric server id is also stored as text for both the report id and the server name,
        // so 101 becomes "101" in each.
        roleInfo.setServerIdForReport(String.valueOf(serverId));
        roleInfo.setServerName(String.valueOf(serverId));
        roleInfo.setLevel(level);
        roleInfo.setVipLevel(vipLevel);
        // Multiplying by 1000 converts the caller's seconds into the milliseconds RoleInfo
        // receives, so 1000 becomes 1000000.
        roleInfo.setCreateRoleTime( createRoleTime* 1000L);
        LilithSDK.getInstance().reportRoleInfo(SDKHelper.Instance().getAct(), type, roleInfo);
    }

    public static void pay(int payValue, String payName, String payDesc, String callId, String callPayType, String notifyArea) {
        // Logs every pay argument, then passes them unchanged to startPay with the current
        // activity.
        UrsaSDK.Log("pay " + payValue + " " + payName + " " + payDesc + " " + callId + " " + callPayType + " " + notifyArea);
        LilithSDK.getInstance().startPay(SDKHelper.Instance().getAct(), payValue, payName, payDesc, callId, callPayType, notifyArea);

    }


    public static void report(String event, String content, String... tagPairs) {
        // 简单埋点上报调用LilithSDK的report方法
        LilithSDK.getInstance().report(event, content, tagPairs);
    }

    public static void sendClientLog(String event, String[]  tagKey, String[] tagValue) {
        // 客户端日志上报调用LLHReport的sendClientLog方法
        Map<String, String> tags = new HashMap<>();
        // tagValue must be at least as long as tagKey. A repeated key keeps the value from its
        // last occurrence.
        for (int i = 0; i < tagKey.length; i++) {
            tags.put(tagKey[i], tagValue[i]);
        }
        LLHReport.INSTANCE.sendClientLog(event, tags);
    }

    public static void reportWithRevenue(String event, String content, String currency, double amount, String extra, String... tagPairs) {
        LilithSDK.getInstance().reportWithRevenue(event, content, currency, amount, tagPairs);
    }

    /**
     * 客服
     */
    public static void setCustomerServiceDebug(boolean debug){
        LilithSDK.getInstance().setCustomerServiceDebug(debug);
    }
    public static void setUpCustomerService(String lilithPaymentServiceId){
        // The service id comes from SDKHelper.pspId together with a fixed second argument. Each
        // notification count is relayed as text under OnCustomerServiceNotify.
        LilithSDK.getInstance().setUpCustomerService(SDKHelper.Instance().pspId, "lilith:official:obt", new CustomerServiceInterface.CustomerServiceListener() {
            @Override public void onReceiveNotification(int count) {
                UrsaSDK.sendUnityMsg("OnCustomerServiceNotify", String.valueOf(count));
            }
        });
    }
    public static void showCustomService(String environment){
        LilithSDK.getInstance().showCustomerServicePage(environment);
    }

    /**
     * 显示用户协议页面
     */
    public static void showProtocolView() {
        LilithSDK.getInstance().startProtocolViewV2Confirm(SDKHelper.Instance().getAct());
    }

    /**
     * 显示第三方共享信息页面
     */
    public static void showThirdShareInfo() {
        LilithSDK.getInstance().showThirdShareInfo(SDKHelper.Instance().getAct());
    }

    /**
     * 显示个人信息页面
     * @param imEnvId
     * @param forumEnvId
     */
    public static void showPersonalInfo(String imEnvId, String forumEnvId) {
        EnvInfo envInfo = new EnvInfo();
        envInfo.setImEnvId(imEnvId);
        envInfo.setForumEnvId(forumEnvId);
        LilithSDK.getInstance().showPersonalInfo(SDKHelper.Instance().getAct(), envInfo);
    }

    public static void visitWeb(String webUrl){
        LilithSDK.getInstance().startFullScreenBrowserActivity(SDKHelper.Instance().getAct(),webUrl, 1);
    }



    // 文件上传
    public static void uploadFile(String filePath, long type) {
        // Progress updates are ignored; only the final result is sent back.
        FauKitServiceFactory.getInstance().uploadFile(filePath, type, new FauResultCallback() {
            @Override public void onProgress(float progress) {

            }

            @Override public void onResult(boolean isSucceed, int errorCode, String objectUrl) {
                // The reply is "errorCode|objectUrl|filePath", for example
                // "0|objectUrl|/data/a.png". The path is echoed so the receiver can match a reply
                // to its upload. isSucceed is not included, so success has to be judged from
                // errorCode.
                UrsaSDK.sendUnityMsg("OnUploadFileResWithPath", String.format(Locale.CHINESE, "%d|%s|%s", errorCode, objectUrl, filePath));

            }
        });
    }

    public static boolean scanCodeLogin() {
        // 检查扫码登录是否可用
        if (!ScanLoginManager.scanLoginValid()) {
            return false;
        }

        // 启动扫码登录
        LilithSDK.getInstance().startScanLogin(SDKHelper.Instance().getAct());
        return true;
    }

    // 查询玩家是否绑定了账号(国内或海外的账号)
    public static boolean isBindAnyOne() {
        User currentUser = LilithSDK.getInstance().queryCurrentUser();
        // With no current user or no user info the answer is false; otherwise a binding on either
        // the domestic or the abroad side counts.
        if (currentUser != null && currentUser.userInfo != null) {
            return currentUser.userInfo.domesticHasBindAnyOne() ||
                    currentUser.userInfo.aboradHasBindAnyOne();
        }
        return false;
    }

    public static void getStoreCountryCode() {
        // The country code arrives asynchronously as "OnGetStoreCountryCode". On error the reply
        // is empty.
        IapServiceFactory.getInstance().getStoreCountryCode(new SimpleResultCallback<String, String>() {
            @Override public void onSuccess(String countryCode) {
                UrsaSDK.sendUnityMsg("OnGetStoreCountryCode", countryCode);
            }

            @Override public void onError(int errCode, String errMsg, String extra) {
                UrsaSDK.sendUnityMsg("OnGetStoreCountryCode", "");
            }
        });
    }


    public static void queryPayProduct(String[] productIds) {

    }

    //当前收银台是否开启
    public static boolean isCashierOpen() {
      return false;
    }


    public static String getForceUpdateUrl(String version){
         return LilithSDK.getInstance().getForceUpdateUrl(version);
    }


    //登录论坛
    public static void loginLilithForum(long envId) {
        // 构建论坛登录参数
        ForumLoginParam param = new ForumLoginParam(
                SDKHelper.Instance().forumEnvId,
                getAppId(),                      // App ID
                Long.toString(SDKHelper.Instance().getAppUid()), // User ID
                SDKHelper.Instance().getAppToken(),              // Access Token
                envId,
                "zh_CN",  // Language code
                false
        );



        // 调用论坛登录接口
        LilithForum.login(param);

        // The login parameters above combine SDKHelper.forumEnvId, getAppId() (which is "" after
        // an error), the current uid and token, and a fixed "zh_CN". In the callback, operations 1
        // and 2 are forwarded as OnForumRedPointNotify with the same digit, 5 opens phone binding
        // on the current activity, and any other value is ignored.
        LilithForum.setCallback(new LLFCallback() {
            @Override public void callback(int operate, String detail) {
                switch (operate) {
                    case 1:

                        UrsaSDK.sendUnityMsg("OnForumRedPointNotify", "1");
                        break;
                    case 2:
                        UrsaSDK.sendUnityMsg("OnForumRedPointNotify", "2");
                        break;
                    // 5: 需要绑定手机
                    case 5:
                        LilithSDK.getInstance().startBindPhone(SDKHelper.Instance().getAct());
                        break;
                    default:
                        break;
                }
            }
        });
    }



    //显示论坛
    public static void showLilithForum() {
        LilithForum.show(OrientationMode.ROTATABLE);
    }

    public static void startMiniProgram(String id, String envVer, String path) {

        // Each request carries the fixed fourth argument "formal". The callback only logs code and
        // extraData and sends nothing back.
        MiniProReq req = new MiniProReq(id, envVer, path, "formal");
        MiniProgramManager.INSTANCE.startMiniProgram(req, new MiniProgramCallback() {
            @Override public void onResult(int code, String extraData) {
                UrsaSDK.Log("startMiniProgram onResult code:" + code + " extraData:" + extraData);

            }
        });
    }


    //获取sdkver
    public static String getSDKVer() {
        return AppUtils.getSDKVersionName(SDKHelper.Instance().getAct());
    }

    public static String getSLSParam() {
        try {
            // 合并tag参数和通用参数
            Map<String, String> mapParams = LLHReport.INSTANCE.getSLSTagParam(SDKHelper.Instance().getAct());

            // Tag parameters are written first and common parameters second, so a key present in
            // both ends up with the common value. On failure this method returns null, unlike the
            // "{}" from getGameServerReportParam.
            Map<String, String> mapCommonParams = LLHReport.INSTANCE.getSLSCommonParam();
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : mapParams.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, String> entry : mapCommonParams.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }

            UrsaSDK.Log("getSLSReportParam " + jsonObject.toString());
            return jsonObject.toString();
        } catch (Exception e) {
            System.err.println("获取SLS参数失败: " + e.getMessage());
            return null;
        }
    }

    //是否需要展示pub权限请求弹框
    public static void checkShowPupAuth() {
        // The flag is cleared before the activity is started, so the pop-up launches only once
        // each time the flag is set.
        if (SDKHelper.Instance().isNeedShowPupAuth) {
            SDKHelper.Instance().isNeedShowPupAuth = false;

            PupAuthManager.INSTANCE.startPupAuthActivity(SDKHelper.Instance().getAct());
        }
    }


}
