// Stand-in for the SDK's file upload, scan-login and real-name servers: stores uploaded files and
// answers their object URL, issues login codes for another device to show and confirms a scanned
// one for the user who scanned it, and answers whether a user passed real-name authentication.
// Everything is computed from the requests and kept in SdkServer.store.
package sdkserver;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class BridgeEndpoints {
    private BridgeEndpoints() {
    }

    @SuppressWarnings("unchecked")
    static void register(SdkServer s) {
        Map<String, byte[]> objects = new ConcurrentHashMap<>();
        /** Login code -> uid that confirmed it (0 while waiting for a scan). */
        Map<String, Long> scanCodes = new ConcurrentHashMap<>();
        Set<Long> realNameVerified = ConcurrentHashMap.newKeySet();
        s.store.put("fau.objects", objects);
        s.store.put("scan_login.codes", scanCodes);
        s.store.put("account.real_name_verified", realNameVerified);

        s.route("/fau/upload", request -> {
            String name = request.query.getOrDefault("name", "");
            if (name.isEmpty() || request.body.length == 0) {
                return SdkServer.Response.json(new JSONObject().put("code", 11050).put("msg", "empty file"));
            }
            String key = request.query.getOrDefault("type", "0") + "/" + UUID.randomUUID() + "/" + name;
            objects.put(key, request.body);
            return SdkServer.Response.json(new JSONObject().put("code", 0).put("data",
                    new JSONObject().put("object_url", s.url() + "/fau/object?key=" + URLEncoder.encode(key, StandardCharsets.UTF_8))));
        });

        s.route("/fau/object", request -> {
            byte[] body = objects.get(request.query.getOrDefault("key", ""));
            return body == null ? SdkServer.Response.json(404, "{\"code\":404}")
                    : new SdkServer.Response(200, "application/octet-stream", body);
        });

        // The other device asks for a code to show.
        s.route("/api/scan_login/qrcode", request -> {
            String code = UUID.randomUUID().toString();
            scanCodes.put(code, 0L);
            return SdkServer.Response.json(new JSONObject().put("code", 0).put("data", new JSONObject().put("qr_code", code)));
        });

        s.route("/api/scan_login/confirm", request -> {
            Map<String, String> p = request.params();
            AccountEndpoints.User user = user(s, p);
            if (user == null) {
                return SdkServer.Response.json(new JSONObject().put("code", 11013).put("msg", "user not found or token invalid"));
            }
            String code = p.getOrDefault("qr_code", "");
            if (!scanCodes.replace(code, 0L, user.uid)) {
                return SdkServer.Response.json(new JSONObject().put("code", 11051).put("msg", "code unknown or used"));
            }
            return SdkServer.Response.json(new JSONObject().put("code", 0));
        });

        s.route("/api/account/real_name", request -> {
            AccountEndpoints.User user = user(s, request.params());
            if (user == null) {
                return SdkServer.Response.json(new JSONObject().put("code", 11013).put("msg", "user not found or token invalid"));
            }
            return SdkServer.Response.json(new JSONObject().put("code", 0)
                    .put("data", new JSONObject().put("verified", realNameVerified.contains(user.uid))));
        });
    }

    /** The account server's user that the request's app_uid and app_token name. */
    @SuppressWarnings("unchecked")
    private static AccountEndpoints.User user(SdkServer s, Map<String, String> p) {
        Map<Long, AccountEndpoints.User> users = (Map<Long, AccountEndpoints.User>) s.store.get("account.users");
        try {
            AccountEndpoints.User user = users.get(Long.parseLong(p.getOrDefault("app_uid", "")));
            return user != null && user.token != null && user.token.equals(p.get("app_token")) ? user : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
