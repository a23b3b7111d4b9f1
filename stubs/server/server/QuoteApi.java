package server;

import static server.Api.addBill;
import static server.Api.arr;
import static server.Api.copy;
import static server.Api.failWith;
import static server.Api.icon;
import static server.Api.num;
import static server.Api.obj;
import static server.Api.phone;
import static server.Api.round;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The requests of quotes, paying freight, confirming, insurance, rating, complaints, a driver's page.
 *
 * Quotes are rows of the table "quotes": {id, oid, account (a driver of demand.json for 10005 and 10007, a line
 * company for 10006), price, driverInfoMoney (the deposit a driver pays with his quote when a full-truckload demand
 * asks for one: its depositMoney), time}; a demand's offerNum counts them. Choosing a quote gives the demand its
 * carrier (driverDetail or companyDetail, as OrderApi's take does), its money (the price) and status 2 (taken), or
 * for a long-term special-vehicle demand status 0 (a long-term task) with isComplete 1 (running, 2 ended) and
 * longSwitch 1 (on, 2 off); a driver's deposit goes to the shipper's balance. What this class adds to an order:
 * switchSurance 1 and insurance (1 may be insured, 2 insured), policy {amount, premium, status "unpaid"|"issued",
 * policyNo, time}, driverInfoMoney, isAppraise 2 (rated). Payments from the balance
 * (directPay models 1 add freight, 3 pay freight, 4 give the driver's deposit back, 5 the insurance premium;
 * model 2, a tip, is OrderApi's) move money with a row of "bills" each; through WeChat or Alipay (plusMoneyWx) they are rows of "payments" (as
 * WalletApi's, with the model), which the payment services' stand-ins never pay. Ratings are rows of "appraisals"
 * {phone, oid, moduleId, account, score, name, tags, remarks, time}, complaints rows of "orderComplaints" {phone,
 * oid, moduleId, account, value, content, detail, time}.
 *
 * Seed: quote.json (carriers' credit, registration date and city; rating levels; complaint reasons; insurance
 * terms). Host call a run makes by hand as a carrier's app would, at http://stub.freight.example:
 * POST /quote?oid=&driver=<account>&price= (a driver or line company offers a price on a demand asking for quotes).
 */
final class QuoteApi {
    private static final String SEED = "quote";
    static final int SPECIAL = 10005;
    static final int LINE = 10006;
    static final int COMPLETE = 10007;
    /** A demand asking for quotes. */
    static final int ASKING = 1;
    /** Taken: to be picked up (10005), being carried (10006, 10007). */
    static final int TAKEN = 2;
    /** A long-term special-vehicle task (10005). */
    static final int LONG_TERM = 0;
    /** The host the policy pages are served from (InsuranceInfoActivity puts it before each image's path). */
    private static final String POLICY_HOST = "https://sapi.courier.example";

    private QuoteApi() {
    }

    static void register(StubServer s) {
        // The quotes of a demand, a page at a time, sorted as asked.
        s.route("M", "/app/special/distribution/getSpecialOffer", r -> offers(s, r, SPECIAL));
        s.route("M", "/app/line/distribution/getLineOffer", r -> offers(s, r, LINE));
        s.route("M", "/app/complete/distribution/getcompleteOffer", r -> offers(s, r, COMPLETE));
        // Choosing a quote: its carrier takes the demand at its price.
        s.route("M", "/app/special/distribution/createOrderAmount", r -> accept(s, r, SPECIAL));
        s.route("M", "/app/line/distribution/createOrderAmount", r -> accept(s, r, LINE));
        s.route("M", "/app/complete/distribution/createOrderAmount", r -> accept(s, r, COMPLETE));
        // The shipper confirms the goods arrived.
        s.route("M", "/app/special/distribution/confirm", r -> confirm(s, r, SPECIAL));
        s.route("M", "/app/complete/distribution/confirm", r -> confirm(s, r, COMPLETE));

        // Long-term special-vehicle tasks: the list, switching one on or off, ending one.
        s.route("M", "/app/common/distribution/selectSpecialMain", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            List<JsonObject> tasks = new ArrayList<>();
            for (JsonObject o : s.db.orders) {
                if (owned(o, u) && module(o) == SPECIAL && status(o) == LONG_TERM && o.has("isComplete")) tasks.add(o);
            }
            tasks.sort(Comparator.comparingDouble((JsonObject o) -> num(o, "createTime")).reversed());
            int size = Math.max(1, r.intParam("pageSize", 5));
            int page = Math.max(1, r.intParam("pageIndex", 1));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(page * size, tasks.size()); i++) list.add(taskRow(tasks.get(i)));
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("pageIndex", page);
            data.addProperty("totalPage", (tasks.size() + size - 1) / size);
            return Api.ok(data);
        });
        s.route("M", "/app/special/distribution/doTask", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject o = task(s, u, r.param("oid"));
            if (o == null) return Api.fail(500, "长期任务不存在");
            if ((int) num(o, "isComplete") != 1) return Api.fail(500, "任务已结束");
            int state = r.intParam("state", 0);
            if (state != 1 && state != 2) return Api.fail(500, "任务开关有误");
            o.addProperty("longSwitch", state);
            return Api.done(state == 1 ? "任务已开启" : "任务已暂停");
        });
        s.route("M", "/app/special/distribution/doEnd", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject o = task(s, u, r.param("oid"));
            if (o == null) return Api.fail(500, "长期任务不存在");
            if ((int) num(o, "isComplete") != 1) return Api.fail(500, "任务已结束");
            o.addProperty("isComplete", 2);
            o.addProperty("longSwitch", 2);
            o.addProperty("receiveTime", System.currentTimeMillis());
            return Api.done("任务已结束");
        });

        // Paying for an order: what the pay screen shows, paying from the balance, paying through WeChat or Alipay.
        s.route("M", "/app/common/pay/distribution/PayIndex", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject o = mine(s, u, r.param("oid"), r.intParam("moduleId", 0));
            if (o == null) return Api.fail(500, "订单不存在");
            JsonObject c = carrierOf(o);
            if (c == null) return Api.fail(500, "订单还没有承运方");
            JsonObject index = new JsonObject();
            index.addProperty("nickname", str(c, "nickname"));
            index.addProperty("rongcloudId", str(c, "rongcloudId"));
            index.addProperty("driver", str(c, "account"));
            index.addProperty("face", str(c, "face"));
            index.addProperty("score", num(c, "score"));
            index.addProperty("carName", str(c, "carName"));
            index.addProperty("loaction", str(c, "enterpriseLoaction"));
            index.addProperty("level", (int) num(c, "level"));
            JsonObject data = new JsonObject();
            data.addProperty("amount", String.valueOf(round(num(u, "balance"))));
            data.add("driverIndex", index);
            return Api.ok(data);
        });
        s.route("M", "/app/common/pay/distribution/directPay", r -> {
            int model = r.intParam("model", 0);
            if (model != 1 && model != 3 && model != 4 && model != 5) return null;
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject o = mine(s, u, r.param("oid"), r.intParam("moduleId", 0));
            if (o == null) return Api.fail(500, "订单不存在");
            double money = round(r.doubleParam("money", 0));
            StubServer.Reply refused = refuse(o, model, money);
            if (refused != null) return refused;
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
            paid(o, model, money);
            addBill(s, u, "pay", 1, money, reason(model));
            return Api.done(model == 5 ? "投保成功" : model == 4 ? "定金已退还" : "支付成功");
        });
        s.route("M", "/app/common/pay/distribution/plusMoneyWx", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            int model = r.intParam("model", 0);
            if (model != 1 && model != 3 && model != 4 && model != 5) return Api.fail(500, "不支持的支付方式");
            JsonObject o = mine(s, u, r.param("oid"), r.intParam("moduleId", 0));
            if (o == null) return Api.fail(500, "订单不存在");
            double money = round(r.doubleParam("money", 0));
            StubServer.Reply refused = refuse(o, model, money);
            if (refused != null) return refused;
            int payType = r.intParam("payType", 0);
            if (payType != 1 && payType != 2) return Api.fail(500, "请选择支付方式");
            return payment(s, u, o, model, payType, money);
        });

        // Insuring the cargo of an order being carried, and its policy.
        s.route("M", "/app/insurance/distribution/msg", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject terms = seed(s).getAsJsonObject("insurance");
            JsonObject data = new JsonObject();
            data.addProperty("balance", round(num(u, "balance")));
            data.add("policyAmountStart", terms.get("policyAmountStart"));
            data.add("policyAmountEnd", terms.get("policyAmountEnd"));
            data.add("policyRate", terms.get("policyRate"));
            data.add("msg", terms.get("msg"));
            return Api.ok(data);
        });
        s.route("M", "/app/insurance/distribution/purchase", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject o = mine(s, u, r.param("oid"), r.intParam("moduleId", 0));
            if (o == null) return Api.fail(500, "订单不存在");
            if (carrierOf(o) == null || !carrying(o)) return Api.fail(500, "只有承运中的订单可以投保");
            if ((int) num(o, "insurance") == 2) return Api.fail(500, "该订单已投保");
            JsonObject terms = seed(s).getAsJsonObject("insurance");
            double amount = round(r.doubleParam("policyAmount", 0));
            if (amount < num(terms, "policyAmountStart") || amount > num(terms, "policyAmountEnd")) {
                return Api.fail(500, "保险金额须在" + plain(num(terms, "policyAmountStart")) + "元至"
                        + plain(num(terms, "policyAmountEnd")) + "元之间");
            }
            double premium = round(amount * num(terms, "policyRate") / 100);
            JsonObject policy = new JsonObject();
            policy.addProperty("amount", amount);
            policy.addProperty("premium", premium);
            policy.addProperty("status", "unpaid");
            policy.addProperty("time", System.currentTimeMillis());
            o.add("policy", policy);
            JsonObject data = new JsonObject();
            data.addProperty("enough", num(u, "balance") + 0.005 >= premium ? 1 : 2);
            data.addProperty("policyPay", premium);
            return Api.ok(data);
        });
        s.route("M", "/app/insurance/distribution/queryPolicy", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject o = mine(s, u, r.param("oid"), 0);
            if (o == null) return Api.fail(500, "订单不存在");
            JsonObject policy = obj(o, "policy");
            if (str(policy, "status").isEmpty()) return Api.fail(500, "该订单未投保");
            JsonObject data = new JsonObject();
            boolean issued = str(policy, "status").equals("issued");
            String no = str(policy, "policyNo");
            data.addProperty("policyUrl", issued ? POLICY_HOST + "/files/policy/" + no + "-1.png" : "");
            data.addProperty("image1", issued ? "/files/policy/" + no + "-1.png" : "");
            data.addProperty("image2", issued ? "/files/policy/" + no + "-2.png" : "");
            data.addProperty("image3", "");
            return Api.ok(data);
        });
        // The policy's pages: 1 the schedule, 2 the premium receipt.
        s.route("M", "/files/policy/*", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1).replaceFirst("\\.png$", "");
            int dash = name.lastIndexOf('-');
            String no = dash < 0 ? name : name.substring(0, dash);
            for (JsonObject o : s.db.orders) {
                JsonObject policy = obj(o, "policy");
                if (!no.isEmpty() && no.equals(str(policy, "policyNo")) && str(policy, "status").equals("issued")) {
                    return StubServer.Reply.bytes(policyPage(o, policy, name.endsWith("-2") ? 2 : 1), "image/png");
                }
            }
            return StubServer.Reply.status(404, "not found");
        });

        // The faces of carriers that have none elsewhere.
        s.route("M", "/files/quote/*", r -> {
            String account = r.path.substring(r.path.lastIndexOf('/') + 1).replaceFirst("\\.png$", "");
            JsonObject images = seed(s).getAsJsonObject("images");
            return images.has(account) ? StubServer.Reply.bytes(icon(images.getAsJsonObject(account)), "image/png")
                    : StubServer.Reply.status(404, "not found");
        });

        // Rating a finished order's carrier.
        s.route("M", "/app/user/distribution/getAppraiseList", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject p = carrier(s, r.param("account"));
            if (p == null) return Api.fail(500, "用户不存在");
            JsonObject driver = new JsonObject();
            driver.add("account", p.get("account"));
            driver.addProperty("face", face(p));
            driver.add("nickname", p.get("nickname"));
            driver.addProperty("orderNum", finished(s, p));
            driver.addProperty("score", num(p, "score"));
            JsonObject data = new JsonObject();
            data.add("baseAppraises", seed(s).get("appraiseLevels"));
            data.add("driver", driver);
            return Api.ok(data);
        });
        s.route("M", "/app/common/appraise/distribution/orderAppraise", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject o = mine(s, u, r.param("oid"), r.intParam("mid", 0));
            if (o == null) return Api.fail(500, "订单不存在");
            JsonObject c = carrierOf(o);
            if (c == null || status(o) != done(module(o))) return Api.fail(500, "订单完成后才能评价");
            if ((int) num(o, "isAppraise") == 2) return Api.fail(500, "该订单已评价");
            if (!str(c, "account").equals(r.param("driver"))) return Api.fail(500, "只能评价该订单的承运方");
            int score = r.intParam("score", 0);
            if (score < 1 || score > 5) return Api.fail(500, "请选择评分");
            JsonObject label = obj(r.json, "lable");
            if (str(label, "tags").trim().isEmpty()) return Api.fail(500, "请选择评论选项");
            JsonObject a = new JsonObject();
            a.addProperty("phone", phone(u));
            a.addProperty("oid", str(o, "oid"));
            a.addProperty("moduleId", module(o));
            a.addProperty("account", str(c, "account"));
            a.addProperty("score", score);
            a.addProperty("name", str(label, "name"));
            a.addProperty("tags", str(label, "tags"));
            a.addProperty("remarks", r.param("remarks"));
            a.addProperty("time", System.currentTimeMillis());
            s.db.table("appraisals").add(a);
            o.addProperty("isAppraise", 2);
            return Api.done("评价成功");
        });

        // Complaining about an order.
        s.route("M", "/app/user/distribution/getComplaintTable", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonArray list = new JsonArray();
            for (JsonElement e : seed(s).getAsJsonArray("complaintReasons")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("select", false);
                list.add(c);
            }
            JsonObject data = new JsonObject();
            data.add("complaintTableVOs", list);
            return Api.ok(data);
        });
        s.route("M", "/app/user/distribution/sendComplaint", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject o = mine(s, u, r.param("oid"), r.intParam("mid", 0));
            if (o == null) return Api.fail(500, "订单不存在");
            JsonObject model = obj(r.json, "complaintModel");
            JsonObject reason = null;
            for (JsonElement e : seed(s).getAsJsonArray("complaintReasons")) {
                if (str(e.getAsJsonObject(), "value").equals(str(model, "value"))) reason = e.getAsJsonObject();
            }
            if (reason == null) return Api.fail(500, "请选择投诉原因");
            String detail = r.param("detail").trim();
            if (detail.isEmpty()) return Api.fail(500, "请输入投诉内容");
            for (JsonObject c : s.db.table("orderComplaints")) {
                if (str(c, "oid").equals(str(o, "oid"))) return Api.fail(500, "该订单已投诉，请耐心等待处理");
            }
            JsonObject carrier = carrierOf(o);
            JsonObject c = new JsonObject();
            c.addProperty("phone", phone(u));
            c.addProperty("oid", str(o, "oid"));
            c.addProperty("moduleId", module(o));
            c.addProperty("account", carrier == null ? "" : str(carrier, "account"));
            c.add("value", reason.get("value"));
            c.add("content", reason.get("content"));
            c.addProperty("detail", detail);
            c.addProperty("time", System.currentTimeMillis());
            s.db.table("orderComplaints").add(c);
            return Api.done("投诉已提交，客服将尽快处理");
        });

        // A driver's or company's page, and a joint-delivery station's.
        s.route("M", "/app/user/index/other", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject p = carrier(s, r.param("account"));
            if (p == null) return Api.fail(500, "用户不存在");
            JsonObject profile = profile(s, p);
            String account = str(p, "account");
            JsonObject d = new JsonObject();
            d.add("nickname", p.get("nickname"));
            d.addProperty("phone", account);
            d.addProperty("face", face(p));
            d.addProperty("grade", "vip" + level(p, profile));
            d.addProperty("credit", (int) num(profile, "credit"));
            d.addProperty("orderNum", finished(s, p));
            d.addProperty("createTime", str(profile, "createTime"));
            d.addProperty("city", str(profile, "city"));
            d.addProperty("carName", str(p, "carName"));
            d.addProperty("carNumber", str(p, "carLicense"));
            d.addProperty("carParams", str(p, "params").isEmpty() ? "" : str(p, "params") + "米");
            d.addProperty("score", num(p, "score"));
            d.add("lable", labels(s, account));
            d.addProperty("rongyunId", rongId(p));
            return Api.ok(d);
        });
        s.route("J", "/enterprise/getEnterpriseInfo", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject p = carrier(s, r.param("account"));
            if (p == null || p.has("carName")) return Api.fail(500, "企业不存在");
            JsonObject d = new JsonObject();
            d.add("name", p.get("nickname"));
            d.add("phone", p.get("account"));
            d.addProperty("face", face(p));
            d.addProperty("finishOrder", finished(s, p));
            d.addProperty("location", str(p, "enterpriseLoaction"));
            return Api.ok(d);
        });

        hostCalls(s);
    }

    /** What a carrier's app does by hand: offer a price on a demand. */
    private static void hostCalls(StubServer s) {
        s.route("H", "/quote", r -> {
            JsonObject o = s.db.order(r.param("oid"));
            if (o == null || module(o) < SPECIAL || module(o) > COMPLETE) return StubServer.Reply.status(404, "no such demand");
            if (status(o) != ASKING) return StubServer.Reply.status(409, "not asking for quotes");
            String account = r.param("driver");
            JsonObject p = carrier(s, account);
            boolean company = module(o) == LINE;
            if (p == null || !serves(p, module(o), company)) return StubServer.Reply.status(404, "no such carrier of this module");
            JsonArray chosen = arr(o, company ? "enterprise" : "drivers");
            boolean sentTo = chosen.size() == 0;
            for (JsonElement e : chosen) {
                sentTo |= account.equals(e.getAsString());
            }
            if (!sentTo) return StubServer.Reply.status(403, "the demand was sent to other carriers");
            double price = round(r.doubleParam("price", 0));
            if (price <= 0) return StubServer.Reply.status(400, "no price");
            JsonObject q = null;
            int id = 0;
            for (JsonObject x : s.db.table("quotes")) {
                id = Math.max(id, x.get("id").getAsInt());
                if (str(x, "oid").equals(str(o, "oid")) && str(x, "account").equals(account)) q = x;
            }
            if (q == null) {
                q = new JsonObject();
                q.addProperty("id", id + 1);
                q.addProperty("oid", str(o, "oid"));
                q.addProperty("account", account);
                s.db.table("quotes").add(q);
            }
            q.addProperty("price", price);
            q.addProperty("driverInfoMoney", module(o) == COMPLETE ? round(num(o, "depositMoney")) : 0);
            q.addProperty("time", System.currentTimeMillis());
            o.addProperty("offerNum", quotes(s, o).size());
            return StubServer.Reply.status(200, "quote " + q.get("id").getAsInt());
        });
    }

    // ------------------------------------------------------------------ quotes

    /** The demand's quotes as DriverBean.ListBean (CompanyBean.ListBean for 10006) rows, sorted by orderBy. */
    private static StubServer.Reply offers(StubServer s, Req r, int module) {
        JsonObject u = Api.user(s, r);
        if (u == null) return Api.authFailure(r);
        JsonObject o = mine(s, u, r.param("oid"), module);
        if (o == null) return Api.fail(500, "订单不存在");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject q : quotes(s, o)) rows.add(offerRow(s, u, q, module));
        Comparator<JsonObject> order;
        switch (r.intParam("orderBy", 0)) {
            case 1: // the lowest price
                order = Comparator.comparingDouble(x -> Double.parseDouble(str(x, "price")));
                break;
            case 2: // the highest credit
                order = Comparator.comparingDouble((JsonObject x) -> num(x, "credit")).reversed();
                break;
            case 3: // the best rated
                order = Comparator.comparingDouble((JsonObject x) -> num(x, "score")).reversed();
                break;
            case 4: // the most orders
                order = Comparator.comparingDouble((JsonObject x) -> num(x, "orderNum")).reversed();
                break;
            default: // as they came
                order = Comparator.comparingDouble(x -> num(x, "id"));
                break;
        }
        rows.sort(order);
        int size = Math.max(1, r.intParam("pageSize", 5));
        int page = Math.max(1, r.intParam("pageIndex", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, rows.size()); i++) {
            JsonObject row = rows.get(i);
            row.remove("credit");
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("pageIndex", page);
        data.addProperty("totalPage", (rows.size() + size - 1) / size);
        return Api.ok(data);
    }

    private static JsonObject offerRow(StubServer s, JsonObject u, JsonObject q, int module) {
        JsonObject p = carrier(s, str(q, "account"));
        boolean company = module == LINE;
        JsonObject i = new JsonObject();
        i.add("id", q.get("id"));
        copy(p, i, company ? new String[]{"account", "nickname", "score", "enterpriseLoaction", "lat", "lng"}
                : new String[]{"account", "nickname", "score", "carName", "carLicense", "params", "lat", "lng"});
        i.addProperty("face", face(p));
        if (!company) {
            i.addProperty("orderNum", finished(s, p));
            i.addProperty("driverInfoMoney", num(q, "driverInfoMoney"));
        }
        i.addProperty("price", plain(num(q, "price")));
        i.addProperty("isCollection", collected(s, u, module, str(p, "account"), !company) ? 2 : 1);
        i.addProperty("credit", num(profile(s, p), "credit"));
        return i;
    }

    /** Takes the chosen quote: its carrier carries the demand at its price. */
    private static StubServer.Reply accept(StubServer s, Req r, int module) {
        JsonObject u = Api.user(s, r);
        if (u == null) return Api.authFailure(r);
        JsonObject o = mine(s, u, r.param("oid"), module);
        if (o == null) return Api.fail(500, "订单不存在");
        if (status(o) != ASKING) return Api.fail(500, "订单已确认承运方");
        JsonObject q = null;
        for (JsonObject x : quotes(s, o)) {
            if (x.get("id").getAsInt() == r.intParam("id", -1)) q = x;
        }
        if (q == null) return Api.fail(500, "报价不存在");
        JsonObject p = carrier(s, str(q, "account"));
        JsonObject profile = profile(s, p);
        long now = System.currentTimeMillis();
        JsonObject c = new JsonObject();
        copy(p, c, "account", "nickname", "score", "carName", "carLicense", "params", "enterpriseLoaction");
        c.addProperty("face", face(p));
        c.addProperty("orderNum", finished(s, p));
        c.addProperty("level", level(p, profile));
        c.addProperty("rongcloudId", rongId(p));
        o.add(module == LINE ? "companyDetail" : "driverDetail", c);
        o.addProperty("money", num(q, "price"));
        o.addProperty("acceptedQuote", q.get("id").getAsInt());
        o.addProperty("driverLat", num(p, "lat"));
        o.addProperty("driverLng", num(p, "lng"));
        o.addProperty("takeOrder", now);
        o.addProperty("receive", now);
        o.addProperty("switchSurance", 1);
        o.addProperty("insurance", 1);
        if (module == SPECIAL && (int) num(o, "mode") != 1) {
            o.addProperty("status", LONG_TERM);
            o.addProperty("isComplete", 1);
            o.addProperty("longSwitch", 1);
        } else {
            o.addProperty("status", TAKEN);
        }
        double deposit = num(q, "driverInfoMoney");
        if (deposit > 0) {
            o.addProperty("driverInfoMoney", deposit);
            u.addProperty("balance", round(num(u, "balance") + deposit));
            addBill(s, u, "deposit", 2, deposit, "司机定金");
        }
        return Api.done("已确认承运方");
    }

    /** The shipper confirms delivery: a special-vehicle order on the way (3), a full truckload being carried (2). */
    private static StubServer.Reply confirm(StubServer s, Req r, int module) {
        JsonObject u = Api.user(s, r);
        if (u == null) return Api.authFailure(r);
        JsonObject o = mine(s, u, r.param("oid"), module);
        if (o == null) return Api.fail(500, "订单不存在");
        if (carrierOf(o) == null || status(o) != (module == SPECIAL ? 3 : TAKEN)) return Api.fail(500, "当前状态无法确认完成");
        long now = System.currentTimeMillis();
        o.addProperty("status", done(module));
        o.addProperty("receiveTime", now);
        for (JsonElement e : arr(o, "toModel")) {
            e.getAsJsonObject().addProperty("receiveTime", now);
        }
        return Api.done("已确认完成");
    }

    // ------------------------------------------------------------------ paying

    /** Why a payment of this model can't be made on the order, or null. */
    private static StubServer.Reply refuse(JsonObject o, int model, double money) {
        if (money <= 0) return Api.fail(500, "请输入正确的金额");
        if (carrierOf(o) == null) return Api.fail(500, "订单还没有承运方");
        if (status(o) == cancelled(module(o))) return Api.fail(500, "订单已取消");
        switch (model) {
            case 1:
                if (!carrying(o)) return Api.fail(500, "订单已完成，无法加付运费");
                return null;
            case 3:
                double due = round(num(o, "money") - num(o, "shipperMoney"));
                if (due <= 0) return Api.fail(500, "运费已付清");
                if (money > due + 0.005) return Api.fail(500, "本单还需支付运费" + plain(due) + "元");
                return null;
            case 4:
                double deposit = round(num(o, "driverInfoMoney"));
                if (deposit <= 0) return Api.fail(500, "没有需要退还的定金");
                if (money > deposit + 0.005) return Api.fail(500, "退还金额不能超过司机定金" + plain(deposit) + "元");
                return null;
            default:
                JsonObject policy = obj(o, "policy");
                if (!str(policy, "status").equals("unpaid")) return Api.fail(500, "请先填写投保信息");
                if (Math.abs(num(policy, "premium") - money) > 0.005) return Api.fail(500, "保费金额有误");
                return null;
        }
    }

    private static String reason(int model) {
        return model == 1 ? "加付运费" : model == 3 ? "支付运费" : model == 4 ? "退还司机定金" : "货运险保费";
    }

    /** What a payment made changes on the order. */
    private static void paid(JsonObject o, int model, double money) {
        switch (model) {
            case 1:
                o.addProperty("money", round(num(o, "money") + money));
                o.addProperty("shipperMoney", round(num(o, "shipperMoney") + money));
                break;
            case 3:
                o.addProperty("shipperMoney", round(num(o, "shipperMoney") + money));
                break;
            case 4:
                o.addProperty("driverInfoMoney", round(num(o, "driverInfoMoney") - money));
                break;
            default:
                JsonObject policy = obj(o, "policy");
                long now = System.currentTimeMillis();
                policy.addProperty("status", "issued");
                policy.addProperty("policyNo", "P" + format(now, "yyyyMMdd") + str(o, "oid"));
                policy.addProperty("time", now);
                o.addProperty("insurance", 2);
                break;
        }
    }

    /** A payment asked of WeChat (1) or Alipay (2), waiting to be paid, and what the app hands the payment service. */
    private static StubServer.Reply payment(StubServer s, JsonObject u, JsonObject o, int model, int payType, double money) {
        String payId = s.db.newOid();
        JsonObject p = new JsonObject();
        p.addProperty("payId", payId);
        p.addProperty("phone", phone(u));
        p.addProperty("payType", payType);
        p.addProperty("money", money);
        p.addProperty("oid", str(o, "oid"));
        p.addProperty("model", model);
        p.addProperty("status", "unpaid");
        p.addProperty("time", System.currentTimeMillis());
        s.db.table("payments").add(p);
        String amount = String.format(Locale.ROOT, "%.2f", money);
        JsonObject pay = new JsonObject();
        if (payType == 1) {
            pay.add("appid", s.db.seed("wallet").get("wxAppId"));
            // The partnerid and sign go out empty and prepayid is this server's own payId, not one
            // issued by WeChat Pay. The WeChat Pay app SDK checks a merchant-signed request over
            // these fields, so it cannot complete a payment from this answer.
            pay.addProperty("partnerid", "");
            pay.addProperty("prepayid", payId);
            pay.addProperty("noncestr", Long.toHexString(Api.RANDOM.nextLong()));
            pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.addProperty("package", "Sign=WXPay");
            pay.addProperty("total_fee", amount);
            pay.addProperty("sign", "");
        } else {
            // The order string carries no partner, seller_id, sign or sign_type, all of which
            // Alipay's mobile.securitypay.pay service requires. The Alipay SDK therefore cannot
            // complete a payment from it.
            pay.addProperty("alipay_str", "out_trade_no=\"" + payId + "\"&subject=\"" + reason(model) + "\"&body=\""
                    + reason(model) + "\"&total_fee=\"" + amount + "\"&service=\"mobile.securitypay.pay\""
                    + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"");
        }
        return Api.ok(pay);
    }

    // ------------------------------------------------------------------ rows and pages

    /** A long-term task as an OrderOfferBean.ListBean row (status 0). */
    private static JsonObject taskRow(JsonObject o) {
        JsonObject i = new JsonObject();
        copy(o, i, "oid", "type", "mode", "isComplete", "longSwitch", "money", "shipperMoney", "latePickTimeString",
                "goodsNewDetails", "carDetails", "actionDetails", "offerNum");
        i.addProperty("status", LONG_TERM);
        i.addProperty("shareurl", "https://sapi.freight.example/h5/share/order?oid=" + str(o, "oid"));
        JsonObject from = new JsonObject();
        copy(obj(o, "fromModel"), from, "fromSsq", "fromLocation", "fromAddress", "fromIphone");
        i.add("fromModel", from);
        JsonArray to = new JsonArray();
        for (JsonElement e : arr(o, "toModel")) {
            JsonObject m = new JsonObject();
            copy(e.getAsJsonObject(), m, "toSsq", "toLocation", "toAddress", "toIphone");
            to.add(m);
        }
        i.add("toModels", to);
        JsonObject d = obj(o, "driverDetail");
        JsonObject m = new JsonObject();
        copy(d, m, "nickname", "face", "carName", "params", "carLicense", "rongcloudId");
        m.add("driver", d.get("account"));
        i.add("driverModel", m);
        return i;
    }

    /** The tags the carrier's ratings gave, each with how often, the most frequent first. */
    private static JsonArray labels(StubServer s, String account) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject a : s.db.table("appraisals")) {
            if (!str(a, "account").equals(account)) continue;
            for (String tag : str(a, "tags").split(",")) {
                if (!tag.trim().isEmpty()) counts.merge(tag.trim(), 1, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> e : sorted) {
            JsonObject l = new JsonObject();
            l.addProperty("tags", e.getKey());
            l.addProperty("num", e.getValue());
            list.add(l);
        }
        return list;
    }

    /** A page of the policy: its schedule (1) or the premium's receipt (2). */
    private static byte[] policyPage(JsonObject o, JsonObject policy, int page) throws Exception {
        BufferedImage img = new BufferedImage(600, 1000, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 600, 1000);
        g.setColor(new Color(0x1565C0));
        g.fillRect(0, 0, 600, 120);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
        g.drawString(page == 1 ? "CARGO INSURANCE POLICY" : "PREMIUM RECEIPT", 40, 78);
        g.setColor(new Color(0x333333));
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 24));
        JsonObject carrier = carrierOf(o);
        String[] lines = page == 1
                ? new String[]{"Policy No.  " + str(policy, "policyNo"), "Order  " + str(o, "oid"),
                "Carrier  " + (carrier == null ? "" : str(carrier, "account")),
                "Insured value  CNY " + String.format(Locale.ROOT, "%.2f", num(policy, "amount")),
                "Premium  CNY " + String.format(Locale.ROOT, "%.2f", num(policy, "premium")),
                "Issued  " + format((long) num(policy, "time"), "yyyy-MM-dd HH:mm")}
                : new String[]{"Policy No.  " + str(policy, "policyNo"),
                "Paid  CNY " + String.format(Locale.ROOT, "%.2f", num(policy, "premium")),
                "Paid from  balance", "Date  " + format((long) num(policy, "time"), "yyyy-MM-dd HH:mm")};
        for (int i = 0; i < lines.length; i++) g.drawString(lines[i], 40, 200 + i * 56);
        g.setColor(new Color(0xC62828));
        g.drawOval(360, 700, 180, 180);
        g.drawString("ISSUED", 408, 798);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ carriers

    /** The driver or company of demand.json or order.json with this account, or null. */
    private static JsonObject carrier(StubServer s, String account) {
        if (account.isEmpty()) return null;
        for (String seed : new String[]{"demand", "order"}) {
            for (String kind : new String[]{"drivers", "companies"}) {
                for (JsonElement e : s.db.seed(seed).getAsJsonArray(kind)) {
                    if (account.equals(str(e.getAsJsonObject(), "account"))) return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Drivers serve the modules they list; line companies (no vehicle, no modules) serve 10006. */
    private static boolean serves(JsonObject p, int module, boolean company) {
        if (company) return !p.has("carName") && !p.has("modules") && module == LINE;
        for (JsonElement m : arr(p, "modules")) {
            if (m.getAsInt() == module) return true;
        }
        return false;
    }

    private static JsonObject profile(StubServer s, JsonObject p) {
        return obj(seed(s).getAsJsonObject("profiles"), str(p, "account"));
    }

    private static int level(JsonObject p, JsonObject profile) {
        return (int) (p.has("level") ? num(p, "level") : num(profile, "level"));
    }

    /** The carrier's face: its own, or the one served under /files/quote/. */
    private static String face(JsonObject p) {
        return p.has("face") ? str(p, "face") : "https://sapi.freight.example/files/quote/" + str(p, "account") + ".png";
    }

    private static String rongId(JsonObject p) {
        return p.has("rongcloudId") ? str(p, "rongcloudId") : (p.has("carName") ? "d" : "c") + str(p, "account");
    }

    /** The orders the carrier has done: those before this server (the seed's orderNum) and those it holds. */
    private static int finished(StubServer s, JsonObject p) {
        int n = (int) num(p, "orderNum");
        for (JsonObject o : s.db.orders) {
            JsonObject c = carrierOf(o);
            if (c != null && str(c, "account").equals(str(p, "account")) && status(o) == done(module(o))) n++;
        }
        return n;
    }

    private static boolean collected(StubServer s, JsonObject u, int module, String account, boolean driver) {
        for (JsonObject c : s.db.table(driver ? "collectedDrivers" : "collectedEnterprises")) {
            if (str(c, "phone").equals(phone(u)) && (int) num(c, "moduleId") == module && str(c, "account").equals(account)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ orders

    /** The user's order whose oid is this, of the module (any when 0), or null. */
    private static JsonObject mine(StubServer s, JsonObject u, String oid, int module) {
        for (JsonObject o : s.db.orders) {
            if (owned(o, u) && !oid.isEmpty() && oid.equals(str(o, "oid")) && (module == 0 || module(o) == module)) return o;
        }
        return null;
    }

    private static JsonObject task(StubServer s, JsonObject u, String oid) {
        JsonObject o = mine(s, u, oid, SPECIAL);
        return o != null && status(o) == LONG_TERM && o.has("isComplete") ? o : null;
    }

    private static List<JsonObject> quotes(StubServer s, JsonObject o) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject q : s.db.table("quotes")) {
            if (str(q, "oid").equals(str(o, "oid"))) list.add(q);
        }
        return list;
    }

    /** Who carries the order (its driver, else its company), or null. */
    private static JsonObject carrierOf(JsonObject o) {
        for (String name : new String[]{"driverDetail", "companyDetail"}) {
            JsonObject c = obj(o, name);
            if (!str(c, "account").isEmpty()) return c;
        }
        return null;
    }

    /** Taken and not yet done nor cancelled (a long-term task while it runs). */
    private static boolean carrying(JsonObject o) {
        int status = status(o);
        if (status == LONG_TERM) return module(o) == SPECIAL && (int) num(o, "isComplete") == 1;
        return status >= TAKEN && status < done(module(o));
    }

    private static boolean owned(JsonObject o, JsonObject u) {
        return phone(u).equals(str(o, "phone"));
    }

    private static int module(JsonObject o) {
        return (int) num(o, "moduleId");
    }

    private static int status(JsonObject o) {
        return (int) num(o, "status");
    }

    /** Done: 4 where the module's orders go on the way (3) first (10001–10003, 10005), else 3. */
    private static int done(int module) {
        return module == 10001 || module == 10002 || module == 10003 || module == SPECIAL ? 4 : 3;
    }

    private static int cancelled(int module) {
        return done(module) + 1;
    }

    // ------------------------------------------------------------------ helpers

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** An amount as people write it: 350, 350.5. */
    private static String plain(double v) {
        return new BigDecimal(String.valueOf(round(v))).stripTrailingZeros().toPlainString();
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    private static JsonObject seed(StubServer s) {
        return s.db.seed(SEED);
    }
}
