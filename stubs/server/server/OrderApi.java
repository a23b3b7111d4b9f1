package server;

import static server.Api.addBill;
import static server.Api.arr;
import static server.Api.copy;
import static server.Api.failWith;
import static server.Api.icon;
import static server.Api.km;
import static server.Api.num;
import static server.Api.obj;
import static server.Api.round;
import static server.Api.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The requests of waiting, taken, order lists, detail, cancel, resend, tracking, exceptions.
 *
 * Orders are those of {@code db.orders} (made by the sending jobs), read in their documented shape and projected to
 * what the app's beans read: bean/OrderBean.ListBean (10001–10004), OrderOfferBean.ListBean (10005–10007),
 * OrderDetailBean, SendOrderBean, getui/PushBean with a BeiQiangBean. Status is the module's order-list tab index;
 * the joint module (10003) answers its tabs 4–6 as 7–9, as its list asks for them. What this class adds to an order:
 * driverDetail and companyDetail (who took it), takeOrder and receive (taken), obtain (picked up), receiveTime
 * (delivered), tip, pushTime (when it was last pushed to drivers), driverLat/driverLng (where its driver is),
 * cancelTime, cancelReason, isBackMoney, exception (a joint-delivery exception record). Money moves from and to the
 * user's balance with a row of the table "bills" each (tip, refund on cancelling, payment on resending).
 *
 * Seed: order.json (the drivers and companies that take orders, tips, the waiting time, icons). Host calls a run
 * makes by hand as a driver's app would, at http://stub.freight.example: POST /driver/take?oid=[&driver=account],
 * /driver/pickup?oid=, /driver/deliver?oid=, /driver/position?oid=&lat=&lng=,
 * /driver/exception?oid=|lid=&type=&reason=.
 */
final class OrderApi {
    private static final String SEED = "order";
    static final int SMALL = 10001;
    static final int EXPRESS = 10002;
    static final int JOINT = 10003;
    static final int EMS = 10004;
    static final int SPECIAL = 10005;
    static final int LINE = 10006;
    static final int COMPLETE = 10007;
    /** Waiting for a driver (10001–10004) or for quotes (10005–10007): the first tab after "all". */
    static final int WAITING = 1;
    /** Taken: to be picked up, or being carried (10006, 10007). */
    static final int TAKEN = 2;
    /** The joint module's exception tab ("异常单"). */
    static final int JOINT_EXCEPTION = 6;
    /** The periods of a loading day (CjTimeDialog's codes 1–5). */
    private static final String[] PERIODS = {"", "全天（00:00-24:00）", "凌晨（00:00-06:00）", "上午（06:00-12:00）",
            "下午（12:00-18:00）", "晚上（18:00-24:00）"};
    private static final String WEEK_DAYS = " 一二三四五六日";

    private OrderApi() {
    }

    static void register(StubServer s) {
        // My orders of a module, by status tab, a page at a time.
        s.route("M", "/app/common/distribution/getSmallOrderMsg", r -> list(s, r, SMALL));
        s.route("M", "/app/common/distribution/getExpressOrderMsg", r -> list(s, r, EXPRESS));
        s.route("J", "/orderJoint/orderStatus", r -> list(s, r, JOINT));
        s.route("M", "/app/common/distribution/getEmsOrderMsg", r -> list(s, r, EMS));
        s.route("M", "/app/common/distribution/selectSpecial", r -> list(s, r, SPECIAL));
        s.route("M", "/app/common/distribution/getLineOrderMsg", r -> list(s, r, LINE));
        s.route("M", "/app/common/distribution/getCompleteOrderMsg", r -> list(s, r, COMPLETE));

        // An order's detail.
        s.route("M", "/app/common/detail/distribution/getOrderSmallDetail", r -> detail(s, r, SMALL, r.param("oid")));
        s.route("M", "/app/common/detail/distribution/getOrderExpressDetail", r -> detail(s, r, EXPRESS, r.param("oid")));
        s.route("J", "/orderJoint/findOrderDetail", r -> {
            String id = r.param("orderId");
            if (id.isEmpty()) id = r.param("lid");
            return detail(s, r, JOINT, id);
        });
        s.route("M", "/app/common/detail/distribution/getOrderEmsDetail", r -> detail(s, r, EMS, r.param("oid")));
        s.route("M", "/app/common/detail/distribution/selectSpecialList", r -> detail(s, r, SPECIAL, r.param("oid")));
        s.route("M", "/app/common/detail/distribution/getOrderLineDetail", r -> detail(s, r, LINE, r.param("oid")));
        s.route("M", "/app/common/detail/distribution/selectCompleteList", r -> detail(s, r, COMPLETE, r.param("oid")));

        // Cancelling an order, with the reason chosen (none from the waiting screen and the lists' inline cancels).
        s.route("M", "/app/common/punish/distribution/orderSmallChangeCancel", r -> cancel(s, r, SMALL));
        s.route("M", "/app/common/punish/distribution/orderExpressChangeCancel", r -> cancel(s, r, EXPRESS));
        s.route("J", "/orderJoint/cancelOrder", r -> cancel(s, r, JOINT));
        s.route("M", "/app/common/punish/distribution/orderEmsChangeCancel", r -> cancel(s, r, EMS));
        s.route("M", "/app/common/punish/distribution/orderSpecialChangeCancel", r -> cancel(s, r, SPECIAL));
        s.route("M", "/app/common/punish/distribution/orderLineChangeCancel", r -> cancel(s, r, LINE));
        s.route("M", "/app/common/punish/distribution/orderCompleteChangeCancel", r -> cancel(s, r, COMPLETE));

        // Sending an unanswered order again, to the drivers near its pickup (paid again from the balance).
        s.route("M", "/app/small/distribution/resentOrderSmall", r -> resend(s, r, SMALL));
        s.route("M", "/app/express/distribution/resentOrderExpress", r -> resend(s, r, EXPRESS));
        s.route("J", "/orderJoint/resendOrder", r -> resend(s, r, JOINT));
        s.route("M", "/app/ems/distribution/resentOrderEms", r -> resend(s, r, EMS));
        // Asking for quotes again, with a new time.
        s.route("M", "/app/special/distribution/resentOrderSpecial", r -> retender(s, r, SPECIAL));
        s.route("M", "/app/line/distribution/resentOrderLine", r -> retender(s, r, LINE));
        s.route("M", "/app/complete/distribution/resentOrderComplete", r -> retender(s, r, COMPLETE));

        // The waiting screen of an order still waiting: the drivers near its pickup, the time left.
        s.route("M", "/app/common/tuniao/distribution/getTuniao", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject o = mine(s, u, r.param("oid"), r.intParam("moduleId", 0));
            if (o == null) return Api.fail(500, "订单不存在");
            if (status(o) != WAITING) return Api.fail(500, "订单已被接单");
            return Api.ok(sendOrder(s, o));
        });
        // Who took the order (the push's content); no data while it still waits.
        s.route("M", "/app/driver/distribution/receipt/order", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject o = mine(s, u, r.param("oid"), r.intParam("moduleId", 0));
            if (o == null) return Api.fail(500, "订单不存在");
            return Api.ok(driver(o) == null ? null : takenPush(o));
        });
        // The tips offered while waiting, by service.
        s.route("M", "/app/small/distribution/getTips", r -> tips(s, r));
        s.route("M", "/app/express/distribution/getTips", r -> tips(s, r));
        // A tip (model 2) paid from the balance; code 6 with what the balance lacks.
        s.route("M", "/app/common/pay/distribution/directPay", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject o = mine(s, u, r.param("oid"), r.intParam("moduleId", 0));
            if (o == null) return Api.fail(500, "订单不存在");
            if (r.intParam("model", 0) != 2) return Api.fail(500, "不支持的支付方式");
            if (status(o) != WAITING) return Api.fail(500, "订单已被接单，无需再加小费");
            double money = round(r.doubleParam("money", 0));
            if (money <= 0) return Api.fail(500, "请选择小费金额");
            double balance = num(u, "balance");
            if (balance + 0.005 < money) {
                JsonObject lack = new JsonObject();
                lack.addProperty("oid", str(o, "oid"));
                lack.addProperty("moduleId", module(o));
                lack.addProperty("serviceId", (int) num(o, "serviceId"));
                lack.addProperty("availableBalance", round(balance));
                lack.addProperty("differenceBalance", round(money - balance));
                lack.addProperty("paymentBalance", money);
                return failWith(6, "余额不足", lack);
            }
            u.addProperty("balance", round(balance - money));
            o.addProperty("tip", String.valueOf(round(num(o, "tip") + money)));
            addBill(s, u, "pay", 1, money, "小费");
            return Api.done("小费支付成功");
        });

        // Where the driver is, with the pickup and the drops.
        s.route("M", "/driver/getDriverPosition", r -> tracking(s, r, r.param("oid")));
        s.route("J", "/orderJoint/getPathTracking", r -> tracking(s, r, r.param("orderId")));
        // The exception record of a joint waybill.
        s.route("J", "/orderJoint/exceptionOrder", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject o = mine(s, u, r.param("lid"), JOINT);
            if (o == null || !o.has("exception")) return Api.fail(500, "该运单没有异常记录");
            JsonObject x = o.getAsJsonObject("exception");
            JsonObject from = obj(o, "fromModel");
            JsonArray to = arr(o, "toModel");
            JsonObject first = to.size() > 0 ? to.get(0).getAsJsonObject() : new JsonObject();
            JsonObject d = new JsonObject();
            d.addProperty("fromAddr1", str(from, "fromLocation"));
            d.addProperty("fromAddr2", str(from, "fromAddress"));
            d.addProperty("fromName", str(from, "fromName"));
            d.addProperty("fromPhone", str(from, "fromIphone"));
            d.addProperty("toAddr1", str(first, "toLocation"));
            d.addProperty("toAddr2", str(first, "toAddress"));
            d.addProperty("toName", str(first, "toName"));
            d.addProperty("toPhone", str(first, "toIphone"));
            d.add("recordSheetType", x.get("recordSheetType"));
            d.addProperty("driverName", str(obj(o, "driverDetail"), "nickname"));
            d.addProperty("time", format(x.get("time").getAsLong(), "yyyy-MM-dd HH:mm"));
            d.add("reason", x.get("reason"));
            return Api.ok(d);
        });

        // The icons and faces these answers name.
        s.route("M", "/files/order/*", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1).replaceFirst("\\.png$", "");
            JsonObject images = seed(s).getAsJsonObject("images");
            return images.has(name) ? StubServer.Reply.bytes(icon(images.getAsJsonObject(name)), "image/png")
                    : StubServer.Reply.status(404, "not found");
        });

        hostCalls(s);
    }

    /** What a driver's app does to an order, by hand: take it, pick it up, deliver it, report where, report an exception. */
    private static void hostCalls(StubServer s) {
        s.route("H", "/driver/take", r -> {
            JsonObject o = s.db.order(r.param("oid"));
            if (o == null || module(o) > EMS) return StubServer.Reply.status(404, "no such order");
            if (status(o) != WAITING) return StubServer.Reply.status(409, "not waiting");
            JsonObject d = null;
            if (r.param("driver").isEmpty()) {
                // the nearest of those the order was pushed to
                JsonObject from = obj(o, "fromModel");
                double bestKm = Double.MAX_VALUE;
                for (JsonObject near : near(s, o)) {
                    double km = km(num(from, "fromLat"), num(from, "fromLng"), num(near, "lat"), num(near, "lng"));
                    if (km < bestKm) {
                        d = near;
                        bestKm = km;
                    }
                }
            } else {
                for (JsonElement e : seed(s).getAsJsonArray("drivers")) {
                    if (r.param("driver").equals(str(e.getAsJsonObject(), "account"))) d = e.getAsJsonObject();
                }
            }
            if (d == null) return StubServer.Reply.status(404, "no driver");
            long now = System.currentTimeMillis();
            JsonObject driver = new JsonObject();
            for (String name : new String[]{"account", "nickname", "face", "score", "orderNum", "carName", "level",
                    "enterpriseName", "rongcloudId", "carUrl", "carLicense", "params"}) {
                if (d.has(name)) driver.add(name, d.get(name));
            }
            o.add("driverDetail", driver);
            if (module(o) == JOINT || module(o) == EMS) {
                // the joint-delivery station or the carrier the courier works for
                JsonObject company = new JsonObject();
                for (JsonElement e : seed(s).getAsJsonArray("companies")) {
                    JsonObject c = e.getAsJsonObject();
                    if (!str(c, "nickname").equals(str(d, "enterpriseName"))) continue;
                    for (String name : new String[]{"account", "nickname", "face", "score", "orderNum", "level",
                            "enterpriseLoaction", "rongcloudId"}) {
                        if (c.has(name)) company.add(name, c.get(name));
                    }
                }
                o.add("companyDetail", company);
            }
            o.addProperty("driverLat", d.get("lat").getAsDouble());
            o.addProperty("driverLng", d.get("lng").getAsDouble());
            o.addProperty("status", TAKEN);
            o.addProperty("takeOrder", now);
            o.addProperty("receive", now);
            return StubServer.Reply.status(200, "taken by " + driver.get("account").getAsString());
        });
        s.route("H", "/driver/pickup", r -> {
            JsonObject o = s.db.order(r.param("oid"));
            if (o == null) return StubServer.Reply.status(404, "no such order");
            if (status(o) != TAKEN || driver(o) == null) return StubServer.Reply.status(409, "not taken");
            long now = System.currentTimeMillis();
            o.addProperty("obtain", now);
            int module = module(o);
            o.addProperty("status", onTheWay(module) != 0 ? onTheWay(module) : done(module));
            if (onTheWay(module) == 0) delivered(o, now);
            JsonObject from = obj(o, "fromModel");
            o.addProperty("driverLat", num(from, "fromLat"));
            o.addProperty("driverLng", num(from, "fromLng"));
            return StubServer.Reply.status(200, "picked up");
        });
        s.route("H", "/driver/deliver", r -> {
            JsonObject o = s.db.order(r.param("oid"));
            if (o == null) return StubServer.Reply.status(404, "no such order");
            int module = module(o);
            if (onTheWay(module) == 0 || status(o) != onTheWay(module)) return StubServer.Reply.status(409, "not on the way");
            o.addProperty("status", done(module));
            delivered(o, System.currentTimeMillis());
            JsonArray to = arr(o, "toModel");
            if (to.size() > 0) {
                JsonObject last = to.get(to.size() - 1).getAsJsonObject();
                o.addProperty("driverLat", num(last, "toLat"));
                o.addProperty("driverLng", num(last, "toLng"));
            }
            return StubServer.Reply.status(200, "delivered");
        });
        s.route("H", "/driver/position", r -> {
            JsonObject o = s.db.order(r.param("oid"));
            if (o == null || driver(o) == null) return StubServer.Reply.status(404, "no driver on this order");
            o.addProperty("driverLat", r.doubleParam("lat", 0));
            o.addProperty("driverLng", r.doubleParam("lng", 0));
            return StubServer.Reply.status(200, "reported");
        });
        s.route("H", "/driver/exception", r -> {
            JsonObject o = r.param("oid").isEmpty() ? byLid(s, r.param("lid")) : s.db.order(r.param("oid"));
            if (o == null || module(o) != JOINT) return StubServer.Reply.status(404, "no such joint order");
            if (driver(o) == null || status(o) > onTheWay(JOINT)) return StubServer.Reply.status(409, "not being delivered");
            JsonObject x = new JsonObject();
            x.addProperty("recordSheetType", r.param("type").isEmpty() ? "异常件" : r.param("type"));
            x.addProperty("reason", r.param("reason"));
            x.addProperty("time", System.currentTimeMillis());
            o.add("exception", x);
            o.addProperty("status", JOINT_EXCEPTION);
            return StubServer.Reply.status(200, "exception recorded");
        });
    }

    // ------------------------------------------------------------------ lists and details

    private static StubServer.Reply list(StubServer s, Req r, int module) {
        JsonObject u = Api.user(s, r);
        if (u == null) return Api.authFailure(r);
        int status = r.intParam("status", 0);
        if (module == JOINT && status >= 7) status -= 3;
        int size = Math.max(1, r.intParam("pageSize", 5));
        int page = Math.max(1, r.intParam("pageIndex", 1));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : s.db.orders) {
            if (owned(o, u) && module(o) == module && (status == 0 || status(o) == status)) mine.add(o);
        }
        // the newest first (orders made in the same millisecond by their ids, which grow)
        mine.sort((a, b) -> num(a, "createTime") != num(b, "createTime")
                ? Double.compare(num(b, "createTime"), num(a, "createTime")) : str(b, "oid").compareTo(str(a, "oid")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, mine.size()); i++) {
            list.add(module <= EMS ? orderItem(mine.get(i)) : offerItem(s, mine.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("pageIndex", page);
        data.addProperty("totalPage", (mine.size() + size - 1) / size);
        return Api.ok(data);
    }

    /** A row of bean/OrderBean.ListBean. */
    private static JsonObject orderItem(JsonObject o) {
        JsonObject i = new JsonObject();
        copy(o, i, "oid", "lid", "type", "device", "isOneKey", "carName", "goodsDetails", "latePickTime",
                "expectFreight", "shipperMoney");
        i.addProperty("status", appStatus(o));
        i.addProperty("money", String.valueOf(num(o, "money")));
        i.addProperty("realMoney", String.valueOf(num(o, "money")));
        i.addProperty("additionalFees", num(o, "tip"));
        i.addProperty("isImage", str(o, "goodsImgFrist").isEmpty() && str(o, "goodsImgSecond").isEmpty() ? 0 : 1);
        i.addProperty("isAppraise", appraise(o));
        i.addProperty("receiveStatus", num(o, "lateInTime") == 0 || num(o, "receiveTime") <= num(o, "lateInTime") ? 1 : 2);
        if (o.has("goods")) i.add("goods", o.get("goods"));
        JsonObject from = obj(o, "fromModel");
        JsonObject fromModel = new JsonObject();
        copy(from, fromModel, "fromSsq", "fromLocation", "fromAddress");
        i.add("fromModel", fromModel);
        i.add("toModels", toModels(o, "toSsq", "toLocation", "toAddress"));
        JsonObject driver = driver(o);
        if (driver != null) {
            JsonObject m = new JsonObject();
            copy(driver, m, "nickname", "face", "carName", "rongcloudId");
            m.add("driver", driver.get("account"));
            i.add("driverModel", m);
        }
        JsonObject company = company(o);
        if (company != null) {
            JsonObject m = new JsonObject();
            copy(company, m, "nickname", "face", "account");
            i.add("companyModel", m);
        }
        return i;
    }

    /** A row of bean/OrderOfferBean.ListBean (a demand of 10005–10007). */
    private static JsonObject offerItem(StubServer s, JsonObject o) {
        JsonObject i = new JsonObject();
        copy(o, i, "oid", "type", "mode", "isComplete", "longSwitch", "insurance", "switchSurance", "offerNum", "money",
                "shipperMoney", "driverInfoMoney", "shipperInfoMoney", "latePickTimeString", "lastTime",
                "goodsNewDetails", "carDetails", "actionDetails");
        i.addProperty("status", appStatus(o));
        // a demand still asking: the quote window (quote.json's quoteMinutes from its creation) that is left
        if (status(o) == QuoteApi.ASKING) {
            long left = s.db.seed("quote").get("quoteMinutes").getAsLong() * 60000 - (System.currentTimeMillis() - (long) num(o, "createTime"));
            i.addProperty("lastTime", Math.max(0, left));
        }
        i.addProperty("isAppraise", appraise(o));
        i.addProperty("shareurl", shareUrl(o));
        JsonObject fromModel = new JsonObject();
        copy(obj(o, "fromModel"), fromModel, "fromSsq", "fromLocation", "fromAddress", "fromIphone");
        i.add("fromModel", fromModel);
        i.add("toModels", toModels(o, "toSsq", "toLocation", "toAddress", "toIphone"));
        JsonObject driver = driver(o);
        if (driver != null) {
            JsonObject m = new JsonObject();
            copy(driver, m, "nickname", "face", "carName", "params", "carLicense", "rongcloudId");
            m.add("driver", driver.get("account"));
            i.add("driverModel", m);
        }
        JsonObject company = company(o);
        if (company != null) {
            JsonObject m = new JsonObject();
            copy(company, m, "nickname", "face", "account", "rongcloudId");
            i.add("companyModel", m);
        }
        return i;
    }

    /** The order's drops (toModel) with these of their fields, as the lists' toModels. */
    private static JsonArray toModels(JsonObject o, String... names) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(o, "toModel")) {
            JsonObject m = new JsonObject();
            copy(e.getAsJsonObject(), m, names);
            list.add(m);
        }
        return list;
    }

    /** bean/OrderDetailBean: the order's own fields, with who took it (empty when nobody yet). */
    private static StubServer.Reply detail(StubServer s, Req r, int module, String id) {
        JsonObject u = Api.user(s, r);
        if (u == null) return Api.authFailure(r);
        JsonObject o = mine(s, u, id, module);
        if (o == null) return Api.fail(500, "订单不存在");
        JsonObject d = o.deepCopy();
        d.addProperty("status", appStatus(o));
        if (!d.has("driverDetail")) d.add("driverDetail", new JsonObject());
        if (!d.has("companyDetail")) d.add("companyDetail", new JsonObject());
        if (!d.has("creatOrderTime")) d.add("creatOrderTime", o.get("createTime"));
        d.addProperty("tip", String.valueOf(num(o, "tip")));
        d.addProperty("shareurl", shareUrl(o));
        // the detail's panels show the first tag of these lists: an empty one is left out
        for (String name : new String[]{"goods", "demand", "goodsWeightEms"}) {
            if (d.has(name) && (!d.get(name).isJsonArray() || d.getAsJsonArray(name).size() == 0)) d.remove(name);
        }
        return Api.ok(d);
    }

    // ------------------------------------------------------------------ waiting, taken

    /** bean/SendOrderBean of an order waiting: its pickup, the drivers near it, the time it still waits. */
    static JsonObject sendOrder(StubServer s, JsonObject o) {
        JsonObject from = obj(o, "fromModel");
        double lat = num(from, "fromLat");
        double lng = num(from, "fromLng");
        int module = module(o);
        String icon = str(seed(s).getAsJsonObject("courierIcon"), String.valueOf(module));
        JsonArray tuniao = new JsonArray();
        for (JsonObject d : near(s, o)) {
            JsonObject t = new JsonObject();
            t.add("lat", d.get("lat"));
            t.add("lng", d.get("lng"));
            t.addProperty("tuniaoIcon", icon);
            tuniao.add(t);
        }
        long pushed = o.has("pushTime") ? (long) num(o, "pushTime") : (long) num(o, "createTime");
        long left = seed(s).get("waitTime").getAsLong() - (System.currentTimeMillis() - pushed);
        JsonObject d = new JsonObject();
        d.addProperty("oid", str(o, "oid"));
        d.addProperty("areaCode", (int) num(o, "areaCode"));
        d.addProperty("moduleId", module);
        d.addProperty("serviceId", (int) num(o, "serviceId"));
        d.addProperty("lat", lat);
        d.addProperty("lng", lng);
        d.addProperty("tuniaoIcon", icon);
        d.add("tuniao", tuniao);
        d.addProperty("pushCount", tuniao.size());
        d.addProperty("lastTime", Math.max(0, left));
        return d;
    }

    /** getui/PushBean of a taken order: its content is a bean/BeiQiangBean (the driver, the pickup, the drops). */
    static JsonObject takenPush(JsonObject o) {
        JsonObject driver = driver(o);
        JsonObject b = new JsonObject();
        copy(driver, b, "account", "nickname", "face", "score", "orderNum", "carName", "carUrl");
        b.add("rongYunId", driver.get("rongcloudId"));
        JsonObject from = obj(o, "fromModel");
        b.add("fromAddress", point(num(from, "fromLat"), num(from, "fromLng")));
        b.add("driverAddress", point(num(o, "driverLat"), num(o, "driverLng")));
        JsonArray to = new JsonArray();
        for (JsonElement e : arr(o, "toModel")) {
            to.add(point(num(e.getAsJsonObject(), "toLat"), num(e.getAsJsonObject(), "toLng")));
        }
        b.add("toAddress", to);
        JsonObject push = new JsonObject();
        push.addProperty("moduleId", module(o));
        push.addProperty("oid", str(o, "oid"));
        push.addProperty("content", b.toString());
        return push;
    }

    private static StubServer.Reply tips(StubServer s, Req r) {
        JsonObject tips = seed(s).getAsJsonObject("tips");
        String service = r.param("serviceCode");
        String module = service.length() > 2 ? service.substring(0, service.length() - 2) : "";
        String offered = tips.has(service) ? str(tips, service) : str(tips, module);
        if (offered.isEmpty()) return Api.fail(500, "该服务暂不支持小费");
        JsonObject data = new JsonObject();
        data.addProperty("tips", offered);
        return Api.ok(data);
    }

    // ------------------------------------------------------------------ cancel, resend

    /**
     * Cancels the order: one still waiting from anywhere; one taken (to be picked up) only from the cancel screen
     * (no type) — from the waiting screen and the lists' "waiting" rows (type 1, 2) it answers 500444, taken. What
     * was paid for it (fare and tip) goes back to the balance.
     */
    private static StubServer.Reply cancel(StubServer s, Req r, int module) {
        JsonObject u = Api.user(s, r);
        if (u == null) return Api.authFailure(r);
        JsonObject o = mine(s, u, r.param("orderId"), module);
        if (o == null) return Api.fail(500, "订单不存在");
        int status = status(o);
        if (status == cancelled(module)) return Api.fail(500, "订单已取消");
        if (!r.param("type").isEmpty() && status != WAITING) return Api.fail(500444, "订单已被接单");
        if (status != WAITING && status != TAKEN) return Api.fail(500, "订单正在配送或已完成，无法取消");
        double refund = round(num(o, "shipperMoney") + num(o, "tip"));
        o.addProperty("status", cancelled(module));
        o.addProperty("cancelTime", System.currentTimeMillis());
        o.addProperty("cancelReason", r.param("reason"));
        if (module == COMPLETE && !r.param("isBackMoney").isEmpty()) o.addProperty("isBackMoney", r.intParam("isBackMoney", 0));
        o.addProperty("tip", "0");
        if (refund > 0) {
            u.addProperty("balance", round(num(u, "balance") + refund));
            o.addProperty("shipperMoney", 0.0);
            addBill(s, u, "refund", 2, refund, "取消订单退款");
        }
        return Api.done("订单已取消");
    }

    /** Sends a cancelled (unanswered) order again, picked up by now + lastestTimeM, paying its fare again. */
    private static StubServer.Reply resend(StubServer s, Req r, int module) {
        JsonObject u = Api.user(s, r);
        if (u == null) return Api.authFailure(r);
        JsonObject o = mine(s, u, r.param("orderId"), module);
        if (o == null) return Api.fail(500, "订单不存在");
        if (status(o) != cancelled(module)) return Api.fail(500, "只有未完成的订单可以重新派单");
        double fare = round(num(o, "money"));
        double balance = num(u, "balance");
        if (balance + 0.005 < fare) return Api.fail(500, "余额不足，请先充值");
        long now = System.currentTimeMillis();
        reopen(o, now);
        o.addProperty("latePickTime", now + Math.max(0, (long) r.doubleParam("lastestTimeM", 0)));
        if (fare > 0) {
            u.addProperty("balance", round(balance - fare));
            o.addProperty("shipperMoney", fare);
            addBill(s, u, "pay", 1, fare, "重新派单");
        }
        JsonObject sent = sendOrder(s, o);
        o.addProperty("pushCount", String.valueOf(sent.get("pushCount").getAsInt()));
        return Api.ok(sent);
    }

    /**
     * Asks for quotes again for a cancelled demand, with the newly picked time: latePickTimeString as the lists show
     * it (10005 and 10006 rows add "取货" to it).
     */
    private static StubServer.Reply retender(StubServer s, Req r, int module) {
        JsonObject u = Api.user(s, r);
        if (u == null) return Api.authFailure(r);
        JsonObject o = mine(s, u, r.param("oid"), module);
        if (o == null) return Api.fail(500, "订单不存在");
        if (status(o) != cancelled(module)) return Api.fail(500, "只有已取消的订单可以重新招标");
        long now = System.currentTimeMillis();
        long latePickTime;
        String time;
        if (module == COMPLETE) {
            latePickTime = (long) r.doubleParam("reservationTime", 0);
            int period = r.intParam("loadTime", 0);
            if (latePickTime < todayZero() || period < 1 || period >= PERIODS.length) {
                return Api.fail(500, "请重新选择装车时间");
            }
            time = format(latePickTime, "MM月dd日") + " " + PERIODS[period];
        } else if (module == SPECIAL && (int) num(o, "mode") != 1) {
            JsonElement weeks = r.json.get("longWeek");
            if (weeks != null && weeks.isJsonArray() && weeks.getAsJsonArray().size() > 0) {
                StringBuilder days = new StringBuilder();
                for (JsonElement w : weeks.getAsJsonArray()) {
                    int day = w.getAsInt();
                    if (day < 1 || day > 7) return Api.fail(500, "请选择每周的取货日");
                    days.append(days.length() == 0 ? "" : "、").append(WEEK_DAYS.charAt(day));
                }
                long at = (long) r.doubleParam("intervalTime", 0);
                latePickTime = 0;
                time = "每周" + days + " " + String.format(Locale.ROOT, "%02d:%02d", at / 3600000, at / 60000 % 60);
            } else {
                long start = (long) r.doubleParam("startLong", 0);
                long end = (long) r.doubleParam("endLong", 0);
                if (end <= start) return Api.fail(500, "结束日期须晚于开始日期");
                latePickTime = start;
                time = format(start, "MM月dd日") + "至" + format(end, "MM月dd日") + " 每天" + format(start, "HH:mm");
            }
        } else {
            long offset = (long) r.doubleParam("lastestTimeM", 0);
            if (offset < 0 || (module == SPECIAL && offset == 0)) return Api.fail(500, "取货时间已过，请重新选择");
            latePickTime = now + offset;
            time = offset == 0 ? "现在" : format(latePickTime, "MM月dd日 HH:mm") + "之前";
        }
        reopen(o, now);
        o.addProperty("latePickTime", latePickTime);
        o.addProperty("latePickTimeString", time);
        o.addProperty("offerNum", 0);
        return Api.done("已重新发布");
    }

    /** The order waits again from now: nobody has it, nothing happened to it yet. */
    private static void reopen(JsonObject o, long now) {
        for (String name : new String[]{"driverDetail", "companyDetail", "takeOrder", "receive", "obtain",
                "receiveTime", "cancelTime", "cancelReason", "isBackMoney", "exception", "driverLat", "driverLng"}) {
            o.remove(name);
        }
        for (JsonElement e : arr(o, "toModel")) {
            e.getAsJsonObject().addProperty("receiveTime", 0);
        }
        o.addProperty("status", WAITING);
        o.addProperty("tip", "0");
        o.addProperty("pushTime", now);
    }

    private static void delivered(JsonObject o, long now) {
        o.addProperty("receiveTime", now);
        for (JsonElement e : arr(o, "toModel")) {
            e.getAsJsonObject().addProperty("receiveTime", now);
        }
    }

    // ------------------------------------------------------------------ tracking

    /** bean/TracingBean: the pickup, the drops and where the driver is (with his vehicle's icon). */
    private static StubServer.Reply tracking(StubServer s, Req r, String oid) {
        JsonObject u = Api.user(s, r);
        if (u == null) return Api.authFailure(r);
        JsonObject o = mine(s, u, oid, r.intParam("moduleId", 0));
        if (o == null) return Api.fail(500, "订单不存在");
        JsonObject driver = driver(o);
        if (driver == null) return Api.fail(500, "订单还没有司机接单");
        JsonObject from = obj(o, "fromModel");
        JsonObject fromDomain = new JsonObject();
        fromDomain.addProperty("fromLat", num(from, "fromLat"));
        fromDomain.addProperty("fromLng", num(from, "fromLng"));
        JsonArray to = new JsonArray();
        for (JsonElement e : arr(o, "toModel")) {
            JsonObject t = new JsonObject();
            t.addProperty("toLat", num(e.getAsJsonObject(), "toLat"));
            t.addProperty("toLng", num(e.getAsJsonObject(), "toLng"));
            to.add(t);
        }
        JsonObject position = point(num(o, "driverLat"), num(o, "driverLng"));
        position.addProperty("image", str(driver, "carUrl"));
        JsonObject d = new JsonObject();
        d.add("fromAddrDomain", fromDomain);
        d.add("toAddrDomains", to);
        d.add("positionDriver", position);
        return Api.ok(d);
    }

    // ------------------------------------------------------------------ statuses

    private static int onTheWay(int module) {
        return module == SMALL || module == EXPRESS || module == JOINT || module == SPECIAL ? 3 : 0;
    }

    private static int done(int module) {
        return onTheWay(module) != 0 ? 4 : 3;
    }

    private static int cancelled(int module) {
        return onTheWay(module) != 0 ? 5 : 4;
    }

    /** The status as the app's lists and details read it: the joint module's tabs 4–6 are 7–9 there. */
    private static int appStatus(JsonObject o) {
        int status = status(o);
        return module(o) == JOINT && status >= 4 ? status + 3 : status;
    }

    /** 1 an order done can be rated, 2 it has been (the order's isAppraise, once rated); 0 otherwise. */
    private static int appraise(JsonObject o) {
        if (o.has("isAppraise")) return (int) num(o, "isAppraise");
        return status(o) == done(module(o)) ? 1 : 0;
    }

    // ------------------------------------------------------------------ helpers

    /** The user's order of the module whose oid (or joint waybill number) is the id, or null. */
    private static JsonObject mine(StubServer s, JsonObject u, String id, int module) {
        for (JsonObject o : s.db.orders) {
            if (owned(o, u) && module(o) == module && !id.isEmpty() && (id.equals(str(o, "oid")) || id.equals(str(o, "lid")))) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject byLid(StubServer s, String lid) {
        for (JsonObject o : s.db.orders) {
            if (!lid.isEmpty() && lid.equals(str(o, "lid"))) return o;
        }
        return null;
    }

    private static boolean owned(JsonObject o, JsonObject u) {
        return u.get("phone").getAsString().equals(str(o, "phone"));
    }

    private static int module(JsonObject o) {
        return (int) num(o, "moduleId");
    }

    private static int status(JsonObject o) {
        return (int) num(o, "status");
    }

    /** Who took the order, or null. */
    private static JsonObject driver(JsonObject o) {
        JsonObject d = obj(o, "driverDetail");
        return str(d, "account").isEmpty() ? null : d;
    }

    private static JsonObject company(JsonObject o) {
        JsonObject c = obj(o, "companyDetail");
        return str(c, "account").isEmpty() ? null : c;
    }

    /**
     * The seed's drivers of the order's module within driverRadiusKm of its pickup (for 10004, the couriers of the
     * carriers chosen, its "ems").
     */
    private static List<JsonObject> near(StubServer s, JsonObject o) {
        JsonObject from = obj(o, "fromModel");
        double radius = seed(s).get("driverRadiusKm").getAsDouble();
        JsonArray carriers = arr(o, "ems");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed(s).getAsJsonArray("drivers")) {
            JsonObject d = e.getAsJsonObject();
            if (!d.getAsJsonArray("modules").contains(new JsonPrimitive(module(o)))) continue;
            if (carriers.size() > 0 && !carriers.contains(d.get("eid"))) continue;
            if (km(num(from, "fromLat"), num(from, "fromLng"), num(d, "lat"), num(d, "lng")) <= radius) list.add(d);
        }
        return list;
    }

    private static String shareUrl(JsonObject o) {
        return "https://sapi.freight.example/h5/share/order?oid=" + str(o, "oid");
    }

    private static JsonObject point(double lat, double lng) {
        JsonObject p = new JsonObject();
        p.addProperty("lat", lat);
        p.addProperty("lng", lng);
        return p;
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    private static long todayZero() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static JsonObject seed(StubServer s) {
        return s.db.seed(SEED);
    }
}
