/*
 * Builds the signing text from six fixed request fields and hashes its UTF-8 bytes with Md5Utils;
 * the debug flag only adds printing the text.
 */
package com.galnotra.sdk.logalihelper;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the token request: the MD5 of its parameters as key=value pairs, sorted by key and joined
 * with '&'.
 */
public class SignCalculator {
    private static final SignCalculator INSTANCE = new SignCalculator();

    public static SignCalculator getInstance() {
        return INSTANCE;
    }

    public String sign(String appId, String channelId, String lang, String nonceStr, String osType, String version, boolean debug) {
        // TreeMap sorts the keys, so the pairs always join as app_id, channel_id, lang, nonce_str,
        // os_type, version, whatever the put order.
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", appId);
        params.put("channel_id", channelId);
        params.put("lang", lang);
        params.put("nonce_str", nonceStr);
        params.put("os_type", osType);
        params.put("version", version);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The '&' goes before every pair except the first, so the text has no leading or
            // trailing separator.
            if (text.length() > 0) {
                text.append('&');
            }
            // A null value becomes empty; for example, a null lang gives "lang=" in the text.
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        if (debug) {
            System.out.println("sign text: " + text);
        }
        return Md5Utils.computeMd5(text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
