package server;

import static server.Api.copy;
import static server.Api.html;
import static server.Api.phone;
import static server.Api.round;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The requests of errand and express-van orders, one-key call, takeaway dispatch, fares.
 *
 * Prices come from the fares in errand.json: the start price covers startKm of the route (great-circle legs from the
 * pickup through each drop, in order), each further started km costs perKm; the chosen goods tags add their addPrice,
 * a booked time adds bookFee, help-buy adds buyFee; a user's first order of the module gets the firstOrder discount
 * (fristOrder; no gift money is held, so moneyGive stays 0).
 * Sending pays moneyPay from the user's balance: too little gives code 6 (the order waits in the table
 * "unpaidOrders" under its oid until it is sent again), a price that no longer matches gives 500999.
 * Tables: "unpaidOrders", "takeawayOrders" (a platform's orders for a user: eid, phone, platform, ...),
 * "takeawayAuth" (phone, code, state, authorize 1 = authorised / 2 = not yet).
 * Host call: H /eleme/orders?phone=&code=eleme — the platform sends its shop's orders for that user.
 */
final class ErrandApi {
    private static final String SEED = "errand";
    private static final String HOST = "https://sapi.freight.example";

    private ErrandApi() {
    }

    static void register(StubServer s) {
        // Couriers/drivers of the module within driverRadius of the point.
        s.route("M", "/driver/getDriverList", r -> {
            int module = r.intParam("moduleCode", 0);
            if (module != 10001 && module != 10002) return null;
            JsonObject seed = s.db.seed(SEED);
            double lat = r.doubleParam("lat", 0);
            double lng = r.doubleParam("lng", 0);
            JsonObject data = new JsonObject();
            data.addProperty("carIcon", seed.get("carIcon").getAsString());
            data.add("cars", nearbyDrivers(s, r.intParam("moduleCode", 0), lat, lng));
            return Api.ok(data);
        });
        // The courier's marker icon on the map.
        s.route("M", "/errand/car.png", r -> StubServer.Reply.bytes(carIcon(), "image/png"));

        s.route("M", "/base/app/getDemandShow", r -> {
            JsonObject show = s.db.seed(SEED).getAsJsonObject("demandShow");
            String code = r.param("code");
            if (!show.has(code)) return null;
            JsonObject u = Api.user(s, r);
            return Api.ok(tagBean(show.getAsJsonObject(code), code, r.intParam("serviceId", 0), u));
        });
        // Adds or deletes hand-made tags: tagsHand is the user's whole new list for that tag group.
        s.route("M", "/base/app/tag/user/setDemandTags", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonArray hand = new JsonArray();
            for (JsonElement e : r.json.getAsJsonArray("tagsHand")) {
                String name = e.getAsJsonObject().get("name").getAsString().trim();
                if (name.isEmpty()) return Api.fail(500, "标签不能为空");
                JsonObject t = new JsonObject();
                t.addProperty("code", 0);
                t.addProperty("name", name);
                t.addProperty("select", false);
                hand.add(t);
            }
            if (!u.has("demandTags")) u.add("demandTags", new JsonObject());
            u.getAsJsonObject("demandTags").add(r.param("baseID"), hand);
            return Api.ok(null);
        });

        // Errands (10001) and express vans (10002): the price of a route, then the order.
        s.route("M", "/base/app/small/distribution/checkTotalPrice", r -> quoteRequest(s, r));
        s.route("M", "/base/app/express/distribution/checkTotalPrice", r -> quoteRequest(s, r));
        s.route("M", "/app/small/distribution/sentOrderSmall", r -> sendRequest(s, r, 0));
        s.route("M", "/app/express/distribution/sentOrderExpress", r -> sendRequest(s, r, 0));

        // One-key call: the service's one-key fare; the order has only a pickup address.
        s.route("M", "/app/oneKey/distribution/getSmall", r -> oneKeyMoney(s, r));
        s.route("M", "/app/oneKey/distribution/getExpess", r -> oneKeyMoney(s, r));
        s.route("M", "/app/small/distribution/quickcall", r -> sendRequest(s, r, 1));
        s.route("M", "/app/express/distribution/quickcall", r -> sendRequest(s, r, 1));

        // Takeaway platforms: authorisation, the user's platform orders, their price and dispatch.
        s.route("M", "/app/eleme/distribution/infoDisplay", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonArray list = new JsonArray();
            for (JsonElement e : s.db.seed(SEED).getAsJsonObject("takeaway").getAsJsonArray("platforms")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject auth = takeawayAuth(s, phone(u), p.get("code").getAsString());
                JsonObject a = new JsonObject();
                a.addProperty("authUrl", HOST + "/eleme/oauth?code=" + p.get("code").getAsString()
                        + "&state=" + auth.get("state").getAsString());
                a.addProperty("name", p.get("name").getAsString());
                a.addProperty("code", p.get("code").getAsString());
                a.addProperty("authorize", auth.get("authorize").getAsInt());
                a.addProperty("image", p.get("image").getAsString());
                list.add(a);
            }
            JsonObject data = new JsonObject();
            data.add("authorizations", list);
            return Api.ok(data);
        });
        // The platform's sign-in page (what the WebView shows): its link is the platform's redirect back.
        s.route("M", "/eleme/oauth", r -> {
            JsonObject auth = authByState(s, r.param("state"));
            if (auth == null) return StubServer.Reply.status(400, "invalid state");
            String name = platformName(s, auth.get("code").getAsString());
            String back = HOST + "/eleme/saveToken?code=" + auth.get("code").getAsString() + "&state=" + r.param("state");
            return html(name + "商家授权", "<p>授权后，" + name + "店铺的订单将同步到您的账户。</p>"
                    + "<p><a id=\"authorize\" href=\"" + back + "\">同意授权</a></p>");
        });
        s.route("M", "/eleme/saveToken", r -> {
            JsonObject auth = authByState(s, r.param("state"));
            if (auth == null || !auth.get("code").getAsString().equals(r.param("code"))) {
                return StubServer.Reply.status(400, "invalid state");
            }
            auth.addProperty("authorize", 1);
            return html("授权成功", "<p>" + platformName(s, r.param("code")) + "授权成功，页面即将关闭。</p>");
        });
        // Host call: the platform sends its shop's current orders for the user.
        s.route("H", "/eleme/orders", r -> {
            JsonObject u = s.db.users.get(r.param("phone"));
            if (u == null) return StubServer.Reply.status(404, "no such user");
            int n = 0;
            for (JsonElement e : s.db.seed(SEED).getAsJsonObject("takeaway").getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (!o.get("platform").getAsString().equals(r.param("code"))) continue;
                JsonObject t = o.deepCopy();
                t.addProperty("eid", s.db.newOid());
                t.addProperty("phone", phone(u));
                t.addProperty("deliverTime", System.currentTimeMillis() + o.get("deliverMinutes").getAsLong() * 60000);
                s.db.table("takeawayOrders").add(t);
                n++;
            }
            return StubServer.Reply.status(200, n + " orders");
        });
        s.route("M", "/app/eleme/distribution/elemeOrders", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject t : s.db.table("takeawayOrders")) {
                if (t.get("phone").getAsString().equals(phone(u))) mine.add(t);
            }
            int size = Math.max(1, r.intParam("pageSize", 5));
            int page = Math.max(1, r.intParam("pageIndex", 1));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < mine.size() && i < page * size; i++) {
                list.add(takeawayItem(mine.get(i)));
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("pageIndex", page);
            data.addProperty("totalPage", (mine.size() + size - 1) / size);
            return Api.ok(data);
        });
        s.route("M", "/app/eleme/distribution/elemeOrderDelete", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject t = takeawayOrder(s, u, r.param("eid"));
            if (t == null) return Api.fail(500, "订单不存在");
            s.db.table("takeawayOrders").remove(t);
            return Api.ok(null);
        });
        s.route("M", "/app/eleme/distribution/elemeOrderCount", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject t = takeawayOrder(s, u, r.param("eid"));
            if (t == null) return Api.fail(500, "订单不存在");
            JsonObject order = takeawayRequest(t);
            return Api.ok(quote(s, u, order, 1000101));
        });
        s.route("M", "/app/eleme/distribution/elemeSendOrder", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject t = takeawayOrder(s, u, r.param("eid"));
            if (t == null) return Api.fail(500, "订单不存在");
            JsonObject order = takeawayRequest(t);
            order.addProperty("oid", r.param("oid"));
            order.addProperty("moneyPay", r.param("moneyPay"));
            StubServer.Reply reply = send(s, u, order, 0);
            if (order.has("sent")) s.db.table("takeawayOrders").remove(t);
            return reply;
        });

        // The pricing rules page of a service (FreightDetailActivity's link).
        s.route("M", "/h5/share/getRules", r -> {
            JsonObject fares = s.db.seed(SEED).getAsJsonObject("fares");
            String sid = r.param("sid");
            if (!fares.has(sid)) return html("计价规则", "<p>该服务暂未开通</p>");
            JsonObject f = fares.getAsJsonObject(sid);
            StringBuilder b = new StringBuilder();
            b.append("<h3>").append(f.get("name").getAsString()).append("</h3><ul>");
            b.append("<li>起步价").append(money(f, "startPrice")).append("元（含").append(money(f, "startKm")).append("公里）</li>");
            b.append("<li>超出部分每公里").append(money(f, "perKm")).append("元，不足1公里按1公里计</li>");
            b.append("<li>预约单服务费").append(money(f, "bookFee")).append("元</li>");
            if (f.get("buyFee").getAsDouble() > 0) {
                b.append("<li>代购费").append(money(f, "buyFee")).append("元</li>");
            }
            b.append("<li>一键呼叫").append(money(f, "oneKey")).append("元</li>");
            b.append("<li>首单立减").append(s.db.seed(SEED).get("firstOrder").getAsString()).append("元</li>");
            b.append("</ul>");
            JsonObject show = s.db.seed(SEED).getAsJsonObject("demandShow");
            String code = sid.substring(0, 5) + "0101";
            if (sid.startsWith("10001")) code = "100010101";
            if (show.has(code)) {
                StringBuilder tags = new StringBuilder();
                for (JsonElement d : show.getAsJsonObject(code).getAsJsonArray("demand")) {
                    for (JsonElement t : d.getAsJsonObject().getAsJsonArray("tags")) {
                        JsonObject tag = t.getAsJsonObject();
                        if (tag.has("addPrice") && tag.get("addPrice").getAsDouble() > 0) {
                            tags.append("<li>").append(tag.get("name").getAsString()).append(" 加")
                                    .append(money(tag, "addPrice")).append("元</li>");
                        }
                    }
                }
                if (tags.length() > 0) b.append("<h4>物品加价</h4><ul>").append(tags).append("</ul>");
            }
            return html("计价规则", b.toString());
        });
    }

    // ------------------------------------------------------------------ quotes and orders

    private static StubServer.Reply quoteRequest(StubServer s, Req r) {
        JsonObject u = Api.user(s, r);
        if (u == null) return Api.authFailure(r);
        int service = r.intParam("serviceCode", 0);
        if (!fares(s).has(String.valueOf(service))) return Api.fail(500, "该服务暂未开通");
        JsonObject order = new JsonObject();
        String[] origin = r.param("origin").split(",");
        JsonObject from = new JsonObject();
        from.addProperty("lat", Double.parseDouble(origin[0]));
        from.addProperty("lng", Double.parseDouble(origin[1]));
        order.add("raddrFrom", from);
        order.add("raddr", r.json.has("destination") ? r.json.get("destination") : new JsonArray());
        if (r.json.has("goods") && r.json.get("goods").isJsonArray()) order.add("goods", r.json.get("goods"));
        order.addProperty("lastestTimeM", r.param("lastestTime"));
        if (!hasDrops(order)) return Api.fail(500, "请选择收货地址");
        return Api.ok(quote(s, u, order, service));
    }

    /**
     * The price of an order as TotalPriceBean: distance from raddrFrom through raddr, goods tags, a booked time
     * (lastestTimeM > 0), help-buy, and the first-order discount of the module.
     */
    private static JsonObject quote(StubServer s, JsonObject u, JsonObject order, int service) {
        JsonObject seed = s.db.seed(SEED);
        JsonObject fare = fares(s).getAsJsonObject(String.valueOf(service));
        int distance = distance(order);
        long offset = longOf(order, "lastestTimeM");
        double km = Math.ceil(distance / 1000.0);
        double freight = fare.get("startPrice").getAsDouble()
                + Math.max(0, km - fare.get("startKm").getAsDouble()) * fare.get("perKm").getAsDouble();
        double tags = 0;
        if (order.has("goods") && order.get("goods").isJsonArray()) {
            for (JsonElement g : order.getAsJsonArray("goods")) {
                tags += tagPrice(s, g.getAsJsonObject());
            }
        }
        double bookFee = offset > 0 ? fare.get("bookFee").getAsDouble() : 0;
        double buyFee = fare.get("buyFee").getAsDouble();
        double all = round(freight + tags + bookFee + buyFee);
        double first = firstOrder(s, u, service / 100) ? Math.min(seed.get("firstOrder").getAsDouble(), all) : 0;
        long now = System.currentTimeMillis();
        JsonObject eta = seed.getAsJsonObject("eta");
        long arrive = now + Math.max(0, offset)
                + (long) ((eta.get("minutes").getAsDouble() + eta.get("minutesPerKm").getAsDouble() * km) * 60000);
        JsonObject p = new JsonObject();
        p.addProperty("distance", distance);
        p.addProperty("ordertype", offset > 0 ? 2 : 1);
        p.addProperty("isBook", offset > 0 ? 1 : 0);
        p.addProperty("lastestTimeM", offset);
        p.addProperty("lastestTime", arrive);
        p.addProperty("freight", round(freight));
        p.addProperty("tagsaddprice", round(tags));
        p.addProperty("serviceFee", bookFee);
        p.addProperty("buymeService", buyFee);
        p.addProperty("priceTianqi", 0.0);
        p.addProperty("fristOrder", first);
        p.addProperty("discountExpense", 0.0);
        p.addProperty("rateDiscount", 0.0);
        p.addProperty("moneyGive", 0.0);
        p.addProperty("allmoney", all);
        p.addProperty("totalPrice", all);
        p.addProperty("moneyPay", round(all - first));
        return p;
    }

    /** The order request of the app (errand, express van, one-key call when oneKey is 1). */
    private static StubServer.Reply sendRequest(StubServer s, Req r, int oneKey) {
        JsonObject u = Api.user(s, r);
        if (u == null) return Api.authFailure(r);
        return send(s, u, r.json.deepCopy(), oneKey);
    }

    /**
     * Checks the route and the price, pays moneyPay (money for a one-key call) from the balance and stores the order
     * (status 1, waiting for a driver); code 6 when the balance lacks, 500999 when the price changed. An oid from an
     * earlier code 6 sends that order again (now paid for). Marks the request "sent" on success.
     */
    private static StubServer.Reply send(StubServer s, JsonObject u, JsonObject req, int oneKey) {
        int service = intOf(req, "serviceCode");
        if (!fares(s).has(String.valueOf(service))) return Api.fail(500, "该服务暂未开通");
        if (!req.has("raddrFrom") || !located(req.getAsJsonObject("raddrFrom"))) return Api.fail(500, "请选择取件地址");
        if (oneKey == 0 && !hasDrops(req)) return Api.fail(500, "请选择收货地址");
        double price;
        JsonObject quote = null;
        if (oneKey == 1) {
            price = oneKeyFare(s, service, longOf(req, "lastestTimeM"));
            if (Math.abs(doubleOf(req, "money") - price) > 0.005) return Api.fail(500999, "价格已变动，请重新确认");
        } else {
            quote = quote(s, u, req, service);
            price = quote.get("moneyPay").getAsDouble();
            if (Math.abs(doubleOf(req, "moneyPay") - price) > 0.005) return Api.fail(500999, "价格已变动，请重新确认");
        }
        String oid = stringOf(req, "oid");
        List<JsonObject> unpaid = s.db.table("unpaidOrders");
        JsonObject order = null;
        for (JsonObject o : unpaid) {
            if (o.get("oid").getAsString().equals(oid) && o.get("phone").getAsString().equals(phone(u))) order = o;
        }
        if (order == null) {
            order = newOrder(s, u, req, quote, price, oneKey);
        }
        order.addProperty("money", price);
        order.addProperty("shipperMoney", price);
        double balance = u.get("balance").getAsDouble();
        if (balance + 0.005 < price) {
            if (!unpaid.contains(order)) unpaid.add(order);
            JsonObject data = sendOrder(s, order);
            data.addProperty("availableBalance", round(balance));
            data.addProperty("differenceBalance", round(price - balance));
            data.addProperty("paymentBalance", price);
            return fail(6, "余额不足，请先支付", data);
        }
        unpaid.remove(order);
        u.addProperty("balance", round(balance - price));
        long now = System.currentTimeMillis();
        order.addProperty("status", 1);
        order.addProperty("createTime", now);
        order.addProperty("creatOrderTime", now);
        s.db.orders.add(order);
        req.addProperty("sent", true);
        return Api.ok(sendOrder(s, order));
    }

    /** An order with the fields of OrderDetailBean the request carries (status set when it is sent). */
    private static JsonObject newOrder(StubServer s, JsonObject u, JsonObject req, JsonObject quote, double price, int oneKey) {
        int service = intOf(req, "serviceCode");
        long now = System.currentTimeMillis();
        long offset = longOf(req, "lastestTimeM");
        JsonObject o = new JsonObject();
        o.addProperty("oid", s.db.newOid());
        o.addProperty("phone", phone(u));
        o.addProperty("moduleId", service / 100);
        o.addProperty("serviceId", service);
        o.addProperty("type", service);
        o.addProperty("status", 0);
        o.addProperty("isOneKey", oneKey);
        o.addProperty("areaCode", stringOf(req.getAsJsonObject("raddrFrom"), "areaCode"));
        o.addProperty("tip", "0");
        o.addProperty("distance", quote == null ? 0 : quote.get("distance").getAsInt());
        o.addProperty("latePickTime", now + Math.max(0, offset));
        o.addProperty("lateInTime", quote == null ? 0 : quote.get("lastestTime").getAsLong());
        o.addProperty("receive", 0);
        if (req.has("carName")) o.addProperty("carName", stringOf(req, "carName"));
        if (req.has("isNearest")) o.addProperty("isNearest", intOf(req, "isNearest"));
        if (req.has("goods") && req.get("goods").isJsonArray()) o.add("goods", names(req.getAsJsonArray("goods")));
        copy(req, o, "goodsDetails", "audio", "audioTime", "goodsImgFrist", "goodsImgSecond", "demandRemarks", "eid");
        if (req.has("demands") && req.get("demands").isJsonArray()) {
            o.add("demands", names(req.getAsJsonArray("demands")));
            o.add("demand", names(req.getAsJsonArray("demands")));
        }
        JsonObject from = req.getAsJsonObject("raddrFrom");
        JsonObject fromModel = new JsonObject();
        fromModel.addProperty("fromSsq", ssq(from));
        fromModel.addProperty("fromLocation", stringOf(from, "addr1"));
        fromModel.addProperty("fromAddress", stringOf(from, "addr2"));
        fromModel.addProperty("fromIphone", stringOf(from, "phone"));
        fromModel.addProperty("fromLat", doubleOf(from, "lat"));
        fromModel.addProperty("fromLng", doubleOf(from, "lng"));
        o.add("fromModel", fromModel);
        JsonArray toModel = new JsonArray();
        if (req.has("raddr") && req.get("raddr").isJsonArray()) {
            for (JsonElement e : req.getAsJsonArray("raddr")) {
                JsonObject to = e.getAsJsonObject();
                JsonObject m = new JsonObject();
                m.addProperty("toSsq", ssq(to));
                m.addProperty("toLocation", stringOf(to, "addr1"));
                m.addProperty("toAddress", stringOf(to, "addr2"));
                m.addProperty("toIphone", stringOf(to, "phone"));
                m.addProperty("toLat", doubleOf(to, "lat"));
                m.addProperty("toLng", doubleOf(to, "lng"));
                m.addProperty("receiveTime", 0);
                toModel.add(m);
            }
        }
        o.add("toModel", toModel);
        JsonArray drivers = nearbyDrivers(s, service / 100, doubleOf(from, "lat"), doubleOf(from, "lng"));
        o.addProperty("pushCount", String.valueOf(drivers.size()));
        return o;
    }

    /** SendOrderBean of an order: the pickup, the drivers it was pushed to, the waiting time left. */
    private static JsonObject sendOrder(StubServer s, JsonObject order) {
        JsonObject seed = s.db.seed(SEED);
        JsonObject from = order.getAsJsonObject("fromModel");
        JsonObject d = new JsonObject();
        d.addProperty("oid", order.get("oid").getAsString());
        d.addProperty("areaCode", intOf(order, "areaCode"));
        d.addProperty("lat", from.get("fromLat").getAsDouble());
        d.addProperty("lng", from.get("fromLng").getAsDouble());
        d.addProperty("moduleId", order.get("moduleId").getAsInt());
        d.addProperty("serviceId", order.get("serviceId").getAsInt());
        d.addProperty("tuniaoIcon", seed.get("carIcon").getAsString());
        JsonArray tuniao = new JsonArray();
        for (JsonElement e : nearbyDrivers(s, order.get("moduleId").getAsInt(), from.get("fromLat").getAsDouble(), from.get("fromLng").getAsDouble())) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("tuniaoIcon", seed.get("carIcon").getAsString());
            tuniao.add(t);
        }
        d.add("tuniao", tuniao);
        d.addProperty("pushCount", tuniao.size());
        d.addProperty("lastTime", seed.get("waitTime").getAsLong());
        return d;
    }

    private static StubServer.Reply oneKeyMoney(StubServer s, Req r) {
        JsonObject u = Api.user(s, r);
        if (u == null) return Api.authFailure(r);
        int service = r.intParam("serviceCode", 0);
        if (!fares(s).has(String.valueOf(service))) return Api.fail(500, "该服务暂未开通");
        JsonObject data = new JsonObject();
        data.addProperty("money", oneKeyFare(s, service, (long) r.doubleParam("lastestTimeM", 0)));
        return Api.ok(data);
    }

    /** A one-key call's fare: the service's oneKey price, plus bookFee for a booked time. */
    private static double oneKeyFare(StubServer s, int service, long offset) {
        JsonObject fare = fares(s).getAsJsonObject(String.valueOf(service));
        return round(fare.get("oneKey").getAsDouble() + (offset > 0 ? fare.get("bookFee").getAsDouble() : 0));
    }

    private static boolean firstOrder(StubServer s, JsonObject u, int module) {
        for (JsonObject o : s.db.orders) {
            if (o.get("phone").getAsString().equals(phone(u)) && o.get("moduleId").getAsInt() == module) return false;
        }
        return true;
    }

    private static double tagPrice(StubServer s, JsonObject tag) {
        int code = tag.has("code") ? tag.get("code").getAsInt() : 0;
        if (code == 0) return 0;
        for (java.util.Map.Entry<String, JsonElement> show : s.db.seed(SEED).getAsJsonObject("demandShow").entrySet()) {
            for (JsonElement d : show.getValue().getAsJsonObject().getAsJsonArray("demand")) {
                for (JsonElement t : d.getAsJsonObject().getAsJsonArray("tags")) {
                    JsonObject seedTag = t.getAsJsonObject();
                    if (seedTag.get("code").getAsInt() == code && seedTag.has("addPrice")) {
                        return seedTag.get("addPrice").getAsDouble();
                    }
                }
            }
        }
        return 0;
    }

    /** TagBean of a code: the seed's groups (without prices), each with the user's hand-made tags. */
    private static JsonObject tagBean(JsonObject show, String code, int serviceId, JsonObject u) {
        JsonObject bean = new JsonObject();
        bean.addProperty("moduleId", show.get("moduleId").getAsInt());
        bean.addProperty("serviceId", serviceId);
        bean.addProperty("code", Long.parseLong(code));
        bean.addProperty("name", show.get("name").getAsString());
        JsonArray demand = new JsonArray();
        for (JsonElement e : show.getAsJsonArray("demand")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            JsonArray tags = new JsonArray();
            for (JsonElement t : d.getAsJsonArray("tags")) {
                JsonObject tag = new JsonObject();
                tag.add("code", t.getAsJsonObject().get("code"));
                tag.add("name", t.getAsJsonObject().get("name"));
                tag.addProperty("select", false);
                tags.add(tag);
            }
            d.add("tags", tags);
            String base = d.get("baseID").getAsString();
            JsonArray hand = new JsonArray();
            if (u != null && u.has("demandTags") && u.getAsJsonObject("demandTags").has(base)) {
                hand = u.getAsJsonObject("demandTags").getAsJsonArray(base).deepCopy();
            }
            d.add("tagsHand", hand);
            demand.add(d);
        }
        bean.add("demand", demand);
        return bean;
    }

    // ------------------------------------------------------------------ takeaway

    private static JsonObject takeawayAuth(StubServer s, String phone, String code) {
        for (JsonObject a : s.db.table("takeawayAuth")) {
            if (a.get("phone").getAsString().equals(phone) && a.get("code").getAsString().equals(code)) return a;
        }
        JsonObject a = new JsonObject();
        a.addProperty("phone", phone);
        a.addProperty("code", code);
        a.addProperty("state", UUID.randomUUID().toString().replace("-", ""));
        a.addProperty("authorize", 2);
        s.db.table("takeawayAuth").add(a);
        return a;
    }

    private static JsonObject authByState(StubServer s, String state) {
        for (JsonObject a : s.db.table("takeawayAuth")) {
            if (a.get("state").getAsString().equals(state)) return a;
        }
        return null;
    }

    private static String platformName(StubServer s, String code) {
        for (JsonElement e : s.db.seed(SEED).getAsJsonObject("takeaway").getAsJsonArray("platforms")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return e.getAsJsonObject().get("name").getAsString();
        }
        return code;
    }

    private static JsonObject takeawayOrder(StubServer s, JsonObject u, String eid) {
        for (JsonObject t : s.db.table("takeawayOrders")) {
            if (t.get("eid").getAsString().equals(eid) && t.get("phone").getAsString().equals(phone(u))) return t;
        }
        return null;
    }

    /** ElemeOderBean.ListBean of a takeaway order. */
    private static JsonObject takeawayItem(JsonObject t) {
        JsonObject i = new JsonObject();
        i.add("eid", t.get("eid"));
        i.add("surname", t.get("surname"));
        i.add("deliverTime", t.get("deliverTime"));
        i.add("toName", t.get("toName"));
        i.add("toIphone", t.get("toIphone"));
        JsonObject from = new JsonObject();
        from.addProperty("fromLocation", t.get("fromLocation").getAsString() + t.get("fromAddress").getAsString());
        i.add("fromModel", from);
        JsonObject to = new JsonObject();
        to.addProperty("toLocation", t.get("toLocation").getAsString() + t.get("toAddress").getAsString());
        i.add("toModel", to);
        i.add("goods", names(t.getAsJsonArray("goods")));
        i.add("elemeMoney", t.get("elemeMoney"));
        i.add("isBook", t.get("isBook"));
        return i;
    }

    /** A takeaway order as an errand request of help-send (1000101): from the shop to the customer. */
    private static JsonObject takeawayRequest(JsonObject t) {
        JsonObject req = new JsonObject();
        req.addProperty("serviceCode", 1000101);
        req.addProperty("eid", t.get("eid").getAsString());
        JsonObject from = new JsonObject();
        from.add("addr1", t.get("fromLocation"));
        from.add("addr2", t.get("fromAddress"));
        from.add("name", t.get("surname"));
        from.add("lat", t.get("fromLat"));
        from.add("lng", t.get("fromLng"));
        from.add("areaCode", t.get("areaCode"));
        from.add("province", t.get("province"));
        from.add("city", t.get("city"));
        from.add("area", t.get("area"));
        req.add("raddrFrom", from);
        JsonObject to = new JsonObject();
        to.add("addr1", t.get("toLocation"));
        to.add("addr2", t.get("toAddress"));
        to.add("name", t.get("toName"));
        to.add("phone", t.get("toIphone"));
        to.add("lat", t.get("toLat"));
        to.add("lng", t.get("toLng"));
        to.add("areaCode", t.get("areaCode"));
        to.add("province", t.get("province"));
        to.add("city", t.get("city"));
        to.add("area", t.get("area"));
        JsonArray raddr = new JsonArray();
        raddr.add(to);
        req.add("raddr", raddr);
        req.add("goods", names(t.getAsJsonArray("goods")));
        long offset = t.get("isBook").getAsInt() == 2 ? Math.max(0, t.get("deliverTime").getAsLong() - System.currentTimeMillis()) : 0;
        // A booked takeaway order is priced as booked; the offset is rounded to minutes so a count and a send agree.
        req.addProperty("lastestTimeM", offset / 60000 * 60000);
        return req;
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject fares(StubServer s) {
        return s.db.seed(SEED).getAsJsonObject("fares");
    }

    /** Drivers of the module within driverRadius of the point, as {lat, lng}. */
    private static JsonArray nearbyDrivers(StubServer s, int module, double lat, double lng) {
        JsonObject seed = s.db.seed(SEED);
        double radius = seed.get("driverRadius").getAsDouble();
        JsonArray cars = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("drivers")) {
            JsonObject d = e.getAsJsonObject();
            boolean serves = false;
            for (JsonElement m : d.getAsJsonArray("modules")) serves |= m.getAsInt() == module;
            if (serves && metres(lat, lng, d.get("lat").getAsDouble(), d.get("lng").getAsDouble()) <= radius) {
                JsonObject car = new JsonObject();
                car.add("lat", d.get("lat"));
                car.add("lng", d.get("lng"));
                cars.add(car);
            }
        }
        return cars;
    }

    private static boolean located(JsonObject a) {
        return doubleOf(a, "lat") != 0 && doubleOf(a, "lng") != 0;
    }

    private static boolean hasDrops(JsonObject req) {
        if (!req.has("raddr") || !req.get("raddr").isJsonArray() || req.getAsJsonArray("raddr").size() == 0) return false;
        for (JsonElement e : req.getAsJsonArray("raddr")) {
            if (!located(e.getAsJsonObject())) return false;
        }
        return true;
    }

    /** Metres along the route: raddrFrom, then each address of raddr in order. */
    private static int distance(JsonObject req) {
        JsonObject at = req.getAsJsonObject("raddrFrom");
        double sum = 0;
        if (req.has("raddr") && req.get("raddr").isJsonArray()) {
            for (JsonElement e : req.getAsJsonArray("raddr")) {
                JsonObject next = e.getAsJsonObject();
                sum += metres(doubleOf(at, "lat"), doubleOf(at, "lng"), doubleOf(next, "lat"), doubleOf(next, "lng"));
                at = next;
            }
        }
        return (int) Math.round(sum);
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    private static JsonArray names(JsonArray items) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject n = new JsonObject();
            n.addProperty("name", e.isJsonObject() ? e.getAsJsonObject().get("name").getAsString() : e.getAsString());
            out.add(n);
        }
        return out;
    }

    private static String ssq(JsonObject a) {
        return stringOf(a, "province") + "," + stringOf(a, "city") + "," + stringOf(a, "area");
    }

    private static String stringOf(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int intOf(JsonObject o, String name) {
        return (int) doubleOf(o, name);
    }

    private static long longOf(JsonObject o, String name) {
        try {
            return (long) Double.parseDouble(stringOf(o, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double doubleOf(JsonObject o, String name) {
        try {
            return Double.parseDouble(stringOf(o, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(JsonObject o, String name) {
        double v = o.get(name).getAsDouble();
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** The newer envelope's failure with data (code 6 carries the order to pay for). */
    private static StubServer.Reply fail(int code, String msg, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return StubServer.Reply.json(o.toString());
    }

    private static byte[] carIcon;

    /** A small van-coloured marker (made once). */
    private static synchronized byte[] carIcon() throws Exception {
        if (carIcon == null) {
            BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0xFF, 0xA5, 0x00));
            g.fillRoundRect(4, 10, 32, 20, 8, 8);
            g.setColor(Color.DARK_GRAY);
            g.fillOval(8, 26, 8, 8);
            g.fillOval(24, 26, 8, 8);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            carIcon = out.toByteArray();
        }
        return carIcon;
    }
}
