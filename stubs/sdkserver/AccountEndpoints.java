// Stand-in for the SDK's account server: users are created or found by the third-party identity
// they log in with, bind further identities, get verification codes and refresh their app token.
// Everything is computed from the requests and kept in SdkServer.store.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

final class AccountEndpoints {
    /** A code may not be sent again to the same target and scene inside this window. */
    static final long RESEND_WINDOW_MS = 60_000;
    static final long CODE_LIFETIME_MS = 300_000;

    static final class User {
        final long uid;
        volatile String token;
        /** Bound identities: login type -> player id. */
        final Map<String, String> binds = new ConcurrentHashMap<>();
        /** Accounts proved by a verification code: code type (phone, email) -> account. */
        final Map<String, String> contacts = new ConcurrentHashMap<>();

        User(long uid) {
            this.uid = uid;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountEndpoints() {
    }

    static void register(SdkServer s) {
        Map<Long, User> users = new ConcurrentHashMap<>();
        /** "type:player_id" -> uid */
        Map<String, Long> identities = new ConcurrentHashMap<>();
        /** "target|scene" -> the code last sent there, and when (ms) */
        Map<String, String> codes = new ConcurrentHashMap<>();
        Map<String, Long> sentAt = new ConcurrentHashMap<>();
        AtomicLong nextUid = new AtomicLong(100_001);
        AtomicInteger logins = new AtomicInteger();
        s.store.put("account.users", users);
        s.store.put("account.identities", identities);
        s.store.put("account.codes", codes);
        s.store.put("account.logins", logins);

        s.route("/api/account/login", request -> {
            Map<String, String> p = request.params();
            logins.incrementAndGet();
            JSONObject refused = checkIdentity(p, codes, sentAt);
            if (refused != null) {
                return SdkServer.Response.json(refused);
            }
            Long uid = identities.get(identity(p));
            User user;
            if (uid == null) {
                user = new User(nextUid.getAndIncrement());
                users.put(user.uid, user);
                bind(user, p, identities);
            } else {
                user = users.get(uid);
            }
            user.token = newToken();
            return ok(user);
        });

        s.route("/api/account/bind", request -> {
            Map<String, String> p = request.params();
            User user = authenticated(p, users);
            if (user == null) {
                return error(11013, "user not found or token invalid");
            }
            JSONObject refused = checkIdentity(p, codes, sentAt);
            if (refused != null) {
                return SdkServer.Response.json(refused);
            }
            Long owner = identities.get(identity(p));
            if (owner != null && owner != user.uid) {
                return error(11024, "identity already bound to another user");
            }
            bind(user, p, identities);
            return ok(user);
        });

        s.route("/api/account/send_code", request -> {
            Map<String, String> p = request.params();
            String target = p.get("account");
            if (target == null || target.isEmpty()) {
                // By uid: the code goes to the user's account of that type (phone, email).
                User user = users.get(parseLong(p.get("app_uid")));
                target = user == null ? null : user.contacts.get(p.get("type"));
                if (target == null) {
                    return error(11013, "no bound account to send to");
                }
            }
            String key = target + "|" + p.get("scene");
            long now = System.currentTimeMillis();
            if (now - sentAt.getOrDefault(key, 0L) < RESEND_WINDOW_MS) {
                return error(11009, "too frequent");
            }
            codes.put(key, String.format("%06d", RANDOM.nextInt(1_000_000)));
            sentAt.put(key, now);
            return SdkServer.Response.json(new JSONObject().put("code", 0)
                    .put("data", new JSONObject().put("target", target)));
        });

        s.route("/api/account/refresh_token", request -> {
            User user = authenticated(request.params(), users);
            if (user == null) {
                return error(11013, "user not found or token invalid");
            }
            user.token = newToken();
            return ok(user);
        });
    }

    /**
     * A third-party identity needs a player id and a token; one proved by a verification code
     * (scene given) needs the code last sent to it for that scene, unexpired.
     */
    private static JSONObject checkIdentity(Map<String, String> p, Map<String, String> codes, Map<String, Long> sentAt)
            throws Exception {
        String playerId = p.get("player_id");
        String pass = p.get("pass");
        if (playerId == null || playerId.isEmpty() || pass == null || pass.isEmpty()) {
            return new JSONObject().put("code", 11006).put("msg", "missing identity");
        }
        String scene = p.get("scene");
        if (scene != null) {
            String key = playerId + "|" + scene;
            if (!pass.equals(codes.get(key))) {
                return new JSONObject().put("code", 11023).put("msg", "wrong code");
            }
            if (System.currentTimeMillis() - sentAt.get(key) > CODE_LIFETIME_MS) {
                return new JSONObject().put("code", 11011).put("msg", "code expired");
            }
            codes.remove(key);
        }
        return null;
    }

    private static void bind(User user, Map<String, String> p, Map<String, Long> identities) {
        identities.put(identity(p), user.uid);
        user.binds.put(p.get("type"), p.get("player_id"));
        if (p.get("scene") != null) {
            user.contacts.put(p.get("code_type"), p.get("player_id"));
        }
    }

    /**
     * "type:player id". WeChat's login answers only a code (player id "wechat") and one-key login
     * only the carrier's token (player id "one_key"), which the real server trades with WeChat or
     * the carrier for the user's id or number: here the code or token stands for that user.
     */
    private static String identity(Map<String, String> p) {
        String playerId = "wechat".equals(p.get("player_id")) || "one_key".equals(p.get("player_id"))
                ? p.get("pass") : p.get("player_id");
        return p.get("type") + ":" + playerId;
    }

    private static User authenticated(Map<String, String> p, Map<Long, User> users) {
        User user = users.get(parseLong(p.get("app_uid")));
        return user != null && user.token.equals(p.get("app_token")) ? user : null;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String newToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static SdkServer.Response ok(User user) throws Exception {
        JSONArray binds = new JSONArray();
        user.binds.keySet().forEach(binds::put);
        return SdkServer.Response.json(new JSONObject().put("code", 0).put("data", new JSONObject()
                .put("app_uid", user.uid).put("app_token", user.token).put("binds", binds)));
    }

    private static SdkServer.Response error(int code, String msg) throws Exception {
        return SdkServer.Response.json(new JSONObject().put("code", code).put("msg", msg));
    }
}
