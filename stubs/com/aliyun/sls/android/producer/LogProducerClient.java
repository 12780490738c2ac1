// Stand-in for the Aliyun SLS Android producer (AAR only), with no network: a client keeps each
// log it is given, with its config's tags, as one JSON line in the config's local cache file
// (under the app's files), then reports the send: unauthorized without credentials, invalid
// parameters without a project or logstore, else OK.
package com.aliyun.sls.android.producer;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Map;

public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private boolean destroyed;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) {
            throw new LogProducerException("config is null");
        }
        this.config = config;
        this.callback = callback;
        if (config.persistentFilePath == null) {
            config.persistentFilePath = new File(config.context.getFilesDir(), "sls_cache_" + config.logstore).getPath();
        }
    }

    public synchronized LogProducerResult addLog(Log log) {
        if (destroyed || log == null) {
            return LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID;
        }
        JSONObject line = new JSONObject();
        try {
            for (Map.Entry<String, String> tag : config.tags.entrySet()) {
                line.put("__tag__:" + tag.getKey(), tag.getValue());
            }
            for (Map.Entry<String, String> field : log.getContent().entrySet()) {
                line.put(field.getKey(), field.getValue());
            }
            File file = new File(config.persistentFilePath);
            file.getParentFile().mkdirs();
            try (Writer out = new FileWriter(file, true)) {
                out.write(line + "\n");
            }
        } catch (Exception e) {
            return LogProducerResult.LOG_PRODUCER_WRITE_ERROR;
        }
        if (callback != null) {
            // A missing securityToken counts as unauthorized here even with accessKeyId set;
            // accessKeySecret is never checked.
            LogProducerResult sent = TextUtils.isEmpty(config.accessKeyId) || TextUtils.isEmpty(config.securityToken)
                    ? LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED
                    : TextUtils.isEmpty(config.project) || TextUtils.isEmpty(config.logstore)
                    ? LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID
                    : LogProducerResult.LOG_PRODUCER_OK;
            // The callback runs at once on the caller's thread, with an empty request id, the
            // enum's name as the message and 0 compressed bytes, where the SLS producer calls back
            // after its send.
            callback.onCall(sent.getCode(), "", sent.name(), line.toString().length(), 0);
        }
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    public synchronized void destroyLogProducer() {
        destroyed = true;
    }
}
