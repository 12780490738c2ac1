/*
 * Holds state shared by every log channel: one session id per process and a debug flag that any
 * thread can set. commonConfig fills the given LogProducerConfig in place and returns it.
 */
package com.galnotra.sdk.logalihelper.helper;

import android.content.Context;

import com.aliyun.sls.android.producer.LogProducerConfig;
import com.galnotra.sdk.logalihelper.SdkUtils;

import java.io.File;
import java.util.Map;

/**
 * Settings shared by every log channel: its local cache, the common tags, the debug flag and the
 * session id of this run.
 */
public class LogConfigSettingHelper {
    private static final LogConfigSettingHelper INSTANCE = new LogConfigSettingHelper();

    /**
     * The id is generated when the singleton is created, so every log in one process carries the
     * same session id and a restart gets a new one.
     */
    private final String logSessionId = SdkUtils.generateUuid();
    private volatile boolean debug;

    public static LogConfigSettingHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Caches the channel's logs in files/lilith_sls/cacheName; a common channel also tags each log
     * with the device's and the app's parameters.
     */
    public LogProducerConfig commonConfig(Context context, LogProducerConfig config, String cacheName, boolean withCommonParams) {
        // Each cacheName gets its own directory under the app's files directory, so two channels
        // must not use the same name.
        config.setPersistentFilePath(new File(context.getFilesDir(), "lilith_sls/" + cacheName).getPath());
        if (withCommonParams) {
            ParametersHelper params = ParametersHelper.getInstance();
            for (Map<String, String> tags : new Map[]{params.getTagParams(context), params.getCommonParams()}) {
                for (Map.Entry<String, String> tag : tags.entrySet()) {
                    // String.valueOf turns a null value, such as an unset app id, into the tag
                    // text "null".
                    config.addTag(tag.getKey(), String.valueOf(tag.getValue()));
                }
            }
        }
        return config;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getLogSessionId() {
        return logSessionId;
    }
}
