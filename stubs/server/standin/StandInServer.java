package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server (the APIUtils endpoints): an in-memory store loaded from seed.json, answering each
 * request from the store and the request, over HTTP on this machine. The app reaches it through HttpUtils' host
 * setting. Run alone: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.StandInServer
 * -Dexec.args=8080}.
 */
public class StandInServer {
    public static final String BASE = "/api/v1/zh-CN/";
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One endpoint's work: returns the answer's body (null: empty), or throws a {@link Reply}. */
    public interface Handler {
        Object handle(Call call);
    }

    /** A reply other than 200: a status with a body, e.g. 202 with the user, 401, or 417 with HttpError JSON. */
    public static class Reply extends RuntimeException {
        final int status;
        final Object body;

        public Reply(int status, Object body) {
            super("HTTP " + status);
            this.status = status;
            this.body = body;
        }
    }

    /** 417 with {errorCode, message}, which the app reads as HttpError. */
    public static Reply fail(int errorCode, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", errorCode);
        error.addProperty("message", message);
        return new Reply(417, error);
    }

    /** One request: its path parameters, query, body and the user of its token. */
    public class Call {
        public final String method;
        public final List<String> path = new ArrayList<>();
        public final Map<String, String> query = new HashMap<>();
        public final JsonElement body;
        private final String token;

        Call(String method, String query, String body, String token) {
            this.method = method;
            this.body = body.isEmpty() ? null : new JsonParser().parse(body);
            this.token = token;
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) {
                        this.query.put(decode(kv[0]), decode(kv[1]));
                    }
                }
            }
        }

        public String q(String name) {
            String value = query.get(name);
            return value == null || value.isEmpty() || value.equals("null") ? null : value;
        }

        public int qi(String name, int otherwise) {
            String value = q(name);
            return value == null ? otherwise : Integer.parseInt(value);
        }

        public JsonObject json() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        /** The logged-in user, or null. */
        public JsonObject userOrNull() {
            return store.userByToken(token);
        }

        /** The logged-in user; a missing or stale token is answered 401, which logs the app out. */
        public JsonObject user() {
            JsonObject user = userOrNull();
            if (user == null) {
                throw new Reply(401, null);
            }
            return user;
        }

        /** A page of a list as TotalList: {objects, totalCount}, by the offset and limit of the query. */
        public JsonObject page(List<JsonObject> all) {
            int offset = Math.min(qi("offset", 0), all.size());
            int limit = qi("limit", 20);
            JsonObject page = new JsonObject();
            page.add("objects", GSON.toJsonTree(all.subList(offset, Math.min(all.size(), offset + limit))));
            page.addProperty("totalCount", all.size());
            return page;
        }
    }

    public final Store store;
    /** The live-bid push port (Auctions) that the app's Mina connects to: settings kljiyou.minaHost/minaPort. */
    public Auctions.Push push;
    final HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();

    public StandInServer(int port) throws IOException {
        store = Store.load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        Start.register(this);
        Mine.register(this);
        SellerAuctions.register(this);
        MyShop.register(this);
        ShopOrders.register(this);
        News.register(this);
        Shops.register(this);
        AfterSales.register(this);
        Wallet.register(this);
        Orders.register(this);
        Products.register(this);
        Profile.register(this);
        Account.register(this);
        Auctions.register(this);
        Library.register(this);
        SellerProducts.register(this);
        http.start();
    }

    /** Registers an endpoint; {x} in the path stands for one path segment, read back in call.path. */
    public void route(String method, String path, Handler handler) {
        Pattern pattern = Pattern.compile(Pattern.quote(path).replaceAll("\\{[a-zA-Z]+\\}", "\\\\E([^/]+)\\\\Q"));
        routes.add(new Object[]{method, pattern, handler});
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address to give HttpUtils' host setting. */
    public String host() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        push.close();
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = dispatch(exchange);
        } catch (Reply reply) {
            status = reply.status;
            answer = reply.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = null;
        }
        byte[] bytes = answer == null ? new byte[0]
                : (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Object dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        if (!path.startsWith(BASE)) {
            throw new Reply(404, null);
        }
        path = decode(path.substring(BASE.length())).trim();
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (Object[] route : routes) {
            Matcher matcher = ((Pattern) route[1]).matcher(path);
            if (route[0].equals(method) && matcher.matches()) {
                Call call = new Call(method, exchange.getRequestURI().getRawQuery(), body,
                        exchange.getRequestHeaders().getFirst("Authorization"));
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    call.path.add(matcher.group(i));
                }
                synchronized (store) {
                    return ((Handler) route[2]).handle(call);
                }
            }
        }
        throw new Reply(404, null);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + server.host() + " (HttpUtils host setting: -Dkljiyou.host=" + server.host()
                + "; Mina: -Dkljiyou.minaHost=127.0.0.1 -Dkljiyou.minaPort=" + server.push.port() + ")");
    }
}
