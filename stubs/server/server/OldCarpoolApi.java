package server;

import static server.Api.km;
import static server.Api.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The requests of the older carpool and LTL line requests, and their tracking and rating.
 *
 * Seed (oldcarpool.json): the cities served (by city code, the area code's first four digits + "00"), the carpool
 * vehicle types with their fee rule (fee_shun: base, per tonne-km, per m³-km, ratio), the pricing of each service
 * (citypricedata), the main map's line tab ids (lineServices), carpool drivers' trips (start_in_minutes: how long
 * after the server's start the trip leaves; lat/lng: where the driver is at the start) and line drivers' lines (z_unit
 * yuan per kg, p_unit yuan per m³, min_price, sm_price/sh_price for fetching and delivering, time_day); each driver
 * (by uid) with jf (the average rating) over ratings ratings and order_qiang orders taken before this server.
 *
 * The user's requests are rows of the tables "carpool" and "line": the fields the app posted plus id, num, uid,
 * time (s), status (carpool: "1" waiting, "2" to be picked up, "4" on the way, "6" done, "7" cancelled, "0" not paid;
 * line: "1" waiting, "2" to be picked up, "3" on the way, "4" done, "5" cancelled), total_account, take_code,
 * driver_id (the trip or line chosen), qid (the uid of the driver who took it), chat ("1" may be rated, "2" rated),
 * goodser_u / driver_u (the faces the list rows show), and what was paid: paid (from the balance), dk_account (from
 * the gift credit money_give). Payment comes from the user's balance held here; a shortfall answers 10002.
 * Tables: carpool_driver_fixes (where a driver last reported being), carpool_ratings (Order/pinglun of car_type 2
 * carpool and 4 line).
 *
 * Host calls (a carpool or line driver's app): POST /old/carpool/take?id=&trip=, /old/carpool/pickup?id=&code=,
 * /old/carpool/deliver?id=, /old/line/take?id=, /old/line/pickup?id=&code=, /old/line/deliver?id=,
 * /old/driver/locate?uid=&lat=&lng=.
 */
final class OldCarpoolApi {
    /** The seed's trip times count from here. */
    private static final long START = System.currentTimeMillis();

    private OldCarpoolApi() {
    }

    static void register(StubServer s) {
        // The carpool vehicle types with their lengths.
        s.route("O", "city/car_info_shun", r -> {
            if (Api.oldUser(s, r) == null) return Api.oldRelogin();
            JsonArray types = new JsonArray();
            for (JsonElement e : seed(s).getAsJsonArray("carTypes")) {
                JsonObject t = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.add("id", t.get("id"));
                o.add("name", t.get("name"));
                o.add("car_width", t.get("car_width").deepCopy());
                types.add(o);
            }
            return Api.oldOk(types);
        });

        registerShared(s);
        registerCarpool(s);
        registerLine(s);
        registerDrivers(s);

        // Host call, standing in for the line driver's app: the driver chosen for a line request takes it; answers
        // the push to hand the shipper's app. POST /old/line/take?id=REQUEST
        s.route("H", "/old/line/take", r -> {
            JsonObject g = find(s.db.table("line"), r.param("id"));
            if (g == null) return StubServer.Reply.status(404, "no such request");
            if (!"1".equals(str(g, "status")) || str(g, "driver_id").isEmpty()) {
                return StubServer.Reply.status(409, "no driver chosen, or not waiting");
            }
            g.addProperty("status", "2");
            g.addProperty("take_code", String.format("%04d", Api.RANDOM.nextInt(10000)));
            JsonObject l = find(seed(s).getAsJsonArray("lines"), str(g, "driver_id"));
            g.addProperty("qid", str(l, "uid"));
            // The pass-through message the shipper's app is pushed (LingWaitActivity hears "[专线]").
            return StubServer.Reply.status(200, "[专线]您的订单" + str(g, "num") + "已被司机" + str(l, "username") + "接单");
        });
        // Host calls, the line driver's app: picks the goods up with the pickup code the shipper gave, and delivers.
        s.route("H", "/old/line/pickup", r -> pickUp(s.db.table("line"), r, "3"));
        s.route("H", "/old/line/deliver", r -> deliver(s.db.table("line"), r, "3", "4"));

        // Host call, the driver's app of a trip a waiting carpool request suits (one of the drivers it was pushed
        // to): the driver takes it. POST /old/carpool/take?id=REQUEST&trip=TRIP
        s.route("H", "/old/carpool/take", r -> {
            JsonObject g = find(s.db.table("carpool"), r.param("id"));
            JsonObject t = find(seed(s).getAsJsonArray("carpoolTrips"), r.param("trip"));
            if (g == null || t == null) return StubServer.Reply.status(404, "no such request or trip");
            if (!"1".equals(str(g, "status"))) return StubServer.Reply.status(409, "the request is not waiting");
            if (!matchingTrips(s, g).contains(t)) return StubServer.Reply.status(409, "the trip doesn't suit the request");
            g.addProperty("status", "2");
            g.addProperty("driver_id", str(t, "id"));
            g.addProperty("qid", str(t, "uid"));
            g.addProperty("take_code", String.format("%04d", Api.RANDOM.nextInt(10000)));
            return StubServer.Reply.status(200, "taken");
        });
        // Host calls, the carpool driver's app: picks the goods up with the pickup code the shipper gave, and delivers.
        s.route("H", "/old/carpool/pickup", r -> pickUp(s.db.table("carpool"), r, "4"));
        s.route("H", "/old/carpool/deliver", r -> deliver(s.db.table("carpool"), r, "4", "6"));

        // Host call, a carpool or line driver's app: where the driver is now. POST /old/driver/locate?uid=&lat=&lng=
        s.route("H", "/old/driver/locate", r -> {
            JsonObject d = driver(s, r.param("uid"));
            if (d == null) return StubServer.Reply.status(404, "no such driver");
            s.db.table("carpool_driver_fixes").removeIf(f -> str(f, "uid").equals(r.param("uid")));
            JsonObject fix = new JsonObject();
            fix.addProperty("uid", r.param("uid"));
            fix.addProperty("lat", r.doubleParam("lat", 0));
            fix.addProperty("lng", r.doubleParam("lng", 0));
            s.db.table("carpool_driver_fixes").add(fix);
            return StubServer.Reply.status(200, "located");
        });
    }

    /** A taken request (status "2") picked up with its pickup code: it goes on its way (status onTheWay). */
    private static StubServer.Reply pickUp(List<JsonObject> table, Req r, String onTheWay) {
        JsonObject g = find(table, r.param("id"));
        if (g == null) return StubServer.Reply.status(404, "no such request");
        if (!"2".equals(str(g, "status"))) return StubServer.Reply.status(409, "the request is not waiting for pickup");
        if (!str(g, "take_code").equals(r.param("code"))) return StubServer.Reply.status(409, "wrong pickup code");
        g.addProperty("status", onTheWay);
        return StubServer.Reply.status(200, "picked up");
    }

    /** A request on its way delivered: done, and its driver may be rated. */
    private static StubServer.Reply deliver(List<JsonObject> table, Req r, String onTheWay, String done) {
        JsonObject g = find(table, r.param("id"));
        if (g == null) return StubServer.Reply.status(404, "no such request");
        if (!onTheWay.equals(str(g, "status"))) return StubServer.Reply.status(409, "the request is not on the way");
        g.addProperty("status", done);
        g.addProperty("chat", "1");
        return StubServer.Reply.status(200, "delivered");
    }

    /**
     * Requests the city orders answer too (OldOrderApi), answered here for the carpool and line drivers: a driver's
     * profile (the rating screen's) and the rating of a finished carpool or line request.
     */
    private static void registerDrivers(StubServer s) {
        // A carpool or line driver's profile (tid = the driver's uid); others go to the other areas' handlers.
        s.route("O", "user/profiles", r -> {
            if (Api.oldUser(s, r) == null) return Api.oldRelogin();
            JsonObject d = driver(s, r.param("tid"));
            if (d == null) return null;
            JsonObject msg = new JsonObject();
            msg.add("id", d.get("uid"));
            for (String f : new String[]{"username", "phone", "face"}) msg.add(f, d.get(f));
            msg.addProperty("order_qiang", taken(s, d));
            msg.addProperty("avg", avg(s, d));
            return Api.oldOk(msg);
        });
        // Rates the driver who carried a finished carpool (car_type 2) or line (4) request; city orders (1) go on.
        s.route("O", "Order/pinglun", r -> {
            String carType = r.param("car_type");
            if (!"2".equals(carType) && !"4".equals(carType)) return null;
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            double stars = r.doubleParam("type", 0);
            if (stars < 1 || stars > 5) return Api.oldReply(10007, "请给司机评分", null);
            if (r.param("chat").trim().isEmpty()) return Api.oldReply(10007, "请选择评论", null);
            JsonObject g = null;
            for (JsonObject row : s.db.table("2".equals(carType) ? "carpool" : "line")) {
                if (str(row, "num").equals(r.param("num")) && str(row, "uid").equals(str(u, "uid"))) g = row;
            }
            if (g == null || !"1".equals(str(g, "chat")) || !str(g, "qid").equals(r.param("touid"))) {
                return Api.oldReply(10007, "该订单不能评价", null);
            }
            g.addProperty("chat", "2");
            JsonObject rating = new JsonObject();
            rating.addProperty("touid", r.param("touid"));
            rating.addProperty("uid", str(u, "uid"));
            rating.addProperty("num", r.param("num"));
            rating.addProperty("car_type", carType);
            rating.addProperty("chat", r.param("chat"));
            rating.addProperty("type", stars);
            rating.addProperty("time", System.currentTimeMillis() / 1000);
            s.db.table("carpool_ratings").add(rating);
            return Api.oldOk("评论成功");
        });
    }

    /**
     * Requests other areas answer too (city/city_car_check and the main map's pricing: OldMainApi; order/checkuserz and
     * user/history_address: the city orders, OldOrderApi), answered here for what these jobs own: the pricing of the
     * carpool vehicle types and of the line tab, the user's gift credit, the addresses of earlier carpool (list_type 2)
     * and line (3) requests; the rest goes to the other areas' handlers.
     */
    private static void registerShared(StubServer s) {
        // The pricing of a carpool vehicle type or of the line service in the city of the area code.
        s.route("O", "city/city_car_check", r -> {
            if (Api.oldUser(s, r) == null) return Api.oldRelogin();
            JsonObject price = pricing(s, r.param("car_id"), r.param("city_code"));
            return price == null ? null : Api.oldOk(price);
        });
        // The gift credit the user may deduct from a fare.
        s.route("O", "order/checkuserz", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject msg = new JsonObject();
            msg.addProperty("money_give", num(u, "money_give"));
            return Api.oldOk(msg);
        });
        // The addresses of the user's earlier carpool (list_type 2) and line (3) requests, newest first.
        s.route("O", "user/history_address", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            String type = r.param("list_type");
            return type.equals("2") || type.equals("3") ? Api.oldOk(historyAddresses(s, u, type)) : null;
        });
    }

    private static void registerCarpool(StubServer s) {
        // Posts a carpool request and pays its prepayment from the balance (less the gift credit it deducts).
        s.route("O", "carpool/goodser_add", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            if (r.param("end_address").trim().isEmpty() || r.param("end_lat").isEmpty()) {
                return Api.oldReply(10003, "请选择送达地址", null);
            }
            if (r.param("goods_type").trim().isEmpty() || r.doubleParam("weight", -1) <= 0
                    || r.doubleParam("bulk", -1) < 0) {
                return Api.oldReply(10003, "请选择货物详情", null);
            }
            JsonObject type = carType(s, r.param("car_type"));
            if (type == null) return Api.oldReply(10013, "该车型暂未开通", null);
            if (city(s, r.param("start_city_code")) == null) return Api.oldReply(10011, "该城市暂未开通服务", null);
            JsonObject price = seed(s).getAsJsonObject("carpool");
            boolean bid = "2".equals(r.param("is_account"));
            double base = bid ? r.doubleParam("account", 0) : r.doubleParam("expenses", 0);
            double ins = r.doubleParam("ins_fee", 0);
            if (base <= 0) return Api.oldReply(10003, "运费有误，请重新计价", null);
            if (bid && base < round(r.doubleParam("expenses", 0) * num(price, "price_lowest"))) {
                return Api.oldReply(10003, "出价不能低于" + round(r.doubleParam("expenses", 0) * num(price, "price_lowest")) + "元", null);
            }
            double[] pay = prepay(base, "2".equals(r.param("pay_type")), num(price, "subscription"),
                    num(price, "price_dikou"), num(u, "money_give"), ins);

            JsonObject g = new JsonObject();
            String id = s.db.newOid();
            g.addProperty("id", id);
            g.addProperty("num", "SF" + id);
            g.addProperty("qid", "");
            g.addProperty("uid", u.get("uid").getAsString());
            g.addProperty("time", System.currentTimeMillis() / 1000);
            for (String f : new String[]{"start_address", "start_city_code", "start_phone", "end_address",
                    "end_city_code", "end_phone", "goods_type", "car_type", "car_width", "weight_unit", "nums",
                    "other_remark", "other_service", "is_account", "pay_type", "yufei", "huokuan"}) {
                g.addProperty(f, r.param(f));
            }
            for (String f : new String[]{"start_lat", "start_lon", "end_lat", "end_lon", "weight", "bulk",
                    "ins_account", "ins_fee", "expenses", "account"}) {
                g.addProperty(f, r.doubleParam(f, 0));
            }
            g.addProperty("send_time", (long) r.doubleParam("send_time", 0));
            g.addProperty("car_type_name", type.get("name").getAsString());
            g.addProperty("total_account", round(base + ins));
            g.addProperty("take_code", "");
            g.addProperty("driver_id", "");
            g.addProperty("chat", "0");
            JsonObject face = new JsonObject();
            face.addProperty("face", str(u, "face"));
            g.add("goodser_u", face);
            s.db.table("carpool").add(g);

            StubServer.Reply shortfall = pay(u, g, pay[0], pay[1]);
            if (shortfall != null) {
                g.addProperty("status", "0");
                return shortfall;
            }
            g.addProperty("status", "1");
            return Api.oldOk(id);
        });
        // One of the user's carpool requests, with the number of drivers on its way it was pushed to, and where its
        // driver is once one took it.
        s.route("O", "carpool/get_goodser", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject g = own(s.db.table("carpool"), u, r.param("id"));
            if (g == null) return Api.oldReply(10003, "需求不存在", null);
            JsonObject msg = g.deepCopy();
            msg.addProperty("push_num", matchingTrips(s, g).size());
            JsonObject trip = find(seed(s).getAsJsonArray("carpoolTrips"), str(g, "driver_id"));
            if (trip != null) msg.add("driver_data", position(s, trip));
            return Api.oldOk(msg);
        });
        // The drivers whose trips suit a request: same cities, same vehicle type, room for the goods, not yet left;
        // sort 1 nearest to the user (now_lat, now_lon), 2 leaving first.
        s.route("O", "carpool/driver_for_goodser", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject g = own(s.db.table("carpool"), u, r.param("id"));
            if (g == null) return Api.oldReply(10003, "需求不存在", null);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : matchingTrips(s, g)) {
                rows.add(tripRow(s, t, r.doubleParam("now_lat", Double.NaN), r.doubleParam("now_lon", Double.NaN)));
            }
            sortTrips(rows, r.param("sort"));
            return Api.oldOk(toArray(rows));
        });
        // Cancels a request not yet picked up (waiting, or taken: the list asks first) and refunds what it paid.
        s.route("O", "carpool/goodser_for_cancel", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject g = own(s.db.table("carpool"), u, r.param("id"));
            if (g == null) return Api.oldReply(10003, "需求不存在", null);
            String status = str(g, "status");
            if (!"1".equals(status) && !"2".equals(status)) return Api.oldReply(10003, "该需求已取货，不能取消", null);
            g.addProperty("status", "7");
            return Api.oldOk("取消成功，已退回" + refund(u, g) + "元");
        });
        // One driver's trip.
        s.route("O", "carpool/get_driver", r -> {
            if (Api.oldUser(s, r) == null) return Api.oldRelogin();
            JsonObject t = find(seed(s).getAsJsonArray("carpoolTrips"), r.param("id"));
            if (t == null) return Api.oldReply(10003, "司机行程不存在", null);
            JsonObject msg = tripRow(s, t, Double.NaN, Double.NaN);
            for (String f : new String[]{"car_num", "start_lat", "start_lon", "end_lat", "end_lon"}) {
                msg.add(f, t.get(f));
            }
            return Api.oldOk(msg);
        });
        // The trips not yet left, a page at a time; sort 1 nearest to where the user last was, 2 leaving first.
        s.route("O", "carpool/get_driver_list", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            double[] here = lastPosition(s, u);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : seed(s).getAsJsonArray("carpoolTrips")) {
                JsonObject t = e.getAsJsonObject();
                if (startTime(t) > System.currentTimeMillis() / 1000) rows.add(tripRow(s, t, here[0], here[1]));
            }
            sortTrips(rows, Double.isNaN(here[0]) ? "2" : r.param("sort"));
            return Api.oldOk(page(rows, r));
        });
    }

    private static void registerLine(StubServer s) {
        // Posts a line request; its driver is chosen (and paid) later.
        s.route("O", "line/add_goodser_line", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            if (r.param("end_address").trim().isEmpty() || r.param("end_area_code").isEmpty()) {
                return Api.oldReply(10003, "请选择送达地址", null);
            }
            if (r.param("goods_type").trim().isEmpty() || r.doubleParam("weight", -1) <= 0
                    || r.doubleParam("bulk", -1) < 0) {
                return Api.oldReply(10003, "请选择货物详情", null);
            }
            if (city(s, r.param("start_area_code")) == null || city(s, r.param("end_area_code")) == null) {
                return Api.oldReply(10011, "该城市暂未开通专线服务", null);
            }
            JsonObject g = new JsonObject();
            String id = s.db.newOid();
            g.addProperty("id", id);
            g.addProperty("num", "ZX" + id);
            g.addProperty("qid", "");
            g.addProperty("uid", u.get("uid").getAsString());
            g.addProperty("status", "1");
            g.addProperty("time", System.currentTimeMillis() / 1000);
            for (String end : new String[]{"start_", "end_"}) {
                for (String f : new String[]{"address", "province", "city", "area", "area_code", "phone"}) {
                    g.addProperty(end + f, r.param(end + f));
                }
                g.addProperty(end + "lat", r.doubleParam(end + "lat", 0));
                g.addProperty(end + "lon", r.doubleParam(end + "lon", 0));
            }
            for (String f : new String[]{"goods_type", "type_remark", "weight_unit", "nums", "other_service",
                    "is_book", "yufei", "huokuan", "is_sm", "is_sh"}) {
                g.addProperty(f, r.param(f));
            }
            for (String f : new String[]{"weight", "bulk", "ins_account", "ins_fee"}) {
                g.addProperty(f, r.doubleParam(f, 0));
            }
            g.addProperty("send_time", (long) r.doubleParam("send_time", 0));
            g.addProperty("total_account", 0.0);
            g.addProperty("driver_id", "");
            g.addProperty("take_code", "");
            g.addProperty("chat", "0");
            JsonObject driver = new JsonObject();
            driver.addProperty("face", "");
            driver.addProperty("username", "");
            g.add("driver_u", driver);
            s.db.table("line").add(g);
            return Api.oldOk(id);
        });
        // One of the user's line requests, with where its driver is once one took it.
        s.route("O", "line/get_goodser_one", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject g = own(s.db.table("line"), u, r.param("id"));
            if (g == null) return Api.oldReply(10003, "需求不存在", null);
            JsonObject msg = g.deepCopy();
            JsonObject line = find(seed(s).getAsJsonArray("lines"), str(g, "driver_id"));
            if (line != null) msg.add("driver_data", position(s, line));
            return Api.oldOk(msg);
        });
        // The lines that serve a request (its cities and the fetching, delivering and cold chain it asks for), each
        // with its price for these goods; order 1 fastest, 2 cold chain only, 3 lowest starting price, 4 lowest
        // price per m³, 5 lowest price per kg.
        s.route("O", "line/goodser_get_driver", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject g = own(s.db.table("line"), u, r.param("id"));
            if (g == null) return Api.oldReply(10003, "需求不存在", null);
            List<JsonObject> lines = matchingLines(s, g);
            if (lines.isEmpty()) return Api.oldReply(10009, "该线路暂无专线司机", null);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject l : lines) {
                JsonObject row = lineRow(s, l);
                row.addProperty("price", freight(l, g));
                rows.add(row);
            }
            return Api.oldOk(toArray(sortLines(rows, r.param("order"))));
        });
        // All lines, a page at a time, in the order asked for (as above); price = the line's starting price.
        s.route("O", "line/get_driver_list", r -> {
            if (Api.oldUser(s, r) == null) return Api.oldRelogin();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : seed(s).getAsJsonArray("lines")) {
                JsonObject row = lineRow(s, e.getAsJsonObject());
                row.add("price", e.getAsJsonObject().get("min_price"));
                rows.add(row);
            }
            return Api.oldOk(page(sortLines(rows, r.param("order")), r));
        });
        // One line: its route, rates and what fetching and delivering cost.
        s.route("O", "line/get_driver_one", r -> {
            if (Api.oldUser(s, r) == null) return Api.oldRelogin();
            JsonObject l = find(seed(s).getAsJsonArray("lines"), r.param("id"));
            if (l == null) return Api.oldReply(10003, "专线不存在", null);
            JsonObject msg = new JsonObject();
            for (String f : new String[]{"start_city", "start_area", "end_city", "end_area", "z_unit", "p_unit",
                    "time_day", "min_price", "other_service"}) {
                msg.add(f, l.get(f));
            }
            msg.addProperty("sm_str", offers(l, "上门取货") ? "上门取货" + str(l, "sm_price") + "元" : "不提供上门取货");
            msg.addProperty("sh_str", offers(l, "送货上门") ? "送货上门" + str(l, "sh_price") + "元" : "不提供送货上门");
            return Api.oldOk(msg);
        });
        // What a request costs on a line: the freight for its goods, fetching and delivering if asked for, its
        // insurance, and the deduction and deposit rates of the start city.
        s.route("O", "line/price_for_goodser", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject g = own(s.db.table("line"), u, r.param("goodser_id"));
            if (g == null) return Api.oldReply(10003, "需求不存在", null);
            JsonObject l = find(seed(s).getAsJsonArray("lines"), r.param("driver_id"));
            if (l == null) return Api.oldReply(10003, "专线不存在", null);
            return Api.oldOk(quote(s, l, g));
        });
        // Chooses the line's driver for a waiting request and pays from the balance: pay_type 1 the whole fare,
        // 2 the deposit (the freight × subscription), each less the deduction, plus insurance, fetching, delivering.
        s.route("O", "line/config_driver", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject g = own(s.db.table("line"), u, r.param("id"));
            if (g == null) return Api.oldReply(10003, "需求不存在", null);
            if (!"1".equals(str(g, "status")) || !str(g, "driver_id").isEmpty()) {
                return Api.oldReply(10003, "该需求已选择司机", null);
            }
            JsonObject l = find(seed(s).getAsJsonArray("lines"), r.param("driver_id"));
            if (l == null || !matchingLines(s, g).contains(l)) return Api.oldReply(10003, "该专线不承运此需求", null);
            JsonObject q = quote(s, l, g);
            double extra = num(q, "ins_fee") + num(q, "sm_price") + num(q, "sh_price");
            double[] pay = prepay(num(q, "total_account"), "2".equals(r.param("pay_type")), num(q, "subscription"),
                    num(q, "dikou"), num(u, "money_give"), extra);
            StubServer.Reply shortfall = pay(u, g, pay[0], pay[1]);
            if (shortfall != null) return shortfall;
            g.addProperty("driver_id", str(l, "id"));
            g.addProperty("pay_type", r.param("pay_type"));
            g.addProperty("total_account", round(num(q, "total_account") + extra));
            JsonObject driver = new JsonObject();
            driver.add("face", l.get("face"));
            driver.add("username", l.get("username"));
            g.add("driver_u", driver);
            JsonObject msg = new JsonObject();
            msg.addProperty("id", str(g, "id"));
            msg.addProperty("total_account", pay[0]);
            JsonArray at = new JsonArray();
            at.add(position(s, l));
            msg.add("tuniao", at);
            return Api.oldOk(msg);
        });
        // The driver who took a request.
        s.route("O", "line/get_son_info", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject g = own(s.db.table("line"), u, r.param("id"));
            if (g == null) return Api.oldReply(10003, "需求不存在", null);
            JsonObject l = find(seed(s).getAsJsonArray("lines"), str(g, "driver_id"));
            if (l == null || "1".equals(str(g, "status")) || "5".equals(str(g, "status"))) {
                return Api.oldReply(10003, "司机尚未接单", null);
            }
            JsonObject msg = new JsonObject();
            msg.addProperty("id", str(g, "id"));
            msg.add("username", l.get("username"));
            msg.addProperty("order_qiang", taken(s, l));
            msg.addProperty("avg", avg(s, l));
            msg.add("face", l.get("face"));
            msg.add("phone", l.get("phone"));
            JsonObject at = position(s, l);
            msg.add("lat", at.get("lat"));
            msg.add("lng", at.get("lng"));
            msg.add("start_lat", l.get("start_lat"));
            msg.add("start_lon", l.get("start_lon"));
            return Api.oldOk(msg);
        });
        // Cancels a request not yet on its way and refunds what it paid.
        s.route("O", "line/cancel_goodser", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject g = own(s.db.table("line"), u, r.param("id"));
            if (g == null) return Api.oldReply(10003, "需求不存在", null);
            String status = str(g, "status");
            if (!"1".equals(status) && !"2".equals(status)) return Api.oldReply(10003, "该订单当前不能取消", null);
            g.addProperty("status", "5");
            return Api.oldOk("取消成功，已退回" + refund(u, g) + "元");
        });
    }

    /**
     * The citypricedata of a carpool vehicle type or of a line tab in the city of the area code, or null when
     * the id is neither or the city isn't served.
     */
    static JsonObject pricing(StubServer s, String carId, String areaCode) {
        if (city(s, areaCode) == null) return null;
        JsonObject type = carType(s, carId);
        JsonObject price;
        if (type != null) {
            price = seed(s).getAsJsonObject("carpool").deepCopy();
            price.add("fee_shun", type.get("fee_shun"));
        } else if (contains(seed(s).getAsJsonArray("lineServices"), carId)) {
            price = seed(s).getAsJsonObject("line").deepCopy();
        } else {
            return null;
        }
        price.addProperty("car_id", carId);
        price.addProperty("city_code", cityCode(areaCode));
        return price;
    }

    /** The addresses of the user's earlier requests of a list type (2 carpool, 3 line), newest first. */
    static JsonArray historyAddresses(StubServer s, JsonObject u, String listType) {
        JsonArray list = new JsonArray();
        List<JsonObject> rows = "2".equals(listType) ? s.db.table("carpool")
                : "3".equals(listType) ? s.db.table("line") : new ArrayList<JsonObject>();
        Set<String> seen = new LinkedHashSet<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject g = rows.get(i);
            if (!g.get("uid").getAsString().equals(u.get("uid").getAsString())) continue;
            for (String end : new String[]{"start_", "end_"}) {
                String address = str(g, end + "address");
                if (!seen.add(address)) continue;
                String code = g.has(end + "area_code") ? str(g, end + "area_code") : str(g, end + "city_code");
                JsonObject a = new JsonObject();
                a.addProperty("addr1", address);
                a.addProperty("addr2", "");
                a.add("lat", g.get(end + "lat"));
                a.add("lng", g.get(end + "lon"));
                a.addProperty("prov", str(g, end + "province"));
                a.addProperty("city", str(g, end + "city"));
                a.addProperty("area", str(g, end + "area"));
                a.addProperty("city_code", code);
                a.addProperty("phone", str(g, end + "phone"));
                list.add(a);
            }
        }
        return list;
    }

    private static JsonObject seed(StubServer s) {
        return s.db.seed("oldcarpool");
    }

    /** The served city of an area code, or null. */
    private static JsonObject city(StubServer s, String areaCode) {
        JsonObject cities = seed(s).getAsJsonObject("cities");
        String code = cityCode(areaCode);
        return cities.has(code) ? cities.getAsJsonObject(code) : null;
    }

    private static String cityCode(String areaCode) {
        return areaCode == null || areaCode.length() < 4 ? "" : areaCode.substring(0, 4) + "00";
    }

    private static JsonObject carType(StubServer s, String id) {
        return find(seed(s).getAsJsonArray("carTypes"), id);
    }

    /** Trips from and to the request's cities with its vehicle type and room for its goods, not yet left. */
    private static List<JsonObject> matchingTrips(StubServer s, JsonObject g) {
        List<JsonObject> trips = new ArrayList<>();
        for (JsonElement e : seed(s).getAsJsonArray("carpoolTrips")) {
            JsonObject t = e.getAsJsonObject();
            if (cityCode(str(t, "start_city_code")).equals(cityCode(str(g, "start_city_code")))
                    && cityCode(str(t, "end_city_code")).equals(cityCode(str(g, "end_city_code")))
                    && str(t, "car_type").equals(str(g, "car_type"))
                    && num(t, "weight") >= num(g, "weight") && num(t, "bulk") >= num(g, "bulk")
                    && startTime(t) > System.currentTimeMillis() / 1000) {
                trips.add(t);
            }
        }
        return trips;
    }

    /** When a trip leaves (s). */
    private static long startTime(JsonObject t) {
        return START / 1000 + t.get("start_in_minutes").getAsLong() * 60;
    }

    /** A trip as the driver rows show it, with its driver's distance (m) from the point, if one is given. */
    private static JsonObject tripRow(StubServer s, JsonObject t, double lat, double lng) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "uid", "face", "username", "loading_status", "car_type_name", "weight",
                "bulk", "start_address", "end_address"}) {
            o.add(f, t.get(f));
        }
        o.addProperty("start_time", startTime(t));
        if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
            JsonObject at = position(s, t);
            o.addProperty("distance", Math.round(km(lat, lng, num(at, "lat"), num(at, "lng")) * 1000));
        }
        return o;
    }

    private static void sortTrips(List<JsonObject> rows, String sort) {
        if ("1".equals(sort)) {
            rows.sort(Comparator.comparingDouble(o -> num(o, "distance")));
        } else {
            rows.sort(Comparator.comparingLong(o -> o.get("start_time").getAsLong()));
        }
    }

    /** Where the user last reported being (the main map's location report), else the start of their last request. */
    private static double[] lastPosition(StubServer s, JsonObject u) {
        if (u.has("location") && u.get("location").isJsonObject()) {
            JsonObject loc = u.getAsJsonObject("location");
            return new double[]{num(loc, "lat"), num(loc, "lng")};
        }
        List<JsonObject> rows = s.db.table("carpool");
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i).get("uid").getAsString().equals(u.get("uid").getAsString())) {
                return new double[]{num(rows.get(i), "start_lat"), num(rows.get(i), "start_lon")};
            }
        }
        return new double[]{Double.NaN, Double.NaN};
    }

    /** The carpool trip or line of the driver with this uid, or null. */
    private static JsonObject driver(StubServer s, String uid) {
        for (String list : new String[]{"carpoolTrips", "lines"}) {
            for (JsonElement e : seed(s).getAsJsonArray(list)) {
                if (str(e.getAsJsonObject(), "uid").equals(uid)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Where the driver of a trip or line last reported being, else where the seed has the driver: {lat, lng}. */
    private static JsonObject position(StubServer s, JsonObject d) {
        JsonObject at = new JsonObject();
        at.add("lat", d.get("lat"));
        at.add("lng", d.get("lng"));
        for (JsonObject f : s.db.table("carpool_driver_fixes")) {
            if (str(f, "uid").equals(str(d, "uid"))) {
                at.add("lat", f.get("lat"));
                at.add("lng", f.get("lng"));
            }
        }
        return at;
    }

    /** The requests the driver has taken: those before this server, and the carpool and line requests taken here. */
    private static int taken(StubServer s, JsonObject d) {
        int n = (int) num(d, "order_qiang");
        for (String table : new String[]{"carpool", "line"}) {
            for (JsonObject g : s.db.table(table)) {
                if (str(g, "qid").equals(str(d, "uid"))) n++;
            }
        }
        return n;
    }

    /** The driver's average rating: the seed's ratings and those given here, to one decimal. */
    private static double avg(StubServer s, JsonObject d) {
        double sum = num(d, "jf") * num(d, "ratings");
        double n = num(d, "ratings");
        for (JsonObject r : s.db.table("carpool_ratings")) {
            if (str(r, "touid").equals(str(d, "uid"))) {
                sum += num(r, "type");
                n++;
            }
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    /** Lines between the request's cities that offer the fetching, delivering and cold chain it asks for. */
    private static List<JsonObject> matchingLines(StubServer s, JsonObject g) {
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement e : seed(s).getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            if (cityCode(str(l, "start_area_code")).equals(cityCode(str(g, "start_area_code")))
                    && cityCode(str(l, "end_area_code")).equals(cityCode(str(g, "end_area_code")))
                    && (!"1".equals(str(g, "is_sm")) || offers(l, "上门取货"))
                    && (!"1".equals(str(g, "is_sh")) || offers(l, "送货上门"))
                    && (!str(g, "other_service").contains("冷藏货运") || offers(l, "冷藏货运"))) {
                lines.add(l);
            }
        }
        return lines;
    }

    private static boolean offers(JsonObject line, String service) {
        for (String x : str(line, "other_service").split(",")) {
            if (x.equals(service)) return true;
        }
        return false;
    }

    /** A line as the driver rows show it. */
    private static JsonObject lineRow(StubServer s, JsonObject l) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "uid", "start_city", "start_area", "end_city", "end_area", "z_unit",
                "p_unit", "time_day", "min_price", "other_service"}) {
            o.add(f, l.get(f));
        }
        JsonObject driver = new JsonObject();
        driver.add("face", l.get("face"));
        driver.add("username", l.get("username"));
        driver.addProperty("jf", avg(s, l));
        o.add("driver_u", driver);
        return o;
    }

    private static List<JsonObject> sortLines(List<JsonObject> rows, String order) {
        List<JsonObject> out = new ArrayList<>(rows);
        switch (order) {
            case "2":
                out.removeIf(o -> !offers(o, "冷藏货运"));
                out.sort(Comparator.comparingDouble(o -> num(o, "time_day")));
                break;
            case "3":
                out.sort(Comparator.comparingDouble(o -> num(o, "min_price")));
                break;
            case "4":
                out.sort(Comparator.comparingDouble(o -> num(o, "p_unit")));
                break;
            case "5":
                out.sort(Comparator.comparingDouble(o -> num(o, "z_unit")));
                break;
            default:
                out.sort(Comparator.comparingDouble(o -> num(o, "time_day")));
                break;
        }
        return out;
    }

    /** The freight of a request's goods on a line: weight (t) by the kg rate or volume by the m³ rate, at least min_price. */
    private static double freight(JsonObject l, JsonObject g) {
        double byWeight = num(g, "weight") * 1000 * num(l, "z_unit");
        double byVolume = num(g, "bulk") * num(l, "p_unit");
        return round(Math.max(num(l, "min_price"), Math.max(byWeight, byVolume)));
    }

    private static JsonObject quote(StubServer s, JsonObject l, JsonObject g) {
        JsonObject price = pricing(s, seed(s).getAsJsonArray("lineServices").get(0).getAsString(),
                str(g, "start_area_code"));
        JsonObject q = new JsonObject();
        q.addProperty("total_account", freight(l, g));
        q.addProperty("sm_price", "1".equals(str(g, "is_sm")) ? num(l, "sm_price") : 0);
        q.addProperty("sh_price", "1".equals(str(g, "is_sh")) ? num(l, "sh_price") : 0);
        q.addProperty("ins_fee", num(g, "ins_fee"));
        q.addProperty("dikou", num(price, "price_dikou"));
        q.addProperty("subscription", num(price, "subscription"));
        return q;
    }

    /**
     * What to pay now and what the gift credit deducts, as the forms show it: the fare (or, as a deposit, the fare
     * × subscription), less the smaller of its × dikou part and the credit, plus the extras.
     */
    private static double[] prepay(double fare, boolean deposit, double subscription, double dikou, double give,
                                   double extras) {
        double base = deposit ? round(fare * subscription) : fare;
        double part = round(base * dikou);
        double dk = part < give ? part : give;
        return new double[]{round(round(base - dk) + extras), dk};
    }

    /** Pays from the balance and the gift credit, or answers 10002 (top up or pay online) on a shortfall. */
    private static StubServer.Reply pay(JsonObject u, JsonObject g, double amount, double dk) {
        double balance = num(u, "balance");
        if (balance < amount) {
            JsonObject msg = new JsonObject();
            msg.addProperty("paytype", "0");
            msg.addProperty("msg", "账户余额" + round(balance) + "元，不足支付" + amount + "元，请充值或在线支付");
            msg.addProperty("tobepay", round(amount - balance));
            msg.addProperty("num", str(g, "num"));
            JsonObject data = new JsonObject();
            data.add("msg", msg);
            JsonObject status = new JsonObject();
            status.addProperty("code", 10002);
            status.addProperty("msg", "余额不足");
            status.add("data", data);
            JsonObject o = new JsonObject();
            o.add("status", status);
            o.add("data", new JsonObject());
            return StubServer.Reply.json(o.toString());
        }
        u.addProperty("balance", round(balance - amount));
        u.addProperty("money_give", round(num(u, "money_give") - dk));
        g.addProperty("paid", amount);
        g.addProperty("dk_account", dk);
        return null;
    }

    /** Returns what a request paid to the balance and the gift credit; the amount refunded. */
    private static double refund(JsonObject u, JsonObject g) {
        double paid = num(g, "paid");
        u.addProperty("balance", round(num(u, "balance") + paid));
        u.addProperty("money_give", round(num(u, "money_give") + num(g, "dk_account")));
        g.addProperty("paid", 0.0);
        g.addProperty("dk_account", 0.0);
        return paid;
    }

    private static JsonObject page(List<JsonObject> rows, Req r) {
        int size = Math.max(1, r.intParam("pagesize", 10));
        int page = Math.max(1, r.intParam("page", 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) data.add(rows.get(i));
        JsonObject msg = new JsonObject();
        msg.addProperty("pages", (rows.size() + size - 1) / size);
        msg.add("data", data);
        return msg;
    }

    private static JsonArray toArray(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o);
        return a;
    }

    private static JsonObject own(List<JsonObject> rows, JsonObject u, String id) {
        for (JsonObject g : rows) {
            if (str(g, "id").equals(id) && g.get("uid").getAsString().equals(u.get("uid").getAsString())) return g;
        }
        return null;
    }

    private static JsonObject find(List<JsonObject> rows, String id) {
        for (JsonObject o : rows) {
            if (str(o, "id").equals(id)) return o;
        }
        return null;
    }

    private static JsonObject find(JsonArray rows, String id) {
        for (JsonElement e : rows) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    private static double num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** Two decimals, half up, as the app's ToolUtils.floatRound. */
    private static double round(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

}
