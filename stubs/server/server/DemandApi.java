/*
 * Registers request handlers that answer demand, favourite and invite requests from the "demand"
 * seed and the tables held in s.db. Each of the three send handlers first requires a logged-in
 * user, then checks the request's tag lists, its pickup time and any named accounts against the
 * seed. It builds the order through newOrder, where a null result becomes failure 500405, and
 * appends it to s.db.orders with status ASKING. Favourites are rows of shipper phone, module and
 * account in the collectedDrivers and collectedEnterprises tables. Listing, search and contact
 * checks look each account up in the seed and read its collection state from those rows, and list
 * results are sliced by page, counting from page 1. The banner routes draw a 720×240 gradient PNG
 * anew on each request.
 */
package server;

import static server.Api.copy;
import static server.Api.phone;
import static server.Api.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * The requests of special-vehicle, LTL and full-truckload demands, favourites, invites.
 *
 * Seed: demand.json (banners and tag groups of modules 10005–10007, special vehicles, vehicle types and lengths,
 * drivers and line companies that can be found and collected, invite texts). A demand goes into {@code db.orders}
 * with status 1 (asking for quotes) and the fields of OrderDetailBean / OrderOfferBean.ListBean it carries; one sent
 * to picked drivers (companies) keeps their accounts under "drivers" ("enterprise"). Favourites are the tables
 * "collectedDrivers" and "collectedEnterprises": rows {phone (the shipper's), moduleId, account, createTime}.
 */
final class DemandApi {
    private static final String SEED = "demand";
    static final int SPECIAL = 10005;
    static final int LINE = 10006;
    static final int COMPLETE = 10007;
    /** Status of a demand waiting for quotes (询价中). */
    static final int ASKING = 1;
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** The periods of a loading day (CjTimeDialog's codes 1–5). */
    private static final String[] PERIODS = {"", "全天（00:00-24:00）", "凌晨（00:00-06:00）", "上午（06:00-12:00）",
            "下午（12:00-18:00）", "晚上（18:00-24:00）"};
    private static final String WEEK_DAYS = " 一二三四五六日";

    private DemandApi() {
    }

    static void register(StubServer s) {
        // Banners of a module's service, and the images they show.
        s.route("M", "/base/getPictureShow", r -> {
            int module = r.intParam("moduleId", 0);
            if (module < 10005 || module > 10007) return null;
            JsonArray list = new JsonArray();
            for (JsonElement e : seed(s).getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("serviceId").getAsString().equals(r.param("serviceId"))) {
                    JsonObject banner = new JsonObject();
                    banner.add("bannerImage", b.get("bannerImage"));
                    banner.add("bannerAction", b.get("bannerAction"));
                    list.add(banner);
                }
            }
            JsonObject data = new JsonObject();
            data.add("shuffPricture", list);
            return Api.ok(data);
        });
        s.route("M", "/files/banner/special.png", r -> StubServer.Reply.bytes(banner(new Color(0xF5A623)), "image/png"));
        s.route("M", "/files/banner/line.png", r -> StubServer.Reply.bytes(banner(new Color(0x4A90E2)), "image/png"));
        s.route("M", "/files/banner/complete.png", r -> StubServer.Reply.bytes(banner(new Color(0x50B86C)), "image/png"));

        // The tag groups of a request code, with the user's own tags of each group (setDemandTags) as tagsHand.
        s.route("M", "/base/app/getDemandShow", r -> {
            JsonObject show = seed(s).getAsJsonObject("demandShow");
            String code = r.param("code");
            if (!show.has(code)) return null;
            JsonObject group = show.getAsJsonObject(code);
            JsonObject bean = new JsonObject();
            bean.add("moduleId", group.get("moduleId"));
            bean.addProperty("serviceId", r.intParam("serviceId", 0));
            bean.addProperty("code", Long.parseLong(code));
            bean.add("name", group.get("name"));
            JsonArray demand = new JsonArray();
            for (JsonElement e : group.getAsJsonArray("demand")) {
                demand.add(withHandTags(e.getAsJsonObject(), Api.user(s, r)));
            }
            bean.add("demand", demand);
            return Api.ok(bean);
        });
        // The special vehicles of a served city (one tag group).
        s.route("M", "/base/getSpecialCar", r -> {
            if (!served(s, r.param("cityCode"))) return Api.fail(500300, "当前城市暂未开通城配专车");
            JsonObject bean = new JsonObject();
            bean.addProperty("moduleId", r.intParam("moduleId", 0));
            bean.addProperty("serviceId", r.intParam("serviceId", 0));
            JsonArray demand = new JsonArray();
            demand.add(withHandTags(seed(s).getAsJsonObject("specialCar"), null));
            bean.add("demand", demand);
            return Api.ok(bean);
        });
        // The vehicle types and lengths of a served city.
        s.route("M", "/base/getModelsChoose", r -> {
            if (!served(s, r.param("cityCode"))) return Api.fail(500300, "当前城市暂未开通城际整车");
            JsonArray cars = new JsonArray();
            for (JsonElement e : seed(s).getAsJsonArray("baseCars")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("select", false);
                cars.add(c);
            }
            JsonObject data = new JsonObject();
            data.add("baseCars", cars);
            return Api.ok(data);
        });

        s.route("M", "/app/special/distribution/sentOrderSpecial", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            return sendSpecial(s, u, r.json);
        });
        s.route("M", "/app/line/distribution/sentOrderLine", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            return sendLine(s, u, r.json);
        });
        s.route("M", "/app/complete/distribution/deliver", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            return sendComplete(s, u, r.json);
        });

        // Favourite drivers (10005, 10007) and line companies (10006): list, search, add, remove.
        s.route("M", "/app/collect/distribution/queryDriver", r -> collected(s, r, true));
        s.route("M", "/app/collect/distribution/queryEnterprise", r -> collected(s, r, false));
        s.route("M", "/app/collect/distribution/selectDriver", r -> search(s, r, true));
        s.route("M", "/app/collect/distribution/selectEnterprise", r -> search(s, r, false));
        s.route("M", "/app/collect/distribution/addDriver", r -> collect(s, r, true, true));
        s.route("M", "/app/collect/distribution/addEnterprise", r -> collect(s, r, false, true));
        s.route("M", "/app/collect/distribution/deleteDriver", r -> collect(s, r, true, false));
        s.route("M", "/app/collect/distribution/deleteEnterprise", r -> collect(s, r, false, false));
        // Which of the phone's contacts are registered drivers (companies), and which of those are collected.
        s.route("M", "/app/collect/distribution/driverTelephone", r -> contacts(s, r, true));
        s.route("M", "/app/collect/distribution/enterpriseTelephone", r -> contacts(s, r, false));
        // The SMS texts that invite a driver or a line company, naming the user as the inviter.
        s.route("M", "/app/sms/msg/shipper", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject invite = seed(s).getAsJsonObject("invite");
            JsonObject data = new JsonObject();
            data.addProperty("myDriver", String.format(invite.get("myDriver").getAsString(), phone(u)));
            data.addProperty("myLine", String.format(invite.get("myLine").getAsString(), phone(u)));
            return Api.ok(data);
        });
    }

    // ------------------------------------------------------------------ demands

    /**
     * A city special-vehicle demand (10005): one-off (mode 1: pick up before now + lastestTimeM) or long-term
     * (mode 2: every longWeek day at intervalTime after midnight; mode 3: every day from startLong to endLong).
     */
    private static StubServer.Reply sendSpecial(StubServer s, JsonObject u, JsonObject q) {
        if (names(q, "goodsDetails").size() == 0) return Api.fail(500400, "请选择货物详情");
        if (names(q, "specialCarVos").size() == 0) return Api.fail(500401, "请选择车辆需求");
        int mode = intOf(q, "mode");
        long now = System.currentTimeMillis();
        String time;
        long latePickTime = 0;
        if (mode == 1) {
            long offset = longOf(q, "lastestTimeM");
            if (offset <= 0) return Api.fail(500402, "取货时间已过，请重新选择");
            latePickTime = now + offset;
            time = format(latePickTime, "MM月dd日 HH:mm") + "之前";
        } else if (mode == 2) {
            JsonArray weeks = q.has("longWeek") && q.get("longWeek").isJsonArray() ? q.getAsJsonArray("longWeek") : new JsonArray();
            if (weeks.size() == 0) return Api.fail(500403, "请选择每周的取货日");
            StringBuilder days = new StringBuilder();
            for (JsonElement w : weeks) {
                int d = w.getAsInt();
                if (d < 1 || d > 7) return Api.fail(500403, "请选择每周的取货日");
                days.append(days.length() == 0 ? "" : "、").append(WEEK_DAYS.charAt(d));
            }
            long at = longOf(q, "intervalTime");
            time = "每周" + days + " " + String.format(Locale.ROOT, "%02d:%02d", at / 3600000, at / 60000 % 60);
        } else if (mode == 3) {
            long start = longOf(q, "startLong");
            long end = longOf(q, "endLong");
            if (end <= start) return Api.fail(500404, "结束日期须晚于开始日期");
            latePickTime = start;
            time = format(start, "MM月dd日") + "至" + format(end, "MM月dd日") + " 每天" + format(start, "HH:mm");
        } else {
            return Api.fail(500402, "请选择取货时间");
        }
        JsonArray drivers = accounts(q, "drivers");
        StubServer.Reply bad = checkAccounts(s, drivers, SPECIAL, true);
        if (bad != null) return bad;

        JsonObject o = newOrder(s, u, q, SPECIAL);
        if (o == null) return Api.fail(500405, "请输入收货地址");
        o.addProperty("mode", mode == 1 ? 1 : 2);
        o.addProperty("latePickTime", latePickTime);
        o.addProperty("latePickTimeString", time);
        o.add("goods", names(q, "goodsDetails"));
        o.addProperty("goodsDetails", str(q, "goodsAdded"));
        copy(q, o, "goodsWeight", "goodsVolume", "goodsCount", "goodsImgFrist", "goodsImgSecond", "expectFreight");
        o.add("goodsService", names(q, "goodsService"));
        o.addProperty("carDetails", join(names(q, "specialCarVos"), " "));
        o.add("demand", names(q, "demand"));
        o.add("demandStatement", names(q, "demandStatement"));
        o.addProperty("extraDemand", str(q, "expectRemarks"));
        o.addProperty("goodsNewDetails", join(names(q, "goodsDetails"), " ") + " " + str(q, "goodsWeight") + "吨"
                + str(q, "goodsVolume") + "方" + (str(q, "goodsCount").isEmpty() ? "" : str(q, "goodsCount") + "件"));
        o.addProperty("actionDetails", join(names(q, "demandStatement"), " ") + " " + join(names(q, "demand"), " "));
        if (drivers.size() > 0) o.add("drivers", drivers);
        s.db.orders.add(o);
        return Api.ok(null);
    }

    /** An LTL line demand (10006): picked up now (lastestTimeM 0) or by now + lastestTimeM. */
    private static StubServer.Reply sendLine(StubServer s, JsonObject u, JsonObject q) {
        if (names(q, "goods").size() == 0) return Api.fail(500400, "请选择货物品类");
        if (names(q, "demand").size() == 0) return Api.fail(500406, "请选择服务需求");
        long offset = longOf(q, "lastestTimeM");
        if (offset < 0) return Api.fail(500402, "取货时间已过，请重新选择");
        JsonArray companies = accounts(q, "enterprise");
        StubServer.Reply bad = checkAccounts(s, companies, LINE, false);
        if (bad != null) return bad;

        JsonObject o = newOrder(s, u, q, LINE);
        if (o == null) return Api.fail(500405, "请输入收货地址");
        long latePickTime = System.currentTimeMillis() + offset;
        int unit = intOf(q, "goodsUnit");
        o.addProperty("latePickTime", latePickTime);
        o.addProperty("latePickTimeString", offset == 0 ? "现在" : format(latePickTime, "MM月dd日 HH:mm") + "之前");
        o.add("goods", names(q, "goods"));
        copy(q, o, "goodsDetails", "goodsWeight", "goodsVolume", "goodsCount", "goodsImgFrist", "goodsImgSecond");
        o.addProperty("goodsUnit", unit);
        o.add("goodsPacking", names(q, "goodsPacking"));
        o.add("demand", names(q, "demand"));
        o.addProperty("extraDemand", str(q, "demandRemarks"));
        o.add("demandStatement", names(q, "demandStatement"));
        o.add("demands", names(q, "demands"));
        o.addProperty("goodsNewDetails", join(names(q, "goods"), " ") + " " + join(names(q, "goodsPacking"), " ") + " "
                + str(q, "goodsWeight") + (unit == 1 ? "公斤" : "吨") + str(q, "goodsVolume") + "方"
                + (str(q, "goodsCount").isEmpty() ? "" : str(q, "goodsCount") + "件"));
        o.addProperty("actionDetails", join(names(q, "demand"), " ") + " " + join(names(q, "demandStatement"), " ")
                + " " + join(names(q, "demands"), " "));
        if (companies.size() > 0) o.add("enterprise", companies);
        s.db.orders.add(o);
        return Api.ok(null);
    }

    /** A full-truckload demand (10007): loaded on the day reservationTime in the period loadTime. */
    private static StubServer.Reply sendComplete(StubServer s, JsonObject u, JsonObject q) {
        if (names(q, "goods").size() == 0) return Api.fail(500400, "请选择货物品类");
        JsonArray carNames = q.has("carName") && q.get("carName").isJsonArray() ? q.getAsJsonArray("carName") : new JsonArray();
        if (carNames.size() == 0) return Api.fail(500401, "请选择车辆需求");
        long day = longOf(q, "reservationTime");
        int period = intOf(q, "loadTime");
        if (day < todayZero() || period < 1 || period >= PERIODS.length) return Api.fail(500402, "请重新选择装车时间");
        JsonArray drivers = accounts(q, "drivers");
        StubServer.Reply bad = checkAccounts(s, drivers, COMPLETE, true);
        if (bad != null) return bad;

        JsonObject o = newOrder(s, u, q, COMPLETE);
        if (o == null) return Api.fail(500405, "请输入收货地址");
        // the shipper pays no deposit of its own here (the asking row shows it)
        o.addProperty("shipperInfoMoney", "0");
        o.addProperty("latePickTime", day);
        o.addProperty("latePickTimeString", format(day, "MM月dd日") + " " + PERIODS[period]);
        o.add("goods", names(q, "goods"));
        copy(q, o, "goodsDetails", "expectFreight");
        o.add("goodsPacking", names(q, "packing"));
        String tonSquare = range(str(q, "minTons"), str(q, "maxTons"), "吨") + range(str(q, "minSquare"), str(q, "maxSquare"), "方");
        o.addProperty("tonSquare", tonSquare);
        List<String> lengths = new ArrayList<>();
        if (q.has("params") && q.get("params").isJsonArray()) {
            for (JsonElement p : q.getAsJsonArray("params")) {
                String[] parts = p.getAsString().split("\\|");
                if (parts.length > 1) lengths.add(parts[1].split("\\*")[0] + "米");
            }
        }
        List<String> cars = new ArrayList<>();
        for (JsonElement c : carNames) cars.add(c.getAsString());
        o.addProperty("carDetails", String.join("/", cars) + " " + String.join("/", lengths));
        o.add("freightUnit", names(q, "freightUnit"));
        o.add("deposit", names(q, "deposit"));
        o.addProperty("depositMoney", number(str(q, "depositMoney")));
        o.add("demandStatement", names(q, "settlement"));
        o.add("demand", names(q, "demand"));
        o.addProperty("goodsNewDetails", join(names(q, "goods"), " ") + " " + join(names(q, "packing"), " ") + " " + tonSquare);
        o.addProperty("actionDetails", join(names(q, "deposit"), " ") + " " + join(names(q, "settlement"), " ") + " "
                + join(names(q, "demand"), " "));
        if (drivers.size() > 0) o.add("drivers", drivers);
        s.db.orders.add(o);
        return Api.ok(null);
    }

    /**
     * The order of a demand: ids, owner, service, status 1 and its addresses, or null when the first receiver has
     * no position although it is a real address (addrType 1; a photo (2) or districts (3) need none).
     */
    private static JsonObject newOrder(StubServer s, JsonObject u, JsonObject q, int moduleId) {
        JsonObject from = q.has("raddrFrom") && q.get("raddrFrom").isJsonObject() ? q.getAsJsonObject("raddrFrom") : null;
        JsonArray to = q.has("raddr") && q.get("raddr").isJsonArray() ? q.getAsJsonArray("raddr") : new JsonArray();
        int addrType = q.has("addrType") ? intOf(q, "addrType") : 1;
        if (from == null || doubleOf(from, "lat") == 0 || to.size() == 0) return null;
        for (JsonElement e : to) {
            if (addrType == 1 && doubleOf(e.getAsJsonObject(), "lat") == 0) return null;
        }
        int service = intOf(q, "serviceCode");
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("oid", s.db.newOid());
        o.addProperty("phone", phone(u));
        o.addProperty("moduleId", moduleId);
        o.addProperty("serviceId", service);
        o.addProperty("type", service);
        o.addProperty("createTime", now);
        o.addProperty("creatOrderTime", now);
        o.addProperty("status", ASKING);
        o.addProperty("areaCode", str(q, "areaCode"));
        o.addProperty("addrType", addrType);
        JsonObject fromModel = new JsonObject();
        fromModel.addProperty("fromSsq", ssq(from));
        fromModel.addProperty("fromLocation", str(from, "addr1"));
        fromModel.addProperty("fromAddress", str(from, "addr2"));
        fromModel.addProperty("fromIphone", str(from, "phone"));
        fromModel.addProperty("fromLat", doubleOf(from, "lat"));
        fromModel.addProperty("fromLng", doubleOf(from, "lng"));
        o.add("fromModel", fromModel);
        JsonArray toModel = new JsonArray();
        for (JsonElement e : to) {
            JsonObject a = e.getAsJsonObject();
            JsonObject m = new JsonObject();
            m.addProperty("toSsq", ssq(a));
            m.addProperty("toLocation", str(a, "addr1"));
            m.addProperty("toAddress", str(a, "addr2"));
            m.addProperty("toIphone", str(a, "phone"));
            m.addProperty("toLat", doubleOf(a, "lat"));
            m.addProperty("toLng", doubleOf(a, "lng"));
            toModel.add(m);
        }
        o.add("toModel", toModel);
        o.add("toModels", toModel.deepCopy());
        return o;
    }

    // ------------------------------------------------------------------ favourites

    /** The user's collected drivers (companies) of the module whose name contains likeName, a page of them. */
    private static StubServer.Reply collected(StubServer s, Req r, boolean drivers) {
        JsonObject u = Api.user(s, r);
        if (u == null) return Api.authFailure(r);
        int module = r.intParam("moduleId", 0);
        String like = r.param("likeName").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : s.db.table(drivers ? "collectedDrivers" : "collectedEnterprises")) {
            if (!c.get("phone").getAsString().equals(phone(u)) || c.get("moduleId").getAsInt() != module) continue;
            JsonObject p = find(s, c.get("account").getAsString(), drivers);
            if (p != null && (like.isEmpty() || p.get("nickname").getAsString().contains(like))) found.add(item(s, u, p, module, drivers));
        }
        return page(found, r);
    }

    /** Drivers (companies) of the module whose name, phone, vehicle or line contains param, a page of them. */
    private static StubServer.Reply search(StubServer s, Req r, boolean drivers) {
        JsonObject u = Api.user(s, r);
        if (u == null) return Api.authFailure(r);
        int module = r.intParam("moduleId", 0);
        String param = r.param("param").trim();
        List<JsonObject> found = new ArrayList<>();
        if (!param.isEmpty()) {
            for (JsonElement e : seed(s).getAsJsonArray(drivers ? "drivers" : "companies")) {
                JsonObject p = e.getAsJsonObject();
                if (serves(p, module, drivers) && matches(p, param, drivers)) found.add(item(s, u, p, module, drivers));
            }
        }
        return page(found, r);
    }

    private static boolean matches(JsonObject p, String param, boolean driver) {
        if (p.get("nickname").getAsString().contains(param) || p.get("account").getAsString().contains(param)) return true;
        if (driver) return p.get("carName").getAsString().contains(param) || p.get("carLicense").getAsString().contains(param);
        for (JsonElement line : p.getAsJsonArray("lines")) {
            if (line.getAsString().contains(param)) return true;
        }
        return false;
    }

    /** Adds a driver (company) of the module to the user's favourites, or removes one. */
    private static StubServer.Reply collect(StubServer s, Req r, boolean drivers, boolean add) {
        JsonObject u = Api.user(s, r);
        if (u == null) return Api.authFailure(r);
        int module = r.intParam("moduleId", 0);
        String account = r.param("account");
        String who = drivers ? "司机" : "企业";
        JsonObject p = find(s, account, drivers);
        if (p == null || !serves(p, module, drivers)) return Api.fail(500500, "该" + who + "未入驻平台");
        List<JsonObject> table = s.db.table(drivers ? "collectedDrivers" : "collectedEnterprises");
        JsonObject row = collectedRow(s, u, module, account, drivers);
        if (add) {
            if (row != null) return Api.fail(500501, "您已收藏该" + who);
            row = new JsonObject();
            row.addProperty("phone", phone(u));
            row.addProperty("moduleId", module);
            row.addProperty("account", account);
            row.addProperty("createTime", System.currentTimeMillis());
            table.add(row);
            return okMessage("收藏成功");
        }
        if (row == null) return Api.fail(500502, "您未收藏该" + who);
        table.remove(row);
        return okMessage("已取消收藏");
    }

    /** Each contact with isRegister (1 a driver (company) of the module, 2 not) and isCollect (1 collected, 2 not). */
    private static StubServer.Reply contacts(StubServer s, Req r, boolean drivers) {
        JsonObject u = Api.user(s, r);
        if (u == null) return Api.authFailure(r);
        int module = r.intParam("moduleId", 0);
        JsonArray list = new JsonArray();
        if (r.json.has("telephone") && r.json.get("telephone").isJsonArray()) {
            for (JsonElement e : r.json.getAsJsonArray("telephone")) {
                JsonObject c = e.getAsJsonObject();
                String account = str(c, "account");
                JsonObject p = find(s, account, drivers);
                boolean registered = p != null && serves(p, module, drivers);
                JsonObject item = new JsonObject();
                item.addProperty("name", str(c, "name"));
                item.addProperty("account", account);
                item.addProperty("isRegister", registered ? 1 : 2);
                item.addProperty("isCollect", registered && collectedRow(s, u, module, account, drivers) != null ? 1 : 2);
                list.add(item);
            }
        }
        return Api.ok(list);
    }

    /** A list row (DriverBean.ListBean / CompanyBean.ListBean) of a seed driver (company), for this user. */
    private static JsonObject item(StubServer s, JsonObject u, JsonObject p, int module, boolean driver) {
        JsonArray all = seed(s).getAsJsonArray(driver ? "drivers" : "companies");
        JsonObject i = new JsonObject();
        for (int n = 0; n < all.size(); n++) {
            if (all.get(n).equals(p)) i.addProperty("id", n + 1);
        }
        for (String f : driver ? new String[]{"account", "nickname", "score", "orderNum", "carName", "carLicense", "params", "lat", "lng"}
                : new String[]{"account", "nickname", "score", "enterpriseLoaction", "lat", "lng"}) {
            i.add(f, p.get(f));
        }
        i.addProperty("face", "");
        i.addProperty("isCollection", collectedRow(s, u, module, p.get("account").getAsString(), driver) != null ? 2 : 1);
        return i;
    }

    private static JsonObject collectedRow(StubServer s, JsonObject u, int module, String account, boolean driver) {
        for (JsonObject c : s.db.table(driver ? "collectedDrivers" : "collectedEnterprises")) {
            if (c.get("phone").getAsString().equals(phone(u)) && c.get("moduleId").getAsInt() == module
                    && c.get("account").getAsString().equals(account)) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject find(StubServer s, String account, boolean driver) {
        for (JsonElement e : seed(s).getAsJsonArray(driver ? "drivers" : "companies")) {
            if (e.getAsJsonObject().get("account").getAsString().equals(account)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Drivers serve the modules they list; line companies serve 10006. */
    private static boolean serves(JsonObject p, int module, boolean driver) {
        if (!driver) return module == LINE;
        for (JsonElement m : p.getAsJsonArray("modules")) {
            if (m.getAsInt() == module) return true;
        }
        return false;
    }

    /** A failure when an account a demand is sent to is no driver (company) of the module. */
    private static StubServer.Reply checkAccounts(StubServer s, JsonArray accounts, int module, boolean drivers) {
        for (JsonElement a : accounts) {
            JsonObject p = find(s, a.getAsString(), drivers);
            if (p == null || !serves(p, module, drivers)) {
                return Api.fail(500500, "指定的" + (drivers ? "司机" : "企业") + "未入驻平台");
            }
        }
        return null;
    }

    /** The page "current" (from 1) of "size" rows: {list, pageIndex, totalPage}. */
    private static StubServer.Reply page(List<JsonObject> rows, Req r) {
        int size = Math.max(1, r.intParam("size", 5));
        int current = Math.max(1, r.intParam("current", 1));
        JsonArray list = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(rows.size(), current * size); i++) list.add(rows.get(i));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("pageIndex", current);
        data.addProperty("totalPage", (rows.size() + size - 1) / size);
        return Api.ok(data);
    }

    // ------------------------------------------------------------------ helpers

    /** Success (code 0) with a message for the user and no data. */
    private static StubServer.Reply okMessage(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", msg);
        return StubServer.Reply.json(o.toString());
    }

    private static JsonObject seed(StubServer s) {
        return s.db.seed(SEED);
    }

    /** Cities are served when data.json lists them (a district code belongs to the city of its first four digits). */
    private static boolean served(StubServer s, String code) {
        String city = code.length() == 6 ? code.substring(0, 4) + "00" : "";
        for (JsonElement c : s.db.seedArray("cities")) {
            if (c.getAsString().equals(city)) return true;
        }
        return false;
    }

    /** A tag group with its tags unselected and the user's own tags of the group (by baseID) as tagsHand. */
    private static JsonObject withHandTags(JsonObject group, JsonObject u) {
        JsonObject d = group.deepCopy();
        for (JsonElement t : d.getAsJsonArray("tags")) t.getAsJsonObject().addProperty("select", false);
        String base = d.get("baseID").getAsString();
        JsonArray hand = new JsonArray();
        if (u != null && u.has("demandTags") && u.getAsJsonObject("demandTags").has(base)) {
            hand = u.getAsJsonObject("demandTags").getAsJsonArray(base).deepCopy();
        }
        d.add("tagsHand", hand);
        return d;
    }

    /** The names of a request's tag list as [{name}]. */
    private static JsonArray names(JsonObject q, String field) {
        JsonArray out = new JsonArray();
        if (q.has(field) && q.get(field).isJsonArray()) {
            for (JsonElement e : q.getAsJsonArray(field)) {
                JsonObject n = new JsonObject();
                n.add("name", e.getAsJsonObject().get("name"));
                out.add(n);
            }
        }
        return out;
    }

    private static String join(JsonArray names, String sep) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : names) out.add(e.getAsJsonObject().get("name").getAsString());
        return String.join(sep, out);
    }

    private static JsonArray accounts(JsonObject q, String field) {
        return q.has(field) && q.get(field).isJsonArray() ? q.getAsJsonArray(field).deepCopy() : new JsonArray();
    }

    /** "2-5吨", "5吨" or "". */
    private static String range(String min, String max, String unit) {
        if (!min.isEmpty() && !max.isEmpty()) return min + "-" + max + unit;
        return min.isEmpty() && max.isEmpty() ? "" : min + max + unit;
    }

    private static String ssq(JsonObject a) {
        return str(a, "province") + "," + str(a, "city") + "," + str(a, "area");
    }

    private static int intOf(JsonObject o, String name) {
        return (int) number(str(o, name));
    }

    private static long longOf(JsonObject o, String name) {
        try {
            return Long.parseLong(str(o, name).trim());
        } catch (NumberFormatException e) {
            return (long) number(str(o, name));
        }
    }

    private static double doubleOf(JsonObject o, String name) {
        return number(str(o, name));
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    private static long todayZero() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** A banner image: a band in the module's colour. */
    private static byte[] banner(Color color) throws Exception {
        BufferedImage img = new BufferedImage(720, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, color, 720, 240, color.darker()));
        g.fillRect(0, 0, 720, 240);
        g.setColor(new Color(255, 255, 255, 90));
        g.fillOval(480, -60, 320, 320);
        g.fillRoundRect(60, 150, 260, 36, 18, 18);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
