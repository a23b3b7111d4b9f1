package server;

import static server.Api.round;
import static server.Api.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The requests of the older wallet, invoices, commission, profile, verification, couriers, addresses, tasks, settings.
 *
 * What the older screens share with the newer ones, under the same names: on the user, balance (yuan), gold,
 * nickname, face, payPassword (the trade password), addresses (bean/AddressListBean.AddressBean objects, isDefault 2
 * = the default one; an older address also keeps its "type", 1 pickup or 2 delivery), reviewerStatus and personal
 * {cardName, cardId, cardImg, cardImgFront, cardImgBack} (personal verification: 0 none, 1 under review, 2 passed,
 * 3 refused), enterStatus and enterprise {fullName, shortName, code, phone, address, license, img, ...} (the same for
 * a company), cardName and cardId (the verified person), fullName (the verified company); the tables "bills"
 * {phone, time (ms), kind, mode 1 payment / 2 income, money, reason} and "withdrawAccounts" {bankId, phone, kind
 * (2 Alipay, 3 bank card, 4 company account), bank, sub, num, name, card, status (2 the default one), time}. From the
 * older sign-in and orders: type ("1" personal, "2" enterprise), is_verify (before any verification), inviter (the
 * inviter's uid), time (registration, s), money_give, binds (the ids of the user's own couriers); the older orders
 * are the rows of Db.orders with old true, paid, allmoney, num, laddr {addr1, ...} and raddr [{addr1, ...}].
 *
 * This class keeps: shareDay (the day of the last share task), the tables "old_binds" {id, uid, courier, time (s)},
 * "old_invoices" {id, uid, fa_tai, content, inv_money, shoujianren, tel, addr, pay_type, status (1 to be issued,
 * 2 to be posted, 3 posted), add_time (s)}, "old_brokerage_cash" {uid, money, fee, num, time (ms)}, "old_advice"
 * {uid, phone, content, time}, "old_shares" {uid, type, time} and "old_payments" (Account/recharge, OldOrderApi
 * keeps them). Seed (olduser.json): the banks by bank_id, the member levels, the commission rate and its withdrawal
 * fee, the share task's gold, the couriers one may bind; the discover page is oldmain.json's.
 *
 * Money spent is what the user's paid older orders cost: it makes the member level, the amount that can be
 * invoiced and, for an inviter, the commission (brokerageRate of each invited friend's paid order).
 * Uploaded photos are kept in Db.files under the older image hosts the screens put before the path they get.
 *
 * The back office decides a verification with ProfileApi's host call /review (the same fields). Paths other areas
 * answer too (the chain of StubServer.route): user/profiles (the user's own here), user/forget (the trade password
 * here), user/history_address (the city orders' places here).
 */
final class OldUserApi {
    /** The status code of a refusal the screens show as it is. */
    private static final int REFUSED = 10004;
    /** The hosts the older screens load a face from (the path after them is the user's face). */
    private static final String[] FACE_HOSTS = {"v4.courier-app.example", "v4.app.example", "img.example"};
    private static final String FILE_HOST = "v4.courier-app.example";
    private static final int PAGE_SIZE = 10;

    /** Area code to {province, city, district}, read from the app's district tree on first use. */
    private static Map<String, String[]> regions;

    private OldUserApi() {
    }

    static void register(StubServer s) {
        wallet(s);
        accounts(s);
        invoices(s);
        commission(s);
        profile(s);
        verification(s);
        couriers(s);
        addresses(s);
        tasks(s);
        settings(s);
    }

    // ---------------------------------------------------------------- wallet, recharge, bills

    private static void wallet(StubServer s) {
        // The balance, the bonus and the gold.
        s.route("O", "account/get_money", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject msg = new JsonObject();
            msg.addProperty("money", money(num(u, "balance")));
            msg.addProperty("money_give", money(num(u, "money_give")));
            msg.addProperty("gold", (int) num(u, "gold"));
            return Api.oldOk(msg);
        });
        s.route("O", "Account/get_month_mill", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            Calendar now = Calendar.getInstance();
            int month = r.param("mill_month").isEmpty() ? now.get(Calendar.MONTH) + 1 : r.intParam("mill_month", 0);
            if (month < 1 || month > 12) return refuse("月份有误");
            List<JsonElement> days = new ArrayList<>();
            JsonObject day = null;
            for (JsonObject e : movements(s, u)) {
                Calendar c = calendar(e.get("time").getAsLong());
                if (c.get(Calendar.YEAR) != now.get(Calendar.YEAR) || c.get(Calendar.MONTH) + 1 != month) continue;
                String date = String.format(Locale.CHINA, "%02d月%02d日", month, c.get(Calendar.DAY_OF_MONTH));
                if (day == null || !day.get("date").getAsString().equals(date)) {
                    day = new JsonObject();
                    day.addProperty("date", date);
                    day.addProperty("money_total", money(0));
                    day.add("mill_list", new JsonArray());
                    days.add(day);
                }
                if (e.get("type").getAsInt() == 1) {
                    day.addProperty("money_total", money(day.get("money_total").getAsDouble() + e.get("money").getAsDouble()));
                }
                JsonObject entry = new JsonObject();
                entry.add("desc", e.get("desc"));
                entry.addProperty("time", e.get("time").getAsLong() / 1000);
                entry.add("type", e.get("type"));
                entry.addProperty("money", money(e.get("money").getAsDouble()));
                day.getAsJsonArray("mill_list").add(entry);
            }
            return Api.oldOk(page(days, r.intParam("page", 1), PAGE_SIZE));
        });
        // A year's spending month by month (page n: the n-th latest year with movements; this year when none).
        s.route("O", "Account/get_year_mill", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            List<JsonObject> all = movements(s, u);
            List<Integer> years = new ArrayList<>();
            for (JsonObject e : all) {
                int year = calendar(e.get("time").getAsLong()).get(Calendar.YEAR);
                if (!years.contains(year)) years.add(year);
            }
            if (years.isEmpty()) years.add(Calendar.getInstance().get(Calendar.YEAR));
            int page = Math.max(1, Math.min(years.size(), r.intParam("page", 1)));
            int year = years.get(page - 1);
            Map<Integer, double[]> months = new LinkedHashMap<>();
            double total = 0;
            for (JsonObject e : all) {
                Calendar c = calendar(e.get("time").getAsLong());
                if (c.get(Calendar.YEAR) != year) continue;
                double[] m = months.computeIfAbsent(c.get(Calendar.MONTH) + 1, k -> new double[2]);
                if (e.get("order").getAsBoolean()) m[0]++;
                if (e.get("type").getAsInt() == 1) {
                    m[1] += e.get("money").getAsDouble();
                    total += e.get("money").getAsDouble();
                }
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<Integer, double[]> m : months.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("order_num", (int) m.getValue()[0]);
                row.addProperty("month", String.format(Locale.CHINA, "%d-%02d", year, m.getKey()));
                row.addProperty("money", money(m.getValue()[1]));
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.addProperty("year", year + "年");
            data.addProperty("money_total", money(total));
            data.add("mill_list", list);
            JsonObject msg = new JsonObject();
            msg.addProperty("pages", years.size());
            msg.add("data", data);
            return Api.oldOk(msg);
        });
    }

    // ---------------------------------------------------------------- withdrawal and its accounts

    private static void accounts(StubServer s) {
        // The default withdrawal account; none: another code (the screen then offers to add one).
        s.route("O", "account/show_default_card", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            for (JsonObject a : accounts(s, u)) {
                if (a.get("status").getAsInt() == 2) return Api.oldOk(accountRow(s, a));
            }
            return refuse("请先添加提现账户");
        });
        // The withdrawal accounts, the default one first.
        s.route("O", "account/bank_list", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonArray list = new JsonArray();
            for (int status = 2; status >= 1; status--) {
                for (JsonObject a : accounts(s, u)) {
                    if (a.get("status").getAsInt() == status) list.add(accountRow(s, a));
                }
            }
            return Api.oldOk(list);
        });
        // Adds an Alipay account (type 2) or a bank card (type 1, bank_id 2–15, bank = the branch), with the code
        // sent to the phone given.
        s.route("O", "account/add_bank_card", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            if (!codeMatches(s, r.param("phone"), r.param("code"))) return refuse("验证码错误");
            String num = r.param("num").trim();
            if (r.param("name").trim().isEmpty() || num.isEmpty() || r.param("card").trim().isEmpty()) {
                return refuse("请完善提现账户资料");
            }
            JsonArray banks = seed(s).getAsJsonArray("banks");
            int bankId = r.intParam("bank_id", 0);
            boolean alipay = "2".equals(r.param("type"));
            if (alipay ? bankId != 1 : bankId < 2 || bankId > banks.size()) return refuse("请选择银行");
            if (!alipay && r.param("bank").trim().isEmpty()) return refuse("请输入开户行");
            List<JsonObject> mine = accounts(s, u);
            int last = 0;
            for (JsonObject a : s.db.table("withdrawAccounts")) last = Math.max(last, a.get("bankId").getAsInt());
            for (JsonObject a : mine) {
                if (a.get("num").getAsString().equals(num)) return refuse("该账户已添加");
            }
            s.db.smsCodes.remove(r.param("phone"));
            JsonObject a = new JsonObject();
            a.addProperty("bankId", last + 1);
            a.addProperty("phone", phone(u));
            a.addProperty("kind", alipay ? 2 : 3);
            a.addProperty("bank", banks.get(bankId - 1).getAsString());
            a.addProperty("sub", alipay ? "" : r.param("bank").trim());
            a.addProperty("num", num);
            a.addProperty("name", r.param("name").trim());
            a.addProperty("card", r.param("card").trim());
            a.addProperty("status", mine.isEmpty() ? 2 : 1);
            a.addProperty("time", System.currentTimeMillis());
            s.db.table("withdrawAccounts").add(a);
            return Api.oldOk("添加成功");
        });
        s.route("O", "user/del_bank", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject gone = null;
            for (JsonObject a : accounts(s, u)) {
                if (String.valueOf(a.get("bankId").getAsInt()).equals(r.param("id"))) gone = a;
            }
            if (gone == null) return refuse("提现账户不存在");
            s.db.table("withdrawAccounts").remove(gone);
            if (gone.get("status").getAsInt() == 2 && !accounts(s, u).isEmpty()) {
                accounts(s, u).get(0).addProperty("status", 2);
            }
            return Api.oldOk("删除成功");
        });
        // Makes the account with this number the default one.
        s.route("O", "account/swich_card_num", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject chosen = account(s, u, r.param("num"));
            if (chosen == null) return refuse("提现账户不存在");
            for (JsonObject a : accounts(s, u)) a.addProperty("status", a == chosen ? 2 : 1);
            return Api.oldOk("设置成功");
        });
        // Sets the trade password (set once, it may be set again here: the screen asks for nothing else).
        s.route("O", "user/pay_pwd", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            if (r.param("pay_pwd").isEmpty()) return refuse("请输入交易密码");
            u.addProperty("payPassword", r.param("pay_pwd"));
            return Api.oldOk("交易密码设置成功");
        });
        // A withdrawal from the balance to one of the user's accounts, behind the trade password.
        s.route("O", "Account/cash", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject a = account(s, u, r.param("num"));
            double amount = round(r.doubleParam("money", 0));
            StubServer.Reply refused = cashRefused(u, a, amount, num(u, "balance"), r.param("pay_pwd"));
            if (refused != null) return refused;
            u.addProperty("balance", round(num(u, "balance") - amount));
            String n = a.get("num").getAsString();
            JsonObject b = new JsonObject();
            b.addProperty("phone", phone(u));
            b.addProperty("time", System.currentTimeMillis());
            b.addProperty("kind", "withdraw");
            b.addProperty("mode", 1);
            b.addProperty("money", amount);
            b.addProperty("reason", "提现到" + a.get("bank").getAsString() + "(" + n.substring(Math.max(0, n.length() - 4)) + ")");
            s.db.table("bills").add(b);
            return Api.oldOk("提现申请已提交");
        });
    }

    /** Why a withdrawal can't be made, or null. */
    private static StubServer.Reply cashRefused(JsonObject u, JsonObject account, double amount, double available, String payPwd) {
        if (str(u, "payPassword").isEmpty()) return refuse("请先设置交易密码");
        if (!payPwd.equals(str(u, "payPassword"))) return refuse("交易密码错误");
        if (account == null) return refuse("请选择提现账户");
        if (amount <= 0) return refuse("请输入提现金额");
        if (amount > available + 0.001) return refuse("可提现金额不足");
        return null;
    }

    // ---------------------------------------------------------------- invoices

    private static void invoices(StubServer s) {
        // What can still be invoiced: the money spent less what has been invoiced.
        s.route("O", "AccountUserInvoice/can_money", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject msg = new JsonObject();
            msg.addProperty("data", money(invoiceable(s, u)));
            return Api.oldOk(msg);
        });
        s.route("O", "AccountUserInvoice/add_user_invoice", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            double amount = round(r.doubleParam("inv_money", 0));
            if (r.param("fa_tai").trim().isEmpty()) return refuse("请填写开票抬头");
            if (r.param("shoujianren").trim().isEmpty() || r.param("addr").trim().isEmpty()) return refuse("请填写收件信息");
            if (amount <= 0) return refuse("暂无可开票金额");
            if (amount > invoiceable(s, u) + 0.001) return refuse("开票金额超过可开票金额");
            List<JsonObject> all = s.db.table("old_invoices");
            JsonObject inv = new JsonObject();
            inv.addProperty("id", all.size() + 1);
            inv.addProperty("uid", uid(u));
            for (String f : new String[]{"fa_tai", "content", "shoujianren", "tel", "addr", "pay_type"}) {
                inv.addProperty(f, r.param(f).trim());
            }
            inv.addProperty("inv_money", money(amount));
            inv.addProperty("status", 1);
            inv.addProperty("add_time", System.currentTimeMillis() / 1000);
            all.add(inv);
            return Api.oldOk("开票申请已提交");
        });
        // The invoices of a status (1 to be issued, 2 to be posted, 3 posted), the latest first.
        s.route("O", "AccountUserInvoice/user_invoice_history", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject inv : s.db.table("old_invoices")) {
                if (str(inv, "uid").equals(uid(u)) && str(inv, "status").equals(r.param("type"))) rows.add(0, inv);
            }
            return Api.oldOk(page(rows, r.intParam("page", 1), PAGE_SIZE));
        });
    }

    private static double invoiceable(StubServer s, JsonObject u) {
        double invoiced = 0;
        for (JsonObject inv : s.db.table("old_invoices")) {
            if (str(inv, "uid").equals(uid(u))) invoiced += inv.get("inv_money").getAsDouble();
        }
        return Math.max(0, round(spent(s, u) - invoiced));
    }

    // ---------------------------------------------------------------- commission

    private static void commission(StubServer s) {
        // The commission on invited friends' orders: what is left, earned in all, this month, withdrawn; friends; fee.
        s.route("O", "Account/my_brokerage", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            double total = 0;
            double month = 0;
            Calendar now = Calendar.getInstance();
            for (JsonObject e : brokerage(s, u)) {
                total += e.get("money").getAsDouble();
                Calendar c = calendar(e.get("time").getAsLong() * 1000);
                if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                    month += e.get("money").getAsDouble();
                }
            }
            JsonObject msg = new JsonObject();
            msg.addProperty("money_brokerage", money(total - brokerageOut(s, u)));
            msg.addProperty("total", money(total));
            msg.addProperty("s_brokerage", money(month));
            msg.addProperty("z_brokerage", money(brokerageOut(s, u)));
            msg.addProperty("user", invitees(s, u).size());
            msg.addProperty("fee", Math.round(seed(s).get("brokerageFee").getAsDouble() * 100) + "%");
            return Api.oldOk(msg);
        });
        // The commission earned, order by order, the latest first.
        s.route("O", "account/bill", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            List<JsonElement> rows = new ArrayList<>(brokerage(s, u));
            rows.sort((a, b) -> Long.compare(b.getAsJsonObject().get("time").getAsLong(), a.getAsJsonObject().get("time").getAsLong()));
            return Api.oldOk(page(rows, r.intParam("page", 1), PAGE_SIZE));
        });
        // A withdrawal of commission to one of the user's accounts; the fee is kept back from it.
        s.route("O", "Account/brokerage", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject a = account(s, u, r.param("num"));
            double amount = round(r.doubleParam("money", 0));
            double left = 0;
            for (JsonObject e : brokerage(s, u)) left += e.get("money").getAsDouble();
            StubServer.Reply refused = cashRefused(u, a, amount, round(left - brokerageOut(s, u)), r.param("pay_pwd"));
            if (refused != null) return refused;
            JsonObject out = new JsonObject();
            out.addProperty("uid", uid(u));
            out.addProperty("money", amount);
            out.addProperty("fee", round(amount * seed(s).get("brokerageFee").getAsDouble()));
            out.addProperty("num", a.get("num").getAsString());
            out.addProperty("time", System.currentTimeMillis());
            s.db.table("old_brokerage_cash").add(out);
            return Api.oldOk("提现申请已提交");
        });
    }

    /** The commission rows {phone (the friend's), money, time (s)} of each paid order of a friend the user invited. */
    private static List<JsonObject> brokerage(StubServer s, JsonObject u) {
        double rate = seed(s).get("brokerageRate").getAsDouble();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject friend : invitees(s, u)) {
            for (JsonObject e : movements(s, friend)) {
                if (!e.get("order").getAsBoolean()) continue;
                JsonObject row = new JsonObject();
                row.addProperty("phone", phone(friend));
                row.addProperty("money", money(e.get("money").getAsDouble() * rate));
                row.addProperty("time", e.get("time").getAsLong() / 1000);
                rows.add(row);
            }
        }
        return rows;
    }

    private static double brokerageOut(StubServer s, JsonObject u) {
        double out = 0;
        for (JsonObject o : s.db.table("old_brokerage_cash")) {
            if (str(o, "uid").equals(uid(u))) out += o.get("money").getAsDouble();
        }
        return round(out);
    }

    private static List<JsonObject> invitees(StubServer s, JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : s.db.users.values()) {
            if (uid(u).equals(str(o, "inviter"))) list.add(o);
        }
        return list;
    }

    // ---------------------------------------------------------------- profile, phone, level

    private static void profile(StubServer s) {
        // The user's own profile (tid = the user's uid: the menu's header, the profile screen); others' profiles are
        // OldMainApi's.
        s.route("O", "user/profiles", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            if (!uid(u).equals(r.param("tid"))) return null;
            JsonObject t = u;
            int orders = 0;
            int cancelled = 0;
            for (JsonObject o : s.db.orders) {
                if (!phone(t).equals(str(o, "phone"))) continue;
                orders++;
                if (o.has("old") ? num(o, "status") == 6 : num(o, "status") == 5) cancelled++;
            }
            JsonObject find = s.db.seed("oldmain").getAsJsonObject("find");
            JsonObject msg = new JsonObject();
            msg.addProperty("id", uid(t));
            msg.addProperty("username", str(t, "nickname"));
            msg.addProperty("phone", phone(t));
            msg.addProperty("face", str(t, "face"));
            msg.addProperty("type", type(t));
            msg.addProperty("is_verify", isVerify(t));
            msg.addProperty("level", level(s, t).get("now_level_name").getAsString());
            msg.addProperty("order_pai", orders);
            msg.addProperty("cancel_pai", cancelled);
            msg.addProperty("time", t.has("time") ? (long) num(t, "time") : (long) num(t, "registerTime") / 1000);
            msg.add("find", find.get("find"));
            msg.add("find_url", find.get("find_url"));
            return Api.oldOk(msg);
        });
        // A new face: the photo uploaded as the part "face".
        s.route("O", "user/modify_face", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            byte[] photo = r.files.get("face");
            if (photo == null || photo.length == 0) return refuse("请选择头像");
            String path = "uploads/face/" + uid(u) + "_" + System.currentTimeMillis() + ".jpg";
            for (String host : FACE_HOSTS) s.db.files.put(host + "/" + path, photo);
            u.addProperty("face", path);
            return Api.oldOk(path);
        });
        s.route("O", "user/modify_username", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            String name = r.param("username").trim();
            if (name.isEmpty()) return refuse("请输入昵称");
            u.addProperty("nickname", name);
            return Api.oldOk("修改成功");
        });
        // A new phone: the code sent to the old phone (code) and the one sent to the new phone (newcode).
        s.route("O", "user/change_phone", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            String old = phone(u);
            String phone = r.param("phone");
            if (!old.equals(r.param("oldphone"))) return refuse("原手机号不正确");
            if (!phone.matches("1\\d{10}")) return refuse("手机号码格式不正确");
            if (s.db.users.containsKey(phone)) return refuse("该手机号已注册");
            if (!codeMatches(s, old, r.param("code"))) return refuse("原手机号验证码错误");
            if (!codeMatches(s, phone, r.param("newcode"))) return refuse("新手机号验证码错误");
            s.db.smsCodes.remove(old);
            s.db.smsCodes.remove(phone);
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
            return Api.oldOk("手机号修改成功，请重新登录");
        });
        // The member level the money spent has reached, and what the next one needs.
        s.route("O", "user/level", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            return Api.oldOk(level(s, u));
        });
    }

    private static JsonObject level(StubServer s, JsonObject u) {
        double spent = spent(s, u);
        JsonArray levels = seed(s).getAsJsonArray("levels");
        JsonObject now = levels.get(0).getAsJsonObject();
        JsonObject next = null;
        for (JsonElement e : levels) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("score").getAsDouble() <= spent) {
                now = l;
            } else if (next == null) {
                next = l;
            }
        }
        if (next == null) next = now;
        JsonObject msg = new JsonObject();
        msg.add("now_level", now.get("level"));
        msg.add("now_level_name", now.get("name"));
        msg.addProperty("now_score", (int) spent);
        msg.add("next_score", next.get("score"));
        msg.addProperty("next_up", money(Math.max(0, next.get("score").getAsDouble() - spent)));
        msg.add("next_level_name", next.get("name"));
        return msg;
    }

    // ---------------------------------------------------------------- verification

    private static void verification(StubServer s) {
        // Personal verification: name, sex, ID number and three photos; it then waits for the back office.
        s.route("O", "verify/single_person", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            StubServer.Reply busy = pending((int) num(u, "reviewerStatus"));
            if (busy != null) return busy;
            if (r.param("realname").trim().isEmpty()) return refuse("请填写真实姓名");
            if (!r.param("card").trim().matches("\\d{17}[\\dXx]")) return refuse("身份证号格式不正确");
            String[] photos = saved(s, u, r, "card_img_1", "card_img_2", "card_img_3");
            if (photos == null) return refuse("请上传身份证照片");
            JsonObject personal = new JsonObject();
            personal.addProperty("cardName", r.param("realname").trim());
            personal.addProperty("cardId", r.param("card").trim().toUpperCase(Locale.ROOT));
            personal.addProperty("cardImg", photos[0]);
            personal.addProperty("cardImgFront", photos[1]);
            personal.addProperty("cardImgBack", photos[2]);
            personal.addProperty("sex", r.param("sex"));
            u.add("personal", personal);
            u.addProperty("reviewerStatus", 1);
            return Api.oldOk("提交成功，请等待审核");
        });
        // Enterprise verification: the company, its settlement account, its manager, and four photos.
        s.route("O", "verify/single_company", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            StubServer.Reply busy = pending((int) num(u, "enterStatus"));
            if (busy != null) return busy;
            for (String f : new String[]{"name", "short_name", "license", "address", "tel", "account_name", "bank",
                    "bank_account", "own", "card"}) {
                if (r.param(f).trim().isEmpty()) return refuse("请完善认证资料");
            }
            JsonArray banks = seed(s).getAsJsonArray("banks");
            int bankId = r.intParam("bank_id", 0);
            if (bankId < 2 || bankId > banks.size()) return refuse("请选择开户行");
            String[] photos = saved(s, u, r, "license_img", "img", "own_card_img_1", "own_card_img_2");
            if (photos == null) return refuse("请上传认证照片");
            JsonObject e = new JsonObject();
            e.addProperty("fullName", r.param("name").trim());
            e.addProperty("shortName", r.param("short_name").trim());
            e.addProperty("code", r.param("license").trim());
            e.addProperty("phone", r.param("tel").trim());
            e.addProperty("address", r.param("address").trim());
            e.addProperty("license", photos[0]);
            e.addProperty("img", photos[1]);
            e.addProperty("accountName", r.param("account_name").trim());
            e.addProperty("bank", banks.get(bankId - 1).getAsString());
            e.addProperty("sub", r.param("bank").trim());
            e.addProperty("bankAccount", r.param("bank_account").trim());
            e.addProperty("own", r.param("own").trim());
            e.addProperty("ownSex", r.param("sex"));
            e.addProperty("ownCard", r.param("card").trim());
            e.addProperty("ownCardImg1", photos[2]);
            e.addProperty("ownCardImg2", photos[3]);
            u.add("enterprise", e);
            u.addProperty("enterStatus", 1);
            return Api.oldOk("提交成功，请等待审核");
        });
    }

    /** The refusal of a new submission while one is under review or already passed, else null. */
    private static StubServer.Reply pending(int status) {
        if (status == 1) return refuse("资料正在审核中");
        if (status == 2) return refuse("您已通过认证");
        return null;
    }

    /** Keeps the uploaded photos of these parts and answers their paths, or null when one is missing. */
    private static String[] saved(StubServer s, JsonObject u, Req r, String... parts) {
        Map<String, byte[]> files = r.files;
        String[] paths = new String[parts.length];
        for (int i = 0; i < parts.length; i++) {
            byte[] photo = files.get(parts[i]);
            if (photo == null || photo.length == 0) return null;
            paths[i] = "uploads/verify/" + uid(u) + "_" + parts[i] + "_" + System.currentTimeMillis() + ".jpg";
        }
        for (int i = 0; i < parts.length; i++) s.db.files.put(FILE_HOST + "/" + paths[i], files.get(parts[i]));
        return paths;
    }

    /**
     * The older verification state of the user's kind (personal for type 1, else the company's): 1 passed,
     * 2 not applied, 3 under review, 4 refused, 5 revoked.
     */
    private static String isVerify(JsonObject u) {
        String status = "1".equals(type(u)) ? "reviewerStatus" : "enterStatus";
        if (!u.has(status)) return u.has("is_verify") ? str(u, "is_verify") : "2";
        return new String[]{"2", "3", "1", "4", "5"}[(int) num(u, status)];
    }

    // ---------------------------------------------------------------- own couriers

    private static void couriers(StubServer s) {
        // The couriers bound to the user, the latest first.
        s.route("O", "user/list_bind", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject b : s.db.table("old_binds")) {
                if (!str(b, "uid").equals(uid(u))) continue;
                JsonObject c = courier(s, str(b, "courier"));
                JsonObject row = new JsonObject();
                row.add("id", b.get("id"));
                row.add("uid", c.get("id"));
                for (String f : new String[]{"realname", "work_num", "phone", "face"}) row.add(f, c.get(f));
                row.add("time", b.get("time"));
                rows.add(0, row);
            }
            return Api.oldOk(page(rows, r.intParam("page", 1), PAGE_SIZE));
        });
        // Binds the courier of this phone or work number (verified users only).
        s.route("O", "user/find_tuniao", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            if (!"1".equals(isVerify(u))) return refuse("请先通过认证");
            JsonObject found = null;
            for (JsonElement e : seed(s).getAsJsonArray("couriers")) {
                JsonObject c = e.getAsJsonObject();
                if (r.param("phone").isEmpty() ? str(c, "work_num").equalsIgnoreCase(r.param("work_num").trim())
                        : str(c, "phone").equals(r.param("phone"))) {
                    found = c;
                }
            }
            if (found == null) return refuse("未找到该途鸟");
            int last = 0;
            for (JsonObject b : s.db.table("old_binds")) {
                last = Math.max(last, b.get("id").getAsInt());
                if (str(b, "uid").equals(uid(u)) && str(b, "courier").equals(str(found, "id"))) return refuse("已绑定该途鸟");
            }
            JsonObject b = new JsonObject();
            b.addProperty("id", last + 1);
            b.addProperty("uid", uid(u));
            b.add("courier", found.get("id"));
            b.addProperty("time", System.currentTimeMillis() / 1000);
            s.db.table("old_binds").add(b);
            Api.array(u, "binds").add(found.get("id"));
            return Api.oldOk("绑定成功");
        });
        s.route("O", "user/del_bind", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            for (JsonObject b : s.db.table("old_binds")) {
                if (str(b, "uid").equals(uid(u)) && str(b, "id").equals(r.param("id"))) {
                    s.db.table("old_binds").remove(b);
                    Api.array(u, "binds").remove(b.get("courier"));
                    return Api.oldOk("解绑成功");
                }
            }
            return refuse("该途鸟未绑定");
        });
    }

    private static JsonObject courier(StubServer s, String id) {
        for (JsonElement e : seed(s).getAsJsonArray("couriers")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    // ---------------------------------------------------------------- addresses

    private static void addresses(StubServer s) {
        // The saved addresses of a kind (1 pickup, 2 delivery, 3 all; an address of the newer screens is of both).
        s.route("O", "user/list_address", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            String type = r.param("type");
            JsonArray list = new JsonArray();
            for (JsonElement e : Api.array(u, "addresses")) {
                JsonObject a = e.getAsJsonObject();
                if (!"3".equals(type) && a.has("type") && !str(a, "type").equals(type)) continue;
                JsonObject row = new JsonObject();
                row.add("id", a.get("id"));
                for (String f : new String[]{"addr1", "addr2", "phone", "city", "area", "lat", "lng", "type"}) {
                    row.addProperty(f, str(a, f));
                }
                row.addProperty("city_code", str(a, "areaCode"));
                row.addProperty("prov", str(a, "province"));
                row.addProperty("provice", str(a, "province"));
                row.addProperty("status", num(a, "isDefault") == 2 ? "1" : "2");
                list.add(row);
            }
            return Api.oldOk(list);
        });
        // Saves an address of a kind; its province, city and district come from its area code.
        s.route("O", "user/address", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            double lat = r.doubleParam("lat", Double.NaN);
            double lng = r.doubleParam("lng", Double.NaN);
            if (r.param("addr1").trim().isEmpty() || Double.isNaN(lat) || Double.isNaN(lng)) return refuse("请选择地址");
            if (!r.param("phone").matches("1\\d{10}")) return refuse("请输入正确电话");
            if (!"1".equals(r.param("type")) && !"2".equals(r.param("type"))) return refuse("地址类型有误");
            String[] region = region(r.param("city_code"));
            JsonArray all = Api.array(u, "addresses");
            int id = 0;
            for (JsonElement e : all) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
            JsonObject a = new JsonObject();
            a.addProperty("id", id + 1);
            a.addProperty("name", "");
            a.addProperty("phone", r.param("phone"));
            a.addProperty("province", region[0]);
            a.addProperty("city", region[1]);
            a.addProperty("area", region[2]);
            a.addProperty("areaCode", r.param("city_code"));
            a.addProperty("addr1", r.param("addr1").trim());
            a.addProperty("addr2", r.param("addr2").trim());
            a.addProperty("lat", lat);
            a.addProperty("lng", lng);
            a.addProperty("isDefault", all.size() == 0 ? 2 : 1);
            a.addProperty("type", r.param("type"));
            all.add(a);
            return Api.oldOk("添加成功");
        });
        s.route("O", "user/del_address", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonArray all = Api.array(u, "addresses");
            for (int i = 0; i < all.size(); i++) {
                if (str(all.get(i).getAsJsonObject(), "id").equals(r.param("id"))) {
                    all.remove(i);
                    return Api.oldOk("删除成功");
                }
            }
            return refuse("地址不存在");
        });
        // The chosen address becomes the only default.
        s.route("O", "user/set_default_address", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject chosen = null;
            for (JsonElement e : Api.array(u, "addresses")) {
                if (str(e.getAsJsonObject(), "id").equals(r.param("id"))) chosen = e.getAsJsonObject();
            }
            if (chosen == null) return refuse("地址不存在");
            for (JsonElement e : Api.array(u, "addresses")) e.getAsJsonObject().addProperty("isDefault", e == chosen ? 2 : 1);
            return Api.oldOk("设置成功");
        });
        // The places of the user's older city orders (list_type 1, or none: the address form), pickups and drops, the
        // latest first, each once; those of carpool (2) and line (3) requests are OldCarpoolApi's.
        s.route("O", "user/history_address", r -> {
            String kind = r.param("list_type");
            if (!kind.isEmpty() && !"1".equals(kind)) return null;
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            List<JsonObject> orders = new ArrayList<>();
            for (JsonObject o : s.db.orders) {
                if (o.has("old") && phone(u).equals(str(o, "phone"))) orders.add(o);
            }
            orders.sort((a, b) -> Long.compare((long) num(b, "createTime"), (long) num(a, "createTime")));
            JsonArray list = new JsonArray();
            Set<String> seen = new HashSet<>();
            for (JsonObject o : orders) {
                List<JsonObject> places = new ArrayList<>();
                if (o.has("laddr") && o.get("laddr").isJsonObject()) places.add(o.getAsJsonObject("laddr"));
                if (o.has("raddr") && o.get("raddr").isJsonArray()) {
                    for (JsonElement e : o.getAsJsonArray("raddr")) places.add(e.getAsJsonObject());
                }
                for (JsonObject p : places) {
                    if (!seen.add(str(p, "addr1") + "|" + str(p, "addr2") + "|" + str(p, "phone"))) continue;
                    String[] region = region(str(p, "city_code"));
                    JsonObject row = new JsonObject();
                    for (String f : new String[]{"lat", "lng", "addr1", "addr2", "city_code", "phone"}) row.addProperty(f, str(p, f));
                    row.addProperty("prov", region[0]);
                    row.addProperty("city", region[1]);
                    row.addProperty("area", region[2]);
                    list.add(row);
                }
            }
            return Api.oldOk(list);
        });
    }

    /** The province, city and district names of an area code (empty names for a code not in the tree). */
    private static synchronized String[] region(String code) throws Exception {
        if (regions == null) {
            Map<String, String[]> map = new HashMap<>();
            try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get("src/main/assets/district.json")),
                    StandardCharsets.UTF_8)) {
                for (JsonElement p : new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("districts")) {
                    String province = str(p.getAsJsonObject(), "name");
                    for (JsonElement c : p.getAsJsonObject().getAsJsonArray("districts")) {
                        String city = str(c.getAsJsonObject(), "name");
                        map.put(str(c.getAsJsonObject(), "adcode"), new String[]{province, city, ""});
                        for (JsonElement d : c.getAsJsonObject().getAsJsonArray("districts")) {
                            map.put(str(d.getAsJsonObject(), "adcode"), new String[]{province, city, str(d.getAsJsonObject(), "name")});
                        }
                    }
                }
            }
            regions = map;
        }
        String[] r = regions.get(code);
        return r == null ? new String[]{"", "", ""} : r;
    }

    // ---------------------------------------------------------------- share task, invitations

    private static void tasks(StubServer s) {
        // Whether today's share task is done ("1") or not ("0").
        s.route("O", "task/is_share", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            return Api.oldOk(today().equals(str(u, "shareDay")) ? "1" : "0");
        });
        // A share went through: the first one of the day earns the task's gold.
        s.route("O", "task/task_finish", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            JsonObject share = new JsonObject();
            share.addProperty("uid", uid(u));
            share.addProperty("type", r.param("type"));
            share.addProperty("time", System.currentTimeMillis());
            s.db.table("old_shares").add(share);
            if (today().equals(str(u, "shareDay"))) return Api.oldReply(10008, "今日分享任务已完成", null);
            int gold = seed(s).get("shareGold").getAsInt();
            u.addProperty("shareDay", today());
            u.addProperty("gold", (int) num(u, "gold") + gold);
            return Api.oldReply(10008, "分享任务完成，获得" + gold + "金币", null);
        });
        // The friends who registered with the user as their inviter, the latest first.
        s.route("O", "user/inviter", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            List<JsonElement> rows = new ArrayList<>();
            for (JsonObject friend : invitees(s, u)) {
                JsonObject row = new JsonObject();
                row.addProperty("phone", phone(friend));
                row.addProperty("time", (long) num(friend, "time"));
                rows.add(0, row);
            }
            return Api.oldOk(page(rows, r.intParam("page", 1), PAGE_SIZE));
        });
        // The invitation page of the share screen (a GET from its WebView): the user's invitation link.
        s.route("O", "user/ercode", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return StubServer.Reply.status(403, "请重新登陆");
            String link = seed(s).get("inviteUrl").getAsString() + phone(u);
            String html = "<html><head><meta charset=\"utf-8\"></head><body style=\"text-align:center\">"
                    + "<p>扫码或打开链接注册，邀请人：" + phone(u) + "</p><p><a href=\"" + link + "\">" + link + "</a></p>"
                    + "</body></html>";
            return StubServer.Reply.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
    }

    // ---------------------------------------------------------------- settings

    private static void settings(StubServer s) {
        s.route("O", "user/add_leave", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            if (r.param("content").trim().isEmpty()) return refuse("请输入反馈意见");
            JsonObject advice = new JsonObject();
            advice.addProperty("uid", uid(u));
            advice.addProperty("phone", r.param("phone"));
            advice.addProperty("content", r.param("content").trim());
            advice.addProperty("time", System.currentTimeMillis());
            s.db.table("old_advice").add(advice);
            return Api.oldOk("反馈成功");
        });
        // A new login password, given the one in use.
        s.route("O", "user/change", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            if (!r.param("old").equals(str(u, "password"))) return refuse("原密码错误");
            if (r.param("password").isEmpty()) return refuse("请输入新密码");
            if (!r.param("password").equals(r.param("repassword"))) return refuse("两次输入的密码不一致");
            u.addProperty("password", r.param("password"));
            return Api.oldOk("修改成功");
        });
        // The trade password of the signed-in user (type "pay"), with the code sent to the account's phone; a
        // forgotten login password is OldMainApi's.
        s.route("O", "user/forget", r -> {
            if (!"pay".equals(r.param("type"))) return null;
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            String phone = r.param("phone");
            if (!phone.equals(phone(u))) return refuse("请输入本账号绑定的手机号");
            if (!codeMatches(s, phone, r.param("code"))) return refuse("验证码错误");
            if (r.param("password").isEmpty()) return refuse("请输入密码");
            if (!r.param("password").equals(r.param("repassword"))) return refuse("两次输入的密码不一致");
            s.db.smsCodes.remove(phone);
            u.addProperty("payPassword", r.param("password"));
            return Api.oldOk("交易密码设置成功");
        });
        // Ends the session: the user's older token is no longer taken.
        s.route("O", "user/logout", r -> {
            JsonObject u = Api.oldUser(s, r);
            if (u == null) return Api.oldRelogin();
            u.remove("ucode");
            return Api.oldOk("退出成功");
        });
    }

    // ---------------------------------------------------------------- shared helpers

    /**
     * The user's money movements, the latest first: {time (ms), type (1 payment, 2 income), money, desc, order}:
     * the rows of "bills" and the user's paid older orders.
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
            e.addProperty("order", false);
            list.add(e);
        }
        for (JsonObject o : s.db.orders) {
            if (!o.has("old") || !phone(u).equals(str(o, "phone")) || !o.has("paid") || !o.get("paid").getAsBoolean()) continue;
            JsonObject e = new JsonObject();
            e.addProperty("time", o.has("createTime") ? (long) num(o, "createTime") : (long) num(o, "time") * 1000);
            e.addProperty("type", 1);
            e.addProperty("money", num(o, "allmoney"));
            e.addProperty("desc", "派单支付" + (o.has("num") ? " " + str(o, "num") : ""));
            e.addProperty("order", true);
            list.add(e);
        }
        list.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return list;
    }

    /** What the user's paid older orders cost. */
    private static double spent(StubServer s, JsonObject u) {
        double spent = 0;
        for (JsonObject e : movements(s, u)) {
            if (e.get("order").getAsBoolean()) spent += e.get("money").getAsDouble();
        }
        return round(spent);
    }

    private static List<JsonObject> accounts(StubServer s, JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : s.db.table("withdrawAccounts")) {
            if (phone(u).equals(str(a, "phone"))) list.add(a);
        }
        return list;
    }

    private static JsonObject account(StubServer s, JsonObject u, String num) {
        for (JsonObject a : accounts(s, u)) {
            if (str(a, "num").equals(num)) return a;
        }
        return null;
    }

    /** An account as the older screens read it: id, bank_id (by the bank's name), type ("2" Alipay, "1" card), num, status. */
    private static JsonObject accountRow(StubServer s, JsonObject a) {
        int bankId = 0;
        JsonArray banks = seed(s).getAsJsonArray("banks");
        for (int i = 0; i < banks.size(); i++) {
            if (banks.get(i).getAsString().equals(str(a, "bank"))) bankId = i + 1;
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", str(a, "bankId"));
        row.addProperty("bank_id", bankId);
        row.addProperty("type", num(a, "kind") == 2 ? "2" : "1");
        row.addProperty("num", str(a, "num"));
        row.addProperty("status", str(a, "status"));
        return row;
    }

    /** A page of rows: {pages, data}. */
    private static JsonObject page(List<JsonElement> rows, int page, int size) {
        JsonArray data = new JsonArray();
        int from = (Math.max(1, page) - 1) * size;
        for (int i = from; i < Math.min(rows.size(), from + size); i++) data.add(rows.get(i));
        JsonObject msg = new JsonObject();
        msg.addProperty("pages", (rows.size() + size - 1) / size);
        msg.add("data", data);
        return msg;
    }

    private static boolean codeMatches(StubServer s, String phone, String code) {
        String sent = s.db.smsCodes.get(phone);
        return sent != null && !code.isEmpty() && sent.equals(code);
    }

    private static StubServer.Reply refuse(String msg) {
        return Api.oldReply(REFUSED, msg, null);
    }

    private static JsonObject seed(StubServer s) {
        return s.db.seed("olduser");
    }

    private static String type(JsonObject u) {
        return u.has("type") ? str(u, "type") : "1";
    }

    private static String uid(JsonObject u) {
        return str(u, "uid");
    }

    private static String phone(JsonObject u) {
        return str(u, "phone");
    }

    private static String today() {
        Calendar c = Calendar.getInstance();
        return String.format(Locale.CHINA, "%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static Calendar calendar(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return c;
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

    private static String money(double yuan) {
        return String.format(Locale.CHINA, "%.2f", yuan);
    }
}
