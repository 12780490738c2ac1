package com.galnotra.sdk.common.util;

import android.util.Log;

import com.galnotra.sdk.logalihelper.SdkUtils;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import java.util.Map;

/**
 * The SDK's log: plain levels go to android.util.Log; the report methods also build a log event
 * and hand it to the SLS log center's upload methods.
 */
public class LLog {
    private static final String PREFIX = "LilithSDK_";
    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(PREFIX + tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(PREFIX + tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, String.valueOf(msg), tr);
    }

    /** Debug unless the SDK's init set the production state. */
    public static boolean getDebug() {
        return !ParametersHelper.getInstance().isProdState();
    }

    /** Logs an error and reports it to the SDK's error log. */
    public static void re(String tag, String msg) {
        re(tag, msg, null);
    }

    public static void re(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, String.valueOf(msg), tr);
        String content = tr == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(tr);
        AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorErrorLogInfo(event("sdk_error", tag, content));
    }

    /** Reports a trace event to the SDK's log. */
    public static void reportTraceLog(String eventName, String msg) {
        reportTraceLog(eventName, "", msg);
    }

    public static void reportTraceLog(String eventName, String module, String msg) {
        Log.i(PREFIX + eventName, module + " " + msg);
        AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorLogInfo(event(eventName, module, msg));
    }

    /** Reports a debug trace to the SDK's debug (error) log. */
    public static void reportTraceDebugLog(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
        AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorErrorLogInfo(event("sdk_debug", tag, msg));
    }

    /** Reports a third-party SDK's error code to the SDK's log. */
    public static void reportThirdErrorLog(String thirdType, String errorCode, String msg) {
        Log.w(PREFIX + thirdType, errorCode + " " + msg);
        com.aliyun.sls.android.producer.Log log = event("third_error", thirdType, msg);
        log.putContent("error_code", errorCode);
        AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorLogInfo(log);
    }

    /**
     * Reports an event with rootParams as fields of its own; with commonParams it goes to the
     * SDK channel tagged with the common parameters, else to the one without them.
     */
    public static void uploadLogWithRootParams(String eventName, String content, Map<String, String> rootParams, boolean commonParams) {
        com.aliyun.sls.android.producer.Log log = event(eventName, "", content);
        for (Map.Entry<String, String> entry : rootParams.entrySet()) {
            log.putContent(entry.getKey(), entry.getValue());
        }
        if (commonParams) {
            AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorLogInfo(log);
        } else {
            AliLogerLocalParmsCenter.getInstance().upLoadSDKLogInfo(log);
        }
    }

    private static com.aliyun.sls.android.producer.Log event(String eventName, String tag, String content) {
        com.aliyun.sls.android.producer.Log log = new com.aliyun.sls.android.producer.Log();
        log.putContent("event_name", eventName);
        log.putContent("tag", tag);
        log.putContent("content", String.valueOf(content));
        log.putContent("time", SdkUtils.getCurrentTimeString());
        return log;
    }
}
