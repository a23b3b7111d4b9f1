package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The requests of the older screens that the older start doesn't reach (O44–O57) (issue 24).
 *
 * Most of their paths are answered by the other older areas; this class answers the variants only these screens
 * send, and returns null (the other area's handler answers) for the rest.
 *
 * What it keeps: on the user, "bindApply" (the application to bind couriers of ui/NewMyTuniaoApply: realname, card,
 * shop_name, shop_address, shop_tel, the photos' paths, status 2 under review / 3 passed / 4 refused, time);
 * the table "old_work_complaints" {uid, sid, work_num, courier, order_id, kind (complain / appeal), content, images,
 * time}. Money movements are read, as the older wallet reads them, from the table "bills" and the user's paid older
 * orders (Db.orders rows with old true).
 *
 * Host call (the back office): POST /old/bind/review?phone=...&pass=1|0 decides the application to bind couriers.
 */
final class OldIslandApi {
    private static final int REFUSED = 10004;
    private static final String FILE_HOST = "v4.courier-app.example";
    private static final int PAGE_SIZE = 10;

    private OldIslandApi() {
    }

    static void register(StubServer s) {
        bills(s);
        complaints(s);
        bindCouriers(s);
    }

    // ---------------------------------------------------------------- wallet records, monthly sums (O53)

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

    // ---------------------------------------------------------------- complaints and appeals (O54, O47)

    private static void complaints(StubServer s) {
        // A complaint about a courier by work number (sid: the complaining user; type 1), with up to four photos;
        // the complaints about an order's courier (no sid) go to the order area's handler.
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
            JsonObject courier = courierByWorkNum(s, r.param("work_num"));
            c.addProperty("courier", courier == null ? "" : str(courier, "id"));
        }
        JsonArray images = new JsonArray();
        for (int i = 1; i <= 4; i++) {
            byte[] photo = r.files.get("image" + i);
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

    // ---------------------------------------------------------------- binding couriers: the application (O48, O49)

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
            for (String f : photos) {
                if (r.files.get(f) == null || r.files.get(f).length == 0) return refuse("请上传完整的照片");
            }
            JsonObject a = new JsonObject();
            for (String f : new String[]{"shop_name", "realname", "card", "shop_address", "shop_tel"}) {
                a.addProperty(f, r.param(f).trim());
            }
            a.addProperty("card", r.param("card").trim().toUpperCase());
            for (String f : photos) {
                String path = "uploads/bind/" + uid(u) + "-" + f + ".jpg";
                s.db.files.put(FILE_HOST + "/" + path, r.files.get(f));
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
            msg.addProperty("type", u.has("type") ? str(u, "type") : "1");
            msg.addProperty("is_verify", u.has("is_verify") ? str(u, "is_verify") : "2");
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

    /** 1 not applied, 2 under review, 3 passed, 4 refused. */
    private static String bindStatus(JsonObject u) {
        return u.has("bindApply") ? str(u.getAsJsonObject("bindApply"), "status") : "1";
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

    /** The courier with this work number (the order area's couriers), or null. */
    private static JsonObject courierByWorkNum(StubServer s, String workNum) {
        if (workNum.isEmpty()) return null;
        for (JsonElement e : s.db.seed("oldorder").getAsJsonArray("couriers")) {
            if (workNum.equalsIgnoreCase(str(e.getAsJsonObject(), "work_num"))) return e.getAsJsonObject();
        }
        return null;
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

    private static String phone(JsonObject u) {
        return u.get("phone").getAsString();
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    static double num(JsonObject o, String name) {
        try {
            return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsDouble() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format("%.2f", round(v));
    }
}
