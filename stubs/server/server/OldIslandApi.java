package server;

import static server.Api.km;
import static server.Api.phone;
import static server.Api.round;
import static server.Api.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The requests of the older screens that the older start doesn't reach.
 *
 * Most of their paths are answered by the other older areas; this class answers the variants only these screens
 * send, and returns null (the other area's handler answers) for the rest.
 *
 * What it keeps: on the user, "bindApply" (the application to bind couriers of ui/NewMyTuniaoApply: realname, card,
 * shop_name, shop_address, shop_tel, the photos' paths, status 2 under review / 3 passed / 4 refused, time);
 * "v1" (the first user centre's verification: kind user / store, the fields and photos' paths sent, sex, status
 * 3 under review / 1 passed / 2 refused, reason, time) and "phoneVerified" (when the own phone was last proven);
 * the table "old_work_complaints" {uid, sid, work_num, courier, order_id, kind (complain / appeal), content, images,
 * time}. Money movements are read, as the older wallet reads them, from the table "bills" and the user's paid older
 * orders (Db.orders rows with old true).
 *
 * Host calls (the back office): POST /old/bind/review?phone=...&pass=1|0 decides the application to bind couriers;
 * POST /old/v1/review?phone=...&pass=1|0[&reason=...] decides the first user centre's verification.
 */
final class OldIslandApi {
    private static final int REFUSED = 10004;
    private static final String FILE_HOST = "v4.courier-app.example";
    private static final int PAGE_SIZE = 10;
    /** The vehicle type of the leaflet orders: the small-item couriers'. */
    private static final String LEAFLET_CAR = "101";
    /** The highest pai_ui of the city delivery services (carpool and line requests have their own screens). */
    private static final int CITY_PAI_UI = 8;

    private OldIslandApi() {
    }

    static void register(StubServer s) {
        islandMain(s);
        waiting(s);
        leaflet(s);
        firstUserCentre(s);
        bindCouriers(s);
        ordersByType(s);
        bills(s);
        complaints(s);
    }

    // ---------------------------------------------------------------- the island's main screen

    private static void islandMain(StubServer s) {
        // The service tabs as ui/NewMainActivity reads them (uid and ucode, no client type): each sub-tab a vehicle
        // type of the city's city delivery, its pricing nested under child with pai_ui = the order form (template
        // 1-5) it opens. The main map's asking goes to the main area's handler.
        s.route("O", "city/city_car_infoall_new", r -> {
            if (!r.param("client_type").isEmpty()) return null;
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject city = cityByCode(s, r.param("city_code"));
            if (city == null) return Api.oldReply(10011, "该城市暂未开通服务", null);
            JsonArray tabs = new JsonArray();
            for (JsonElement e : city.getAsJsonArray("tabs")) {
                JsonObject tab = e.getAsJsonObject();
                JsonArray child = new JsonArray();
                JsonArray menu = new JsonArray();
                List<String> shown = chosen(u, tab);
                for (String id : shown) {
                    JsonObject car = car(city, id);
                    if (car != null && car.get("pai_ui").getAsInt() <= CITY_PAI_UI) child.add(subTab(s, city, car));
                }
                for (JsonElement m : tab.getAsJsonArray("menu")) {
                    JsonObject car = car(city, m.getAsString());
                    if (!shown.contains(m.getAsString()) && car != null && car.get("pai_ui").getAsInt() <= CITY_PAI_UI) {
                        JsonObject item = new JsonObject();
                        item.add("id", car.get("id"));
                        item.add("name", car.get("name"));
                        menu.add(item);
                    }
                }
                if (child.size() == 0) continue;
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
        // The pricing of a vehicle type in the city of the area code, as the island's forms ask it (no client type)
        // when the sender's city changes. The main map's asking goes to the main area's handler.
        s.route("O", "city/city_car_check", r -> {
            if (!r.param("client_type").isEmpty()) return null;
            if (Api.oldUser(s, r) == null) return Api.oldRelogin();
            JsonObject city = cityByCode(s, r.param("city_code"));
            if (city == null) return Api.oldReply(10011, "该城市暂未开通服务", null);
            JsonObject car = car(city, r.param("car_id"));
            if (car == null) return Api.oldReply(10013, "该车型暂未开通", null);
            return Api.oldOk(islandPricing(s, city, car));
        });
        // A courier's page as the island's map shows it (tid = the courier's id, no client type): the profile, what
        // the courier took and gave up, where and when the courier registered. Other profiles go to the other areas.
        s.route("O", "user/profiles", r -> {
            if (!r.param("client_type").isEmpty() || !r.param("user_type").isEmpty()) return null;
            JsonObject c = courier(s, r.param("tid"));
            if (c == null) return null;
            if (Api.oldUser(s, r) == null) return Api.oldRelogin();
            int taken = 0;
            int cancelled = 0;
            for (JsonObject o : s.db.orders) {
                if (!o.has("old") || !str(c, "id").equals(str(o, "qid"))) continue;
                taken++;
                if (num(o, "status") == 6) cancelled++;
            }
            JsonObject msg = qrab(s, c);
            msg.addProperty("order_qiang", (int) num(c, "order_qiang") + taken);
            msg.addProperty("cancel_qiang", cancelled);
            msg.add("car_name", c.get("car_name"));
            JsonObject registered = s.db.seed("oldisland").getAsJsonObject("couriers").getAsJsonObject(str(c, "id"));
            for (String f : new String[]{"time", "city", "city_name"}) msg.add(f, registered.get(f));
            return Api.oldOk(msg);
        });
        // The ratings a courier had (tid), the latest first, ten a page: who rated (username, face), the stars
        // (type), the words (chat), when; current is the number of pages.
        s.route("O", "user/pinglun_list", r -> {
            if (Api.oldUser(s, r) == null) return Api.oldRelogin();
            JsonObject c = courier(s, r.param("tid"));
            if (c == null) return refuse("途鸟不存在");
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject rating : s.db.table("old_ratings")) {
                if (!str(c, "id").equals(str(rating, "touid"))) continue;
                JsonObject by = null;
                for (JsonObject u : s.db.users.values()) {
                    if (uid(u).equals(str(rating, "uid"))) by = u;
                }
                JsonObject row = new JsonObject();
                row.addProperty("username", by == null ? "" : str(by, "nickname"));
                row.addProperty("face", by == null ? "" : str(by, "face"));
                row.add("type", rating.get("type"));
                row.add("chat", rating.get("chat"));
                row.add("time", rating.get("time"));
                rows.add(0, row);
            }
            JsonObject msg = page(rows, r.intParam("page", 1));
            msg.add("current", msg.get("pages"));
            return Api.oldOk(msg);
        });
    }

    /**
     * The pricing of a vehicle type as the island's forms read it: the city's, the type's own, then what the island
     * reads differently (oldisland.json); pai_ui is the form (template) it opens.
     */
    private static JsonObject islandPricing(StubServer s, JsonObject city, JsonObject car) {
        JsonObject price = city.getAsJsonObject("pricing").deepCopy();
        JsonObject island = s.db.seed("oldisland");
        List<JsonObject> overrides = new ArrayList<>();
        if (car.has("price")) overrides.add(car.getAsJsonObject("price"));
        overrides.add(island.getAsJsonObject("pricing"));
        if (island.getAsJsonObject("cars").has(car.get("id").getAsString())) {
            overrides.add(island.getAsJsonObject("cars").getAsJsonObject(car.get("id").getAsString()));
        }
        for (JsonObject o : overrides) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) price.add(e.getKey(), e.getValue());
        }
        price.add("car_id", car.get("id"));
        price.add("pai_template", car.get("pai_template"));
        price.add("pai_ui", car.get("pai_template"));
        return price;
    }

    /** A vehicle type as the island's sub-tab: name and flags, and under child its pricing and the form it opens. */
    private static JsonObject subTab(StubServer s, JsonObject city, JsonObject car) {
        JsonObject price = islandPricing(s, city, car);
        for (String f : new String[]{"ad_pic", "ad_url", "content", "and_icon"}) price.add(f, car.get(f));
        JsonObject t = new JsonObject();
        t.add("id", car.get("id"));
        t.add("name", car.get("name"));
        t.add("and_icon", car.get("and_icon"));
        t.add("is_open", car.get("is_open"));
        t.add("btn", car.get("btn"));
        t.add("child", price);
        return t;
    }

    /** The vehicle type of the city with this id, or null. */
    private static JsonObject car(JsonObject city, String id) {
        for (JsonElement e : city.getAsJsonArray("cars")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The sub-tab ids of the tab the user sees: the user's choice (city/usermenu), else the tab's own. */
    private static List<String> chosen(JsonObject u, JsonObject tab) {
        String id = tab.get("id").getAsString();
        List<String> ids = new ArrayList<>();
        if (u.has("menus") && u.getAsJsonObject("menus").has(id)) {
            for (String c : u.getAsJsonObject("menus").get(id).getAsString().split(",")) ids.add(c);
        } else {
            for (JsonElement e : tab.getAsJsonArray("child")) ids.add(e.getAsString());
        }
        return ids;
    }

    // ---------------------------------------------------------------- waiting for a courier, cancelling

    private static void waiting(StubServer s) {
        // The multi-drop form's order (it sends no pai_ui): when the balance can't pay its fare, the answer it reads
        // (status.msg {paytype 0, tobepay, msg}: it then opens the recharge screen); otherwise the order area places
        // it as any other.
        s.route("O", "order/paidan", r -> {
            if (!r.param("pai_ui").isEmpty()) return null;
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            double allmoney = round(Math.max(0, r.doubleParam("expenses", 0)));
            if (num(u, "balance") + 0.001 >= allmoney) return null;
            JsonObject msg = new JsonObject();
            msg.addProperty("paytype", "0");
            msg.addProperty("tobepay", money(allmoney - num(u, "balance")));
            msg.addProperty("msg", "您的账户余额不足，本单需支付" + money(allmoney) + "元");
            JsonObject status = new JsonObject();
            status.addProperty("code", 10002);
            status.add("msg", msg);
            JsonObject o = new JsonObject();
            o.add("status", status);
            o.add("data", new JsonObject());
            return StubServer.Reply.json(o.toString());
        });
        // Whether the order was taken, as the island's waiting screens ask it (uid and ucode, no client type):
        // 10008 with the courier (qrab) once taken, 10009 while it waits. The other screens' asking goes to the
        // order area's handler.
        s.route("O", "order/checkstatus", r -> {
            if (!r.param("client_type").isEmpty()) return null;
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject o = myOrder(s, u, r.param("id"));
            if (o == null) return Api.oldReply(10006, "订单不存在", null);
            int status = (int) num(o, "status");
            JsonObject c = courier(s, str(o, "qid"));
            if (c == null || status < 2 || status == 6) {
                return Api.oldReply(10009, status == 6 ? "订单已取消" : "等待途鸟抢单", null);
            }
            JsonObject msg = new JsonObject();
            msg.add("id", o.get("id"));
            msg.add("num", o.get("num"));
            msg.add("qrab", qrab(s, c));
            return Api.oldOk(msg);
        });
        // The earliest cancel screen (status 7 with the reasons): a waiting order is cancelled and refunded
        // (data.status 0); one a courier has taken can't be (data.status 1). The earliest answer with code 0.
        // The island's waiting screen's asking (id and type) extends the wait of an order still waiting.
        s.route("O", "Order/edit_order", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            if (!r.param("status").isEmpty()) {
                if (!"7".equals(r.param("status"))) return refuse("不支持的操作");
                if (r.param("cancel").trim().isEmpty()) return refuse("请选择取消原因");
                JsonObject o = myOrder(s, u, r.param("num"));
                if (o == null) return refuse("订单不存在");
                int status = (int) num(o, "status");
                JsonObject data = new JsonObject();
                data.add("num", o.get("num"));
                if (status == 2 || status == 3) {
                    data.addProperty("status", 1);
                    return v1Ok(data);
                }
                if (status != 0 && status != 1) return refuse("订单当前状态不能取消");
                cancel(u, o, r.param("cancel").trim());
                data.addProperty("status", 0);
                return v1Ok(data);
            }
            JsonObject o = myOrder(s, u, r.param("id"));
            if (o == null) return refuse("订单不存在");
            if (num(o, "status") != 1) return refuse("订单已不在等待中");
            JsonObject city = cityByCode(s, str(o.getAsJsonObject("laddr"), "city_code"));
            long wait = city == null ? 600 : city.getAsJsonObject("pricing").get("waiting_time").getAsLong() * 60;
            o.addProperty("lastest_time_m", Math.max((long) num(o, "lastest_time_m"), System.currentTimeMillis() / 1000) + wait);
            return Api.oldOk("继续等待");
        });
    }

    /** Cancels an older order, giving a paid one's money (and gold) back. */
    private static void cancel(JsonObject u, JsonObject o, String why) {
        if (o.has("paid") && o.get("paid").getAsBoolean()) {
            u.addProperty("balance", round(num(u, "balance") + num(o, "allmoney")));
            u.addProperty("gold", (int) num(u, "gold") + (int) num(o, "tn_gold"));
            o.addProperty("paid", false);
        }
        o.addProperty("status", 6);
        o.addProperty("cancel", why);
        o.addProperty("cancel_time", System.currentTimeMillis() / 1000);
    }

    /** A courier as the waiting screens show the one who took an order. */
    private static JsonObject qrab(StubServer s, JsonObject c) {
        JsonObject q = new JsonObject();
        for (String f : new String[]{"id", "username", "realname", "face", "phone", "work_num", "car_num", "order_qiang",
                "avg"}) {
            q.addProperty(f, str(c, f));
        }
        double lat = num(c, "lat");
        double lng = num(c, "lng");
        for (JsonObject fix : s.db.table("old_courier_fixes")) {
            if (str(fix, "id").equals(str(c, "id"))) {
                lat = num(fix, "lat");
                lng = num(fix, "lng");
            }
        }
        q.addProperty("lat", lat);
        q.addProperty("lng", lng);
        return q;
    }

    // ---------------------------------------------------------------- the leaflet order form

    private static void leaflet(StubServer s) {
        // The server's clock (s) and the user's gold, for the leaflet form; the earliest answer with code 0.
        s.route("O", "Order/gettime", r -> {
            JsonObject u = v1User(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject gold = new JsonObject();
            gold.addProperty("tn_gold", (int) num(u, "gold"));
            JsonObject data = new JsonObject();
            data.addProperty("nowtime", System.currentTimeMillis() / 1000);
            data.add("gold", gold);
            return v1Ok(data);
        });
        // The user's saved addresses, at the top level of data (the form counts them).
        s.route("O", "Order/addr_list", r -> {
            JsonObject u = v1User(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject status = new JsonObject();
            status.addProperty("code", 0);
            status.addProperty("msg", "成功");
            JsonObject o = new JsonObject();
            o.add("status", status);
            o.add("data", Api.array(u, "addresses").deepCopy());
            return StubServer.Reply.json(o.toString());
        });
        // A leaflet order: a small item from the sender to the receiver. Its fare comes from the straight distance
        // and the city's pricing, plus the tip, less the gold used (at the wallet's rate); it is paid from the
        // balance and offered to the couriers near the sender (paytype 1), or kept unpaid when the balance falls
        // short (paytype 0, tobepay: what is missing). Answers what the waiting screen reads.
        s.route("O", "Order/leaflet", r -> {
            JsonObject u = v1User(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject city = cityByName(s, r.param("city"));
            if (city == null) return Api.oldReply(10011, "该城市暂未开通服务", null);
            if (r.param("laddr").trim().isEmpty() || r.doubleParam("lat", 0) == 0 || r.doubleParam("lng", 0) == 0) {
                return refuse("请先选择发货地址");
            }
            if (r.param("raddr").trim().isEmpty() || r.doubleParam("rlat", 0) == 0 || r.doubleParam("rlng", 0) == 0) {
                return refuse("请先选择收货地址");
            }
            if (!r.param("lphone").matches("1\\d{10}") || !r.param("rphone").matches("1\\d{10}")) {
                return refuse("请输入正确格式的电话号码");
            }
            if (r.param("big").isEmpty() || r.doubleParam("weight", -1) <= 0) return refuse("请填写物品信息");
            if (r.doubleParam("price", -1) < 0 || r.doubleParam("price", 0) > 5000) return refuse("超出派送保货物等同价格");
            double tip = Math.max(0, r.doubleParam("tip", 0));
            int gold = (int) Math.max(0, r.doubleParam("tn_gold", 0));
            if (gold > num(u, "gold")) return refuse("金币不足");
            JsonObject pricing = city.getAsJsonObject("pricing");
            double km = km(r.doubleParam("lat", 0), r.doubleParam("lng", 0), r.doubleParam("rlat", 0), r.doubleParam("rlng", 0));
            double fare = fare(pricing, km);
            int rate = s.db.seed("wallet").get("goldRate").getAsInt();
            gold = (int) Math.min(gold, Math.floor(fare * rate));
            double allmoney = round(fare + tip - (double) gold / rate);

            long now = System.currentTimeMillis();
            String id = s.db.newOid();
            JsonObject o = new JsonObject();
            o.addProperty("oid", id);
            o.addProperty("id", id);
            o.addProperty("num", "PD" + id);
            o.addProperty("old", true);
            o.addProperty("leaflet", true);
            o.addProperty("uid", uid(u));
            o.addProperty("phone", phone(u));
            o.addProperty("moduleId", "");
            o.addProperty("car_id", LEAFLET_CAR);
            o.addProperty("serviceId", LEAFLET_CAR);
            o.addProperty("type", LEAFLET_CAR);
            o.addProperty("createTime", now);
            o.addProperty("time", now / 1000);
            JsonObject laddr = new JsonObject();
            laddr.addProperty("addr1", r.param("laddr").trim());
            laddr.addProperty("addr2", r.param("laddr_more").trim());
            laddr.addProperty("city_code", city.get("code").getAsString());
            laddr.addProperty("lat", r.param("lat"));
            laddr.addProperty("lng", r.param("lng"));
            laddr.addProperty("phone", r.param("lphone"));
            o.add("laddr", laddr);
            JsonObject drop = new JsonObject();
            drop.addProperty("addr1", r.param("raddr").trim());
            drop.addProperty("addr2", r.param("raddr_more").trim());
            drop.addProperty("city_code", city.get("code").getAsString());
            drop.addProperty("lat", r.param("rlat"));
            drop.addProperty("lng", r.param("rlng"));
            drop.addProperty("phone", r.param("rphone"));
            drop.addProperty("type", "recv");
            drop.addProperty("distance", Math.round(km * 1000));
            drop.addProperty("price", money(fare));
            JsonArray raddr = new JsonArray();
            raddr.add(drop);
            o.add("raddr", raddr);
            o.addProperty("goods", r.param("big"));
            o.addProperty("weight", r.param("weight"));
            o.addProperty("baoe", r.param("price"));
            o.addProperty("expenses", money(fare));
            o.addProperty("expenses_sys", money(fare));
            o.addProperty("tips", money(tip));
            o.addProperty("tn_gold", gold);
            o.addProperty("allmoney", allmoney);
            o.addProperty("distance", String.valueOf(Math.round(km * 1000)));
            o.addProperty("is_book", "1");
            o.addProperty("pai_ui", "1");
            o.addProperty("isbidding", "1");
            o.addProperty("subscription", "1");
            o.addProperty("to_all", "1");
            o.addProperty("offline_money", 0);
            for (String f : new String[]{"buy_type", "service_fee", "baoxian", "car_width", "bulk", "more_request",
                    "sound_content", "text_content", "pai_template"}) {
                o.addProperty(f, "");
            }
            o.addProperty("lastest_time_m", now / 1000 + pricing.get("take_intevl").getAsLong() * 60);
            o.addProperty("lastest_time", o.get("lastest_time_m").getAsLong() + Math.round(travelMinutes(pricing, km) * 60));
            o.addProperty("return_goods_time", Math.round(travelMinutes(pricing, km) * 60));
            o.addProperty("paid", false);
            o.addProperty("chat", "0");
            o.addProperty("qid", "");
            JsonArray pushed = new JsonArray();
            for (JsonElement e : s.db.seed("oldmain").getAsJsonArray("couriers")) {
                JsonObject c = e.getAsJsonObject();
                boolean drives = false;
                for (JsonElement car : c.getAsJsonArray("cars")) drives |= LEAFLET_CAR.equals(car.getAsString());
                if (drives && c.get("deposit").getAsDouble() >= pricing.get("money_freeze").getAsDouble()
                        && km(r.doubleParam("lat", 0), r.doubleParam("lng", 0), c.get("lat").getAsDouble(),
                        c.get("lng").getAsDouble()) <= pricing.get("push").getAsDouble()) {
                    pushed.add(c.get("id").getAsString());
                }
            }
            o.add("pushed", pushed);
            JsonObject send = new JsonObject();
            send.addProperty("collect_sms", "");
            send.addProperty("return_sms", "");
            send.addProperty("collect_time", 0);
            o.add("order_send", send);
            o.addProperty("status", 0);
            s.db.orders.add(o);

            JsonObject data = new JsonObject();
            data.add("num", o.get("num"));
            data.add("id", o.get("id"));
            data.addProperty("allmoney", money(allmoney));
            data.add("lastest_time_m", o.get("lastest_time_m"));
            data.addProperty("push_count", pushed.size());
            data.add("to_all", o.get("to_all"));
            data.add("subscription", o.get("subscription"));
            if (num(u, "balance") + 0.001 < allmoney) {
                data.addProperty("paytype", "0");
                data.addProperty("tobepay", money(allmoney - num(u, "balance")));
            } else {
                u.addProperty("balance", round(num(u, "balance") - allmoney));
                u.addProperty("gold", (int) num(u, "gold") - gold);
                o.addProperty("paid", true);
                o.addProperty("status", 1);
                data.addProperty("paytype", "1");
                data.addProperty("tobepay", money(0));
            }
            return v1Ok(data);
        });
    }

    /** The fare of a distance (km) by a city's pricing: the base price within base km, unit per km to base2, unit2 beyond. */
    private static double fare(JsonObject pricing, double km) {
        double base = pricing.get("base").getAsDouble();
        double base2 = pricing.get("base2").getAsDouble();
        double price = pricing.get("base_price").getAsDouble();
        if (km > base) price += (Math.min(km, base2) - base) * pricing.get("unit").getAsDouble();
        if (km > base2) price += (km - base2) * pricing.get("unit2").getAsDouble();
        return round(price);
    }

    /** The minutes a distance (km) takes by a city's pricing: base1_time within base1 km, unit1 a km beyond. */
    private static double travelMinutes(JsonObject pricing, double km) {
        double base1 = pricing.get("base1").getAsDouble();
        double minutes = pricing.get("base1_time").getAsDouble();
        return km <= base1 ? minutes : minutes + (km - base1) * pricing.get("unit1").getAsDouble();
    }

    // ---------------------------------------------------------------- the first user centre

    private static void firstUserCentre(StubServer s) {
        // Whether the caller is a verified member (is_verify "1"), its kind (info: user / store; guest for anyone
        // else) and face. Only a member's screen sends its ucode: a request without one is a guest's.
        s.route("O", "user/verify_info", r -> {
            JsonObject u = v1User(s, r);
            JsonObject a = u == null ? null : v1(u);
            boolean member = a != null && a.get("status").getAsInt() == 1;
            JsonObject data = new JsonObject();
            data.addProperty("is_verify", member ? "1" : "0");
            data.addProperty("info", member ? str(a, "kind") : "guest");
            data.addProperty("face", member ? str(a, "face") : "");
            return v1Ok(data);
        });
        // The state of a verification; these screens send nothing to say whose, so they are asked to log in.
        for (String path : new String[]{"user/person_verify_ispass", "user/store_verify_ispass"}) {
            s.route("O", path, r -> {
                JsonObject u = v1User(s, r);
                if (u == null || v1(u) == null) return Api.oldRelogin();
                JsonObject a = v1(u);
                JsonObject data = new JsonObject();
                data.add("status", a.get("status"));
                data.addProperty("verify_type", str(a, "reason"));
                return v1Ok(data);
            });
        }
        // Applies for personal verification: name, ID number and four photos (face, ID in hand, front, back).
        s.route("O", "user/person_verify", r -> apply(s, r, "user", new String[]{"real_name", "certificate"},
                new String[]{"face", "pap", "pfront", "popposite"}));
        // Applies for merchant verification: the business, its keeper and five photos.
        s.route("O", "user/store_verify", r -> apply(s, r, "store",
                new String[]{"business_name", "real_name", "certificate", "business_type", "business_num"},
                new String[]{"face", "pfront", "popposite", "business", "pcode"}));
        // A member's profile (user_info), a merchant's with the business (store_info).
        s.route("O", "user/user_info", r -> memberInfo(s, r, false));
        s.route("O", "user/store_info", r -> memberInfo(s, r, true));
        // A new face (the photo part "face").
        s.route("O", "user/edit_user_info", r -> {
            JsonObject u = v1User(s, r);
            if (u == null || v1(u) == null) return Api.oldRelogin();
            return newFace(s, r, u);
        });
        // A merchant's new face, or one field: name (the nickname), s_name (the business) or business_type.
        s.route("O", "user/edit_store_info", r -> {
            JsonObject u = v1User(s, r);
            if (u == null || v1(u) == null) return Api.oldRelogin();
            if (!files(r).isEmpty()) return newFace(s, r, u);
            JsonObject a = v1(u);
            if (r.params.containsKey("name")) {
                if (r.param("name").trim().isEmpty()) return refuse("请输入昵称");
                u.addProperty("nickname", r.param("name").trim());
            } else if (r.params.containsKey("s_name")) {
                if (r.param("s_name").trim().isEmpty()) return refuse("请输入商家名称");
                a.addProperty("business_name", r.param("s_name").trim());
            } else if (r.params.containsKey("business_type")) {
                if (r.param("business_type").trim().isEmpty()) return refuse("请输入经营项目");
                a.addProperty("business_type", r.param("business_type").trim());
            } else {
                return refuse("没有要修改的资料");
            }
            return v1Ok(new JsonObject());
        });
        // An SMS code to the member's own phone (phonenumber), to change it; the earliest answer with code 0. The
        // other screens' codes (phone) go to the main area's handler.
        s.route("O", "user/getMessage", r -> {
            if (!r.params.containsKey("phonenumber")) return null;
            String phone = r.param("phonenumber");
            if (!phone.matches("1\\d{10}")) return Api.oldReply(10004, "手机号码格式不正确", null);
            if (!s.db.users.containsKey(phone)) return Api.oldReply(10002, "该手机号未注册", null);
            s.db.smsCodes.put(phone, Api.newCode());
            return v1Ok(new JsonObject());
        });
        // The member's own phone proven with its code: the new phone may be set for ten minutes.
        s.route("O", "user/verify_phone", r -> {
            JsonObject u = v1User(s, r);
            if (u == null) return Api.oldRelogin();
            if (!phone(u).equals(r.param("phone"))) return refuse("请输入当前绑定的手机号");
            if (!codeMatches(s, phone(u), r.param("code"))) return refuse("验证码错误");
            s.db.smsCodes.remove(phone(u));
            u.addProperty("phoneVerified", System.currentTimeMillis());
            return v1Ok(new JsonObject());
        });
        // An SMS code to a new phone (it must not be registered yet).
        s.route("O", "user/register_sendMessage", r -> {
            String phone = r.param("phonenumber");
            if (!phone.matches("1\\d{10}")) return Api.oldReply(10004, "手机号码格式不正确", null);
            if (s.db.users.containsKey(phone)) return Api.oldReply(10005, "该手机号已注册", null);
            s.db.smsCodes.put(phone, Api.newCode());
            return v1Ok(new JsonObject());
        });
        // The new phone with its code, after the old one was proven (user/verify_phone). The profile screen's change
        // (with the old phone and both codes) goes to the user area's handler.
        s.route("O", "user/change_phone", r -> {
            if (!r.param("oldphone").isEmpty() || !r.param("newcode").isEmpty()) return null;
            JsonObject u = v1User(s, r);
            if (u == null) return Api.oldRelogin();
            String old = phone(u);
            String phone = r.param("phone");
            if (num(u, "phoneVerified") + 10 * 60 * 1000 < System.currentTimeMillis()) return refuse("请先验证原手机号");
            if (!phone.matches("1\\d{10}")) return refuse("手机号码格式不正确");
            if (s.db.users.containsKey(phone)) return refuse("该手机号已注册");
            if (!codeMatches(s, phone, r.param("code"))) return refuse("验证码错误");
            s.db.smsCodes.remove(phone);
            u.remove("phoneVerified");
            s.db.users.remove(old);
            u.addProperty("phone", phone);
            s.db.users.put(phone, u);
            s.db.tokens.replaceAll((k, v) -> v.equals(old) ? phone : v);
            s.db.refreshTokens.replaceAll((k, v) -> v.equals(old) ? phone : v);
            for (String table : new String[]{"bills", "withdrawAccounts", "payments"}) {
                for (JsonObject row : s.db.table(table)) {
                    if (old.equals(str(row, "phone"))) row.addProperty("phone", phone);
                }
            }
            for (JsonObject o : s.db.orders) {
                if (old.equals(str(o, "phone"))) o.addProperty("phone", phone);
            }
            return v1Ok(new JsonObject());
        });
        // Cancels an order of the member's still on its way to pickup (taken, not picked up), with the reasons.
        s.route("O", "Order/order_cancel_user", r -> {
            JsonObject u = v1User(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject o = myOrder(s, u, r.param("num"));
            if (o == null) return refuse("订单不存在");
            if (r.param("cancel").trim().isEmpty()) return refuse("请选择取消原因");
            int status = (int) num(o, "status");
            if (status != 1 && status != 2) return refuse("订单当前状态不能取消");
            cancel(u, o, r.param("cancel").trim());
            return v1Ok(new JsonObject());
        });
        // The courier (gid: the courier who took the order) as the comment screen shows it: work number and face.
        s.route("O", "user/grab_user_info_o", r -> {
            if (v1User(s, r) == null) return Api.oldRelogin();
            JsonObject c = courier(s, r.param("gid"));
            if (c == null) return refuse("途鸟不存在");
            JsonObject info = new JsonObject();
            info.addProperty("num", str(c, "work_num"));
            info.addProperty("face", str(c, "face"));
            JsonObject data = new JsonObject();
            data.add("info", info);
            return v1Ok(data);
        });
        // A comment on the courier of a delivered order (once). The screen sends no stars: the comment is kept among
        // the courier's ratings with full marks (type 5).
        s.route("O", "Order/assess_order", r -> {
            JsonObject u = v1User(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject o = myOrder(s, u, r.param("num"));
            if (o == null || num(o, "status") != 4) return refuse("该订单不能评论");
            if (!"1".equals(str(o, "chat"))) return refuse("该订单已评论");
            if (r.param("chat").trim().isEmpty()) return refuse("请输入评论内容");
            o.addProperty("chat", "2");
            JsonObject rating = new JsonObject();
            rating.addProperty("touid", str(o, "qid"));
            rating.addProperty("uid", uid(u));
            rating.addProperty("num", str(o, "num"));
            rating.addProperty("chat", r.param("chat").trim());
            rating.addProperty("type", 5);
            rating.addProperty("time", System.currentTimeMillis() / 1000);
            s.db.table("old_ratings").add(rating);
            return v1Ok(new JsonObject());
        });
        // Host call, the back office: passes (pass=1) or refuses (pass=0, with the reason) the verification.
        s.route("H", "/old/v1/review", r -> {
            JsonObject u = s.db.users.get(r.param("phone"));
            if (u == null || v1(u) == null || v1(u).get("status").getAsInt() != 3) {
                return StubServer.Reply.status(404, "no verification under review");
            }
            boolean pass = "1".equals(r.param("pass"));
            v1(u).addProperty("status", pass ? 1 : 2);
            v1(u).addProperty("reason", pass ? "" : r.param("reason"));
            return StubServer.Reply.status(200, pass ? "passed" : "refused");
        });
    }

    /** The user's verification of the first user centre, or null. */
    private static JsonObject v1(JsonObject u) {
        return u.has("v1") ? u.getAsJsonObject("v1") : null;
    }

    private static StubServer.Reply apply(StubServer s, Req r, String kind, String[] fields, String[] photos) {
        JsonObject u = v1User(s, r);
        if (u == null) return Api.oldRelogin();
        JsonObject old = v1(u);
        if (old != null && old.get("status").getAsInt() == 3) return refuse("你已提交申请认证，我们正在认证中");
        if (old != null && old.get("status").getAsInt() == 1) return refuse("您已通过认证");
        for (String f : fields) {
            if (r.param(f).trim().isEmpty()) return refuse("请完善认证资料");
        }
        String card = r.param("certificate").trim().toUpperCase();
        if (!card.matches("\\d{17}[\\dX]|\\d{15}")) return refuse("身份证号格式不正确");
        Map<String, byte[]> files = files(r);
        for (String f : photos) {
            if (files.get(f) == null || files.get(f).length == 0) return refuse("请上传完整的照片");
        }
        JsonObject a = new JsonObject();
        a.addProperty("kind", kind);
        for (String f : fields) a.addProperty(f, r.param(f).trim());
        a.addProperty("certificate", card);
        a.addProperty("sex", card.length() == 18 && (card.charAt(16) - '0') % 2 == 0 ? "女" : "男");
        for (String f : photos) {
            String path = "uploads/verify/" + uid(u) + "-" + f + "-" + System.nanoTime() + ".jpg";
            s.db.files.put(FILE_HOST + "/" + path, files.get(f));
            a.addProperty(f, path);
        }
        a.addProperty("status", 3);
        a.addProperty("reason", "");
        a.addProperty("time", System.currentTimeMillis() / 1000);
        u.add("v1", a);
        return v1Ok(new JsonObject());
    }

    private static StubServer.Reply memberInfo(StubServer s, Req r, boolean store) {
        JsonObject u = v1User(s, r);
        if (u == null) return Api.oldRelogin();
        JsonObject a = v1(u);
        if (a == null || a.get("status").getAsInt() != 1) return refuse("您还未通过认证");
        if (store != "store".equals(str(a, "kind"))) return refuse(store ? "您不是商家用户" : "您不是个人用户");
        int cancelled = 0;
        int leaflets = 0;
        for (JsonObject o : s.db.orders) {
            if (!o.has("old") || !phone(u).equals(str(o, "phone"))) continue;
            if (num(o, "status") == 6) cancelled++;
            if (o.has("leaflet")) leaflets++;
        }
        JsonObject info = new JsonObject();
        info.addProperty("face", str(a, "face"));
        info.addProperty("name", str(u, "nickname"));
        info.addProperty("sex", str(a, "sex"));
        info.addProperty("realname", str(a, "real_name"));
        info.addProperty("phone", phone(u));
        info.addProperty("certificate", str(a, "certificate"));
        info.addProperty("email", str(u, "email"));
        info.addProperty("ed_cancel", cancelled);
        info.addProperty("time", u.has("time") ? (long) num(u, "time") : (long) num(a, "time"));
        info.addProperty("leaflet", leaflets);
        if (store) {
            info.addProperty("s_name", str(a, "business_name"));
            info.addProperty("business_type", str(a, "business_type"));
            info.addProperty("business_num", str(a, "business_num"));
        }
        JsonObject data = new JsonObject();
        data.add("user_info", info);
        return v1Ok(data);
    }

    private static StubServer.Reply newFace(StubServer s, Req r, JsonObject u) {
        byte[] photo = files(r).get("face");
        if (photo == null || photo.length == 0) return refuse("请上传头像");
        String path = "uploads/face/" + uid(u) + "-" + System.nanoTime() + ".jpg";
        s.db.files.put(FILE_HOST + "/" + path, photo);
        v1(u).addProperty("face", path);
        return v1Ok(new JsonObject());
    }

    private static boolean codeMatches(StubServer s, String phone, String code) {
        String sent = s.db.smsCodes.get(phone);
        return sent != null && !code.isEmpty() && sent.equals(code);
    }

    // ---------------------------------------------------------------- binding couriers: the application

    private static void bindCouriers(StubServer s) {
        // Applies to bind couriers: the shop, its keeper and five photos; reviewed by the back office.
        s.route("O", "user/my_bind", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            String status = bindStatus(u);
            if ("2".equals(status)) return refuse("申请资料审核中，请耐心等待");
            if ("3".equals(status)) return refuse("您已开通绑定途鸟功能");
            for (String f : new String[]{"shop_name", "realname", "card", "shop_address", "shop_tel"}) {
                if (r.param(f).trim().isEmpty()) return refuse("请完善申请资料");
            }
            if (!r.param("card").trim().matches("\\d{17}[\\dXx]")) return refuse("身份证号格式不正确");
            if (!r.param("shop_tel").trim().matches("1\\d{10}|0\\d{2,3}-?\\d{7,8}")) return refuse("联系电话格式不正确");
            String[] photos = {"card_img_1", "card_img_2", "card_img_3", "shop_own_card_img_1", "shop_img"};
            Map<String, byte[]> files = files(r);
            for (String f : photos) {
                if (files.get(f) == null || files.get(f).length == 0) return refuse("请上传完整的照片");
            }
            JsonObject a = new JsonObject();
            for (String f : new String[]{"shop_name", "realname", "card", "shop_address", "shop_tel"}) {
                a.addProperty(f, r.param(f).trim());
            }
            a.addProperty("card", r.param("card").trim().toUpperCase());
            for (String f : photos) {
                String path = "uploads/bind/" + uid(u) + "-" + f + ".jpg";
                s.db.files.put(FILE_HOST + "/" + path, files.get(f));
                a.addProperty(f, path);
            }
            a.addProperty("status", 2);
            a.addProperty("time", System.currentTimeMillis() / 1000);
            u.add("bindApply", a);
            return Api.oldOk("申请成功");
        });
        // The user centre's profile (user_type 2, tid = the user's own uid): the profile with bind, the state of the
        // application to bind couriers (1 none, 2 under review, 3 passed, 4 refused). Other profiles go to the other
        // areas' handlers.
        s.route("O", "user/profiles", r -> {
            if (!"2".equals(r.param("user_type"))) return null;
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            if (!r.param("tid").equals(uid(u))) return null;
            int orders = 0;
            int cancelled = 0;
            for (JsonObject o : s.db.orders) {
                if (!o.has("old") || !phone(u).equals(str(o, "phone"))) continue;
                orders++;
                if (num(o, "status") == 6) cancelled++;
            }
            JsonObject find = s.db.seed("oldmain").getAsJsonObject("find");
            JsonObject msg = new JsonObject();
            msg.addProperty("id", uid(u));
            msg.addProperty("username", str(u, "nickname"));
            msg.addProperty("phone", phone(u));
            msg.addProperty("face", str(u, "face"));
            msg.addProperty("type", type(u));
            msg.addProperty("is_verify", isVerify(u));
            msg.addProperty("level", levelName(s, u));
            msg.addProperty("order_pai", orders);
            msg.addProperty("cancel_pai", cancelled);
            msg.addProperty("bind", bindStatus(u));
            msg.add("find", find.get("find"));
            msg.add("find_url", find.get("find_url"));
            msg.addProperty("time", u.has("time") ? (long) num(u, "time") : 0);
            return Api.oldOk(msg);
        });
        // Host call, the back office: passes (pass=1) or refuses (pass=0) the application under review.
        s.route("H", "/old/bind/review", r -> {
            JsonObject u = s.db.users.get(r.param("phone"));
            if (u == null || !"2".equals(bindStatus(u))) return StubServer.Reply.status(404, "no application under review");
            u.getAsJsonObject("bindApply").addProperty("status", "1".equals(r.param("pass")) ? 3 : 4);
            return StubServer.Reply.status(200, "1".equals(r.param("pass")) ? "passed" : "refused");
        });
    }

    private static String type(JsonObject u) {
        return u.has("type") ? str(u, "type") : "1";
    }

    /**
     * The verification of the user's kind as the older screens read it (1 passed, 2 not applied, 3 under review,
     * 4 refused), from the review statuses the user area keeps (0 none, 1 under review, 2 passed, 3 refused).
     */
    private static String isVerify(JsonObject u) {
        String status = "1".equals(type(u)) ? "reviewerStatus" : "enterStatus";
        if (!u.has(status)) return u.has("is_verify") ? str(u, "is_verify") : "2";
        return new String[]{"2", "3", "1", "4", "5"}[(int) num(u, status)];
    }

    /** The member level the money spent on paid older orders reaches (the user area's levels, olduser.json). */
    private static String levelName(StubServer s, JsonObject u) {
        double spent = 0;
        for (JsonObject o : s.db.orders) {
            if (o.has("old") && phone(u).equals(str(o, "phone")) && o.has("paid") && o.get("paid").getAsBoolean()) {
                spent += num(o, "allmoney");
            }
        }
        String name = "";
        for (JsonElement e : s.db.seed("olduser").getAsJsonArray("levels")) {
            if (e.getAsJsonObject().get("score").getAsDouble() <= spent) name = str(e.getAsJsonObject(), "name");
        }
        return name;
    }

    /** 1 not applied, 2 under review, 3 passed, 4 refused. */
    private static String bindStatus(JsonObject u) {
        return u.has("bindApply") ? str(u.getAsJsonObject("bindApply"), "status") : "1";
    }

    // ---------------------------------------------------------------- orders by type

    private static void ordersByType(StubServer s) {
        // The user's older orders of a list of the island's order screens (uid and ucode, no client type), newest
        // first, ten a page: 1 waiting for a courier, 2 not picked up, 3 on the way, 4 delivered on time, 5 delivered
        // late (after lastest_time), 6 goods going back, 7 not completed (cancelled). The order lists of the main
        // map's screens go to the order area's handler.
        s.route("O", "Order/order_list_pai", r -> {
            if (!r.param("client_type").isEmpty()) return null;
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            int type = r.intParam("type", 0);
            if (type < 1 || type > 7) return refuse("订单类型有误");
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject o : s.db.orders) {
                if (o.has("old") && phone(u).equals(str(o, "phone")) && listType(o) == type) rows.add(0, row(s, o));
            }
            return Api.oldOk(page(rows, r.intParam("page", 1)));
        });
    }

    /** The island's order list an older order belongs to (0: none, e.g. not yet paid). */
    private static int listType(JsonObject o) {
        int status = (int) num(o, "status");
        if (status >= 1 && status <= 3) return status;
        if (status == 5) return 6;
        if (status == 6) return 7;
        if (status != 4) return 0;
        long delivered = 0;
        for (JsonElement e : o.getAsJsonArray("raddr")) {
            delivered = Math.max(delivered, (long) num(e.getAsJsonObject(), "receive_time"));
        }
        return delivered <= (long) num(o, "lastest_time") ? 4 : 5;
    }

    /** An older order as the island's order lists show it. */
    private static JsonObject row(StubServer s, JsonObject o) {
        JsonObject row = new JsonObject();
        for (String f : new String[]{"id", "num", "qid", "time", "expenses", "subscription", "offline_money", "pai_ui",
                "lastest_time", "lastest_time_m", "order_send"}) {
            if (o.has(f)) row.add(f, o.get(f));
        }
        row.addProperty("status_num", str(o, "status"));
        JsonObject laddr = o.getAsJsonObject("laddr");
        row.addProperty("laddr", str(laddr, "addr1"));
        row.addProperty("laddr_more", str(laddr, "addr2"));
        JsonArray raddr = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("raddr")) {
            JsonObject a = new JsonObject();
            a.addProperty("addr", str(e.getAsJsonObject(), "addr1"));
            a.addProperty("addr_more", str(e.getAsJsonObject(), "addr2"));
            raddr.add(a);
        }
        row.add("raddr", raddr);
        JsonObject city = cityByCode(s, str(laddr, "city_code"));
        JsonObject car = city == null ? null : car(city, str(o, "car_id"));
        row.addProperty("car_name", car == null ? "" : str(car, "name"));
        // chat: "1" the courier may be rated, "2" rated.
        row.addProperty("comment", "1".equals(str(o, "chat")) || "2".equals(str(o, "chat")) ? str(o, "chat") : "0");
        row.addProperty("cancel_time", (long) num(o, "cancel_time"));
        row.addProperty("lastest_return_time", (long) (num(o, "lastest_time") + num(o, "return_goods_time")));
        return row;
    }

    // ---------------------------------------------------------------- wallet records, monthly sums

    private static void bills(StubServer s) {
        // The wallet's records, the latest first: type 1 this month's, 2 this year's.
        s.route("O", "account/record", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            String type = r.param("type");
            if (!"1".equals(type) && !"2".equals(type)) return refuse("账单类型有误");
            Calendar now = Calendar.getInstance();
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject e : movements(s, u)) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(e.get("time").getAsLong());
                if (c.get(Calendar.YEAR) != now.get(Calendar.YEAR)) continue;
                if ("1".equals(type) && c.get(Calendar.MONTH) != now.get(Calendar.MONTH)) continue;
                JsonObject row = new JsonObject();
                row.add("desc", e.get("desc"));
                row.addProperty("type", e.get("type").getAsString());
                row.addProperty("money", money(e.get("money").getAsDouble()));
                row.addProperty("time", e.get("time").getAsLong() / 1000);
                rows.add(row);
            }
            return Api.oldOk(page(rows, r.intParam("page", 1)));
        });
        // What the month (yyyy-MM) cost (sum1) and brought in (sum2); the older answer with code 0.
        s.route("O", "Account/bill_sum", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            if (!r.param("time").matches("\\d{4}-\\d{2}")) return Api.oldReply(REFUSED, "月份有误", null);
            double spent = 0;
            double income = 0;
            for (JsonObject e : movements(s, u)) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(e.get("time").getAsLong());
                String month = String.format("%04d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
                if (!month.equals(r.param("time"))) continue;
                if (e.get("type").getAsInt() == 1) {
                    spent += e.get("money").getAsDouble();
                } else {
                    income += e.get("money").getAsDouble();
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("sum1", round(spent));
            data.addProperty("sum2", round(income));
            return v1Ok(data);
        });
    }

    /**
     * The user's money movements, the latest first: {time (ms), type (1 payment, 2 income), money, desc}: the rows of
     * "bills" and the user's paid older orders.
     */
    private static List<JsonObject> movements(StubServer s, JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : s.db.table("bills")) {
            if (!phone(u).equals(str(b, "phone"))) continue;
            JsonObject e = new JsonObject();
            e.add("time", b.get("time"));
            e.add("type", b.get("mode"));
            e.add("money", b.get("money"));
            e.add("desc", b.get("reason"));
            list.add(e);
        }
        for (JsonObject o : s.db.orders) {
            if (!o.has("old") || !phone(u).equals(str(o, "phone")) || !o.has("paid") || !o.get("paid").getAsBoolean()) {
                continue;
            }
            JsonObject e = new JsonObject();
            e.addProperty("time", o.has("createTime") ? (long) num(o, "createTime") : (long) num(o, "time") * 1000);
            e.addProperty("type", 1);
            e.addProperty("money", num(o, "allmoney"));
            e.addProperty("desc", "派单支付 " + str(o, "num"));
            list.add(e);
        }
        list.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return list;
    }

    // ---------------------------------------------------------------- complaints and appeals

    private static void complaints(StubServer s) {
        // A complaint about a courier by work number (sid: the complaining user; type 1), with the contact phone and
        // up to four photos; the complaints about an order's courier (no sid) go to the order area's handler.
        s.route("O", "user/add_complain", r -> {
            if (r.param("sid").isEmpty()) return null;
            return complaint(s, r, "complain");
        });
        // An appeal about an order (the courier's handling of it), with up to four photos.
        s.route("O", "user/add_appeal", r -> complaint(s, r, "appeal"));
    }

    private static StubServer.Reply complaint(StubServer s, Req r, String kind) throws Exception {
        JsonObject u = Api.oldUser(s, r);
        if (u == null) return Api.oldRelogin();
        if (!r.param("sid").equals(uid(u))) return refuse("投诉人有误");
        if (r.param("content").trim().isEmpty()) return refuse("请勾选投诉原因");
        JsonObject c = new JsonObject();
        c.addProperty("uid", uid(u));
        c.addProperty("kind", kind);
        c.addProperty("content", r.param("content").trim());
        if ("appeal".equals(kind)) {
            JsonObject o = myOrder(s, u, r.param("order_id"));
            if (o == null) return refuse("订单不存在");
            c.addProperty("order_id", str(o, "id"));
            c.addProperty("courier", str(o, "qid"));
        } else {
            c.addProperty("work_num", r.param("work_num"));
            c.addProperty("phone", r.param("phone"));
            JsonObject courier = courierByWorkNum(s, r.param("work_num"));
            c.addProperty("courier", courier == null ? "" : str(courier, "id"));
        }
        JsonArray images = new JsonArray();
        for (int i = 1; i <= 4; i++) {
            byte[] photo = files(r).get("image" + i);
            if (photo == null) continue;
            String path = "uploads/" + kind + "/" + uid(u) + "-" + System.nanoTime() + ".jpg";
            s.db.files.put(FILE_HOST + "/" + path, photo);
            images.add(path);
        }
        c.add("images", images);
        c.addProperty("time", System.currentTimeMillis() / 1000);
        s.db.table("old_work_complaints").add(c);
        return Api.oldOk("appeal".equals(kind) ? "申诉成功" : "投诉成功");
    }

    // ---------------------------------------------------------------- shared helpers

    /** The older order of the user with this id or number, or null. */
    private static JsonObject myOrder(StubServer s, JsonObject u, String idOrNum) {
        if (idOrNum.isEmpty()) return null;
        for (JsonObject o : s.db.orders) {
            if (o.has("old") && phone(u).equals(str(o, "phone"))
                    && (idOrNum.equals(str(o, "id")) || idOrNum.equals(str(o, "num")))) {
                return o;
            }
        }
        return null;
    }

    /** The earliest screens' user: the one whose older token the request carries as ucode (and uid, when sent). */
    private static JsonObject v1User(StubServer s, Req r) {
        String ucode = r.param("ucode");
        for (JsonObject u : s.db.users.values()) {
            if (!ucode.isEmpty() && ucode.equals(str(u, "ucode")) && (r.param("uid").isEmpty() || r.param("uid").equals(uid(u)))) {
                return u;
            }
        }
        return null;
    }

    /** The served city of this name (with its code), or null. */
    private static JsonObject cityByName(StubServer s, String name) {
        for (Map.Entry<String, JsonElement> e : s.db.seed("oldmain").getAsJsonObject("cities").entrySet()) {
            if (str(e.getValue().getAsJsonObject(), "name").equals(name)) {
                JsonObject c = e.getValue().getAsJsonObject().deepCopy();
                c.addProperty("code", e.getKey());
                return c;
            }
        }
        return null;
    }

    /** The served city of an area code (a district belongs to its city), or null. */
    private static JsonObject cityByCode(StubServer s, String areaCode) {
        if (areaCode.length() != 6) return null;
        JsonElement c = s.db.seed("oldmain").getAsJsonObject("cities").get(areaCode.substring(0, 4) + "00");
        return c == null ? null : c.getAsJsonObject();
    }

    /** The courier of this id (the order area's couriers), or null. */
    private static JsonObject courier(StubServer s, String id) {
        if (id.isEmpty()) return null;
        for (JsonElement e : s.db.seed("oldorder").getAsJsonArray("couriers")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The courier with this work number (the order area's couriers), or null. */
    private static JsonObject courierByWorkNum(StubServer s, String workNum) {
        if (workNum.isEmpty()) return null;
        for (JsonElement e : s.db.seed("oldorder").getAsJsonArray("couriers")) {
            if (workNum.equalsIgnoreCase(str(e.getAsJsonObject(), "work_num"))) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * The file parts of a multipart request by their part names (Req.files holds them under their file names: its
     * pattern takes the name="..." inside filename="...").
     */
    private static Map<String, byte[]> files(Req r) {
        Map<String, byte[]> files = new HashMap<>();
        String type = r.header("content-type");
        if (!type.startsWith("multipart/form-data")) return files;
        String delimiter = "--" + type.replaceAll("(?s).*boundary=\"?([^\";]+)\"?.*", "$1");
        // ISO-8859-1 keeps every byte as one char, so the parts' bytes come back unchanged.
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile(";\\s*name=\"([^\"]*)\"");
        for (String part : body.split(Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || part.length() < headerEnd + 6) continue;
            String head = part.substring(0, headerEnd);
            Matcher m = name.matcher(head);
            if (!head.contains("filename=") || !m.find()) continue;
            files.put(m.group(1), part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return files;
    }

    /** A page of ten rows as the older lists read it: {pages, data}. */
    private static JsonObject page(List<JsonElement> rows, int page) {
        page = Math.max(1, page);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) data.add(rows.get(i));
        JsonObject msg = new JsonObject();
        msg.addProperty("pages", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        msg.add("data", data);
        return msg;
    }

    /** The earliest older screens' success: code 0 with the fields directly under data. */
    private static StubServer.Reply v1Ok(JsonObject data) {
        JsonObject status = new JsonObject();
        status.addProperty("code", 0);
        status.addProperty("msg", "成功");
        JsonObject o = new JsonObject();
        o.add("status", status);
        o.add("data", data);
        return StubServer.Reply.json(o.toString());
    }

    private static StubServer.Reply refuse(String text) {
        return Api.oldReply(REFUSED, text, null);
    }

    private static String uid(JsonObject u) {
        return u.get("uid").getAsString();
    }

    static double num(JsonObject o, String name) {
        try {
            return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsDouble() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double v) {
        return String.format("%.2f", round(v));
    }
}
