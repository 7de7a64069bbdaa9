/*
 * Stand-in for the game maker's SDK server (the real one can't be had), written for this project.
 * It does the real work with no canned answers: users, platform identities, orders, events and
 * settings are kept in memory (the public static maps below; tests may read or change them).
 * Client: com.quasarel.proxy.framework.util.WWTHttpUtil (POST /<action>, form fields in, JSON out).
 * Start: java stubs/server/SdkServer.java [port]   (default 18480; listens on 127.0.0.1 only)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import static java.nio.charset.StandardCharsets.UTF_8;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkServer {
    public static final Map<String, String> settings = new ConcurrentHashMap<>();
    public static final Map<String, Map<String, String>> users = new ConcurrentHashMap<>(); // uid -> user
    public static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>(); // uid, product_id, state
    public static final Map<String, String> identities = new ConcurrentHashMap<>(); // "google:<IdToken>" -> uid
    public static final List<String> events = new CopyOnWriteArrayList<>();
    private static final AtomicInteger nextUid = new AtomicInteger(), nextOrder = new AtomicInteger();
    private static int port = 18480;

    static {
        reset();
    }

    public static void main(String[] args) throws IOException {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : 18480;
        start(p);
        System.out.println("SDK server stand-in on http://127.0.0.1:" + p);
    }

    /** Port 0 takes a free port; the settings' URLs name the port taken. */
    public static HttpServer start(int p) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
        port = server.getAddress().getPort();
        reset();
        server.createContext("/", SdkServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server;
    }

    public static void reset() {
        String base = "http://127.0.0.1:" + port;
        settings.clear();
        String[] defaults = {"review", "0", "review_url", base + "/game/review.html",
                "redirect_url", base + "/game/index.html", "game_type", "h5",
                "h5_game_url", base + "/game/login.html", "partner", "1", "is_open_bind", "0",
                "isShowSdkAge", "0", "coordinate_x", "0", "coordinate_y", "0", "sdk_age_adaptation_icon", "",
                "sdk_age_adaptation_content", "", "gift_msg", "Gift sent"};
        for (int i = 0; i < defaults.length; i += 2) {
            settings.put(defaults[i], defaults[i + 1]);
        }
        users.clear();
        orders.clear();
        identities.clear();
        events.clear();
        nextUid.set(100001);
        nextOrder.set(1000001);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("POST".equals(ex.getRequestMethod())) {
            Map<String, String> in = form(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            send(ex, 200, "application/json", action(path.substring(1), in));
            return;
        }
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String id = html(q.getOrDefault("orderid", ""));
        if (path.equals("/webpay")) {
            page(ex, "Pay order " + id, "<a href=\"/webpay/confirm?orderid=" + enc(q.get("orderid")) + "\">Pay</a>");
        } else if (path.equals("/webpay/confirm")) {
            orders.computeIfAbsent(q.getOrDefault("orderid", ""), k -> order("", "")).put("state", "paid");
            page(ex, "Order " + id, "paid");
        } else if (path.startsWith("/game/")) {
            page(ex, "Game page " + html(path.substring(6)), "");
        } else if (path.equals("/cs")) {
            page(ex, "Customer service", html(q.toString()));
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    private static synchronized String action(String action, Map<String, String> in) {
        String uid = in.getOrDefault("uid", ""), identity = identity(in);
        Map<String, String> user = users.get(uid), order = orders.get(in.getOrDefault("orderid", ""));
        switch (action) {
            case "init":
                return answer(1, "ok", settings("review", "review_url", "redirect_url", "game_type", "h5_game_url"));
            case "login":
                return identity == null ? answer(-1, "missing login token") : login(identity);
            case "bind":
                if (user == null || identity == null) {
                    return answer(-1, "unknown user or missing token");
                }
                return uid.equals(identities.computeIfAbsent(identity, k -> uid))
                        ? answer(1, "ok", "uid", uid) : answer(-2, "bound to another account");
            case "order":
                if (user == null) {
                    return answer(-1, "unknown user");
                }
                String orderId = "WD" + nextOrder.getAndIncrement(), productId = in.getOrDefault("product_id", "");
                orders.put(orderId, order(uid, productId));
                return answer(1, "ok", "orderid", orderId, "partner", setting("partner"), "app_product_id", productId);
            case "samsung_pay":
                if (order == null || !order.get("uid").equals(uid)) {
                    return answer(-3, "order not verified");
                }
                order.put("state", "paid");
                return answer(1, "ok");
            case "account_cancel":
                if (users.remove(uid) == null) {
                    return answer(-1, "unknown user");
                }
                identities.values().removeIf(uid::equals);
                return answer(1, "ok");
            case "gift":
                return user == null ? answer(-1, "unknown user") : answer(1, "ok", "msg", settings.get("gift_msg"));
            case "customer_service":
                return answer(1, "ok", "url", "http://127.0.0.1:" + port + "/cs?uid=" + enc(uid) + "&role_id="
                        + enc(in.get("role_id")) + "&server_id=" + enc(in.get("server_id"))
                        + "&role_name=" + enc(in.get("role_name")));
            case "age_config":
                return answer(1, "ok", settings("isShowSdkAge", "coordinate_x", "coordinate_y",
                        "sdk_age_adaptation_icon", "sdk_age_adaptation_content"));
            case "order_state":
                return answer(1, "ok", "state", order == null ? "unpaid" : order.get("state"));
            case "event":
                events.add(in.getOrDefault("event", "") + "|" + uid + "|" + in.getOrDefault("orderid", ""));
                return answer(1, "ok");
            default:
                return answer(404, "unknown action: " + action);
        }
    }

    /** Finds or creates the user of a platform identity; a fresh token each time. */
    private static String login(String identity) {
        String platform = identity.substring(0, identity.indexOf(':')), uid = identities.get(identity);
        if (uid == null || !users.containsKey(uid)) {
            uid = String.valueOf(nextUid.getAndIncrement());
            users.put(uid, new ConcurrentHashMap<>(Map.of("uid", uid, "nickname", platform + uid,
                    "passport", platform + "_" + identity.substring(platform.length() + 1))));
            identities.put(identity, uid);
        }
        Map<String, String> user = users.get(uid);
        user.put("token", UUID.randomUUID().toString());
        String id = uid;
        boolean third = identities.entrySet().stream()
                .anyMatch(e -> e.getValue().equals(id) && !e.getKey().startsWith("guest:"));
        return answer(1, "ok", "uid", uid, "nickname", user.get("nickname"), "passport", user.get("passport"),
                "token", user.get("token"), "is_open_bind", setting("is_open_bind"), "is_bind_email", 0,
                "is_bind_third", third ? 1 : 0);
    }

    /** "platform:token" of a login or bind request; null when its token field is missing or empty. */
    private static String identity(Map<String, String> in) {
        String[] type = switch (in.getOrDefault("login_type", "")) {
            case "1" -> new String[]{"guest", "device_id"};
            case "6" -> new String[]{"google", "IdToken"};
            case "8" -> new String[]{"kakao", "access_token"};
            case "9" -> new String[]{"apple", "userID"};
            default -> null;
        };
        String token = type == null ? "" : in.getOrDefault(type[1], "");
        return token.isEmpty() ? null : type[0] + ":" + token;
    }

    private static Map<String, String> order(String uid, String productId) {
        return new ConcurrentHashMap<>(Map.of("uid", uid, "product_id", productId, "state", "unpaid"));
    }

    /** A setting as a JSON number when it is an integer, else as text. */
    private static Object setting(String key) {
        String value = settings.getOrDefault(key, "");
        return value.matches("-?\\d{1,18}") ? (Object) Long.valueOf(value) : value;
    }

    /** key, value pairs of the named settings. */
    private static Object[] settings(String... keys) {
        Object[] data = new Object[keys.length * 2];
        for (int i = 0; i < keys.length; i++) {
            data[2 * i] = keys[i];
            data[2 * i + 1] = setting(keys[i]);
        }
        return data;
    }

    private static String answer(int code, String msg, Object... data) {
        StringBuilder sb = new StringBuilder("{\"code\":" + code + ",\"msg\":" + quote(msg) + ",\"data\":{");
        for (int i = 0; i < data.length; i += 2) {
            Object v = data[i + 1];
            sb.append(i == 0 ? "" : ",").append(quote((String) data[i])).append(':')
                    .append(v instanceof Number ? v.toString() : quote(String.valueOf(v)));
        }
        return sb.append("}}").toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c);
        }
        return sb.append('"').toString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new LinkedHashMap<>();
        if (body != null && !body.isEmpty()) {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        }
        return map;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, UTF_8);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void page(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html", "<html><body><h1>" + title + "</h1><p>" + body + "</p></body></html>");
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
