package server;

import static server.Api.round;
import static server.Api.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The requests of the older city-delivery orders: placing, waiting, paying, lists, detail, tracking, rating.
 *
 * An older city order is a row of {@link Db#orders} with oid = id, phone (the shipper's), moduleId 0 (the older
 * generation has no modules), serviceId = type = car_id, createTime (ms) and status, the older screens' status_num:
 * 0 not yet paid (not offered to couriers), 1 waiting for a courier, 2 taken (to be picked up), 3 on the way,
 * 4 done, 5 goods being returned, 6 cancelled. Beside these it holds "old" true, uid, num (the order number), the
 * fields of order/paidan as sent (laddr as an object, raddr as an array), time (s), allmoney (paid from the
 * balance), paid, pushed (the ids of the couriers it was offered to), qid (the courier who took it), take_time,
 * order_send {collect_sms, return_sms, collect_time}, cancel (why it was cancelled) and chat ("1" may be rated,
 * "2" rated, "0" neither). Requests name an order by its id or its num alike (the screens pass either).
 *
 * Per user: "balance" (yuan, the freight is taken from it), "money_give" (the red-packet credit order/checkuserz
 * offers as a discount), "binds" (optional: the ids of the user's own couriers, for orders sent to them only).
 * Shared paths: user/profiles answers a courier's id here (others go on to the main map's handler),
 * user/history_address answers list_type 1 here (the carpool area answers 2 and 3), and the carpool and line order
 * lists answer their "全部" tab (status 0) here (the other tabs go on to the main map's handler).
 * Tables: old_payments (Account/recharge), old_ratings (Order/pinglun), old_complaints (user/add_complain),
 * old_message_views (the messages a user has read), old_courier_fixes (where a courier last reported being).
 * Seed (oldorder.json): the couriers with their profiles, rating descriptions, complaint reasons, system messages.
 *
 * Host calls (a courier's app): POST /old/take?order=&courier= (answers the pass-through message the push cloud
 * then delivers to the shipper's phone), /old/pickup?order=&code= (the pickup code the shipper gave),
 * /old/deliver?order=, /old/locate?courier=&lat=&lng=.
 */
final class OldOrderApi {
    private OldOrderApi() {
    }

    /** The labels of the statuses, by status. */
    private static final String[] STATUS_FLAGS = {"待支付", "待接单", "待取货", "送货中", "已完成", "退货中", "已取消"};

    static void register(StubServer s) {
        // Places a city order: paid from the balance and offered to the couriers near the pickup point (10008), or,
        // when the balance falls short, kept unpaid and the shortfall asked for (10002).
        s.route("O", "order/paidan", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonArray raddr;
            try {
                raddr = new JsonParser().parse(r.param("raddr")).getAsJsonArray();
            } catch (RuntimeException e) {
                raddr = new JsonArray();
            }
            if (r.param("laddr[lat]").isEmpty() || r.param("laddr[lng]").isEmpty()) {
                return Api.oldReply(10003, "请选择发货地址", null);
            }
            if (raddr.size() == 0) return Api.oldReply(10003, "请选择送达地址", null);
            for (JsonElement e : raddr) {
                if (str(e.getAsJsonObject(), "lat").isEmpty() || str(e.getAsJsonObject(), "lng").isEmpty()) {
                    return Api.oldReply(10003, "请选择送达地址", null);
                }
            }
            double expenses = r.doubleParam("expenses", -1);
            if (expenses < 0) return Api.oldReply(10004, "运费有误", null);
            double give = r.doubleParam("money_give", 0);
            if (give > num(u, "money_give") + 0.001) return Api.oldReply(10004, "抵扣金额超出可用红包", null);

            JsonObject o = new JsonObject();
            String id = s.db.newOid();
            o.addProperty("oid", id);
            o.addProperty("id", id);
            o.addProperty("num", "PD" + id);
            o.addProperty("old", true);
            o.addProperty("uid", u.get("uid").getAsString());
            o.addProperty("phone", u.get("phone").getAsString());
            o.addProperty("moduleId", 0);
            o.addProperty("serviceId", r.param("car_id"));
            o.addProperty("type", r.param("car_id"));
            o.addProperty("createTime", System.currentTimeMillis());
            o.addProperty("time", System.currentTimeMillis() / 1000);
            for (String f : new String[]{"car_id", "isbidding", "expenses", "expenses_sys", "goods", "is_book",
                    "lastest_time", "lastest_time_m", "return_goods_time", "push", "tips", "to_all", "distance",
                    "user_cityid", "pai_template", "pai_ui", "buy_type", "service_fee", "tianqi_price", "money_give",
                    "subscription", "baoxian", "baoe", "yufei", "huokuan", "more_request", "car_width", "weight",
                    "bulk", "is_pin", "pushcar", "pai_way", "text_content"}) {
                o.addProperty(f, r.param(f));
            }
            JsonObject laddr = new JsonObject();
            for (String f : new String[]{"addr1", "addr2", "city_code", "lat", "lng", "phone"}) {
                laddr.addProperty(f, r.param("laddr[" + f + "]"));
            }
            o.add("laddr", laddr);
            o.add("raddr", raddr);
            o.addProperty("sound_content", r.files.isEmpty() ? "" : saveSound(s, id, r));
            o.addProperty("offline_money", "2".equals(r.param("subscription"))
                    ? round(Math.max(0, r.doubleParam("expenses_sys", 0) - expenses - give)) : 0);
            double allmoney = round(expenses + r.doubleParam("baoxian", 0));
            o.addProperty("allmoney", allmoney);
            o.addProperty("paid", false);
            o.addProperty("chat", "0");
            o.addProperty("qid", "");
            JsonArray pushed = new JsonArray();
            for (JsonObject c : couriersNear(s, u, r.param("car_id"), laddr, r.doubleParam("push", 0), r.param("to_all"))) {
                pushed.add(c.get("id").getAsString());
            }
            o.add("pushed", pushed);
            JsonObject send = new JsonObject();
            send.addProperty("collect_sms", "");
            send.addProperty("return_sms", "");
            send.addProperty("collect_time", 0);
            o.add("order_send", send);
            o.addProperty("status", 0);
            s.db.orders.add(o);

            if (num(u, "balance") + 0.001 < allmoney) {
                double tobepay = round(allmoney - num(u, "balance"));
                JsonObject msg = new JsonObject();
                msg.addProperty("paytype", "0");
                msg.addProperty("msg", "您的账户余额不足，本单需支付" + money(allmoney) + "元，还需支付" + money(tobepay) + "元");
                msg.addProperty("tobepay", money(tobepay));
                msg.addProperty("num", o.get("num").getAsString());
                return needPay("余额不足", msg);
            }
            payFromBalance(u, o);
            return Api.oldOk(placed(s, o));
        });
        // Cancels an order still waiting (or not yet paid) and refunds it; a taken order can't be cancelled here.
        s.route("O", "order/edit_order", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject o = order(s, u, r.param("id"));
            if (o == null) return Api.oldReply(10006, "订单不存在", null);
            int status = o.get("status").getAsInt();
            if (status >= 2 && status != 6) return Api.oldReply(10005, "订单已被途鸟抢单，不能取消等待", null);
            if (status == 6) return Api.oldReply(10005, "订单已取消", null);
            cancel(u, o, "用户取消等待");
            return Api.oldOk(status == 1 ? "订单已取消，运费" + money(o.get("allmoney").getAsDouble()) + "元已退回您的账户" : "订单已取消");
        });
        // Cancels an order before it is picked up (refunded), or sends back goods already on the way.
        s.route("O", "Order/order_cancel_paidanren", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject o = order(s, u, r.param("num"));
            if (o == null) return Api.oldReply(10006, "订单不存在", null);
            int status = o.get("status").getAsInt();
            if (status == 1 || status == 2) {
                cancel(u, o, status == 2 ? "途鸟接单后用户取消" : "用户取消等待");
                return Api.oldOk("取消成功");
            }
            if (status == 3) {
                o.addProperty("status", 5);
                o.getAsJsonObject("order_send").addProperty("return_sms", Api.newCode());
                o.addProperty("cancel", "用户要求返回货物");
                return Api.oldOk("返回货物成功");
            }
            return Api.oldReply(10005, "订单当前状态不能取消", null);
        });
        // Whether the order was taken, and by whom (the waiting and taken screens).
        s.route("O", "order/checkstatus", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject o = order(s, u, r.param("id"));
            if (o == null) return Api.oldReply(10006, "订单不存在", null);
            JsonObject msg = new JsonObject();
            JsonObject c = courier(s, str(o, "qid"));
            int status = o.get("status").getAsInt();
            if (c == null || status < 2 || status == 6) {
                msg.addProperty("id", "");
                msg.addProperty("push_count", o.getAsJsonArray("pushed").size());
                return Api.oldOk(msg);
            }
            JsonObject laddr = o.getAsJsonObject("laddr");
            double[] at = position(s, c);
            msg.addProperty("id", o.get("id").getAsString());
            msg.addProperty("tunian_name", c.get("username").getAsString());
            msg.addProperty("tunian_qiangnum", taken(s, c));
            msg.addProperty("avg", avg(s, c));
            msg.addProperty("tunian_face", c.get("face").getAsString());
            msg.addProperty("tunian_phone", c.get("phone").getAsString());
            msg.addProperty("my_lat", laddr.get("lat").getAsString());
            msg.addProperty("my_lng", laddr.get("lng").getAsString());
            msg.addProperty("tunian_lat", at[0]);
            msg.addProperty("tunian_lng", at[1]);
            JsonArray to = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("raddr")) {
                JsonObject p = new JsonObject();
                p.add("lat", e.getAsJsonObject().get("lat"));
                p.add("lng", e.getAsJsonObject().get("lng"));
                to.add(p);
            }
            msg.add("to", to);
            msg.add("qrab", qrab(s, c));
            return Api.oldOk(msg);
        });
        // An order's detail (also the tracking map's data: the courier's qrab carries where the courier is now).
        s.route("O", "Order/info", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject o = order(s, u, r.param("num"));
            if (o == null || o.get("status").getAsInt() == 0) return Api.oldReply(10006, "订单不存在", null);
            return Api.oldOk(detail(s, o));
        });
        // The user's orders of a status (type 1–6; 7 all), newest first, ten a page.
        s.route("O", "Order/order_list_pai", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            int type = r.intParam("type", 7);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject o : orders(s, u)) {
                int status = o.get("status").getAsInt();
                if (status != 0 && (type == 7 || status == type)) mine.add(0, o);
            }
            int page = Math.max(1, r.intParam("page", 1));
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * 10; i < Math.min(mine.size(), page * 10); i++) data.add(row(s, mine.get(i)));
            JsonObject msg = new JsonObject();
            msg.addProperty("pages", (mine.size() + 9) / 10);
            msg.add("data", data);
            return Api.oldOk(msg);
        });
        // A payment through Alipay or WeChat: of an order's shortfall (pay_ordernum) or into the balance. Answers
        // what the payment SDK needs; the payment stays unpaid until the payment service reports it.
        s.route("O", "Account/recharge", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            double money = r.doubleParam("money", 0);
            if (money <= 0) return Api.oldReply(10004, "请输入正确的金额", null);
            String ordernum = r.param("pay_ordernum");
            if (!ordernum.isEmpty()) {
                JsonObject o = order(s, u, ordernum);
                if (o == null || o.get("status").getAsInt() != 0) return Api.oldReply(10006, "订单不存在或已支付", null);
            }
            String trade = "TN" + s.db.newOid();
            JsonObject pay = new JsonObject();
            pay.addProperty("out_trade_no", trade);
            pay.addProperty("uid", u.get("uid").getAsString());
            pay.addProperty("money", round(money));
            pay.addProperty("paytype", r.param("paytype"));
            pay.addProperty("pay_ordernum", ordernum);
            pay.addProperty("paid", false);
            pay.addProperty("time", System.currentTimeMillis() / 1000);
            s.db.table("old_payments").add(pay);
            JsonObject msg = new JsonObject();
            msg.addProperty("out_trade_no", trade);
            msg.addProperty("subject", ordernum.isEmpty() ? "账户充值" : "订单" + ordernum + "运费");
            msg.addProperty("body", ordernum.isEmpty() ? "账户充值" : "同城配送运费");
            msg.addProperty("total_fee", money(round(money)));
            msg.addProperty("partner", "stub-partner");
            msg.addProperty("seller_id", "stub-seller");
            msg.addProperty("appid", "stub-wechat-app");
            msg.addProperty("partnerid", "stub-partner");
            msg.addProperty("prepayid", "prepay" + trade);
            msg.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            msg.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            msg.addProperty("package", "Sign=WXPay");
            return Api.oldOk(msg);
        });
        // After an online payment: the paid order goes out as order/paidan's would; an unpaid one is refused.
        s.route("O", "Order/checkspay", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject pay = null;
            for (JsonObject p : s.db.table("old_payments")) {
                if (p.get("out_trade_no").getAsString().equals(r.param("id"))
                        && p.get("uid").getAsString().equals(u.get("uid").getAsString())) pay = p;
            }
            if (pay == null) return Api.oldReply(10006, "支付记录不存在", null);
            if (!pay.get("paid").getAsBoolean()) return Api.oldReply(10011, "订单尚未支付", null);
            JsonObject o = order(s, u, pay.get("pay_ordernum").getAsString());
            if (o == null) return Api.oldReply(10006, "订单不存在", null);
            if (o.get("status").getAsInt() == 0) {
                if (num(u, "balance") + 0.001 < o.get("allmoney").getAsDouble()) {
                    return Api.oldReply(10011, "订单尚未支付", null);
                }
                payFromBalance(u, o);
            }
            return Api.oldOk(placed(s, o));
        });
        // Rates the courier of a finished city order (car_type 1).
        s.route("O", "Order/pinglun", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject c = courier(s, r.param("touid"));
            double stars = r.doubleParam("type", 0);
            if (c == null) return Api.oldReply(10010, "途鸟不存在", null);
            if (stars < 1 || stars > 5) return Api.oldReply(10007, "请给途鸟评分", null);
            if (r.param("chat").trim().isEmpty()) return Api.oldReply(10007, "请选择评论", null);
            JsonObject o = "1".equals(r.param("car_type")) ? order(s, u, r.param("num")) : null;
            if (o == null || !"1".equals(str(o, "chat")) || !c.get("id").getAsString().equals(str(o, "qid"))) {
                return Api.oldReply(10007, "该订单不能评价", null);
            }
            o.addProperty("chat", "2");
            JsonObject rating = new JsonObject();
            rating.addProperty("touid", c.get("id").getAsString());
            rating.addProperty("uid", u.get("uid").getAsString());
            rating.addProperty("num", r.param("num"));
            rating.addProperty("car_type", r.param("car_type"));
            rating.addProperty("chat", r.param("chat"));
            rating.addProperty("type", stars);
            rating.addProperty("time", System.currentTimeMillis() / 1000);
            s.db.table("old_ratings").add(rating);
            return Api.oldOk("评论成功");
        });
        // The words a rating of n stars may pick from (entry n - 1).
        s.route("O", "order/pinglun_desc", r -> {
            if (Api.oldUser(s, r) == null) return Api.oldRelogin();
            return Api.oldOk(seed(s).getAsJsonArray("rating_desc"));
        });
        // The complaint reasons.
        s.route("O", "comment/get_type_list", r -> {
            if (Api.oldUser(s, r) == null) return Api.oldRelogin();
            JsonArray list = new JsonArray();
            for (JsonElement e : seed(s).getAsJsonArray("complaint_types")) {
                JsonObject t = new JsonObject();
                t.add("id", e.getAsJsonObject().get("id"));
                t.add("name", e.getAsJsonObject().get("name"));
                list.add(t);
            }
            return Api.oldOk(list);
        });
        // A complaint about the courier of an order: it costs the courier the reason's credit points.
        s.route("O", "user/add_complain", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            if (r.param("content").trim().isEmpty()) return Api.oldReply(10007, "请填写投诉内容", null);
            JsonObject type = null;
            for (JsonElement e : seed(s).getAsJsonArray("complaint_types")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(r.param("cp_type_id"))) type = e.getAsJsonObject();
            }
            if (type == null) return Api.oldReply(10007, "请选择投诉选项", null);
            if (courier(s, r.param("user_id")) == null) return Api.oldReply(10010, "途鸟不存在", null);
            JsonObject c = new JsonObject();
            c.addProperty("uid", u.get("uid").getAsString());
            c.addProperty("user_id", r.param("user_id"));
            c.addProperty("order_id", r.param("order_id"));
            c.addProperty("car_type", r.param("car_type"));
            c.addProperty("content", r.param("content"));
            c.addProperty("cp_type_id", r.param("cp_type_id"));
            c.add("level", type.get("level"));
            c.add("points", type.get("points"));
            c.addProperty("time", System.currentTimeMillis() / 1000);
            s.db.table("old_complaints").add(c);
            return Api.oldOk("投诉成功");
        });
        // A courier's profile (tid = the courier's id: the rating screen's); other users' go to the main map's handler.
        s.route("O", "user/profiles", r -> {
            if (Api.oldUser(s, r) == null) return Api.oldRelogin();
            JsonObject c = courier(s, r.param("tid"));
            if (c == null) return null;
            JsonObject msg = qrab(s, c);
            msg.add("car_name", c.get("car_name"));
            return Api.oldOk(msg);
        });
        // The addresses of the user's earlier city orders (list_type 1: the main map's route rows), newest first.
        s.route("O", "user/history_address", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonArray list = new JsonArray();
            List<String> seen = new ArrayList<>();
            List<JsonObject> mine = "1".equals(r.param("list_type")) ? orders(s, u) : new ArrayList<JsonObject>();
            for (int i = mine.size() - 1; i >= 0; i--) {
                JsonObject o = mine.get(i);
                List<JsonObject> stops = new ArrayList<>();
                stops.add(o.getAsJsonObject("laddr"));
                for (JsonElement e : o.getAsJsonArray("raddr")) stops.add(e.getAsJsonObject());
                for (JsonObject a : stops) {
                    String key = str(a, "addr1") + " " + str(a, "addr2");
                    if (seen.contains(key)) continue;
                    seen.add(key);
                    JsonObject h = new JsonObject();
                    for (String f : new String[]{"addr1", "addr2", "phone", "city_code", "lat", "lng"}) h.addProperty(f, str(a, f));
                    h.addProperty("prov", "");
                    h.addProperty("city", "");
                    h.addProperty("area", "");
                    list.add(h);
                }
            }
            return Api.oldOk(list);
        });
        // A courier's profile: vehicle, verification, credit, orders taken, rating.
        s.route("O", "user/shipper_info", r -> {
            if (Api.oldUser(s, r) == null) return Api.oldRelogin();
            JsonObject c = courier(s, r.param("id"));
            if (c == null) return Api.oldReply(10010, "途鸟不存在", null);
            JsonObject msg = new JsonObject();
            for (String f : new String[]{"phone", "face", "realname", "car_name", "verify_type", "user_car_check"}) {
                msg.add(f, c.get(f));
            }
            msg.addProperty("credit_score", credit(s, c)[0]);
            msg.addProperty("order_pai", taken(s, c));
            msg.addProperty("avg", avg(s, c));
            return Api.oldOk(msg);
        });
        // A courier's credit and the points complaints took off it, by severity.
        s.route("O", "comment/get_credit", r -> {
            if (Api.oldUser(s, r) == null) return Api.oldRelogin();
            JsonObject c = courier(s, r.param("user_id"));
            if (c == null) return Api.oldReply(10010, "途鸟不存在", null);
            int[] credit = credit(s, c);
            JsonObject msg = new JsonObject();
            msg.addProperty("credit", credit[0]);
            msg.addProperty("s_times", credit[1]);
            msg.addProperty("ss_times", credit[2]);
            msg.addProperty("sss_times", credit[3]);
            return Api.oldOk(msg);
        });
        // The system messages not yet read (status 1) or read (status 2), newest first, a page of pagesize.
        s.route("O", "user/message_list", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            boolean read = "2".equals(r.param("status"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : seed(s).getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                JsonObject view = view(s, u, m.get("id").getAsString());
                if ((view != null) != read) continue;
                JsonObject row = new JsonObject();
                for (String f : new String[]{"id", "message_type", "send_time", "title", "img_title"}) row.add(f, m.get(f));
                row.addProperty("status", read ? "2" : "1");
                row.addProperty("user_id", u.get("uid").getAsString());
                row.addProperty("view_time", view == null ? "" : view.get("view_time").getAsString());
                list.add(0, row);
            }
            int size = Math.max(1, r.intParam("pagesize", 5));
            int page = Math.max(1, r.intParam("page", 1));
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) data.add(list.get(i));
            JsonObject msg = new JsonObject();
            msg.addProperty("pages", (list.size() + size - 1) / size);
            msg.add("data", data);
            return Api.oldOk(msg);
        });
        // A system message's text (HTML); reading it moves it to the read messages.
        s.route("O", "user/message_detail", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            for (JsonElement e : seed(s).getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (!m.get("id").getAsString().equals(r.param("id"))) continue;
                if (view(s, u, r.param("id")) == null) {
                    JsonObject v = new JsonObject();
                    v.addProperty("uid", u.get("uid").getAsString());
                    v.addProperty("id", r.param("id"));
                    v.addProperty("view_time", String.valueOf(System.currentTimeMillis() / 1000));
                    s.db.table("old_message_views").add(v);
                }
                JsonObject msg = new JsonObject();
                msg.add("title", m.get("title"));
                msg.add("content", m.get("content"));
                return Api.oldOk(msg);
            }
            return Api.oldReply(10006, "消息不存在", null);
        });

        // The "全部" tab (status 0) of the carpool and line order lists: the user's requests of every status but unpaid
        // ones, newest first; the other tabs go to the main map's handler.
        for (String[] list : new String[][]{{"carpool/get_goodser_list", "carpool"}, {"line/get_goodser_list", "line"}}) {
            s.route("O", list[0], r -> {
                if (!"0".equals(r.param("status"))) return null;
                JsonObject u = Api.oldUser(s, r);
                if (u == null) return Api.oldRelogin();
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject row : s.db.table(list[1])) {
                    if (u.get("uid").getAsString().equals(str(row, "uid")) && !"0".equals(str(row, "status"))) mine.add(0, row);
                }
                int size = Math.max(1, r.intParam("pagesize", 10));
                int page = Math.max(1, r.intParam("page", 1));
                JsonArray data = new JsonArray();
                for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) data.add(mine.get(i));
                JsonObject msg = new JsonObject();
                msg.addProperty("pages", (mine.size() + size - 1) / size);
                msg.add("data", data);
                return Api.oldOk(msg);
            });
        }

        // Host call, a courier's app: the courier takes a waiting order it was offered. Answers the pass-through
        // message the push cloud delivers to the shipper's phone.
        s.route("H", "/old/take", r -> {
            JsonObject o = anyOrder(s, r.param("order"));
            JsonObject c = courier(s, r.param("courier"));
            if (o == null || c == null) return StubServer.Reply.status(404, "no such order or courier");
            expire(s, o);
            if (o.get("status").getAsInt() != 1) return StubServer.Reply.status(409, "the order is not waiting");
            boolean offered = false;
            for (JsonElement e : o.getAsJsonArray("pushed")) offered |= e.getAsString().equals(c.get("id").getAsString());
            if (!offered) return StubServer.Reply.status(409, "the order was not offered to this courier");
            o.addProperty("status", 2);
            o.addProperty("qid", c.get("id").getAsString());
            o.addProperty("take_time", System.currentTimeMillis() / 1000);
            o.getAsJsonObject("order_send").addProperty("collect_sms", Api.newCode());
            return StubServer.Reply.status(200, "[抢单]您的订单" + o.get("num").getAsString() + "已被途鸟"
                    + c.get("username").getAsString() + "抢单");
        });
        // Host call, a courier's app: the courier picks the goods up with the pickup code the shipper gave.
        s.route("H", "/old/pickup", r -> {
            JsonObject o = anyOrder(s, r.param("order"));
            if (o == null) return StubServer.Reply.status(404, "no such order");
            if (o.get("status").getAsInt() != 2) return StubServer.Reply.status(409, "the order is not waiting for pickup");
            JsonObject send = o.getAsJsonObject("order_send");
            if (!send.get("collect_sms").getAsString().equals(r.param("code"))) return StubServer.Reply.status(409, "wrong pickup code");
            send.addProperty("collect_time", System.currentTimeMillis() / 1000);
            o.addProperty("status", 3);
            return StubServer.Reply.status(200, "picked up");
        });
        // Host call, a courier's app: the courier has delivered to every drop address.
        s.route("H", "/old/deliver", r -> {
            JsonObject o = anyOrder(s, r.param("order"));
            if (o == null) return StubServer.Reply.status(404, "no such order");
            if (o.get("status").getAsInt() != 3) return StubServer.Reply.status(409, "the order is not on the way");
            for (JsonElement e : o.getAsJsonArray("raddr")) {
                e.getAsJsonObject().addProperty("receive_time", System.currentTimeMillis() / 1000);
            }
            o.addProperty("status", 4);
            o.addProperty("chat", "1");
            return StubServer.Reply.status(200, "delivered");
        });
        // Host call, a courier's app: where the courier is now.
        s.route("H", "/old/locate", r -> {
            JsonObject c = courier(s, r.param("courier"));
            if (c == null) return StubServer.Reply.status(404, "no such courier");
            s.db.table("old_courier_fixes").removeIf(f -> f.get("id").getAsString().equals(c.get("id").getAsString()));
            JsonObject fix = new JsonObject();
            fix.add("id", c.get("id"));
            fix.addProperty("lat", r.doubleParam("lat", 0));
            fix.addProperty("lng", r.doubleParam("lng", 0));
            s.db.table("old_courier_fixes").add(fix);
            return StubServer.Reply.status(200, "located");
        });
    }

    /** The 10002 answer: the payment the order still needs, in status.data.msg where the screens read it. */
    private static StubServer.Reply needPay(String text, JsonObject msg) {
        JsonObject data = new JsonObject();
        data.add("msg", msg);
        JsonObject status = new JsonObject();
        status.addProperty("code", 10002);
        status.addProperty("msg", text);
        status.add("data", data);
        JsonObject o = new JsonObject();
        o.add("status", status);
        o.add("data", new JsonObject());
        return StubServer.Reply.json(o.toString());
    }

    /** Takes the order's money (and its red-packet credit) from the user and offers it to its couriers. */
    private static void payFromBalance(JsonObject u, JsonObject o) {
        u.addProperty("balance", round(num(u, "balance") - o.get("allmoney").getAsDouble()));
        u.addProperty("money_give", round(Math.max(0, num(u, "money_give") - num(o, "money_give"))));
        o.addProperty("paid", true);
        o.addProperty("status", 1);
    }

    /** Cancels the order, giving a paid order's money and credit back. */
    private static void cancel(JsonObject u, JsonObject o, String why) {
        if (o.get("paid").getAsBoolean()) {
            u.addProperty("balance", round(num(u, "balance") + o.get("allmoney").getAsDouble()));
            u.addProperty("money_give", round(num(u, "money_give") + num(o, "money_give")));
            o.addProperty("paid", false);
        }
        o.addProperty("status", 6);
        o.addProperty("cancel", why);
        o.addProperty("cancel_time", System.currentTimeMillis() / 1000);
    }

    /** A waiting order nobody took by its pickup time is cancelled (and refunded), as the waiting screen says. */
    private static void expire(StubServer s, JsonObject o) {
        if (o.get("status").getAsInt() == 1 && num(o, "lastest_time_m") > 0
                && num(o, "lastest_time_m") * 1000 < System.currentTimeMillis()) {
            JsonObject u = s.db.users.get(o.get("phone").getAsString());
            if (u != null) cancel(u, o, "超时无人接单，系统自动取消");
        }
    }

    /** What order/paidan (and Order/checkspay) hand the waiting screen. */
    private static JsonObject placed(StubServer s, JsonObject o) {
        JsonObject msg = new JsonObject();
        msg.add("id", o.get("id"));
        msg.add("num", o.get("num"));
        msg.addProperty("push_count", o.getAsJsonArray("pushed").size());
        msg.addProperty("allmoney", money(o.get("allmoney").getAsDouble()));
        msg.addProperty("lastest_time_m", (long) num(o, "lastest_time_m"));
        JsonArray tuniao = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("pushed")) {
            double[] at = position(s, courier(s, e.getAsString()));
            JsonObject p = new JsonObject();
            p.addProperty("lat", at[0]);
            p.addProperty("lng", at[1]);
            tuniao.add(p);
        }
        msg.add("tuniao", tuniao);
        JsonObject icon = new JsonObject();
        icon.addProperty("and_icon", "");
        msg.add("tuniao_icon", icon);
        return msg;
    }

    /** An order as the order list shows it. */
    private static JsonObject row(StubServer s, JsonObject o) {
        JsonObject row = new JsonObject();
        for (String f : new String[]{"id", "num", "qid", "time", "expenses", "subscription", "offline_money", "pai_ui",
                "chat", "lastest_time", "lastest_time_m", "order_send"}) {
            row.add(f, o.get(f));
        }
        int status = o.get("status").getAsInt();
        row.addProperty("status_num", String.valueOf(status));
        row.addProperty("status_flag", STATUS_FLAGS[status]);
        row.addProperty("car_name", carName(s, str(o, "car_id")));
        row.addProperty("laddr", o.getAsJsonObject("laddr").get("addr1").getAsString());
        row.addProperty("laddr_more", o.getAsJsonObject("laddr").get("addr2").getAsString());
        JsonArray raddr = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("raddr")) {
            JsonObject a = new JsonObject();
            a.addProperty("addr", str(e.getAsJsonObject(), "addr1"));
            a.addProperty("addr_more", str(e.getAsJsonObject(), "addr2"));
            raddr.add(a);
        }
        row.add("raddr", raddr);
        row.addProperty("comment", "2".equals(str(o, "chat")) ? "1" : "0");
        row.addProperty("cancel_time", o.has("cancel_time") ? o.get("cancel_time").getAsLong() : 0);
        row.addProperty("lastest_return_time", (long) (num(o, "lastest_time") + num(o, "return_goods_time")));
        return row;
    }

    /** An order as Order/info answers it. */
    private static JsonObject detail(StubServer s, JsonObject o) {
        JsonObject msg = new JsonObject();
        for (String f : new String[]{"num", "id", "is_book", "time", "lastest_time", "lastest_time_m", "goods",
                "distance", "pai_ui", "isbidding", "expenses", "buy_type", "service_fee", "baoxian", "subscription",
                "offline_money", "car_width", "weight", "bulk", "more_request", "sound_content", "text_content",
                "order_send"}) {
            msg.add(f, o.get(f));
        }
        JsonObject laddr = o.getAsJsonObject("laddr");
        msg.add("laddr", laddr.get("addr1"));
        msg.add("laddr_more", laddr.get("addr2"));
        msg.add("lphone", laddr.get("phone"));
        msg.add("lat", laddr.get("lat"));
        msg.add("lng", laddr.get("lng"));
        msg.addProperty("tip", str(o, "tips"));
        msg.addProperty("push_count", o.getAsJsonArray("pushed").size());
        msg.addProperty("take_time", o.has("take_time") ? o.get("take_time").getAsLong() : 0);
        msg.addProperty("status_num", o.get("status").getAsString());
        JsonObject cancel = new JsonObject();
        cancel.addProperty("des", str(o, "cancel"));
        msg.add("order_cancel_type", cancel);
        JsonObject c = courier(s, str(o, "qid"));
        if (c != null) msg.add("qrab", qrab(s, c));
        JsonArray raddr = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("raddr")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject d = new JsonObject();
            d.addProperty("raddr", str(a, "addr1"));
            d.addProperty("raddr_more", str(a, "addr2"));
            d.addProperty("rphone", str(a, "phone"));
            d.addProperty("receive_time", a.has("receive_time") ? a.get("receive_time").getAsLong() : 0);
            d.add("rlat", a.get("lat"));
            d.add("rlng", a.get("lng"));
            raddr.add(d);
        }
        msg.add("raddr", raddr);
        return msg;
    }

    /** The courier who took an order, as the screens read it (qrab). */
    private static JsonObject qrab(StubServer s, JsonObject c) {
        JsonObject q = new JsonObject();
        for (String f : new String[]{"id", "username", "realname", "face", "phone", "work_num", "car_num"}) q.add(f, c.get(f));
        q.addProperty("order_qiang", taken(s, c));
        q.addProperty("avg", avg(s, c));
        double[] at = position(s, c);
        q.addProperty("lat", at[0]);
        q.addProperty("lng", at[1]);
        return q;
    }

    /** The couriers an order goes to: near the pickup point (push km), driving the vehicle type; "2": the user's own. */
    private static List<JsonObject> couriersNear(StubServer s, JsonObject u, String carId, JsonObject laddr, double km, String toAll) {
        List<JsonObject> near = new ArrayList<>();
        double lat = laddr.get("lat").getAsDouble();
        double lng = laddr.get("lng").getAsDouble();
        for (JsonElement e : seed(s).getAsJsonArray("couriers")) {
            JsonObject c = e.getAsJsonObject();
            boolean drives = false;
            for (JsonElement car : c.getAsJsonArray("cars")) drives |= car.getAsString().equals(carId);
            if (!drives) continue;
            double[] at = position(s, c);
            if (distanceKm(lat, lng, at[0], at[1]) > km) continue;
            if ("2".equals(toAll)) {
                boolean own = false;
                for (JsonElement b : Api.array(u, "binds")) own |= b.getAsString().equals(c.get("id").getAsString());
                if (!own) continue;
            }
            near.add(c);
        }
        return near;
    }

    /** The courier's last reported position, else the seed's. */
    private static double[] position(StubServer s, JsonObject c) {
        for (JsonObject f : s.db.table("old_courier_fixes")) {
            if (f.get("id").getAsString().equals(c.get("id").getAsString())) {
                return new double[]{f.get("lat").getAsDouble(), f.get("lng").getAsDouble()};
            }
        }
        return new double[]{c.get("lat").getAsDouble(), c.get("lng").getAsDouble()};
    }

    /** Orders the courier has taken: those before this server, and those taken here. */
    private static int taken(StubServer s, JsonObject c) {
        int n = c.get("order_qiang").getAsInt();
        for (JsonObject o : s.db.orders) {
            if (o.has("old") && c.get("id").getAsString().equals(str(o, "qid"))) n++;
        }
        return n;
    }

    /** The courier's average rating: the seed's ratings and those given here, to one decimal. */
    private static double avg(StubServer s, JsonObject c) {
        double sum = c.get("avg").getAsDouble() * c.get("ratings").getAsInt();
        int n = c.get("ratings").getAsInt();
        for (JsonObject r : s.db.table("old_ratings")) {
            if (r.get("touid").getAsString().equals(c.get("id").getAsString())) {
                sum += r.get("type").getAsDouble();
                n++;
            }
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    /** The courier's credit, and the points complaints took off it for minor, serious and grave faults. */
    private static int[] credit(StubServer s, JsonObject c) {
        int[] lost = new int[4];
        for (JsonObject k : s.db.table("old_complaints")) {
            if (k.get("user_id").getAsString().equals(c.get("id").getAsString())) {
                lost[k.get("level").getAsInt()] += k.get("points").getAsInt();
            }
        }
        return new int[]{Math.max(0, c.get("credit").getAsInt() - lost[1] - lost[2] - lost[3]), lost[1], lost[2], lost[3]};
    }

    /** The user's older orders, oldest first (waiting ones past their pickup time are cancelled first). */
    private static List<JsonObject> orders(StubServer s, JsonObject u) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : s.db.orders) {
            if (o.has("old") && u.get("uid").getAsString().equals(str(o, "uid"))) {
                expire(s, o);
                mine.add(o);
            }
        }
        return mine;
    }

    /** The user's older order with this id or number, or null. */
    private static JsonObject order(StubServer s, JsonObject u, String idOrNum) {
        for (JsonObject o : orders(s, u)) {
            if (o.get("id").getAsString().equals(idOrNum) || o.get("num").getAsString().equals(idOrNum)) return o;
        }
        return null;
    }

    /** Any user's older order with this id or number, or null (host calls). */
    private static JsonObject anyOrder(StubServer s, String idOrNum) {
        for (JsonObject o : s.db.orders) {
            if (o.has("old") && (o.get("id").getAsString().equals(idOrNum) || o.get("num").getAsString().equals(idOrNum))) {
                return o;
            }
        }
        return null;
    }

    /** The courier with this id, or null. */
    private static JsonObject courier(StubServer s, String id) {
        for (JsonElement e : seed(s).getAsJsonArray("couriers")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The user's read mark of a message, or null. */
    private static JsonObject view(StubServer s, JsonObject u, String id) {
        for (JsonObject v : s.db.table("old_message_views")) {
            if (v.get("uid").getAsString().equals(u.get("uid").getAsString()) && v.get("id").getAsString().equals(id)) return v;
        }
        return null;
    }

    /** The name of a vehicle type, from the cities the main map serves (oldmain.json), or "". */
    private static String carName(StubServer s, String carId) {
        try {
            for (java.util.Map.Entry<String, JsonElement> city : s.db.seed("oldmain").getAsJsonObject("cities").entrySet()) {
                for (JsonElement car : city.getValue().getAsJsonObject().getAsJsonArray("cars")) {
                    if (car.getAsJsonObject().get("id").getAsString().equals(carId)) {
                        return car.getAsJsonObject().get("name").getAsString();
                    }
                }
            }
        } catch (IllegalStateException e) {
            // no main map seed
        }
        return "";
    }

    /** Keeps the voice note of a buy order (its only file), served back at http://v4.orders.example/<path>. */
    private static String saveSound(StubServer s, String id, Req r) {
        byte[] sound = r.files.containsKey("sound_content") ? r.files.get("sound_content") : r.files.values().iterator().next();
        String path = "uploads/sound/" + id + ".amr";
        s.db.files.put("v4.orders.example/" + path, sound);
        return path;
    }

    private static JsonObject seed(StubServer s) {
        return s.db.seed("oldorder");
    }

    private static double num(JsonObject o, String name) {
        try {
            return o.has(name) && !o.get(name).isJsonNull() ? Double.parseDouble(o.get(name).getAsString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** An amount as the screens show it: "12.5", "30.0". */
    private static String money(double v) {
        return String.valueOf(round(v));
    }

    /** Great-circle distance in km. */
    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
