// Stand-in for the customer service server: the count of unread customer service messages.
// The messages' replies are written by the support side, which a test plays by storing the count
// of unread replies for a player under "cs_unread:<psp_id>".
package sdkserver;

import java.util.Map;

final class WebEndpoints {
    private WebEndpoints() {
    }

    static void register(SdkServer s) {
        s.route("/customer_service/unread", request -> {
            Map<String, String> params = request.params();
            String pspId = params.get("psp_id");
            if (pspId == null || pspId.isEmpty()) {
                return SdkServer.Response.json("{\"code\":400,\"msg\":\"psp_id missing\"}");
            }
            Object count = s.store.getOrDefault("cs_unread:" + pspId, 0);
            return SdkServer.Response.json("{\"code\":0,\"count\":" + count + "}");
        });
    }
}
