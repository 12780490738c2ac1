// Stand-in for the SDK's servers (account, pay signing, parkway config, SLS token, forum, upload,
// scan login): one small HTTP server on 127.0.0.1, built on the JDK's com.sun.net.httpserver.
// Answers are computed from the requests and from what the server stored. start() points the
// SDK's host lookup (HttpsEngine.HOST_PROPERTY) at it. Each area's endpoints live in a class of
// this package and are registered in start().
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SdkServer {
    /** The system property that the SDK's host lookup reads (HttpsEngine.HOST_PROPERTY). */
    public static final String HOST_PROPERTY = "lilith.sdk.host";

    /** One endpoint: computes the answer for a request. */
    public interface Route {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(String method, String path, Map<String, String> query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The query parameters, then the form or JSON-object fields of the body. */
        public Map<String, String> params() {
            Map<String, String> all = new LinkedHashMap<>(query);
            String text = bodyText().trim();
            if (text.startsWith("{")) {
                try {
                    org.json.JSONObject json = new org.json.JSONObject(text);
                    for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String key = it.next();
                        all.put(key, json.optString(key));
                    }
                } catch (org.json.JSONException ignored) {
                    // not JSON: no body fields
                }
            } else if (!text.isEmpty()) {
                all.putAll(parseForm(text));
            }
            return all;
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object json) {
            return json(200, json);
        }

        public static Response json(int status, Object json) {
            return new Response(status, "application/json", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static SdkServer running;

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** What the endpoints stored, by name; tests read it and may set what only they may set. */
    public final Map<String, Object> store = new ConcurrentHashMap<>();

    private SdkServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::dispatch);
    }

    /** Starts the server once per process and points the SDK at it. */
    public static synchronized SdkServer start() {
        if (running == null) {
            try {
                SdkServer server = new SdkServer();
                SlsEndpoints.register(server);
                WebEndpoints.register(server);
                ForumEndpoints.register(server);
                ParkwayEndpoints.register(server);
                AccountEndpoints.register(server);
                PayEndpoints.register(server);
                BridgeEndpoints.register(server);

                server.http.start();
                running = server;
            } catch (IOException e) {
                throw new IllegalStateException("SDK server stand-in could not start", e);
            }
        }
        System.setProperty(HOST_PROPERTY, running.url());
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = routes.get(path);
            if (route == null) {
                response = Response.json(404, "{\"code\":404,\"msg\":\"no such endpoint\"}");
            } else {
                Request request = new Request(exchange.getRequestMethod(), path,
                        parseForm(exchange.getRequestURI().getRawQuery()), readAll(exchange.getRequestBody()));
                exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
                response = route.handle(request);
            }
        } catch (Exception e) {
            response = Response.json(500, "{\"code\":500,\"msg\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
