// Stand-in for the SDK server's SLS token endpoint: checks the request (a signed init request or
// a logged-in user's uid and token) and issues temporary credentials computed from it. Issued
// tokens are kept in SdkServer.store under "sls_tokens" (token -> app id).
package sdkserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class SlsEndpoints {
    private SlsEndpoints() {
    }

    static void register(SdkServer s) {
        Map<String, String> tokens = new ConcurrentHashMap<>();
        s.store.put("sls_tokens", tokens);
        s.route("/sls/token", request -> {
            Map<String, String> p = request.params();
            String appId = p.getOrDefault("app_id", "");
            String refused = null;
            if (appId.isEmpty()) {
                refused = "app_id missing";
            } else if (p.containsKey("app_uid")) {
                if (p.get("app_uid").isEmpty() || p.getOrDefault("app_token", "").isEmpty()) {
                    refused = "user not logged in";
                }
            } else {
                Map<String, String> signed = new TreeMap<>();
                for (String key : new String[]{"app_id", "channel_id", "lang", "nonce_str", "os_type", "version"}) {
                    signed.put(key, p.getOrDefault(key, ""));
                }
                StringBuilder text = new StringBuilder();
                signed.forEach((k, v) -> text.append(text.length() > 0 ? "&" : "").append(k).append('=').append(v));
                if (!md5(text.toString()).equalsIgnoreCase(p.getOrDefault("sign", ""))) {
                    refused = "sign mismatch";
                }
            }
            if (refused != null) {
                return SdkServer.Response.json(new JSONObject().put("code", 40001).put("msg", refused));
            }
            String envId = p.getOrDefault("env_id", "");
            String token = UUID.randomUUID().toString();
            tokens.put(token, appId);
            JSONObject data = new JSONObject()
                    .put("accessKeyId", "STS." + md5(appId + ":" + token).substring(0, 16))
                    .put("accessKeySecret", md5(token + ":" + appId))
                    .put("securityToken", token)
                    .put("endpoint", s.url())
                    .put("expedite_endpoint", s.url())
                    .put("project", "sdk-" + envId)
                    .put("logstore", "client-sdk-" + appId)
                    .put("sdk_error_logstore", "sdk-error-" + appId)
                    .put("project_game", "game-" + envId)
                    .put("logstore_game", "game-debug-" + appId);
            return SdkServer.Response.json(new JSONObject().put("code", 0).put("data", data));
        });
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
