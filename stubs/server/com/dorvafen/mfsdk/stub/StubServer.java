/*
 * Stand-in for the SDK's REST server, used by the tests and the example; in memory, on 127.0.0.1.
 * Form-encoded POSTs on the paths of ApiInterface. Requests (except init) must carry the
 * MakeSignature2 signature under the app's key, else HTTP 401 with an empty body. JSON answers are a
 * signed BaseResponse; pay/notify answers plain "success" (200) or a short text (400), and
 * passport/reset answers plain text.
 */
package com.dorvafen.mfsdk.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.dorvafen.mfsdk.entry.AutoLogin;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.entry.GPOrder;
import com.dorvafen.mfsdk.entry.Init;
import com.dorvafen.mfsdk.entry.Register;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Keeps apps, accounts, tokens, orders and logs in memory, and serve parses each request's form
 * body and passes it to handle, which holds the instance lock, so state changes happen one at a
 * time. A login hands out a token, and the root path and order/create use it to find their account
 * and app. order/create registers an order that pay/notify/GooglePlay can mark paid once, after
 * which log/android answers 10770 for it.
 */
public class StubServer {
    private static final String V2 = "/rest/v2/";
    private static final Set<String> PATHS = new HashSet<>(Arrays.asList(V2, V2 + "init", V2 + "passport/try",
            V2 + "passport/signup", V2 + "passport/signin", V2 + "passport/login_facebook",
            V2 + "passport/login_google", V2 + "passport/reset", V2 + "order/create",
            V2 + "pay/notify/GooglePlay", V2 + "log/android"));

    private static final class App {
        final String key;
        final Init init;
        App(String key, Init init) { this.key = key; this.init = init; }
    }

    private static final class Account {
        final String uuid = UUID.randomUUID().toString(), app, kind, ext; // kind: n, v(isitor), f(acebook), g(oogle)
        String name, password, email;
        Account(String app, String kind, String ext) { this.app = app; this.kind = kind; this.ext = ext; }
    }

    private static final class Order {
        final String uuid, productId, app;
        boolean paid;
        Order(String uuid, String productId, String app) { this.uuid = uuid; this.productId = productId; this.app = app; }
    }

    private static final class Reply {
        final int status;
        final String type, body;
        Reply(int status, String type, String body) { this.status = status; this.type = type; this.body = body; }
    }

    private static final Reply DENY = new Reply(401, null, null);

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, App> apps = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<Map<String, String>> logs = new ArrayList<>();
    private long orderSeq;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start() {
        try {
            return new StubServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized void addApp(String appId, String appKey, Init settings) {
        apps.put(appId, new App(appKey, settings == null ? new Init() : settings));
    }

    public synchronized String addAccount(String appId, String account, String password, String email) {
        return create(appId, "n", null, account, password, email).uuid;
    }

    public synchronized int accountCount() {
        return accounts.size();
    }

    public synchronized boolean isPaid(String orderId) {
        Order o = orders.get(orderId);
        return o != null && o.paid;
    }

    public synchronized List<Map<String, String>> logs() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> m : logs) copy.add(Collections.unmodifiableMap(new LinkedHashMap<>(m)));
        return Collections.unmodifiableList(copy);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Reply r;
            try {
                r = handle(ex.getRequestURI().getPath(), parse(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            } catch (RuntimeException e) {
                r = text(500, String.valueOf(e));
            }
            byte[] b = r.body == null ? null : r.body.getBytes(UTF_8);
            if (b != null) ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, b == null || b.length == 0 ? -1 : b.length);
            if (b != null && b.length > 0) ex.getResponseBody().write(b);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            f.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return f;
    }

    /**
     * Checks run in this order: an unknown path gives 404, init needs no signature, reset accepts
     * a signature under any app's key, the root path and order/create look up the token, and every
     * other path uses app_id (or the token's app) and checks the signature under that app's key;
     * any failed check gives DENY.
     */
    private synchronized Reply handle(String path, Map<String, String> f) {
        if (!PATHS.contains(path)) return new Reply(404, null, null);
        if (path.equals(V2 + "init")) {
            App a = apps.get(f.get("app_id"));
            return a == null ? DENY : json(a.key, 0, "ok", a.init);
        }
        if (path.equals(V2 + "passport/reset")) {
            boolean ok = false;
            for (App a : apps.values()) ok |= signed(f, a.key);
            if (!ok) return DENY;
            String email = f.get("email");
            for (Account u : accounts)
                if (email != null && !email.isEmpty() && email.equalsIgnoreCase(u.email))
                    return text(200, "A reset link was sent to " + email);
            return text(200, "Email not found");
        }
        Account me = null;
        if (path.equals(V2) || path.equals(V2 + "order/create")) {
            me = tokens.get(f.get("token"));
            if (me == null) return DENY;
        }
        String appId = me != null ? me.app : f.get("app_id");
        App app = appId == null ? null : apps.get(appId);
        if (app == null || !signed(f, app.key)) return DENY;
        String key = app.key, acc = f.getOrDefault("account", "");
        Account u;
        switch (path.substring(V2.length())) {
            case "passport/try": {
                u = find(appId, "v", f.getOrDefault("device_id", ""));
                if (u != null) return login(key, u, false);
                u = create(appId, "v", f.getOrDefault("device_id", ""), null, null, null);
                u.name = "guest_" + u.uuid.substring(0, 8);
                return login(key, u, true);
            }
            case "passport/signup":
                if (acc.isEmpty()) return json(key, 1001, "Account is required", null);
                if (find(appId, "n", acc) != null) return json(key, 1003, "Account already exists", null);
                if (!Objects.equals(f.get("password"), f.get("confirm_password")))
                    return json(key, 1004, "Passwords do not match", null);
                return login(key, create(appId, "n", null, acc, f.get("password"), f.get("email")), true);
            case "passport/signin":
                u = find(appId, "n", acc);
                if (u == null || u.password == null || !u.password.equals(f.get("password")))
                    return json(key, 1002, "Wrong account or password", null);
                return login(key, u, false);
            case "passport/login_facebook":
            case "passport/login_google": {
                if (acc.isEmpty()) return json(key, 1001, "Account is required", null);
                String kind = path.endsWith("facebook") ? "f" : "g", name = f.get("name");
                u = find(appId, kind, acc);
                if (u != null) return login(key, u, false);
                u = create(appId, kind, acc, name == null || name.isEmpty() ? acc : name, null, f.get("email"));
                return login(key, u, true);
            }
            case "": {
                AutoLogin al = new AutoLogin();
                al.uuid = me.uuid;
                al.username = me.name;
                Map<String, Object> m = new HashMap<>();
                m.put("uuid", al.uuid);
                m.put("username", al.username);
                // AutoLogin signs with "&key=" before the key, unlike json and signed, which
                // append the key directly.
                al.signature = md5(join(m) + "&key=" + key);
                return json(key, 0, "ok", al);
            }
            case "order/create": {
                if (!me.uuid.equals(f.get("uuid"))) return json(key, 1005, "Token does not belong to this uuid", null);
                GPOrder o = new GPOrder();
                // Ids are GP, the current milliseconds and this server's counter padded to four
                // digits, as GP<millis>0001, so two orders made in the same millisecond still get
                // different ids.
                o.order_id = "GP" + System.currentTimeMillis() + String.format("%04d", ++orderSeq);
                orders.put(o.order_id, new Order(me.uuid, f.get("product_id"), me.app));
                return json(key, 0, "ok", o);
            }
            case "pay/notify/GooglePlay": {
                Order o = orders.get(f.get("order_id"));
                if (o == null || !o.app.equals(appId)) return text(400, "unknown order");
                if (o.paid) return text(400, "order already paid");
                String pid;
                try {
                    pid = JSON.parseObject(f.get("originalJson")).getString("productId");
                } catch (RuntimeException e) {
                    pid = null;
                }
                // An originalJson that cannot be parsed, or that has no productId matching the
                // order's, ends here as a mismatch, and the order stays unpaid.
                if (pid == null || !pid.equals(o.productId)) return text(400, "product mismatch");
                o.paid = true;
                return text(200, "success");
            }
            default: { // log/android
                logs.add(new LinkedHashMap<>(f));
                Order o = orders.get(f.get("order_id"));
                return o != null && o.paid ? json(key, 10770, "settled", null) : json(key, 0, "ok", null);
            }
        }
    }

    private Account find(String app, String kind, String ext) {
        for (Account u : accounts)
            if (u.app.equals(app) && u.kind.equals(kind) && ext.equals(kind.equals("n") ? u.name : u.ext)) return u;
        return null;
    }

    private Account create(String app, String kind, String ext, String name, String password, String email) {
        Account u = new Account(app, kind, ext);
        u.name = name;
        u.password = password;
        u.email = email;
        accounts.add(u);
        return u;
    }

    private Reply login(String key, Account u, boolean created) {
        Register r = new Register();
        r.token = UUID.randomUUID().toString().replace("-", "");
        r.new_ = created ? 1 : 0;
        tokens.put(r.token, u);
        return json(key, 0, "ok", r);
    }

    /**
     * For fields a=1, b=2 and signature=s, join gives "a=1&b=2" (sorted, nulls skipped), and the
     * request passes only if the MD5 of that plus the key, as 32 hex digits, equals s.
     */
    private static boolean signed(Map<String, String> f, String key) {
        String sig = f.get("signature");
        if (sig == null || key == null) return false;
        Map<String, Object> m = new HashMap<>(f);
        m.remove("signature");
        return md5(join(m) + key).equals(sig);
    }

    private static Reply json(String key, int code, String message, Object data) {
        BaseResponse<Object> r = new BaseResponse<>();
        r.data = data;
        r.message_code = code;
        r.message = message;
        Map<String, Object> m = new HashMap<>();
        m.put("data", data);
        m.put("message_code", code);
        m.put("message", message);
        r.signature = md5(join(m) + key);
        return new Reply(200, "application/json; charset=utf-8", JSON.toJSONString(r));
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body);
    }

    private static String join(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<>(params).entrySet()) {
            Object v = e.getValue();
            if (v == null) continue;
            if (sb.length() > 0) sb.append('&');
            boolean plain = v instanceof CharSequence || v instanceof Number || v instanceof Boolean;
            sb.append(e.getKey()).append('=').append(plain ? v.toString() : JSON.toJSONString(v, SerializerFeature.MapSortField));
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
