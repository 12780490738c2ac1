/*
 * Holds one process-wide set of Aliyun SLS log producer clients, one per destination logstore, and
 * routes each upload method to its own client. initInteriorDycClient must run first: it stores the
 * Context and credential info, builds the four always-on configs and clients, and then builds the
 * SDK-error and game-debug ones if their switches allow. createLogProducerClient and
 * destroyProducerClient can later add or remove those two. Every client shares callbackListener,
 * which on two failure codes asks SlsTokenRefresher for new credentials at a throttled rate, and
 * refreshConfigToken then pushes the new endpoint, project, logstore and token into every config
 * that exists.
 */
package com.galnotra.sdk.logalihelper.loggercenter;

import android.content.Context;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.galnotra.sdk.logalihelper.base.AliLogerInteriorCallBack;
import com.galnotra.sdk.logalihelper.base.SLSCallbackInfo;
import com.galnotra.sdk.logalihelper.contant.LogType;
import com.galnotra.sdk.logalihelper.SlsTokenRefresher;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.logInterface.LogAliProcessListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class AliLogerLocalParmsCenter {

    /**
     * Lazily created singleton, volatile so the double-checked lock in getInstance publishes a
     * fully constructed instance to other threads.
     */
    private static volatile AliLogerLocalParmsCenter sInstance = null;

    /**
     * Config behind logCPLogClient; its logstore is "client-" plus the cid given to
     * initInteriorDycClient, and it is built with cache name "cp_cache" and the last commonConfig
     * flag set to true.
     */
    private LogProducerConfig cpLogConfig = null;

    private LogProducerConfig commonConfigGlobal = null;//通用配置

    /**
     * Config for the SDK error logstore; destroySdkErrorLogProducer sets it to null so a later
     * create rebuilds it from the current mSlsCallbackInfo.
     */
    private LogProducerConfig errorLogConfig = null;

    /**
     * Config for the game debug project and logstore, cleared together with logGameLogClient on
     * destroy.
     */
    private LogProducerConfig gameLogConfig = null;

    private LogProducerConfig logNewCPLogConfig = null;//非通用配置

    private LogProducerConfig logNewSDKConfig = null;//非通用配置

    /**
     * Clients are static and each is created only while null, so repeated initialisation reuses
     * existing ones; logSDKClient and logSDKErrorClient are public and can be read outside this
     * class.
     */
    private static LogProducerClient logCPLogClient;

    public static LogProducerClient logSDKClient;

    public static LogProducerClient logSDKErrorClient;

    private static LogProducerClient logGameLogClient;

    private static LogProducerClient logNewCPLogClient;//非通用通道

    private static LogProducerClient logNewSDKClient;//非通用通道

    /**
     * Set by initInteriorDycClient and null until then; later config builds and the token refresh
     * in callbackListener use it.
     */
    private Context mContext = null;

    private LogAliProcessListener mLogProcessListener;

    /**
     * Last non-null info from initInteriorDycClient or refreshConfigToken; while it is null the
     * create methods build from an empty SLSCallbackInfo instead.
     */
    private SLSCallbackInfo mSlsCallbackInfo = null;

    /**
     * appUid and appToken are static, so their values are shared by the whole process; this class
     * only stores and returns them.
     */
    private static String appUid = "";

    private static String  appToken = "";

    /**
     * Whether the last token refresh succeeded; callbackListener uses it to pick the 60 s or 5 s
     * throttle window, and it is set from outside through setRefreshTokenSucceed.
     */
    private final AtomicBoolean isRefreshTokenSucceed = new AtomicBoolean(false);

    /**
     * True while a refresh is in flight, so callbackListener does not start a second one.
     */
    private final AtomicBoolean isRefreshTokenRequesting = new AtomicBoolean(false);

    /**
     * Local switches for the SDK-error and game-debug producers; the ParametersHelper flag must
     * also be on for a create method to build anything, and turning a switch off does not destroy
     * a running client.
     */
    private boolean switchSDKDebug = true;
    private boolean switchGameDebug = true;

    /**
     * Wall-clock milliseconds of the last refreshToken call made by callbackListener; only that
     * callback updates it.
     */
    private long mLastTokenRefreshTime = 0;

    public static AliLogerLocalParmsCenter getInstance() {
        if (sInstance == null) {
            synchronized (AliLogerLocalParmsCenter.class){
                if (sInstance == null) {
                    sInstance = new AliLogerLocalParmsCenter();
                }
            }
        }
        return sInstance;
    }

    private AliLogerLocalParmsCenter(){}

    /**
     * Maps LOGGER_SDK_DEBUG to the SDK-error producer, LOGGER_GAME_DEBUG to the game producer and
     * LOGGER_ALL to both; any other LogType does nothing. Each create returns early when switched
     * off or already built, so calling again has no further effect.
     */
    public void createLogProducerClient(LogType type) throws LogProducerException {
        if(type == LogType.LOGGER_SDK_DEBUG){
            createSdkErrorLogProducer();
        }else if(type == LogType.LOGGER_GAME_DEBUG){
            createGameDebugProducer();
        }else if(type == LogType.LOGGER_ALL){
            createSdkErrorLogProducer();
            createGameDebugProducer();
        }
    }

    /**
     * Same mapping as createLogProducerClient; a producer that was never built is skipped.
     */
    public void destroyProducerClient(LogType type){
        if(type == LogType.LOGGER_SDK_DEBUG){
            destroySdkErrorLogProducer();
        }else if(type == LogType.LOGGER_GAME_DEBUG){
            destroyGameDebugProducer();
        }else if(type == LogType.LOGGER_ALL){
            destroySdkErrorLogProducer();
            destroyGameDebugProducer();
        }
    }

    /**
     * Reports enablement by whether the client object exists, not by the switches; LOGGER_ALL
     * needs both clients and any other type gives false.
     */
    public boolean isLogEnable(LogType type){
        boolean status = false;
        if(type == LogType.LOGGER_SDK_DEBUG){
            status = logSDKErrorClient != null;
        }else if(type == LogType.LOGGER_GAME_DEBUG){
            status = logGameLogClient != null;
        }else if(type == LogType.LOGGER_ALL){
            status = logSDKErrorClient != null && logGameLogClient != null;
        }

        return status;
    }

    private void createGameDebugProducer() throws LogProducerException {
        // Both the stored ParametersHelper flag and the local switch must be on, otherwise nothing
        // is built and no exception is thrown.
        if(!ParametersHelper.getInstance().getGameDebugLogStoreEnable() || !switchGameDebug){
            System.out.println("createGameDebugProducer parkway switcher is close");
            return;
        }

        // With no stored credentials an empty SLSCallbackInfo is used, so the config is still
        // built from whatever its getters return by default.
        SLSCallbackInfo info = mSlsCallbackInfo;
        if(info == null){
            info = new SLSCallbackInfo();
        }

        String accessKeyId = info.getAccessKeyId();
        String accessKeySecret = info.getAccessKeySecret();
        String securityToken = info.getSecurityToken();
        String expedite_endpoint = info.getExpedite_endpoint();

        String projectGame = info.getProject_game();
        String logstoreGame = info.getLogstore_game();

        // The config is built once and replaced by what commonConfig returns for cache name
        // "cp_game_cache" with flag true; the client below is then built from that returned
        // config.
        if(gameLogConfig == null){
            System.out.println("game debug log config init");
            gameLogConfig = new LogProducerConfig(mContext, expedite_endpoint, projectGame, logstoreGame, accessKeyId, accessKeySecret, securityToken);
            gameLogConfig = LogConfigSettingHelper.getInstance().commonConfig(mContext,gameLogConfig,"cp_game_cache",true);
        }

        if(logGameLogClient == null){
            System.out.println("game debug log client init");
            logGameLogClient = new LogProducerClient(gameLogConfig, callbackListener);
        }

    }

    private void destroyGameDebugProducer(){
        System.out.println("destroyGameDebugProducer");

        // The config is cleared only when a client existed, so the next create builds both afresh
        // with the credentials current at that time.
        if(logGameLogClient != null){
            logGameLogClient.destroyLogProducer();
            logGameLogClient = null;
            gameLogConfig = null;
        }
    }

    private void createSdkErrorLogProducer() throws LogProducerException {
        // Same double gate as the game producer, using the SDK-error flag and switchSDKDebug.
        if(!ParametersHelper.getInstance().getSdkErrorLogStoreEnable() || !switchSDKDebug){

            System.out.println("createSdkErrorLogProducer parkway switcher is close");
            return;
        }

        // Reads the stored info rather than taking a parameter, so credentials come from the last
        // initInteriorDycClient or refreshConfigToken.
        SLSCallbackInfo info = mSlsCallbackInfo;
        if(info == null){
            info = new SLSCallbackInfo();
        }

        String accessKeyId = info.getAccessKeyId();
        String accessKeySecret = info.getAccessKeySecret();
        String securityToken = info.getSecurityToken();
        String expedite_endpoint = info.getExpedite_endpoint();

        String project = info.getProject();
        String logstore = info.getSdk_error_logstore();

        if(errorLogConfig == null){
            System.out.println("sdk_error_log config init");
            errorLogConfig = new LogProducerConfig(mContext, expedite_endpoint, project, logstore, accessKeyId, accessKeySecret, securityToken);
            // Built with cache name "e_cache" and flag true; the project comes from getProject
            // while the logstore comes from getSdk_error_logstore.
            errorLogConfig = LogConfigSettingHelper.getInstance().commonConfig(mContext,errorLogConfig,"e_cache",true);
        }

        if(logSDKErrorClient == null){
            System.out.println("sdk_error_log client init");
            logSDKErrorClient = new LogProducerClient(errorLogConfig, callbackListener);
        }

    }

    private void destroySdkErrorLogProducer(){
        System.out.println("destroySdkErrorLogProducer");

        // Destroys the producer before dropping both references, mirroring
        // destroyGameDebugProducer.
        if(logSDKErrorClient != null){
            logSDKErrorClient.destroyLogProducer();
            logSDKErrorClient = null;
            errorLogConfig = null;
        }

    }

    /**
     * Points each existing config at the endpoint, project and logstore in slsCallbackInfo without
     * touching credentials; configs still null are skipped. The two client-logstore configs change
     * only endpoint and project, keeping their "client-cid" logstore. The SDK-error and game
     * configs take getEndpoint, while the other four take getExpedite_endpoint.
     */
    public void resetConfig(SLSCallbackInfo slsCallbackInfo) {
        if(slsCallbackInfo != null){
            String endpoint = slsCallbackInfo.getEndpoint();
            String expedite_endpoint = slsCallbackInfo.getExpedite_endpoint();
            String project = slsCallbackInfo.getProject();
            String logstore = slsCallbackInfo.getLogstore();

            String sdk_error_logstore = slsCallbackInfo.getSdk_error_logstore();
            String logstore_game = slsCallbackInfo.getLogstore_game();
            String project_game = slsCallbackInfo.getProject_game();

            if(cpLogConfig!=null){
                cpLogConfig.setEndpoint(expedite_endpoint);
                cpLogConfig.setProject(project);
            }

            if(logNewCPLogConfig != null){
                logNewCPLogConfig.setEndpoint(expedite_endpoint);
                logNewCPLogConfig.setProject(project);
            }

            if(commonConfigGlobal!=null){
                commonConfigGlobal.setEndpoint(expedite_endpoint);
                commonConfigGlobal.setProject(project);
                commonConfigGlobal.setLogstore(logstore);
            }

            if(logNewSDKConfig != null){
                logNewSDKConfig.setEndpoint(expedite_endpoint);
                logNewSDKConfig.setProject(project);
                logNewSDKConfig.setLogstore(logstore);
            }

            if(errorLogConfig!=null) {
                errorLogConfig.setEndpoint(endpoint);
                errorLogConfig.setProject(project);
                errorLogConfig.setLogstore(sdk_error_logstore);
            }

            if(gameLogConfig != null){
                gameLogConfig.setEndpoint(endpoint);
                gameLogConfig.setProject(project_game);
                gameLogConfig.setLogstore(logstore_game);
            }

        }else{
            System.out.println("=== refresh resetConfig slsCallbackInfo is null ===");
        }
    }

    /**
     * Must be called before any upload or create method. A null slsCallbackInfo still builds every
     * producer from an empty SLSCallbackInfo and leaves mSlsCallbackInfo as it was. Each config
     * and client is made only while null, so a second call keeps the first cid and credentials;
     * refreshConfigToken is the way to change credentials.
     */
    public void initInteriorDycClient(Context context, String cid, SLSCallbackInfo slsCallbackInfo) throws LogProducerException {
        System.out.println("init sls producer:");
        this.mContext = context;

        SLSCallbackInfo info = slsCallbackInfo;

        if(info == null){
            System.out.print(">>> initInteriorDycClient fail slsCallbackInfo is null >>> log saved local");
            info = new SLSCallbackInfo();
        }else{
            this.mSlsCallbackInfo = slsCallbackInfo;

        }

        String accessKeyId = info.getAccessKeyId();
        String accessKeySecret = info.getAccessKeySecret();
        String securityToken = info.getSecurityToken();
        String expedite_endpoint = info.getExpedite_endpoint();
        String project = info.getProject();
        String logstore = info.getLogstore();

        if(cpLogConfig == null){
            System.out.println("client-"+cid+" config init");
            // Both cp configs send to logstore "client-"+cid, so cid 42 gives "client-42"; they
            // differ only in cache name and flag, cp_cache with true here versus cp_client_cache
            // with false below.
            cpLogConfig = new LogProducerConfig(context, expedite_endpoint, project, "client-"+cid, accessKeyId, accessKeySecret, securityToken);
            cpLogConfig = LogConfigSettingHelper.getInstance().commonConfig(context,cpLogConfig,"cp_cache",true);
        }

        if(logCPLogClient == null){
            System.out.println("client-"+cid+" client init");
            logCPLogClient = new LogProducerClient(cpLogConfig, callbackListener);
        }

        if(logNewCPLogConfig == null){
            System.out.println("new client-"+cid+" config init");
            logNewCPLogConfig = new LogProducerConfig(context, expedite_endpoint, project, "client-"+cid, accessKeyId, accessKeySecret, securityToken);
            logNewCPLogConfig = LogConfigSettingHelper.getInstance().commonConfig(context,logNewCPLogConfig,"cp_client_cache",false);
        }

        if(logNewCPLogClient == null){
            System.out.println("client-"+cid+" client init");
            logNewCPLogClient = new LogProducerClient(logNewCPLogConfig, callbackListener);
        }

        if(commonConfigGlobal == null){
            System.out.println("client-sdk config: init");
            // commonConfigGlobal and logNewSDKConfig both use the logstore from info; likewise
            // they differ only in ex_cache with true versus sdk_cache with false.
            commonConfigGlobal = new LogProducerConfig(context, expedite_endpoint, project, logstore, accessKeyId, accessKeySecret, securityToken);
            commonConfigGlobal = LogConfigSettingHelper.getInstance().commonConfig(context,commonConfigGlobal,"ex_cache",true);
        }

        if(logSDKClient == null){
            System.out.println("client-sdk client: init");
            logSDKClient = new LogProducerClient(commonConfigGlobal, callbackListener);
        }

        if(logNewSDKConfig == null){
            System.out.println("no common params client-sdk config: init");
            logNewSDKConfig = new LogProducerConfig(context, expedite_endpoint, project, logstore, accessKeyId, accessKeySecret, securityToken);
            logNewSDKConfig = LogConfigSettingHelper.getInstance().commonConfig(context,logNewSDKConfig,"sdk_cache",false);
        }

        if(logNewSDKClient == null){
            System.out.println("no common params client-sdk client: init");
            logNewSDKClient = new LogProducerClient(logNewSDKConfig, callbackListener);
        }

        // The optional producers come last and read mSlsCallbackInfo rather than the parameter; if
        // either throws LogProducerException, the four clients above are already built.
        createSdkErrorLogProducer();

        createGameDebugProducer();

    }

    /**
     * Stores the new info for later creates, updates routing through resetConfig, then replaces
     * credentials on each non-null config with resetSecurityToken; clients keep their config
     * objects and are not rebuilt. Neither refresh flag is changed here.
     */
    public void refreshConfigToken(SLSCallbackInfo slsCallbackInfo){
        if(slsCallbackInfo != null){
            this.mSlsCallbackInfo = slsCallbackInfo;
            resetConfig(slsCallbackInfo);
            if(cpLogConfig!=null){
                cpLogConfig.resetSecurityToken(slsCallbackInfo.getAccessKeyId(),slsCallbackInfo.getAccessKeySecret(),slsCallbackInfo.getSecurityToken());
            }
            if(logNewCPLogConfig != null){
                logNewCPLogConfig.resetSecurityToken(slsCallbackInfo.getAccessKeyId(),slsCallbackInfo.getAccessKeySecret(),slsCallbackInfo.getSecurityToken());
            }
            if(commonConfigGlobal!=null){
                commonConfigGlobal.resetSecurityToken(slsCallbackInfo.getAccessKeyId(),slsCallbackInfo.getAccessKeySecret(),slsCallbackInfo.getSecurityToken());
            }
            if(logNewSDKConfig != null){
                logNewSDKConfig.resetSecurityToken(slsCallbackInfo.getAccessKeyId(),slsCallbackInfo.getAccessKeySecret(),slsCallbackInfo.getSecurityToken());
            }
            if(errorLogConfig!=null){
                errorLogConfig.resetSecurityToken(slsCallbackInfo.getAccessKeyId(),slsCallbackInfo.getAccessKeySecret(),slsCallbackInfo.getSecurityToken());
            }
            if(gameLogConfig != null){
                gameLogConfig.resetSecurityToken(slsCallbackInfo.getAccessKeyId(),slsCallbackInfo.getAccessKeySecret(),slsCallbackInfo.getSecurityToken());
            }
        }else{
            System.out.println("=== refresh ConfigToken slsCallbackInfo is null ===");
        }
    }

    /**
     * Prints the log before any check, then routes it to logNewCPLogClient, the cp_client_cache
     * channel; a null log or null content is dropped without a message.
     */
    public void sendClientLog(Log log){
        System.out.println("sendClientLog : " + log);
        if(log != null && log.getContent() != null){
            if(logNewCPLogClient!=null){
                logNewCPLogClient.addLog(log);
            }else{
                System.out.println("client-game clientV2 null");
            }
        }
    }

    //上传game debug log
    public void upLoadGameLogInfo(Log log){
        // Prints the log_tag field, while the other upload methods print event_name; a missing
        // client means the log is only printed about and dropped.
        if(log != null && log.getContent() != null){
            if(logGameLogClient != null){
                System.out.println("game_debug log, eventName = " + log.getContent().get("log_tag"));
                logGameLogClient.addLog(log);
            }else{
                System.out.println("game-debug client null");
            }
        }
    }

    //上传client_log log
    public void upLoadCPExpeditedLogInfo(Log log){
        // Routes to logCPLogClient, the cp_cache channel, which writes to the same client-cid
        // logstore as sendClientLog.
        if(log != null && log.getContent() != null){
            System.out.println("======client_game log======, eventName = " + log.getContent().get("event_name"));
            if(logCPLogClient!=null){
                System.out.println("client_game log, eventName = " + log.getContent().get("event_name"));
                logCPLogClient.addLog(log);
            }else{
                System.out.println("client-game client null");
            }
        }
    }

    //上传sdk内部的 log
    public void upLoadSDKInteriorLogInfo(Log log){
        // Routes to logSDKClient; the addLog result is ignored here.
        if(log != null && log.getContent() != null){
            if(logSDKClient != null){
                System.out.println("client sdk log, eventName = " + log.getContent().get("event_name"));
                logSDKClient.addLog(log);
            }else{
                System.out.println("client-sdk client null");
            }
        }
    }

    /**
     * Same routing as the one-argument overload but reports the result: onSuccess only for
     * LOG_PRODUCER_OK, onFailure for any other result or a missing client, and neither callback
     * for a null log or null content.
     */
    public void upLoadSDKInteriorLogInfo(Log log, AliLogerInteriorCallBack callback){
        if(log != null && log.getContent() != null){
            if(logSDKClient != null){
                System.out.println("client sdk callback_log, eventName = " + log.getContent().get("event_name"));
                LogProducerResult result = logSDKClient.addLog(log);
                if(result == LogProducerResult.LOG_PRODUCER_OK){
                    if(callback != null)callback.onSuccess();
                    return;
                }
            }else{
                System.out.println("client-sdk client null");
            }
            if(callback != null)callback.onFailure();
        }
    }

    /**
     * logSDKErrorClient exists only after createSdkErrorLogProducer passed both of its switches.
     */
    public void upLoadSDKInteriorErrorLogInfo(Log log){
        if(log != null && log.getContent() != null){
            if(logSDKErrorClient != null){
                System.out.println("sdk_error_log, eventName = " + log.getContent().get("event_name"));
                logSDKErrorClient.addLog(log);
            }else{
                System.out.println("sdk_error_log client null");
            }
        }
    }

    /**
     * Routes to logNewSDKClient, the sdk_cache channel built with flag false.
     */
    public void upLoadSDKLogInfo(Log log){
        if(log != null && log.getContent() != null){
            if(logNewSDKClient != null){
                System.out.println("no common params client sdk log, eventName = " + log.getContent().get("event_name"));
                logNewSDKClient.addLog(log);
            }else{
                System.out.println("no common params client-sdk client null");
            }
        }
    }

    /**
     * Only later create calls see the new value; a producer already running stays until
     * destroyProducerClient is called.
     */
    public void setLogSwitcher(LogType type,boolean enabled){
        if(type == LogType.LOGGER_SDK_DEBUG){
            this.switchSDKDebug = enabled;
        }else if(type == LogType.LOGGER_GAME_DEBUG){
            this.switchGameDebug = enabled;
        }else if(type == LogType.LOGGER_ALL){
            this.switchSDKDebug = enabled;
            this.switchGameDebug = enabled;
        }
    }

    public void setAppUid(String appUid){
        this.appUid = appUid;
    }

    public void setAppToken(String appToken){
        this.appToken = appToken;
    }

    public String getAppUid(){
        return appUid;
    }

    public String getAppToken(){
        return appToken;
    }

    /**
     * The argument order changes on the way through: initUserInfo receives osName, gameID,
     * userSdk, then channelName.
     */
    public void setSLSUserInfo(String osName,String channelName,String gameID,String userSdk){
        ParametersHelper.getInstance().initUserInfo(osName,gameID,userSdk,channelName);
    }

    public LogAliProcessListener getLogProcessListener() {
        return mLogProcessListener;
    }

    public void setLogProcessListener(LogAliProcessListener mLogProcessListener) {
        this.mLogProcessListener = mLogProcessListener;
    }

    /**
     * If reading throws, true is returned, which selects the 60 s throttle window.
     */
    public boolean isRefreshTokenSucceed() {
        boolean ret = true;
        try {
            ret = isRefreshTokenSucceed.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void setRefreshTokenSucceed(boolean isRefreshTokenSucceed) {
        try {
            this.isRefreshTokenSucceed.set(isRefreshTokenSucceed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isRefreshTokenRequesting() {
        boolean ret = false;
        try {
            ret = isRefreshTokenRequesting.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Set by the refresh flow outside this class; callbackListener only reads it.
     */
    public void setRefreshTokenRequesting(boolean isRequesting) {
        try {
            this.isRefreshTokenRequesting.set(isRequesting);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //发送失败时按时间间隔请求刷新token
    public LogProducerCallback callbackListener = new LogProducerCallback() {
        // synchronized on the anonymous callback, so failure reports from different clients check
        // and update mLastTokenRefreshTime one at a time.
        @Override
        public synchronized void onCall(int result, String errorMessage, String logBytes, int compressBytes, int compressedBytes) {
            switch (result) {
                // LogProducerResult codes 6 and 11
                case 6:
                case 11:
                    System.out.println("=======LogProducerCallback======= " + LogProducerResult.fromInt(result) + "===" + System.currentTimeMillis());
                    // Failures with these two codes trigger a token refresh, throttled. The window
                    // is 60 s once a refresh has succeeded and 5 s otherwise
                    // (isRefreshTokenSucceed starts false). Example: if the last refresh
                    // succeeded, a failure 30 s after it is skipped and one 61 s after it
                    // refreshes again. Because mLastTokenRefreshTime starts at 0, the first failure
                    // always passes the time filter.
                    long time_interval = (System.currentTimeMillis() - mLastTokenRefreshTime);
                    long time_filter = isRefreshTokenSucceed() ? 60 * 1000 : 5000;
                    if (time_interval < time_filter) {
                        System.out.println("======time filter======");
                        return;
                    }
                    // When a refresh is already running the callback returns without moving
                    // mLastTokenRefreshTime, so the next failure is checked against the older
                    // time.
                    if (isRefreshTokenRequesting()) {
                        System.out.println("======requesting======");
                        return;
                    }
                    // The timestamp is taken after refreshToken returns, whatever the outcome;
                    // success is reported later through setRefreshTokenSucceed, which widens the
                    // next window to 60 s.
                    SlsTokenRefresher.getInstance().refreshToken(mContext);
                    mLastTokenRefreshTime = System.currentTimeMillis();
                    break;

                // Every other result code, success included, is ignored.
                default:
                    break;
            }
        }
    };
}
