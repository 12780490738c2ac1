// Stand-in for the SDK server's pay-sign endpoint: it signs the order it is sent and answers the
// WeChat pay parameters computed from it. Billing is not rebuilt: nothing here ever marks an order
// paid; only the WeChat app stand-in, played by a test, answers a payment.
package sdkserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class PayEndpoints {
    static final String SIGN_PATH = "/pay/sign";

    private PayEndpoints() {
    }

    static void register(SdkServer server) {
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[32];
        random.nextBytes(key);
        server.store.put("pay.key", key);
        server.store.put("pay.partnerId", String.valueOf(1_000_000_000L + (random.nextLong() >>> 34)));
        server.route(SIGN_PATH, request -> sign(server, request.params()));
    }

    private static SdkServer.Response sign(SdkServer server, Map<String, String> order) throws Exception {
        String fee = order.get("total_fee");
        if (fee == null || !fee.matches("[1-9][0-9]*") || isEmpty(order.get("call_id"))) {
            return SdkServer.Response.json(new JSONObject().put("code", 400)
                    .put("msg", "total_fee and call_id are required"));
        }
        // The prepay id is the hash of the order as sent, with a nonce so that each request gets
        // its own id.
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String prepayId = "wx" + hex(MessageDigest.getInstance("SHA-256")
                .digest((new TreeMap<>(order) + nonce).getBytes(StandardCharsets.UTF_8))).substring(0, 30);
        Map<String, String> pay = new TreeMap<>();
        pay.put("noncestr", nonce);
        pay.put("package", "Sign=WXPay");
        pay.put("partnerid", (String) server.store.get("pay.partnerId"));
        pay.put("prepayid", prepayId);
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : pay.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec((byte[]) server.store.get("pay.key"), "HmacSHA256"));
        String sign = hex(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))).toUpperCase();
        server.store.put("pay.order." + prepayId, order);
        server.store.put("pay.lastPrepayId", prepayId);

        JSONObject payParams = new JSONObject()
                .put("partnerId", pay.get("partnerid"))
                .put("prepayId", prepayId)
                .put("package", pay.get("package"))
                .put("nonceStr", nonce)
                .put("timeStamp", pay.get("timestamp"))
                .put("sign", sign);
        JSONObject data = new JSONObject()
                .put("call_id", order.get("call_id"))
                .put("pay_params", payParams.toString());
        return SdkServer.Response.json(new JSONObject().put("code", 0).put("msg", "ok").put("data", data));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
