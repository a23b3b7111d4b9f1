package server;

import static server.Api.addBill;
import static server.Api.done;
import static server.Api.round;
import static server.Api.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The requests of wallet, recharge, withdraw, bills, tasks, gold.
 *
 * What the account holds: on the user, balance (yuan), voucher (the gift amount, yuan), gold, payPassword (the
 * trade password, set by AuthApi), cardName and cardId (a verified person) or fullName (a verified company), and
 * tasks (taskID → {started: ms, received: boolean}). Movements of money are rows of the table "bills":
 * {phone, time (ms), kind ("withdraw", "exchange", ...), mode (1 payment, 2 income), money, reason}; bills are
 * computed from them and from the user's orders. Withdrawal accounts are rows of the table "withdrawAccounts":
 * {bankId, phone, kind (2 Alipay, 3 bank card, 4 company account), bank, sub, num, name, card, status (2 the
 * default one, 1 another), time}. Payments asked of WeChat or Alipay are rows of the table "payments":
 * {payId, phone, payType, money, oid, status "unpaid", time}; the payment services' stand-ins never pay.
 * Tasks, the gold rate and the withdrawal note come from wallet.json.
 */
final class WalletApi {
    private WalletApi() {
    }

    static void register(StubServer s) {
        // The wallet: money, gift amount, gold, whether a trade password is set and what the identity check allows.
        s.route("M", "/app/my/get/account", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject a = new JsonObject();
            a.addProperty("mode", mode(u));
            a.addProperty("isBank", accounts(s, u).isEmpty() ? 0 : 1);
            a.addProperty("balance", num(u, "balance"));
            a.addProperty("voucher", num(u, "voucher"));
            a.addProperty("gold", (int) num(u, "gold"));
            a.addProperty("paypwd", str(u, "payPassword").isEmpty() ? 0 : 1);
            return Api.ok(a);
        });
        // A top-up through WeChat (1) or Alipay (2): the payment is made and waits to be paid.
        s.route("M", "/app/pay/distribution/paymentOperations", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            return payment(s, u, r, "", "余额充值");
        });
        // What an order still lacks, paid through WeChat or Alipay.
        s.route("M", "/app/pay/distribution/paymentOrder", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject order = s.db.order(r.param("oid"));
            // An order sent while the balance lacked (code 6) waits in "unpaidOrders" until it is sent again.
            for (JsonObject o : s.db.table("unpaidOrders")) {
                if (order == null && str(o, "oid").equals(r.param("oid"))) order = o;
            }
            if (order == null || !u.get("phone").getAsString().equals(str(order, "phone"))) {
                return Api.fail(500, "订单不存在");
            }
            return payment(s, u, r, r.param("oid"), "订单支付");
        });
        // The withdrawal page: the balance, the note on fees and the default account.
        s.route("M", "/app/my/withdraw/page", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject page = new JsonObject();
            page.addProperty("balance", num(u, "balance"));
            page.addProperty("poundage", seed(s).get("poundage").getAsString());
            for (JsonObject a : accounts(s, u)) {
                if (a.get("status").getAsInt() == 2) page.add("payType", accountItem(a));
            }
            return Api.ok(page);
        });
        // A withdrawal to the chosen account, behind the trade password and the identity check.
        s.route("M", "/app/my/withdraw/confirm", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            if (str(u, "payPassword").isEmpty()) return Api.fail(500, "请先设置交易密码");
            if (mode(u) == 3) return Api.fail(500, "请先进行实名认证");
            JsonObject account = account(s, u, r.intParam("bankId", 0));
            if (account == null) return Api.fail(500, "请选择提现账户");
            if (!r.param("payPwd").equals(str(u, "payPassword"))) return Api.fail(500, "交易密码错误");
            double money = round(r.doubleParam("withdraw", 0));
            if (money <= 0) return Api.fail(500, "请输入正确的提现金额");
            if (money > num(u, "balance")) return Api.fail(500, "余额不足");
            u.addProperty("balance", round(num(u, "balance") - money));
            String num = account.get("num").getAsString();
            addBill(s, u, "withdraw", 1, money, "提现到" + account.get("bank").getAsString()
                    + "(" + num.substring(Math.max(0, num.length() - 4)) + ")");
            return done("提现申请已提交，1-3个工作日到账");
        });
        // The user's withdrawal accounts, the default one first.
        s.route("M", "/app/my/withdraw/list", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonArray list = new JsonArray();
            for (int status = 2; status >= 1; status--) {
                for (JsonObject a : accounts(s, u)) {
                    if (a.get("status").getAsInt() != status) continue;
                    JsonObject item = accountItem(a);
                    item.add("status", a.get("status"));
                    list.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.add("banklist", list);
            return Api.ok(data);
        });
        // Makes an account the default one.
        s.route("M", "/app/my/withdraw/update", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject chosen = account(s, u, r.intParam("bankId", 0));
            if (chosen == null) return Api.fail(500, "提现账户不存在");
            for (JsonObject a : accounts(s, u)) {
                a.addProperty("status", a == chosen ? 2 : 1);
            }
            return done("已设为默认提现账户");
        });
        // Removes an account.
        s.route("M", "/app/my/withdraw/delete", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject a = account(s, u, r.intParam("bankId", 0));
            if (a == null) return Api.fail(500, "提现账户不存在");
            s.db.table("withdrawAccounts").remove(a);
            return done("删除成功");
        });
        // A personal account (2 Alipay, 3 bank card), held by the verified person.
        s.route("M", "/app/my/withdraw/account", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            if (str(u, "cardName").isEmpty() || str(u, "cardId").isEmpty()) return Api.fail(500, "请先进行实名认证");
            if (!r.param("name").equals(str(u, "cardName")) || !r.param("card").equalsIgnoreCase(str(u, "cardId"))) {
                return Api.fail(500, "提现账户须为实名认证本人的账户");
            }
            int kind = r.intParam("type", 0);
            if (kind != 2 && kind != 3) return Api.fail(500, "提现账户类型有误");
            if (kind == 3 && r.param("bank").trim().isEmpty()) return Api.fail(500, "请填写开户银行");
            return addAccount(s, u, kind, kind == 2 ? "支付宝" : r.param("bank").trim(), r);
        });
        // A company account, for a verified company.
        s.route("M", "/app/my/withdraw/company/account", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            if (mode(u) != 2) return Api.fail(500, "请先进行企业认证");
            return addAccount(s, u, 4, r.param("bank").trim(), r);
        });
        // The months of a year that have movements or orders, the latest first.
        s.route("M", "/app/my/month/bill", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            int year = r.intParam("year", 0);
            JsonArray rows = new JsonArray();
            for (int month = 12; month >= 1; month--) {
                JsonObject row = totals(s, u, year, month);
                if (row != null) {
                    row.addProperty("date", String.format(Locale.CHINA, "%02d月", month));
                    rows.add(row);
                }
            }
            return Api.ok(billDetails(rows));
        });
        // The totals of a year.
        s.route("M", "/app/my/year/bill", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            int year = r.intParam("year", 0);
            JsonObject row = totals(s, u, year, 0);
            if (row == null) row = totals(0, 0, 0, 0);
            row.addProperty("date", year + "年");
            JsonArray rows = new JsonArray();
            rows.add(row);
            return Api.ok(billDetails(rows));
        });
        // A month's movements day by day (yearMonth yyyyMM), the latest day first.
        s.route("M", "/app/my/monthbill/detail", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            String ym = r.param("yearMonth");
            if (!ym.matches("\\d{6}")) return Api.fail(500, "月份有误");
            int year = Integer.parseInt(ym.substring(0, 4));
            int month = Integer.parseInt(ym.substring(4));
            List<JsonObject> bills = new ArrayList<>();
            for (JsonObject b : bills(s, u)) {
                if (in(b.get("time").getAsLong(), year, month)) bills.add(b);
            }
            bills.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
            JsonArray days = new JsonArray();
            JsonObject day = null;
            double income = 0;
            double payment = 0;
            for (JsonObject b : bills) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(b.get("time").getAsLong());
                String date = String.format(Locale.CHINA, "%02d月%02d日", month, c.get(Calendar.DAY_OF_MONTH));
                if (day == null || !day.get("date").getAsString().equals(date)) {
                    day = new JsonObject();
                    day.addProperty("date", date);
                    day.add("billDetModels", new JsonArray());
                    days.add(day);
                    income = 0;
                    payment = 0;
                }
                double money = b.get("money").getAsDouble();
                if (b.get("mode").getAsInt() == 2) income += money;
                else payment += money;
                day.addProperty("totalIncome", money(income));
                day.addProperty("totalPayment", money(payment));
                JsonObject entry = new JsonObject();
                entry.add("reason", b.get("reason"));
                entry.addProperty("time", String.format(Locale.CHINA, "%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
                entry.add("mode", b.get("mode"));
                entry.addProperty("money", money(money));
                day.getAsJsonArray("billDetModels").add(entry);
            }
            return Api.ok(billDetails(days));
        });
        // The task centre: each task of wallet.json with the user's progress in it.
        s.route("M", "/app/info/task/central", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonArray list = new JsonArray();
            for (JsonElement e : seed(s).getAsJsonArray("tasks")) {
                JsonObject t = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                for (String name : new String[]{"taskID", "type", "name", "description", "value"}) {
                    item.add(name, t.get(name));
                }
                item.addProperty("rewardStatus", taskStatus(s, u, t));
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("imgUrl", seed(s).get("taskImgUrl"));
            data.add("dataList", list);
            return Api.ok(data);
        });
        // Starts a task: what counts for it from now on.
        s.route("M", "/app/info/task/action", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject t = task(s, r.param("taskID"));
            if (t == null) return Api.fail(500, "任务不存在");
            if (taskStatus(s, u, t) != 0) return Api.fail(500, "任务已开始");
            JsonObject mine = new JsonObject();
            mine.addProperty("started", System.currentTimeMillis());
            mine.addProperty("received", false);
            tasks(u).add(t.get("taskID").getAsString(), mine);
            return done("任务已开始，完成后可领取奖励");
        });
        // Claims the reward of a done task: its gold goes to the user.
        s.route("M", "/app/info/task/receiveAwards", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject t = task(s, r.param("taskID"));
            if (t == null) return Api.fail(500, "任务不存在");
            if (taskStatus(s, u, t) != 2) return Api.fail(500, "任务未完成");
            int value = t.get("value").getAsInt();
            u.addProperty("gold", (int) num(u, "gold") + value);
            tasks(u).getAsJsonObject(t.get("taskID").getAsString()).addProperty("received", true);
            return done("领取成功，获得" + value + "金币");
        });
        // The gold exchange page: the user's gold, what it is worth at the rate, and who the user is.
        s.route("M", "/app/my/get/goldExchangeIndex", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            int gold = (int) num(u, "gold");
            int rate = seed(s).get("goldRate").getAsInt();
            JsonObject who = new JsonObject();
            who.addProperty("face", str(u, "face"));
            who.addProperty("nickname", str(u, "nickname"));
            who.addProperty("level", (int) num(u, "level"));
            JsonObject data = new JsonObject();
            data.addProperty("gold", gold);
            data.addProperty("money", money(round((double) gold / rate)));
            data.addProperty("rate", String.valueOf(rate));
            data.add("shipperMsgModel", who);
            return Api.ok(data);
        });
        // Exchanges gold for the gift amount at the rate.
        s.route("M", "/app/my/get/goldExchange", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            int gold = r.intParam("gold", 0);
            if (gold <= 0) return Api.fail(500, "暂无可兑换的金币");
            if (gold > num(u, "gold")) return Api.fail(500, "金币不足");
            double money = round((double) gold / seed(s).get("goldRate").getAsInt());
            u.addProperty("gold", (int) num(u, "gold") - gold);
            u.addProperty("voucher", round(num(u, "voucher") + money));
            addBill(s, u, "exchange", 2, money, gold + "金币兑换");
            return done("兑换成功，获得赠送金额" + money(money) + "元");
        });
    }

    /** 1 a verified person, 2 a verified company, 3 neither (the wallet asks for the check). */
    private static int mode(JsonObject u) {
        if (!str(u, "fullName").isEmpty()) return 2;
        if (!str(u, "cardName").isEmpty() && !str(u, "cardId").isEmpty()) return 1;
        return 3;
    }

    /** A payment asked of WeChat (payType 1) or Alipay (2), kept unpaid, and what the app hands that service. */
    private static StubServer.Reply payment(StubServer s, JsonObject u, Req r, String oid, String subject) {
        int payType = r.intParam("payType", 0);
        double money = round(r.doubleParam("money", 0));
        if (money <= 0) return Api.fail(500, "请输入正确的金额");
        if (payType != 1 && payType != 2) return Api.fail(500, "请选择支付方式");
        String payId = s.db.newOid();
        JsonObject p = new JsonObject();
        p.addProperty("payId", payId);
        p.addProperty("phone", u.get("phone").getAsString());
        p.addProperty("payType", payType);
        p.addProperty("money", money);
        p.addProperty("oid", oid);
        p.addProperty("status", "unpaid");
        p.addProperty("time", System.currentTimeMillis());
        s.db.table("payments").add(p);
        JsonObject pay = new JsonObject();
        if (payType == 1) {
            pay.add("appid", seed(s).get("wxAppId"));
            pay.addProperty("partnerid", "");
            pay.addProperty("prepayid", payId);
            pay.addProperty("noncestr", Long.toHexString(Api.RANDOM.nextLong()));
            pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.addProperty("package", "Sign=WXPay");
            pay.addProperty("total_fee", money(money));
            pay.addProperty("sign", "");
        } else {
            pay.addProperty("alipay_str", "out_trade_no=\"" + payId + "\"&subject=\"" + subject + "\"&body=\"" + subject
                    + "\"&total_fee=\"" + money(money) + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
                    + "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"");
        }
        return Api.ok(pay);
    }

    private static StubServer.Reply addAccount(StubServer s, JsonObject u, int kind, String bank, Req r) {
        String num = r.param("num").trim();
        if (num.isEmpty()) return Api.fail(500, "请填写您的账号");
        if (bank.isEmpty()) return Api.fail(500, "请填写开户银行");
        List<JsonObject> mine = accounts(s, u);
        int last = 0;
        for (JsonObject a : s.db.table("withdrawAccounts")) {
            last = Math.max(last, a.get("bankId").getAsInt());
        }
        for (JsonObject a : mine) {
            if (a.get("num").getAsString().equals(num)) return Api.fail(500, "该账户已添加");
        }
        JsonObject a = new JsonObject();
        a.addProperty("bankId", last + 1);
        a.addProperty("phone", u.get("phone").getAsString());
        a.addProperty("kind", kind);
        a.addProperty("bank", bank);
        a.addProperty("sub", r.param("sub"));
        a.addProperty("num", num);
        a.addProperty("name", r.param("name"));
        a.addProperty("card", r.param("card"));
        a.addProperty("status", mine.isEmpty() ? 2 : 1);
        a.addProperty("time", System.currentTimeMillis());
        s.db.table("withdrawAccounts").add(a);
        return done("添加成功");
    }

    private static List<JsonObject> accounts(StubServer s, JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : s.db.table("withdrawAccounts")) {
            if (a.get("phone").getAsString().equals(u.get("phone").getAsString())) list.add(a);
        }
        return list;
    }

    private static JsonObject account(StubServer s, JsonObject u, int bankId) {
        for (JsonObject a : accounts(s, u)) {
            if (a.get("bankId").getAsInt() == bankId) return a;
        }
        return null;
    }

    /** An account as the app reads it (type: the bank's icon address, none held). */
    private static JsonObject accountItem(JsonObject a) {
        JsonObject item = new JsonObject();
        item.add("bankId", a.get("bankId"));
        item.add("bank", a.get("bank"));
        item.add("num", a.get("num"));
        item.addProperty("type", "");
        return item;
    }

    private static List<JsonObject> bills(StubServer s, JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : s.db.table("bills")) {
            if (b.get("phone").getAsString().equals(u.get("phone").getAsString())) list.add(b);
        }
        return list;
    }

    /** The totals of a month (or of the year for month 0), or null when nothing happened then. */
    private static JsonObject totals(StubServer s, JsonObject u, int year, int month) {
        int push = 0;
        int cash = 0;
        double payment = 0;
        double income = 0;
        boolean any = false;
        for (JsonObject o : s.db.orders) {
            if (u.get("phone").getAsString().equals(str(o, "phone")) && o.has("createTime")
                    && in(o.get("createTime").getAsLong(), year, month)) {
                push++;
                any = true;
            }
        }
        for (JsonObject b : bills(s, u)) {
            if (!in(b.get("time").getAsLong(), year, month)) continue;
            any = true;
            if ("withdraw".equals(b.get("kind").getAsString())) cash++;
            if (b.get("mode").getAsInt() == 2) income += b.get("money").getAsDouble();
            else payment += b.get("money").getAsDouble();
        }
        return any ? totals(push, cash, payment, income) : null;
    }

    private static JsonObject totals(int push, int cash, double payment, double income) {
        JsonObject row = new JsonObject();
        row.addProperty("totalPush", push);
        row.addProperty("totalCash", cash);
        row.addProperty("totalPayment", round(payment));
        row.addProperty("totalIncome", round(income));
        return row;
    }

    private static JsonObject billDetails(JsonArray rows) {
        JsonObject data = new JsonObject();
        data.add("billDetails", rows);
        return data;
    }

    /** Whether the time falls in the month of the year (any month for month 0). */
    private static boolean in(long time, int year, int month) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) == year && (month == 0 || c.get(Calendar.MONTH) + 1 == month);
    }

    private static JsonObject task(StubServer s, String taskID) {
        for (JsonElement e : seed(s).getAsJsonArray("tasks")) {
            if (e.getAsJsonObject().get("taskID").getAsString().equals(taskID)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject tasks(JsonObject u) {
        if (!u.has("tasks")) u.add("tasks", new JsonObject());
        return u.getAsJsonObject("tasks");
    }

    /** 0 not started, 1 started, 2 done (enough counted since it started), 3 reward received. */
    private static int taskStatus(StubServer s, JsonObject u, JsonObject t) {
        JsonObject mine = tasks(u).getAsJsonObject(t.get("taskID").getAsString());
        if (mine == null) return 0;
        if (mine.get("received").getAsBoolean()) return 3;
        long since = mine.get("started").getAsLong();
        String phone = u.get("phone").getAsString();
        int count = 0;
        switch (t.get("counts").getAsString()) {
            case "orders":
                for (JsonObject o : s.db.orders) {
                    if (phone.equals(str(o, "phone")) && o.has("createTime") && o.get("createTime").getAsLong() >= since) count++;
                }
                break;
            case "accounts":
                for (JsonObject a : accounts(s, u)) {
                    if (a.get("time").getAsLong() >= since) count++;
                }
                break;
            case "withdrawals":
                for (JsonObject b : bills(s, u)) {
                    if ("withdraw".equals(b.get("kind").getAsString()) && b.get("time").getAsLong() >= since) count++;
                }
                break;
            default:
                break;
        }
        return count >= t.get("need").getAsInt() ? 2 : 1;
    }

    private static JsonObject seed(StubServer s) {
        return s.db.seed("wallet");
    }

    private static double num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static String money(double yuan) {
        return String.format(Locale.CHINA, "%.2f", yuan);
    }
}
