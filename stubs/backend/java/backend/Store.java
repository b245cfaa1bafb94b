// Stand-in for the vendor's server (its data and answers): not the vendor's code. An in-memory store
// loaded from the seed JSON; every answer is computed from the request and this store.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Store {

    final JsonArray users, vehicles, batteries, repairs, deviceAlarms, batAlarms;
    final JsonArray commands = new JsonArray(), agentUsers = new JsonArray();
    final List<JsonObject> track = new ArrayList<>();
    final JsonObject version, downloads;
    final Device device = new Device();
    private final String base;

    Store(JsonObject seed, String base) {
        this.base = base;
        users = seed.getAsJsonArray("users");
        vehicles = seed.getAsJsonArray("vehicles");
        batteries = seed.getAsJsonArray("batteries");
        repairs = seed.getAsJsonArray("repairs");
        deviceAlarms = seed.getAsJsonArray("deviceAlarms");
        batAlarms = seed.getAsJsonArray("batAlarms");
        version = seed.getAsJsonObject("version");
        downloads = seed.getAsJsonObject("downloads");
        // 种子时间平移到启动时刻, 数据保持"最近"
        long shift = System.currentTimeMillis() / 60000 * 60000 - seed.get("baseTime").getAsLong();
        for (JsonElement e : vehicles) {
            JsonObject loc = location(e.getAsJsonObject());
            if (loc != null) {
                shift(loc, "utcTime", shift);
                shift(loc, "stateTime", shift);
            }
        }
        for (JsonArray a : new JsonArray[]{deviceAlarms, batAlarms}) {
            for (JsonElement e : a) shift(e.getAsJsonObject(), "time", shift);
        }
        for (JsonElement e : seed.getAsJsonArray("settings")) {
            device.load(e.getAsJsonObject());
        }
        // 轨迹段展开为逐点记录
        for (JsonElement e : seed.getAsJsonArray("tracks")) {
            JsonObject s = e.getAsJsonObject();
            double lat = num(s, "bdLat"), lon = num(s, "bdLon"), dLat = num(s, "dLat"), dLon = num(s, "dLon");
            int course = (int) ((Math.round(Math.toDegrees(Math.atan2(dLon, dLat))) + 360) % 360);
            shift(s, "start", shift);
            for (int i = 0; i < s.get("count").getAsInt(); i++) {
                JsonObject p = new JsonObject();
                p.addProperty("terminalID", str(s, "terminalID"));
                p.addProperty("locationType", str(s, "locationType"));
                p.addProperty("bdLat", Math.round((lat + dLat * i) * 1e6) / 1e6);
                p.addProperty("bdLon", Math.round((lon + dLon * i + 0.0003 * Math.sin(i / 15.0)) * 1e6) / 1e6);
                p.addProperty("utcTime", s.get("start").getAsLong() + s.get("interval").getAsLong() * i);
                p.addProperty("speed", Math.max(0, s.get("speed").getAsInt() + i % 7 - 3));
                p.addProperty("course", course);
                track.add(p);
            }
        }
    }

    static void shift(JsonObject o, String k, long shift) {
        o.addProperty(k, o.get(k).getAsLong() + shift);
    }

    static JsonObject location(JsonObject v) {
        return v.get("location").isJsonObject() ? v.getAsJsonObject("location") : null;
    }

    static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    static double num(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsDouble();
    }

    static int id(JsonObject o, String k) {
        String s = str(o, k);
        try {
            return s == null ? -1 : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static JsonObject find(JsonArray a, String k, String v) {
        for (JsonElement e : a) {
            if (v != null && v.equals(str(e.getAsJsonObject(), k))) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject meta(boolean ok, String message) {
        JsonObject m = new JsonObject(), r = new JsonObject();
        m.addProperty("success", ok);
        m.addProperty("message", message);
        r.add("meta", m);
        return r;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject r = meta(true, "200");
        r.add("data", data == null ? JsonNull.INSTANCE : data);
        return r;
    }

    static JsonObject message(String code) {
        JsonObject r = new JsonObject();
        r.addProperty("message", code);
        return r;
    }

    static JsonObject done() {
        return message("200");
    }

    JsonObject user(int id) {
        return find(users, "id", String.valueOf(id));
    }

    int owner(JsonObject vehicle) {
        return vehicle.getAsJsonObject("device").get("user_id").getAsInt();
    }

    /** id 及其所有下级账号, 上级在前 */
    List<Integer> subtree(int id) {
        List<Integer> ids = new ArrayList<>();
        if (user(id) != null) ids.add(id);
        for (int i = 0; i < ids.size(); i++) {
            for (JsonElement e : users) {
                JsonObject u = e.getAsJsonObject();
                if (id(u, "parentId") == ids.get(i) && !ids.contains(id(u, "id"))) ids.add(id(u, "id"));
            }
        }
        return ids;
    }

    /** id 为车辆id时只取该车, 否则取该账号及下级账号名下的车辆 */
    List<JsonObject> vehiclesFor(int id) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject one = find(vehicles, "id", String.valueOf(id));
        if (one != null) {
            list.add(one);
            return list;
        }
        List<Integer> ids = subtree(id);
        for (JsonElement e : vehicles) {
            if (ids.contains(owner(e.getAsJsonObject()))) list.add(e.getAsJsonObject());
        }
        return list;
    }

    String url(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    JsonObject vehicleOut(JsonObject v) {
        JsonObject o = v.deepCopy();
        o.addProperty("expire", v.get("expireTime").getAsLong() < System.currentTimeMillis());
        o.addProperty("picture", url(str(v, "picture")));
        return o;
    }

    /** 登录返回的用户数据, 不含密码; terminalID 为名下第一辆车 */
    JsonObject userOut(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "role", "username", "nickname", "telephone", "address"}) {
            o.add(k, u.get(k));
        }
        o.addProperty("user_id", id(u, "parentId") > 0 ? id(u, "parentId") : id(u, "id"));
        String terminal = "";
        for (JsonElement e : vehicles) {
            if (owner(e.getAsJsonObject()) == id(u, "id")) {
                terminal = str(e.getAsJsonObject(), "terminalID");
                break;
            }
        }
        o.addProperty("terminalID", terminal);
        return o;
    }

    JsonObject login(JsonObject body) {
        JsonObject u = find(users, "username", str(body, "username"));
        if (u == null || !str(u, "password").equals(str(body, "password"))) {
            JsonObject r = meta(false, "401");
            r.add("data", JsonNull.INSTANCE);
            return r;
        }
        return ok(userOut(u));
    }

    JsonArray vehicleList(JsonObject body) {
        JsonArray a = new JsonArray();
        for (JsonObject v : vehiclesFor(id(body, "id"))) a.add(vehicleOut(v));
        return a;
    }

    /** 账号树: 该账号及其下所有账号, 上级在前; parentId 与 user_id 都是上级id */
    JsonArray agents(JsonObject body) {
        JsonArray a = new JsonArray();
        for (int id : subtree(id(body, "id"))) {
            JsonObject u = user(id), o = new JsonObject();
            for (String k : new String[]{"id", "parentId", "username", "nickname", "role"}) o.add(k, u.get(k));
            o.add("user_id", u.get("parentId"));
            a.add(o);
        }
        return a;
    }

    JsonObject batteries(int id) {
        JsonArray a = new JsonArray();
        for (JsonObject v : vehiclesFor(id)) {
            JsonObject b = find(batteries, "terminalID", str(v, "terminalID"));
            if (b != null) a.add(b);
        }
        return ok(a);
    }

    JsonObject provider(JsonObject body) {
        JsonObject u = user(id(body, "id")), o = new JsonObject();
        if (u == null) return ok(null);
        for (String k : new String[]{"username", "linkman", "telephone", "address"}) o.add(k, u.get(k));
        return ok(o);
    }

    /** 轨迹: 按终端、UTC时间段、定位类型过滤, page 从 1 开始 */
    JsonObject trackPage(JsonObject body) {
        String terminal = str(body, "terminalID"), type = str(body, "type");
        long start = (long) num(body, "startTime"), end = (long) num(body, "endTime");
        int size = id(body, "size") > 0 ? id(body, "size") : 400, page = Math.max(1, id(body, "page"));
        List<JsonObject> hit = new ArrayList<>();
        for (JsonObject p : track) {
            long t = p.get("utcTime").getAsLong();
            if (str(p, "terminalID").equals(terminal) && t >= start && t <= end
                    && sameType(type, str(p, "locationType"))) {
                hit.add(p);
            }
        }
        hit.sort((a, b) -> Long.compare(a.get("utcTime").getAsLong(), b.get("utcTime").getAsLong()));
        JsonArray content = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(hit.size(), page * size); i++) content.add(hit.get(i));
        JsonObject r = meta(true, "200");
        r.add("content", content);
        r.addProperty("totalPages", (hit.size() + size - 1) / size);
        r.addProperty("totalElements", hit.size());
        r.addProperty("number", page);
        r.addProperty("size", size);
        return r;
    }

    // Gps 与 Bds 都选卫星定位点, Lbs/Wifi 只选本类; 不给类型时全选
    static boolean sameType(String asked, String type) {
        if (asked == null || asked.isEmpty() || asked.equalsIgnoreCase(type)) return true;
        return (asked.equalsIgnoreCase("Gps") || asked.equalsIgnoreCase("Bds"))
                && (type.equalsIgnoreCase("Gps") || type.equalsIgnoreCase("Bds"));
    }

    /** 开机间隔: 最近一次定位时间与状态时间 */
    JsonObject enableTime(String terminal) {
        JsonObject v = find(vehicles, "terminalID", terminal);
        if (v == null) return meta(false, "404");
        JsonObject o = new JsonObject();
        o.addProperty("terminalID", terminal);
        JsonObject loc = location(v);
        o.addProperty("utcTime", loc == null ? 0 : loc.get("utcTime").getAsLong());
        o.addProperty("stateTime", loc == null ? 0 : loc.get("stateTime").getAsLong());
        return ok(o);
    }

    /** 维修点: 同类(remark)中 100 km 以内, 由近到远 */
    JsonObject repairsNear(int remark, double lat, double lon) {
        List<JsonObject> hit = new ArrayList<>();
        for (JsonElement e : repairs) {
            JsonObject r = e.getAsJsonObject();
            if (id(r, "remark") == remark && km(lat, lon, num(r, "bdLat"), num(r, "bdLon")) <= 100) hit.add(r);
        }
        hit.sort((a, b) -> Double.compare(km(lat, lon, num(a, "bdLat"), num(a, "bdLon")),
                km(lat, lon, num(b, "bdLat"), num(b, "bdLon"))));
        JsonArray a = new JsonArray();
        hit.forEach(a::add);
        return ok(a);
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    JsonObject addRepair(JsonObject body) {
        if (str(body, "repairName") == null || str(body, "address") == null || !body.has("lat") || !body.has("lon")) {
            return meta(false, "400");
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", repairs.size() + 1);
        r.addProperty("remark", body.has("remark") ? id(body, "remark") : 1);
        r.addProperty("repairName", str(body, "repairName"));
        r.addProperty("address", str(body, "address"));
        r.addProperty("telephone", str(body, "telephone"));
        r.addProperty("bdLat", num(body, "lat"));
        r.addProperty("bdLon", num(body, "lon"));
        repairs.add(r);
        return ok(r);
    }

    /** 修改用户: 251 用户名重复, 252 昵称重复, 253 车牌号重复 */
    JsonObject updateUser(JsonObject body) {
        JsonObject u = user(id(body, "id"));
        if (u == null) return meta(false, "404");
        int uid = id(u, "id");
        String name = str(body, "username"), nick = str(body, "nickname"), car = str(body, "carNumber");
        JsonObject other = find(users, "username", name);
        if (other != null && other != u) return meta(false, "251");
        other = find(users, "nickname", nick);
        if (other != null && other != u) return meta(false, "252");
        other = find(vehicles, "carNumber", car);
        if (car != null && !car.isEmpty() && other != null && owner(other) != uid) return meta(false, "253");
        for (String k : new String[]{"username", "nickname", "password", "telephone", "address"}) {
            if (str(body, k) != null) u.addProperty(k, str(body, k));
        }
        if (car != null) {
            for (JsonElement e : vehicles) {
                if (owner(e.getAsJsonObject()) == uid) {
                    e.getAsJsonObject().addProperty("carNumber", car);
                    break;
                }
            }
        }
        return meta(true, "200");
    }

    /** 断电密码: 车主或其上级账号的登录密码 */
    boolean checkPassword(String password, String terminal) {
        JsonObject v = find(vehicles, "terminalID", terminal);
        for (JsonObject u = v == null ? null : user(owner(v)); u != null; u = user(id(u, "parentId"))) {
            if (str(u, "password").equals(password)) return true;
        }
        return false;
    }

    /** 下发指令: 离线设备回复 timeout */
    JsonObject command(JsonObject body) {
        String terminal = str(body, "terminalID");
        JsonObject v = find(vehicles, "terminalID", terminal);
        JsonObject r = new JsonObject();
        r.addProperty("terminalID", terminal);
        r.addProperty("content", v == null || id(v, "state") != 1 ? "timeout" : device.command(terminal, str(body, "content")));
        return r;
    }

    /** 指令记录; 没有设备回复的记录先交给设备执行 */
    JsonObject record(JsonObject body) {
        JsonObject c = body.deepCopy();
        if (str(c, "response") == null) c.addProperty("response", str(command(body), "content"));
        c.addProperty("time", System.currentTimeMillis());
        commands.add(c);
        return done();
    }

    /** 代理商与终端的对应关系 */
    JsonObject agentMap(JsonObject body) {
        JsonArray list = body == null ? null : body.getAsJsonArray("usr_list");
        if (list == null) return message("400");
        for (JsonElement e : list) {
            JsonObject old = find(agentUsers, "terminalID", str(e.getAsJsonObject(), "terminalID"));
            if (old != null) agentUsers.remove(old);
            agentUsers.add(e);
        }
        return done();
    }

    /** 报警列表, 新的在前 */
    JsonArray alarms(JsonArray src, JsonObject body) {
        List<JsonObject> hit = new ArrayList<>();
        for (JsonElement e : src) {
            if (e.getAsJsonObject().get("terminalID").getAsString().equals(str(body, "terminalID"))) hit.add(e.getAsJsonObject());
        }
        hit.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        JsonArray a = new JsonArray();
        hit.forEach(a::add);
        return a;
    }

    /** 标记已读 / 删除一条 / 删除某终端全部 (设备与电池报警) */
    JsonObject alarmChange(String op, JsonObject body) {
        boolean hit = false;
        for (JsonArray src : new JsonArray[]{deviceAlarms, batAlarms}) {
            for (int i = src.size() - 1; i >= 0; i--) {
                JsonObject a = src.get(i).getAsJsonObject();
                boolean match = op.equals("deleteAll") ? str(a, "terminalID").equals(str(body, "terminalID"))
                        : str(a, "id").equals(str(body, "id"));
                if (!match) continue;
                hit = true;
                if (op.equals("save")) a.addProperty("isRead", body.has("isRead") ? id(body, "isRead") : 1);
                else src.remove(i);
            }
        }
        return hit || op.equals("deleteAll") ? done() : message("404");
    }

    JsonObject version(String appName) {
        if (appName != null && !appName.equals(str(version, "appName"))) return meta(false, "404");
        JsonObject v = version.deepCopy();
        v.addProperty("url", url(str(version, "url")));
        return ok(v);
    }
}
