// Stand-in for the vendor's HTTP server that the app talks to: not the vendor's code. A small JDK
// HttpServer on 127.0.0.1 serving the paths of the app's Retrofit interfaces under Ch_manage_controller/,
// answering from an in-memory store loaded from a seed JSON file (default stubs/backend/seed.json).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    static final String PREFIX = "/Ch_manage_controller/";
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store;
    /** 会话: JSESSIONID -> 用户名, 登录时建立, 注销时结束 */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    private BackendServer(int port, String seed) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        JsonObject json;
        try (Reader r = Files.newBufferedReader(Paths.get(seed), StandardCharsets.UTF_8)) {
            json = new Gson().fromJson(r, JsonObject.class);
        }
        store = new Store(json, "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX);
        server.createContext(PREFIX, this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** 在 port 上启动 (0 = 任一空闲端口), 种子取系统属性 backend.seed 或 stubs/backend/seed.json */
    public static BackendServer start(int port) throws IOException {
        return start(port, System.getProperty("backend.seed", "stubs/backend/seed.json"));
    }

    public static BackendServer start(int port, String seed) throws IOException {
        return new BackendServer(port, seed);
    }

    /** 接口地址, 供 Currency.BASE_URL / VERSION_URL 使用 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    /** 当前登录中的用户名 */
    public Collection<String> loggedIn() {
        return sessions.values();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println("backend stand-in at " + s.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String route = ex.getRequestURI().getPath().substring(PREFIX.length());
            String method = ex.getRequestMethod();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = null;
            if (text.trim().startsWith("{")) {
                body = new Gson().fromJson(text, JsonObject.class);
            }
            if (method.equals("GET") && route.startsWith("app/")) {
                download(ex, route.substring(4));
                return;
            }
            Object reply;
            synchronized (store) {
                reply = route(ex, method + " " + route, q, body == null ? new JsonObject() : body);
            }
            if (reply == null) {
                send(ex, 404, "application/json", Store.message("404").toString().getBytes(StandardCharsets.UTF_8));
            } else {
                String out = reply instanceof JsonElement ? new GsonBuilder().serializeNulls().create().toJson((JsonElement) reply) : reply.toString();
                send(ex, 200, reply instanceof JsonElement ? "application/json;charset=UTF-8" : "text/plain;charset=UTF-8",
                        out.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 200, "application/json", Store.meta(false, "500").toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object route(HttpExchange ex, String route, Map<String, String> q, JsonObject body) {
        switch (route) {
            case "POST login":
                JsonObject r = store.login(body);
                if (r.getAsJsonObject("meta").get("success").getAsBoolean()) {
                    String sid = UUID.randomUUID().toString();
                    sessions.put(sid, Store.str(body, "username"));
                    ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=" + PREFIX);
                }
                return r;
            case "POST logout":
                // 只结束 cookie 所指的会话, 不带 cookie 时不结束任何会话
                String cookie = ex.getRequestHeaders().getFirst("Cookie");
                Matcher m = Pattern.compile("JSESSIONID=([^;]+)").matcher(cookie == null ? "" : cookie);
                String sid = m.find() ? m.group(1) : null;
                if (sid != null) sessions.remove(sid);
                return Store.meta(true, "200");
            case "POST user/findAllUser":
                return store.vehicleList(body);
            case "POST user/findAgent":
                return store.agents(body);
            case "POST user/findProvider":
                return store.provider(body);
            case "POST user/updateAppUser":
                return store.updateUser(body);
            case "POST user/checkPassword":
                return String.valueOf(store.checkPassword(Store.str(body, "password"), Store.str(body, "terminalID")));
            case "GET battery":
                return store.batteries(Store.id(obj(q), "id"));
            case "POST track/findByTime":
                return store.trackPage(body);
            case "GET device/enableTime":
                return store.enableTime(q.get("terminalID"));
            case "GET repair":
                JsonObject p = obj(q);
                return store.repairsNear(Store.id(p, "remark"), Store.num(p, "lat"), Store.num(p, "lon"));
            case "POST repair":
                return store.addRepair(body);
            case "POST tracker_cmd":
                return store.command(body);
            case "POST tracker_cmd/find":
                return store.device.settings(Store.str(body, "terminalID"));
            case "POST command/insert":
                return store.record(body);
            case "POST tracker_usr":
                return store.agentMap(body);
            case "POST deviceAlarms/findByTerminalID":
                return store.alarms(store.deviceAlarms, body);
            case "POST batAlarms/findByTerminalID":
                return store.alarms(store.batAlarms, body);
            case "POST deviceAlarms/save":
                return store.alarmChange("save", body);
            case "POST deviceAlarms/delete":
                return store.alarmChange("delete", body);
            case "POST deviceAlarms/deleteAll":
                return store.alarmChange("deleteAll", body);
            case "GET version":
                return store.version(q.get("appName"));
            default:
                return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static JsonObject obj(Map<String, String> q) {
        JsonObject o = new JsonObject();
        q.forEach(o::addProperty);
        return o;
    }

    /** 下载文件: 按名字生成固定内容, 支持 "Range: bytes=N-" 续传 */
    private void download(HttpExchange ex, String name) throws IOException {
        JsonElement source = store.downloads.get(name);
        if (source == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] all;
        if (source.getAsJsonPrimitive().isString()) {      // 文件路径 (如车辆图片)
            all = Files.readAllBytes(Paths.get(source.getAsString()));
        } else {                                            // 生成内容的字节数
            all = new byte[source.getAsInt()];
            for (int i = 0; i < all.length; i++) {
                all[i] = (byte) (i * 31 + name.length());
            }
        }
        int len = all.length, from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range);
        ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=" + name);
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        boolean ranged = m.find();
        if (ranged) {
            from = Integer.parseInt(m.group(1));
            if (from >= len) {
                ex.getResponseHeaders().add("Content-Range", "bytes */" + len);
                send(ex, 416, "application/octet-stream", new byte[0]);
                return;
            }
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (len - 1) + "/" + len);
        }
        byte[] part = new byte[len - from];
        System.arraycopy(all, from, part, 0, part.length);
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : java.net.URLConnection.guessContentTypeFromName(name);
        send(ex, ranged ? 206 : 200, type == null ? "application/octet-stream" : type, part);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }
}
