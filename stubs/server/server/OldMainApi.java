package server;

import static server.Api.km;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The requests of the older generation's sign-in, registration and main map.
 *
 * The older screens send uid + ucode (or the same value as token) in their form fields: {@link #user} finds the
 * signed-in user, and a request without a match is answered 10001 (log in again). A login issues a fresh ucode
 * (kept on the user as "ucode"), so a login elsewhere ends the session before it.
 *
 * Seed (oldmain.json): the cities served, each with its service tabs (tabs: child = the sub-tabs shown, menu = the
 * sub-tabs a user may add), their vehicle types (cars) and pricing (city pricing, overridden per car by its
 * "price"); couriers with their position, deposit and the vehicle types they drive; the app's newest version.
 * Per user: "menus" (tab id → the sub-tab ids the user chose), "location" (the last location report), "type"
 * (1 personal, 2 enterprise), "is_verify" (1 verified, 2 not applied, 3 under review, 4/5 refused), "inviter".
 * The user's own carpool and line requests are rows of the tables "carpool" and "line" (each row: the fields of
 * the list row the app reads, plus uid and status), made by the requests that post them (OldCarpoolApi).
 */
final class OldMainApi {
    private OldMainApi() {
    }

    static void register(StubServer s) {
        // Log in with phone and password: a new ucode; the city and the device (its push id) kept on the user.
        s.route("O", "user/login", r -> {
            JsonObject u = s.db.users.get(r.param("phone"));
            if (u == null) return Api.oldReply(10002, "该手机号未注册", null);
            if (!u.get("password").getAsString().equals(r.param("password"))) {
                return Api.oldReply(10003, "密码错误", null);
            }
            String ucode = UUID.randomUUID().toString().replace("-", "");
            u.addProperty("ucode", ucode);
            if (!r.param("city_code").isEmpty()) u.addProperty("city_code", r.param("city_code"));
            u.addProperty("device_code", r.param("device_code"));
            u.addProperty("device_name", r.param("device_name"));
            u.addProperty("version", r.param("version"));
            JsonObject msg = new JsonObject();
            msg.addProperty("id", u.get("uid").getAsString());
            msg.addProperty("token", ucode);
            msg.addProperty("city_code", string(u, "city_code"));
            msg.addProperty("phone", u.get("phone").getAsString());
            return Api.oldOk(msg);
        });
        // An SMS code: to register (no type: the phone must be new), or for a known phone (type 1).
        s.route("O", "user/getMessage", r -> {
            String phone = r.param("phone");
            if (!phone.matches("1\\d{10}")) return Api.oldReply(10004, "手机号码格式不正确", null);
            if (r.param("type").isEmpty() && s.db.users.containsKey(phone)) {
                return Api.oldReply(10005, "该手机号已注册", null);
            }
            s.db.smsCodes.put(phone, Api.newCode());
            return Api.oldOk("验证码已发送");
        });
        // Register, personal (type 1) or enterprise (type 2), with an optional inviter (uid or phone).
        s.route("O", "user/register", r -> {
            String phone = r.param("phone");
            String password = r.param("password");
            if (s.db.users.containsKey(phone)) return Api.oldReply(10005, "该手机号已注册", null);
            if (!codeMatches(s, phone, r.param("code"))) return Api.oldReply(10006, "验证码错误", null);
            if (password.isEmpty()) return Api.oldReply(10007, "请输入密码", null);
            if (!password.equals(r.param("repassword"))) return Api.oldReply(10007, "两次输入的密码不一致", null);
            JsonObject inviter = null;
            if (!r.param("inviter_id").isEmpty()) {
                inviter = userByUidOrPhone(s, r.param("inviter_id"));
                if (inviter == null) return Api.oldReply(10009, "邀请人不存在", null);
            }
            s.db.smsCodes.remove(phone);
            JsonObject u = s.db.addUser(phone, password);
            u.addProperty("type", "2".equals(r.param("type")) ? "2" : "1");
            u.addProperty("is_verify", "2");
            u.addProperty("city_code", r.param("city_code"));
            u.addProperty("inviter", inviter == null ? "" : inviter.get("uid").getAsString());
            u.addProperty("time", System.currentTimeMillis() / 1000);
            String ucode = UUID.randomUUID().toString().replace("-", "");
            u.addProperty("ucode", ucode);
            JsonObject msg = new JsonObject();
            msg.addProperty("id", u.get("uid").getAsString());
            msg.addProperty("token", ucode);
            return Api.oldOk(msg);
        });
        // A forgotten login password (type 2): the SMS code sent to the phone, the new password twice.
        s.route("O", "user/forget", r -> {
            String phone = r.param("phone");
            JsonObject u = s.db.users.get(phone);
            if (!"2".equals(r.param("type"))) return Api.oldReply(10010, "不支持的类型", null);
            if (u == null) return Api.oldReply(10002, "该手机号未注册", null);
            if (!codeMatches(s, phone, r.param("code"))) return Api.oldReply(10006, "验证码错误", null);
            if (r.param("password").isEmpty()) return Api.oldReply(10007, "请输入密码", null);
            if (!r.param("password").equals(r.param("repassword"))) {
                return Api.oldReply(10007, "两次输入的密码不一致", null);
            }
            s.db.smsCodes.remove(phone);
            u.addProperty("password", r.param("password"));
            return Api.oldOk("密码修改成功");
        });
        // The service tabs of the city of the area code, with the sub-tabs the user chose.
        s.route("O", "city/city_car_infoall_new", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject city = city(s, r.param("city_code"));
            if (city == null) return Api.oldReply(10011, "该城市暂未开通服务", null);
            JsonArray tabs = new JsonArray();
            for (JsonElement e : city.getAsJsonArray("tabs")) {
                JsonObject tab = e.getAsJsonObject();
                List<String> shown = chosen(u, tab);
                JsonArray child = new JsonArray();
                JsonArray menu = new JsonArray();
                for (String id : shown) child.add(tabOf(city, id));
                for (JsonElement m : tab.getAsJsonArray("menu")) {
                    if (!shown.contains(m.getAsString())) menu.add(tabOf(city, m.getAsString()));
                }
                JsonObject t = new JsonObject();
                t.add("id", tab.get("id"));
                t.add("name", tab.get("name"));
                t.add("menu", menu);
                t.add("child", child);
                tabs.add(t);
            }
            JsonObject msg = new JsonObject();
            msg.add("data", tabs);
            return Api.oldOk(msg);
        });
        // The user's sub-tabs of a tab: cid = the ids in order, each one the tab offers.
        s.route("O", "city/usermenu", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject tab = null;
            for (JsonElement c : cityList(s)) {
                for (JsonElement t : c.getAsJsonObject().getAsJsonArray("tabs")) {
                    if (t.getAsJsonObject().get("id").getAsString().equals(r.param("fid"))) tab = t.getAsJsonObject();
                }
            }
            if (tab == null) return Api.oldReply(10012, "菜单不存在", null);
            List<String> ids = new ArrayList<>();
            for (String id : r.param("cid").split(",")) {
                id = id.trim();
                if (!contains(tab.getAsJsonArray("menu"), id)) return Api.oldReply(10012, "菜单不存在", null);
                if (!ids.contains(id)) ids.add(id);
            }
            if (!u.has("menus")) u.add("menus", new JsonObject());
            u.getAsJsonObject("menus").addProperty(r.param("fid"), String.join(",", ids));
            return Api.oldOk("修改成功");
        });
        // The pricing of a vehicle type in the city of the area code (citypricedata).
        s.route("O", "city/city_car_check", r -> {
            if (Api.oldUser(s, r) == null) return Api.oldRelogin();
            JsonObject city = city(s, r.param("city_code"));
            if (city == null) return Api.oldReply(10011, "该城市暂未开通服务", null);
            JsonObject car = car(city, r.param("car_id"));
            if (car == null) return Api.oldReply(10013, "该车型暂未开通", null);
            JsonObject price = city.getAsJsonObject("pricing").deepCopy();
            if (car.has("price")) {
                for (java.util.Map.Entry<String, JsonElement> e : car.getAsJsonObject("price").entrySet()) {
                    price.add(e.getKey(), e.getValue());
                }
            }
            price.add("car_id", car.get("id"));
            price.add("pai_ui", car.get("pai_ui"));
            price.add("pai_template", car.get("pai_template"));
            return Api.oldOk(price);
        });
        // Couriers near the point: within the push radius (km), driving the vehicle type, with the deposit it needs.
        s.route("O", "user/tuniao_list", r -> {
            if (Api.oldUser(s, r) == null) return Api.oldRelogin();
            double lat = r.doubleParam("lat", 0);
            double lng = r.doubleParam("lng", 0);
            double radius = r.doubleParam("push", 0);
            double freeze = r.doubleParam("money_freeze", 0);
            JsonArray list = new JsonArray();
            for (JsonElement e : s.db.seed("oldmain").getAsJsonArray("couriers")) {
                JsonObject c = e.getAsJsonObject();
                if (!contains(c.getAsJsonArray("cars"), r.param("car_id"))) continue;
                if (c.get("deposit").getAsDouble() < freeze) continue;
                if (km(lat, lng, c.get("lat").getAsDouble(), c.get("lng").getAsDouble()) > radius) continue;
                JsonObject t = new JsonObject();
                for (String f : new String[]{"id", "lat", "lng", "phone", "username", "realname", "order_qiang"}) {
                    t.add(f, c.get(f));
                }
                list.add(t);
            }
            return Api.oldOk(list);
        });
        // The location report: where the user is and the device's push id.
        s.route("O", "report/update_phone", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject loc = new JsonObject();
            loc.addProperty("lng", r.doubleParam("lng", 0));
            loc.addProperty("lat", r.doubleParam("lat", 0));
            loc.addProperty("city_code", r.param("city_code"));
            loc.addProperty("desc", r.param("desc"));
            loc.addProperty("time", System.currentTimeMillis() / 1000);
            u.add("location", loc);
            u.addProperty("device_code", r.param("device_code"));
            return Api.oldOk("");
        });
        // The user's profile (the slide menu's header): tid = the user's own uid.
        s.route("O", "user/profiles", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject t = userByUidOrPhone(s, r.param("tid"));
            if (t == null) return Api.oldReply(10014, "用户不存在", null);
            JsonObject find = s.db.seed("oldmain").getAsJsonObject("find");
            int orders = 0;
            int cancelled = 0;
            for (JsonObject o : s.db.orders) {
                if (o.has("phone") && o.get("phone").getAsString().equals(t.get("phone").getAsString())) {
                    orders++;
                    if (o.has("status") && o.get("status").getAsInt() == 6) cancelled++;
                }
            }
            JsonObject msg = new JsonObject();
            msg.addProperty("id", t.get("uid").getAsString());
            msg.addProperty("username", t.get("nickname").getAsString());
            msg.addProperty("phone", t.get("phone").getAsString());
            msg.addProperty("face", t.get("face").getAsString());
            msg.addProperty("type", t.has("type") ? t.get("type").getAsString() : "1");
            msg.addProperty("is_verify", t.has("is_verify") ? t.get("is_verify").getAsString() : "2");
            msg.addProperty("city", string(t, "city_code"));
            msg.addProperty("order_pai", orders);
            msg.addProperty("cancel_pai", cancelled);
            msg.add("find", find.get("find"));
            msg.add("find_url", find.get("find_url"));
            msg.addProperty("time", t.has("time") ? t.get("time").getAsLong() : 0);
            return Api.oldOk(msg);
        });
        // The user's own carpool and line requests (status: the statuses wanted, comma separated), newest first.
        s.route("O", "carpool/get_goodser_list", r -> ownRequests(s, r, "carpool"));
        s.route("O", "line/get_goodser_list", r -> ownRequests(s, r, "line"));
        // The newest version of the app and where its APK is.
        s.route("O", "Report/updata_az", r -> Api.oldOk(s.db.seed("oldmain").getAsJsonObject("app").deepCopy()));
        // Host call: publishes a newer build of the older app: POST /old/release?version=V with the APK as the body
        // (none: the download address then answers 404, as a file that can't be had).
        s.route("H", "/old/release", r -> {
            JsonObject app = s.db.seed("oldmain").getAsJsonObject("app");
            app.addProperty("user_version", r.param("version"));
            String url = app.get("user_url").getAsString().replaceFirst("^https?://", "");
            if (r.body.length > 0) {
                s.db.files.put(url, r.body);
            } else {
                s.db.files.remove(url);
            }
            return StubServer.Reply.status(200, "released");
        });
    }

    private static StubServer.Reply ownRequests(StubServer s, Req r, String table) {
        JsonObject u = Api.oldUser(s, r);
        if (u == null) return Api.oldRelogin();
        List<String> statuses = Arrays.asList(r.param("status").split(","));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject row : s.db.table(table)) {
            if (row.get("uid").getAsString().equals(u.get("uid").getAsString())
                    && statuses.contains(row.get("status").getAsString())) {
                mine.add(0, row);
            }
        }
        int size = Math.max(1, r.intParam("pagesize", 10));
        int page = Math.max(1, r.intParam("page", 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) data.add(mine.get(i));
        JsonObject msg = new JsonObject();
        msg.addProperty("pages", (mine.size() + size - 1) / size);
        msg.add("data", data);
        return Api.oldOk(msg);
    }

    private static boolean codeMatches(StubServer s, String phone, String code) {
        String sent = s.db.smsCodes.get(phone);
        return sent != null && sent.equals(code);
    }

    private static JsonObject userByUidOrPhone(StubServer s, String id) {
        for (JsonObject u : s.db.users.values()) {
            if (id.equals(u.get("uid").getAsString()) || id.equals(u.get("phone").getAsString())) return u;
        }
        return null;
    }

    /** The served city of an area code (a district belongs to its city), or null. */
    private static JsonObject city(StubServer s, String areaCode) {
        if (areaCode.length() != 6) return null;
        JsonObject cities = s.db.seed("oldmain").getAsJsonObject("cities");
        JsonElement c = cities.get(areaCode.substring(0, 4) + "00");
        return c == null ? null : c.getAsJsonObject();
    }

    private static List<JsonElement> cityList(StubServer s) {
        List<JsonElement> list = new ArrayList<>();
        for (java.util.Map.Entry<String, JsonElement> e : s.db.seed("oldmain").getAsJsonObject("cities").entrySet()) {
            list.add(e.getValue());
        }
        return list;
    }

    /** The vehicle type of the city with this id (without its price overrides), or null. */
    private static JsonObject car(JsonObject city, String id) {
        for (JsonElement e : city.getAsJsonArray("cars")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A vehicle type as a sub-tab: its fields without the price overrides. */
    private static JsonObject tabOf(JsonObject city, String id) {
        JsonObject t = car(city, id).deepCopy();
        t.remove("price");
        return t;
    }

    /** The sub-tab ids of the tab the user sees: the user's choice, else the tab's own. */
    private static List<String> chosen(JsonObject u, JsonObject tab) {
        String id = tab.get("id").getAsString();
        List<String> ids = new ArrayList<>();
        if (u.has("menus") && u.getAsJsonObject("menus").has(id)) {
            ids.addAll(Arrays.asList(u.getAsJsonObject("menus").get(id).getAsString().split(",")));
        } else {
            for (JsonElement e : tab.getAsJsonArray("child")) ids.add(e.getAsString());
        }
        return ids;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

}
