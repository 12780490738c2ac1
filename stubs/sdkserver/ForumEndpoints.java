// Stand-in for the forum's servers, part of the SdkServer stand-in: the SDK server's forum config
// per env (the forum sites a test or the launcher registers with addSite), and a forum site's
// public API (notifications, quick login, online-time logs) on this same server. Every forum
// request is signed with the SDK's placeholder salt; a bad signature is refused.
package sdkserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class ForumEndpoints {
    /** The salt that the forum SDK signs with (its placeholder, as the SDK has it). */
    private static final String SIGN_SALT = "YOUR_SIGN_SALT";

    private ForumEndpoints() {
    }

    /** Registers a forum site for envId: its url (usually this server's url()) and ids. */
    public static void addSite(SdkServer s, String envId, String url, String accessType, String gameServer)
            throws Exception {
        s.store.put("forum.site." + envId,
                new JSONObject().put("url", url).put("access_type", accessType).put("game_server", gameServer));
    }

    /** Adds count unread notifications for a role on a game server. */
    public static void addNotifications(SdkServer s, String gameServer, long roleId, int count) {
        s.store.merge(unreadKey(gameServer, String.valueOf(roleId)), count, (a, b) -> (Integer) a + (Integer) b);
    }

    /** The online-time logs that the forum posted, as JSON texts. */
    @SuppressWarnings("unchecked")
    public static List<String> onlineLogs(SdkServer s) {
        return (List<String>) s.store.computeIfAbsent("forum.oss_logs", k -> new CopyOnWriteArrayList<String>());
    }

    static void register(SdkServer s) {
        s.route("/api/v1/forum/server_config", r -> {
            String envId = r.params().get("env_id");
            s.store.merge("forum.config_requests." + envId, 1, (a, b) -> (Integer) a + (Integer) b);
            Object site = s.store.get("forum.site." + envId);
            if (site == null) {
                return SdkServer.Response.json(new JSONObject().put("code", 20001).put("msg", "no forum for env"));
            }
            return SdkServer.Response.json(new JSONObject().put("code", 0).put("data", site));
        });
        s.route("/api/v1/public/notifications", r -> {
            Map<String, String> p = r.params();
            if (!signed(p)) {
                return refused();
            }
            Object unread = s.store.getOrDefault(unreadKey(p.get("game_server"), p.get("role_id")), 0);
            return SdkServer.Response.json(new JSONObject().put("count", unread));
        });
        s.route("/api/v1/public/quick_login", r -> {
            Map<String, String> p = r.params();
            if (!signed(p)) {
                return refused();
            }
            s.store.remove(unreadKey(p.get("game_server"), p.get("role_id")));
            return SdkServer.Response.json(new JSONObject().put("success", true));
        });
        s.route("/api/v1/public/oss_logs", r -> {
            if (!signed(r.params())) {
                return refused();
            }
            onlineLogs(s).add(r.bodyText());
            return SdkServer.Response.json(new JSONObject().put("success", true));
        });
    }

    private static String unreadKey(String gameServer, String roleId) {
        return "forum.unread." + gameServer + "." + roleId;
    }

    private static boolean signed(Map<String, String> p) throws Exception {
        String text = "access_type=" + p.get("access_type") + "&game_server=" + p.get("game_server")
                + "&role_id=" + p.get("role_id") + "&timestamp=" + p.get("timestamp") + SIGN_SALT;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5)).equals(p.get("signature"));
    }

    private static SdkServer.Response refused() throws Exception {
        return SdkServer.Response.json(401, new JSONObject().put("success", false).put("msg", "bad signature"));
    }
}
