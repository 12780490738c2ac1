// Stand-in for the parkway config nodes (part of the SDK server stand-in): each node serves the
// env configs published to it, stored as store["<node>/config/<envId>"] and
// store["<node>/report/<envId>"]; an env with nothing published gets 404.
package sdkserver;

final class ParkwayEndpoints {
    static final String[] NODES = {"parkway", "parkway-backup"};

    static void register(SdkServer server) {
        for (String node : NODES) {
            for (String kind : new String[]{"config", "report"}) {
                server.route("/" + node + "/" + kind, request -> {
                    Object config = server.store.get(node + "/" + kind + "/" + request.query.get("env_id"));
                    return config == null
                            ? SdkServer.Response.json(404, "{\"code\":404,\"msg\":\"no config\"}")
                            : SdkServer.Response.json(config);
                });
            }
        }
    }
}
