package server;

import static server.Api.html;
import static server.Api.km;
import static server.Api.round;
import static server.Api.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * The requests of joint delivery, service points, express carriers, waybill tracking.
 * Seed: joint.json (served cities and tariff of joint delivery, service points, carriers, couriers, volumes,
 * banners and the tag groups of these modules). Orders go into {@code db.orders}: 10003 ones with the joint
 * waybill number lid; both are paid from the user's balance when sent (code 6 when it is too low).
 */
final class JointApi {
    static final int JOINT = 10003;
    static final int EMS = 10004;
    /** Status of an order waiting for a driver (the first tab after "all"). */
    static final int WAITING = 1;
    /** Statuses of a cancelled order ("not done"), by module. */
    static final int JOINT_CANCELLED = 5;
    static final int EMS_CANCELLED = 4;

    private JointApi() {
    }

    static void register(StubServer s) {
        // Shared with the other order modules: banners, tag groups, couriers near a point (this class answers
        // from joint.json, which holds those of 10003 and 10004).
        s.route("M", "/base/getPictureShow", r -> banners(s, r));
        s.route("M", "/base/app/getDemandShow", r -> tags(s, r));
        s.route("M", "/driver/getDriverList", r -> couriers(s, r));
        // The banners, carrier logos and courier icons these answers name.
        s.route("M", "/files/joint/*", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            JsonObject images = seed(s).getAsJsonObject("images");
            return images.has(name) ? StubServer.Reply.bytes(image(images.getAsJsonObject(name)), "image/png")
                    : StubServer.Reply.status(404, "not found");
        });

        // The volumes a joint-delivery parcel can be given (cubic metres).
        s.route("J", "/getVolume", r -> Api.ok(seed(s).getAsJsonArray("volumes")));
        // The joint-delivery price of the goods from the sender's area.
        s.route("J", "/orderJoint/orderPrice", r -> {
            String area = r.param("areaCode");
            if (!jointServed(s, area)) return Api.fail(500100, "当前城市暂未开通城市共配服务");
            double weight = r.doubleParam("totalWeight", 0);
            int count = r.intParam("totalCount", 0);
            if (weight <= 0 || count <= 0) return Api.fail(500101, "请填写货物重量和件数");
            return Api.ok(jointQuote(s, weight, count, r.doubleParam("reservationTime", 0) > 0));
        });
        s.route("J", "/orderJoint/pushOrderToDriver", r -> pushJoint(s, r));
        // The service points of the city of the area code, nearest first.
        s.route("J", "/orderJoint/queryAllCityPoint", r -> {
            String city = city(r.param("areaCode"));
            double lat = r.doubleParam("lat", 0);
            double lng = r.doubleParam("lng", 0);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : seed(s).getAsJsonArray("points")) {
                JsonObject p = e.getAsJsonObject();
                if (!p.get("cityCode").getAsString().equals(city)) continue;
                JsonObject point = new JsonObject();
                point.add("name", p.get("name"));
                point.add("location", p.get("location"));
                point.add("phone", p.get("phone"));
                point.add("lat", p.get("lat"));
                point.add("lng", p.get("lng"));
                double km = km(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
                point.addProperty("km", km);
                point.addProperty("distance", String.format(Locale.ROOT, "%.1f", km));
                found.add(point);
            }
            found.sort((a, b) -> Double.compare(a.get("km").getAsDouble(), b.get("km").getAsDouble()));
            JsonArray list = new JsonArray();
            for (JsonObject p : found) {
                p.remove("km");
                list.add(p);
            }
            return Api.ok(list);
        });

        // The carriers serving the city of the area code, each with its price for a parcel within 1 kg.
        s.route("M", "/base/app/ems/getEmsLogo", r -> {
            JsonArray vos = new JsonArray();
            for (JsonObject c : carriers(s, r.param("areaCode"))) {
                JsonObject vo = new JsonObject();
                vo.add("eid", c.get("eid"));
                vo.add("name", c.get("name"));
                vo.add("icon", c.get("icon"));
                vo.add("price", c.get("price"));
                vos.add(vo);
            }
            JsonObject data = new JsonObject();
            data.add("emsVos", vos);
            return Api.ok(data);
        });
        s.route("M", "/app/ems/distribution/logo", r -> pushEms(s, r));

        // Waybill traces: of an express waybill by number, of a joint one by its lid (either also by oid).
        s.route("M", "/base/app/ems/getEmsTraces", r -> traces(s, r.param("number")));
        s.route("J", "/orderJoint/queryOrderNode", r -> traces(s, r.param("lid")));

        // The rules pages the module pages link to: joint delivery's tariff and the service points of the sender's
        // city (ChengShiGongPeiFragment), the carriers' fares of the sender's city (KuaiDiBaoFragment).
        s.route("api.example", "/joint/priceRule", r -> {
            if (!jointServed(s, r.param("areaCode"))) return html("覆盖区域及计价规则", "<p>当前城市暂未开通城市共配服务</p>");
            JsonObject t = seed(s).getAsJsonObject("jointTariff");
            StringBuilder b = new StringBuilder("<h3>城市共配</h3><ul>");
            b.append("<li>起步价").append(t.get("start").getAsString()).append("元（含").append(t.get("startWeight").getAsString()).append("公斤）</li>");
            b.append("<li>超出部分每公斤").append(t.get("perKg").getAsString()).append("元，不足1公斤按1公斤计</li>");
            b.append("<li>第2件起每件加").append(t.get("perPiece").getAsString()).append("元</li></ul><h4>服务网点</h4><ul>");
            for (JsonElement e : seed(s).getAsJsonArray("points")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("cityCode").getAsString().equals(city(r.param("areaCode")))) {
                    b.append("<li>").append(p.get("name").getAsString()).append("：").append(p.get("location").getAsString()).append("</li>");
                }
            }
            return html("覆盖区域及计价规则", b.append("</ul>").toString());
        });
        s.route("M", "/h5/share/getEmsRules", r -> {
            List<JsonObject> carriers = carriers(s, r.param("areaCode"));
            if (carriers.isEmpty()) return html("计价规则", "<p>当前城市暂未开通快递服务</p>");
            StringBuilder b = new StringBuilder("<ul>");
            for (JsonObject c : carriers) {
                b.append("<li>").append(c.get("name").getAsString()).append("：首重1公斤").append(c.get("price").getAsString())
                        .append("元，续重每公斤").append(c.get("perKg").getAsString()).append("元</li>");
            }
            b.append("</ul><p>按所选重量的上限计重（如1-3公斤按3公斤计）；选了几家快递时，按其中最低的价格支付。</p>");
            return html("计价规则", b.toString());
        });
    }

    private static JsonObject seed(StubServer s) {
        return s.db.seed("joint");
    }

    // ------------------------------------------------------------------ shared requests

    /** The banners of the service: {shuffPricture:[{bannerImage, bannerAction}]}. */
    private static StubServer.Reply banners(StubServer s, Req r) {
        int module = r.intParam("moduleId", 0);
        if (module != 10003 && module != 10004) return null;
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
    }

    /** The tag groups of a request code (TagBean), or a failure for a code that has none. */
    private static StubServer.Reply tags(StubServer s, Req r) {
        JsonObject all = seed(s).getAsJsonObject("demandShow");
        String code = r.param("code");
        if (!all.has(code)) return null;
        JsonObject bean = all.getAsJsonObject(code).deepCopy();
        bean.addProperty("code", Long.parseLong(code));
        return Api.ok(bean);
    }

    /** The couriers of the module (of the chosen carriers, when eid names some) near the point. */
    private static StubServer.Reply couriers(StubServer s, Req r) {
        int module = r.intParam("moduleCode", 0);
        if (module != 10003 && module != 10004) return null;
        JsonArray cars = new JsonArray();
        for (JsonObject c : near(s, module, r.doubleParam("lat", 0), r.doubleParam("lng", 0), eids(r.json.get("eid")))) {
            JsonObject car = new JsonObject();
            car.add("lat", c.get("lat"));
            car.add("lng", c.get("lng"));
            cars.add(car);
        }
        JsonObject data = new JsonObject();
        data.addProperty("carIcon", courierIcon(s, module));
        data.add("cars", cars);
        return Api.ok(data);
    }

    // ------------------------------------------------------------------ joint delivery (10003)

    private static boolean jointServed(StubServer s, String areaCode) {
        String city = city(areaCode);
        for (JsonElement e : seed(s).getAsJsonArray("jointCities")) {
            if (e.getAsString().equals(city)) return true;
        }
        return false;
    }

    /**
     * TotalPrice of joint delivery: the start price covers the first kilos, each further kilo (begun) and each
     * piece after the first add theirs.
     */
    static JsonObject jointQuote(StubServer s, double weight, int count, boolean booked) {
        JsonObject t = seed(s).getAsJsonObject("jointTariff");
        double extraKg = Math.ceil(Math.max(0, weight - t.get("startWeight").getAsDouble()));
        double freight = t.get("start").getAsDouble() + extraKg * t.get("perKg").getAsDouble();
        double pieces = Math.max(0, count - 1) * t.get("perPiece").getAsDouble();
        double total = round(freight + pieces);
        JsonObject q = new JsonObject();
        q.addProperty("isBook", booked ? 2 : 1);
        q.addProperty("freight", round(freight));
        q.addProperty("tagsaddprice", round(pieces));
        q.addProperty("allmoney", total);
        q.addProperty("moneyPay", total);
        q.addProperty("totalPrice", total);
        return q;
    }

    /** Sends a joint-delivery order to the couriers near the sender, paid from the balance. */
    private static StubServer.Reply pushJoint(StubServer s, Req r) {
        JsonObject u = Api.user(s, r);
        if (u == null) return Api.authFailure(r);
        JsonObject b = r.json;
        JsonObject from = b.has("senderVO") ? b.getAsJsonObject("senderVO") : null;
        if (from == null || !has(from, "lat")) return Api.fail(500102, "请填写发货地址");
        if (!jointServed(s, str(from, "areaCode"))) return Api.fail(500100, "当前城市暂未开通城市共配服务");
        JsonArray to = b.has("recipientsVOS") ? b.getAsJsonArray("recipientsVOS") : new JsonArray();
        int amount = r.intParam("amount", 0);
        if (amount <= 0 && to.size() == 0) return Api.fail(500103, "请输入收货地址");
        JsonArray goods = names(b.get("goods"));
        if (goods.size() == 0) return Api.fail(500104, "请选择货物品类");
        double weight = r.doubleParam("totalWeight", 0);
        int count = r.intParam("totalCount", 0);
        if (weight <= 0 || count <= 0) return Api.fail(500101, "请填写货物重量和件数");
        double price = jointQuote(s, weight, count, r.doubleParam("reservationTime", 0) > 0).get("totalPrice").getAsDouble();

        String oid = pendingOid(s, u, r.param("oid"));
        double lat = from.get("lat").getAsDouble();
        double lng = from.get("lng").getAsDouble();
        StubServer.Reply unpaid = charge(s, u, oid, price, JOINT, lat, lng);
        if (unpaid != null) return unpaid;

        List<JsonObject> couriers = near(s, JOINT, lat, lng, null);
        JsonObject o = newOrder(u, oid, JOINT, 1000301, price, from, to, b.get("reservationTime"), couriers.size());
        o.addProperty("lid", "GP" + oid);
        o.add("goods", goods);
        o.addProperty("goodsDetails", str(b, "goodsDetails"));
        o.addProperty("goodsImgFrist", str(b, "goodsImgFirst"));
        o.addProperty("goodsImgSecond", str(b, "goodsImgSecond"));
        o.add("goodsPacking", names(b.get("packages")));
        o.add("demand", names(b.get("demand")));
        o.addProperty("goodsCount", r.param("totalCount"));
        o.addProperty("goodsWeight", r.param("totalWeight"));
        o.addProperty("goodsVolume", r.param("totalVolume"));
        o.addProperty("mode", r.intParam("mode", 1));
        o.addProperty("insurancehu", r.intParam("insurancehu", 0));
        if (amount > 0) o.addProperty("amount", amount);
        o.addProperty("goodsDetailsLg", join(o.getAsJsonArray("goods")) + join(o.getAsJsonArray("goodsPacking"))
                + r.param("totalWeight") + "公斤" + r.param("totalVolume") + "方" + r.param("totalCount") + "件");
        o.addProperty("extraDemand", (join(o.getAsJsonArray("demand")) + str(b, "demandRemarks")).trim());
        o.addProperty("demandRemarks", str(b, "demandRemarks"));
        s.db.orders.add(o);
        return Api.ok(sendOrder(s, o, lat, lng, couriers));
    }

    // ------------------------------------------------------------------ express carriers (10004)

    /** The carriers serving the city of the area code. */
    private static List<JsonObject> carriers(StubServer s, String areaCode) {
        String city = city(areaCode);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed(s).getAsJsonArray("carriers")) {
            JsonObject c = e.getAsJsonObject();
            for (JsonElement code : c.getAsJsonArray("cities")) {
                if (code.getAsString().equals(city)) list.add(c);
            }
        }
        return list;
    }

    /**
     * Sends a parcel to the couriers of the chosen carriers (of every carrier of the area when none is chosen)
     * near the sender, paid from the balance: the cheapest of those carriers for the parcel's weight.
     */
    private static StubServer.Reply pushEms(StubServer s, Req r) {
        JsonObject u = Api.user(s, r);
        if (u == null) return Api.authFailure(r);
        JsonObject b = r.json;
        JsonObject from = b.has("raddrFrom") ? b.getAsJsonObject("raddrFrom") : null;
        JsonArray to = b.has("raddr") ? b.getAsJsonArray("raddr") : new JsonArray();
        if (from == null || !has(from, "lat")) return Api.fail(500102, "请填写寄件地址");
        if (to.size() == 0 || !has(to.get(0).getAsJsonObject(), "lat")) return Api.fail(500103, "请输入收货地址");
        JsonArray goods = names(b.get("goods"));
        if (goods.size() == 0) return Api.fail(500104, "请选择货物品类");
        int kg = weightKg(s, b.get("goodsWeight"));
        if (kg <= 0) return Api.fail(500105, "请选择货物重量");

        List<Integer> chosen = eids(b.get("ems"));
        List<JsonObject> carriers = new ArrayList<>();
        for (JsonObject c : carriers(s, str(from, "areaCode"))) {
            if (chosen.isEmpty() || chosen.contains(c.get("eid").getAsInt())) carriers.add(c);
        }
        if (carriers.isEmpty()) return Api.fail(500106, "所选快递公司暂未开通该区域");
        double price = Double.MAX_VALUE;
        JsonArray names = new JsonArray();
        List<Integer> eids = new ArrayList<>();
        for (JsonObject c : carriers) {
            price = Math.min(price, c.get("price").getAsDouble() + (kg - 1) * c.get("perKg").getAsDouble());
            names.add(c.get("name").getAsString());
            eids.add(c.get("eid").getAsInt());
        }
        price = round(price);

        String oid = pendingOid(s, u, r.param("oid"));
        double lat = from.get("lat").getAsDouble();
        double lng = from.get("lng").getAsDouble();
        StubServer.Reply unpaid = charge(s, u, oid, price, EMS, lat, lng);
        if (unpaid != null) return unpaid;

        List<JsonObject> couriers = near(s, EMS, lat, lng, eids);
        JsonObject o = newOrder(u, oid, EMS, r.intParam("serviceCode", 1000401), price, from, to, b.get("lastestTimeM"), couriers.size());
        o.add("goods", goods);
        o.addProperty("goodsDetails", str(b, "goodsDetails"));
        o.add("goodsWeightEms", names(b.get("goodsWeight")));
        o.add("goodsType", names(b.get("goodsType")));
        o.add("ems", Api.GSON.toJsonTree(eids));
        o.add("name", names);
        s.db.orders.add(o);
        return Api.ok(sendOrder(s, o, lat, lng, couriers));
    }

    /** The kilos a parcel is counted at: those of its weight tag (joint.json), 0 without one. */
    private static int weightKg(StubServer s, JsonElement weightTags) {
        if (weightTags == null || !weightTags.isJsonArray() || weightTags.getAsJsonArray().size() == 0) return 0;
        int code = weightTags.getAsJsonArray().get(0).getAsJsonObject().get("code").getAsInt();
        JsonObject group = seed(s).getAsJsonObject("demandShow").getAsJsonObject("100040101").getAsJsonArray("demand").get(1).getAsJsonObject();
        for (JsonElement e : group.getAsJsonArray("tags")) {
            if (e.getAsJsonObject().get("code").getAsInt() == code) return e.getAsJsonObject().get("kg").getAsInt();
        }
        return 0;
    }

    // ------------------------------------------------------------------ orders

    /**
     * The order id: that of the order the user was asked to pay for (code 6) when it comes back, else a new one.
     */
    private static String pendingOid(StubServer s, JsonObject u, String oid) {
        List<JsonObject> pending = s.db.table("unpaidOrders");
        for (JsonObject p : pending) {
            if (p.get("oid").getAsString().equals(oid) && p.get("phone").getAsString().equals(u.get("phone").getAsString())) {
                pending.remove(p);
                return oid;
            }
        }
        return s.db.newOid();
    }

    /**
     * Takes the price from the user's balance; when the balance is too low, keeps the order id for the payment
     * and answers code 6 with what is lacking (null when paid).
     */
    private static StubServer.Reply charge(StubServer s, JsonObject u, String oid, double price, int module, double lat, double lng) {
        double balance = u.has("balance") ? u.get("balance").getAsDouble() : 0;
        if (balance >= price) {
            u.addProperty("balance", round(balance - price));
            return null;
        }
        JsonObject p = new JsonObject();
        p.addProperty("oid", oid);
        p.addProperty("phone", u.get("phone").getAsString());
        p.addProperty("moduleId", module);
        p.addProperty("money", price);
        s.db.table("unpaidOrders").add(p);
        JsonObject data = new JsonObject();
        data.addProperty("oid", oid);
        data.addProperty("moduleId", module);
        data.addProperty("lat", lat);
        data.addProperty("lng", lng);
        data.addProperty("availableBalance", round(balance));
        data.addProperty("differenceBalance", round(price - balance));
        data.addProperty("paymentBalance", price);
        JsonObject o = new JsonObject();
        o.addProperty("code", 6);
        o.addProperty("msg", "余额不足");
        o.add("data", data);
        return StubServer.Reply.json(o.toString());
    }

    /** An order waiting for a driver, with the fields both modules share (OrderDetailBean's names). */
    private static JsonObject newOrder(JsonObject u, String oid, int module, int service, double price, JsonObject from,
                                       JsonArray to, JsonElement pickTime, int pushCount) {
        long now = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("oid", oid);
        o.addProperty("phone", u.get("phone").getAsString());
        o.addProperty("moduleId", module);
        o.addProperty("serviceId", service);
        o.addProperty("type", service);
        o.addProperty("status", WAITING);
        o.addProperty("device", 1);
        o.addProperty("createTime", now);
        o.addProperty("creatOrderTime", now);
        o.addProperty("latePickTime", now + (pickTime == null || pickTime.isJsonNull() ? 0 : Math.max(0, pickTime.getAsLong())));
        o.addProperty("money", price);
        o.addProperty("shipperMoney", price);
        o.addProperty("expectFreight", String.valueOf(price));
        o.addProperty("pushCount", String.valueOf(pushCount));
        o.addProperty("isOneKey", 0);
        JsonObject fromModel = new JsonObject();
        fromModel.addProperty("fromSsq", ssq(from));
        fromModel.addProperty("fromLocation", str(from, "addr1"));
        fromModel.addProperty("fromAddress", str(from, "addr2"));
        fromModel.addProperty("fromIphone", str(from, "phone"));
        fromModel.addProperty("fromName", str(from, "name"));
        fromModel.add("fromLat", from.get("lat"));
        fromModel.add("fromLng", from.get("lng"));
        o.add("fromModel", fromModel);
        JsonArray toModel = new JsonArray();
        double metres = 0;
        JsonObject last = from;
        for (JsonElement e : to) {
            JsonObject a = e.getAsJsonObject();
            JsonObject t = new JsonObject();
            t.addProperty("toSsq", ssq(a));
            t.addProperty("toLocation", str(a, "addr1"));
            t.addProperty("toAddress", str(a, "addr2"));
            t.addProperty("toIphone", str(a, "phone"));
            t.addProperty("toName", str(a, "name"));
            t.addProperty("receiveTime", 0);
            if (has(a, "lat")) {
                t.add("toLat", a.get("lat"));
                t.add("toLng", a.get("lng"));
                metres += 1000 * km(last.get("lat").getAsDouble(), last.get("lng").getAsDouble(),
                        a.get("lat").getAsDouble(), a.get("lng").getAsDouble());
                last = a;
            }
            toModel.add(t);
        }
        o.add("toModel", toModel);
        o.addProperty("distance", Math.round(metres));
        return o;
    }

    /** SendOrder: what the waiting screen shows (the couriers notified, the time left to take the order). */
    private static JsonObject sendOrder(StubServer s, JsonObject o, double lat, double lng, List<JsonObject> couriers) {
        int module = o.get("moduleId").getAsInt();
        String icon = courierIcon(s, module);
        JsonObject d = new JsonObject();
        d.addProperty("oid", o.get("oid").getAsString());
        d.addProperty("moduleId", module);
        d.addProperty("serviceId", o.get("serviceId").getAsInt());
        d.addProperty("lat", lat);
        d.addProperty("lng", lng);
        d.addProperty("pushCount", couriers.size());
        d.addProperty("lastTime", seed(s).get("waitMinutes").getAsLong() * 60000);
        d.addProperty("tuniaoIcon", icon);
        JsonArray tuniao = new JsonArray();
        for (JsonObject c : couriers) {
            JsonObject t = new JsonObject();
            t.add("lat", c.get("lat"));
            t.add("lng", c.get("lng"));
            t.addProperty("tuniaoIcon", icon);
            tuniao.add(t);
        }
        d.add("tuniao", tuniao);
        return d;
    }

    // ------------------------------------------------------------------ waybill traces

    /**
     * The traces of the order whose lid or oid is the number, newest first, from what has happened to it
     * (sent, taken, picked up, each stop delivered, done or cancelled); an unknown number has none.
     */
    private static StubServer.Reply traces(StubServer s, String number) {
        JsonObject order = null;
        for (JsonObject o : s.db.orders) {
            if (!number.isEmpty() && (number.equals(str(o, "lid")) || number.equals(str(o, "oid")))) order = o;
        }
        List<Object[]> steps = new ArrayList<>();
        if (order != null) {
            boolean joint = order.get("moduleId").getAsInt() == JOINT;
            String who = joint ? "配送员" : "快递员";
            steps.add(new Object[]{time(order, "createTime"),
                    "订单已提交，已通知附近" + str(order, "pushCount") + "位" + who});
            long taken = joint ? time(order, "takeOrder") : time(order, "receive");
            if (taken > 0) {
                JsonObject driver = order.has("driverDetail") ? order.getAsJsonObject("driverDetail") : new JsonObject();
                String name = str(driver, "nickname");
                String phone = str(driver, "account");
                steps.add(new Object[]{taken, who + (name.isEmpty() ? "" : name) + "已接单"
                        + (phone.isEmpty() ? "" : "，电话" + phone)});
            }
            if (time(order, "obtain") > 0) {
                steps.add(new Object[]{time(order, "obtain"), joint ? who + "已取货，正在配送" : who + "已揽件"});
            }
            if (order.has("toModel")) {
                for (JsonElement e : order.getAsJsonArray("toModel")) {
                    long at = time(e.getAsJsonObject(), "receiveTime");
                    if (at > 0) steps.add(new Object[]{at, "已送达 " + str(e.getAsJsonObject(), "toLocation")});
                }
            }
            if (joint && time(order, "receiveTime") > 0) {
                steps.add(new Object[]{time(order, "receiveTime"), "订单已完成"});
            }
            int status = order.get("status").getAsInt();
            if (status == (joint ? JOINT_CANCELLED : EMS_CANCELLED) && time(order, "cancelTime") > 0) {
                steps.add(new Object[]{time(order, "cancelTime"), "订单已取消"});
            }
        }
        steps.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        JsonArray list = new JsonArray();
        for (Object[] step : steps) {
            JsonObject t = new JsonObject();
            t.addProperty("acceptTime", format.format(new Date((Long) step[0])));
            t.addProperty("acceptStation", (String) step[1]);
            list.add(t);
        }
        JsonObject data = new JsonObject();
        data.add("emsTracesCompany", list);
        return Api.ok(data);
    }

    // ------------------------------------------------------------------ helpers

    /** A picture of joint.json's images: a banner of the colour, or a round icon with its letters. */
    private static byte[] image(JsonObject spec) throws Exception {
        Color color = Color.decode(spec.get("color").getAsString());
        boolean icon = spec.has("text");
        int w = icon ? 96 : 720;
        int h = icon ? 96 : 240;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (icon) {
            g.setColor(color);
            g.fillOval(0, 0, w, h);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
            String text = spec.get("text").getAsString();
            g.drawString(text, (w - g.getFontMetrics().stringWidth(text)) / 2, h / 2 + g.getFontMetrics().getAscent() / 2 - 4);
        } else {
            g.setPaint(new GradientPaint(0, 0, color, w, h, color.darker()));
            g.fillRect(0, 0, w, h);
            g.setColor(new Color(255, 255, 255, 90));
            g.fillOval(w - 260, -70, 340, 340);
            g.fillRoundRect(60, h - 90, 280, 36, 18, 18);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The couriers of the module within the seed's radius of the point, of the given carriers (any when null or empty). */
    private static List<JsonObject> near(StubServer s, int module, double lat, double lng, List<Integer> eids) {
        double radius = seed(s).get("courierRadiusKm").getAsDouble();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed(s).getAsJsonArray("couriers")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("moduleId").getAsInt() != module) continue;
            if (eids != null && !eids.isEmpty() && !eids.contains(c.get("eid").getAsInt())) continue;
            if (km(lat, lng, c.get("lat").getAsDouble(), c.get("lng").getAsDouble()) <= radius) list.add(c);
        }
        return list;
    }

    private static String courierIcon(StubServer s, int module) {
        JsonObject icons = seed(s).getAsJsonObject("courierIcon");
        return icons.has(String.valueOf(module)) ? icons.get(String.valueOf(module)).getAsString() : "";
    }

    private static List<Integer> eids(JsonElement e) {
        List<Integer> list = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement i : e.getAsJsonArray()) list.add(i.getAsInt());
        }
        return list;
    }

    /** Tags as the order beans hold them: [{name}] (with the tag's code). */
    private static JsonArray names(JsonElement tags) {
        JsonArray list = new JsonArray();
        if (tags != null && tags.isJsonArray()) {
            for (JsonElement e : tags.getAsJsonArray()) {
                JsonObject t = e.getAsJsonObject();
                JsonObject n = new JsonObject();
                n.addProperty("code", t.has("code") ? t.get("code").getAsInt() : 0);
                n.addProperty("name", str(t, "name"));
                list.add(n);
            }
        }
        return list;
    }

    /** The names of the tags, each followed by a space (as the app labels a choice). */
    private static String join(JsonArray tags) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : tags) b.append(e.getAsJsonObject().get("name").getAsString()).append(' ');
        return b.toString();
    }

    /** "province,city,district" of an address. */
    private static String ssq(JsonObject a) {
        return str(a, "province") + "," + str(a, "city") + "," + str(a, "area");
    }

    /** The city code of an area code (a district's city: its first four digits and "00"). */
    static String city(String areaCode) {
        return areaCode != null && areaCode.length() == 6 ? areaCode.substring(0, 4) + "00" : "";
    }

    private static boolean has(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() && o.get(name).getAsDouble() != 0;
    }

    private static long time(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

}
