package server;

import static server.Api.done;
import static server.Api.phone;
import static server.Api.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The requests of addresses, own page, verification, credit, blacklist, feedback, share, uploads
 *, the Youtu OCR stand-in, and the host calls of the back office and the drivers' apps they rest on.
 *
 * What these requests keep on the user (Db.users): addresses (Db's shape; ids count per user), registerTime (ms),
 * level (the VIP level, from the number of orders: profile.json's levelOrders), credit (starts at profile.json's
 * initialCredit), reviewerStatus and enterStatus (0 unverified, 1 under review, 2 verified, 3 rejected, 4 revoked),
 * personal (the submitted {cardId, cardName, cardImg, cardImgFront, cardImgBack}), cardName and cardId (the verified
 * identity, set when the back office passes it), enterprise (the submitted {fullName, shortName, code, phone,
 * address, license, img}) and fullName (the verified company's, set when it passes). The registration city is the
 * city of the user's latest sign-in report (AuthApi's login). Tables: "blacklist" {id, owner, account,
 * name, icon}, "creditLog" {phone, level, content, credit, type, time}, "shipperRatings" {phone, score, tags},
 * "feedback" {phone, content, imgOne, imgTwo, imgThree, time}, "shares" {phone, time}, "invites" {inviter,
 * regName, regAccount, inviteTime}.
 */
final class ProfileApi {
    private ProfileApi() {
    }

    static void register(StubServer s) {
        addresses(s);
        profile(s);
        verification(s);
        credit(s);
        blacklist(s);
        share(s);
        // The share page's banner (profile.json's shareImage): share-banner.png beside this class.
        try (InputStream in = ProfileApi.class.getResourceAsStream("share-banner.png")) {
            ByteArrayOutputStream banner = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) banner.write(buf, 0, n);
            s.db.files.put(s.db.seed("profile").get("shareImage").getAsString().replaceFirst("^https?://", ""), banner.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException("no share-banner.png", e);
        }
        // Feedback: the text (required) and up to three uploaded photos.
        s.route("M", "/app/info/credit/feedback", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            if (r.param("content").trim().isEmpty()) return Api.fail(500, "请输入宝贵意见");
            JsonObject f = new JsonObject();
            f.addProperty("phone", phone(u));
            f.addProperty("content", r.param("content"));
            for (String key : new String[]{"imgOne", "imgTwo", "imgThree"}) {
                if (!r.param(key).isEmpty()) f.addProperty(key, r.param(key));
            }
            f.addProperty("time", System.currentTimeMillis());
            s.db.table("feedback").add(f);
            return done("感谢您的反馈");
        });
        // Youtu ID card OCR (api.youtu.qq.com/youtu/ocrapi/idcardocr): no recognition can be had here, so every
        // picture answers as one that isn't recognised as an ID card; the user types the fields.
        s.route("Y", "/youtu/ocrapi/idcardocr", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("errorcode", -5107);
            o.addProperty("errormsg", "image is not an id card");
            return StubServer.Reply.json(o.toString());
        });
    }

    // ---------------------------------------------------------------- addresses

    private static void addresses(StubServer s) {
        // The saved addresses, the default first; no data when there are none (the app then shows its empty view).
        StubServer.Route list = r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonArray all = Api.array(u, "addresses");
            if (all.size() == 0) return Api.ok(null);
            JsonArray sorted = new JsonArray();
            for (JsonElement e : all) {
                if (e.getAsJsonObject().get("isDefault").getAsInt() == 2) sorted.add(e);
            }
            for (JsonElement e : all) {
                if (e.getAsJsonObject().get("isDefault").getAsInt() != 2) sorted.add(e);
            }
            JsonObject data = new JsonObject();
            data.add("address", sorted);
            return Api.ok(data);
        };
        s.route("M", "/app/user/distribution/getCollectAddressList", list);
        // Saves the picked address (the whole AddressBean) under a new id; it is not the default until set.
        s.route("M", "/app/user/distribution/addCollectAddress", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            if (r.param("addr1").isEmpty()) return Api.fail(500, "请选择地址");
            JsonArray all = Api.array(u, "addresses");
            int id = 0;
            for (JsonElement e : all) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
            JsonObject a = r.json.deepCopy();
            a.addProperty("id", id + 1);
            a.addProperty("isDefault", 1);
            all.add(a);
            return done("添加成功");
        });
        s.route("M", "/app/user/distribution/delCollectAddress", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonArray all = Api.array(u, "addresses");
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getAsJsonObject().get("id").getAsInt() == r.intParam("id", -1)) {
                    all.remove(i);
                    return done("删除成功");
                }
            }
            return Api.fail(500, "地址不存在");
        });
        // The chosen address becomes the only default (isDefault 2, the others 1).
        s.route("M", "/app/user/distribution/updateCollectDefault", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonArray all = Api.array(u, "addresses");
            JsonObject chosen = null;
            for (JsonElement e : all) {
                if (e.getAsJsonObject().get("id").getAsInt() == r.intParam("id", -1)) chosen = e.getAsJsonObject();
            }
            if (chosen == null) return Api.fail(500, "地址不存在");
            for (JsonElement e : all) e.getAsJsonObject().addProperty("isDefault", e == chosen ? 2 : 1);
            return done("设置成功");
        });
        // The addresses of the user's past orders of the module (the AddressBeans each order form sent as raddr),
        // newest order first, each place once.
        s.route("M", "/app/user/distribution/getHistoryAddress", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            List<JsonObject> orders = new ArrayList<>();
            for (JsonObject o : s.db.orders) {
                if (phone(u).equals(str(o, "phone")) && r.param("moduleId").equals(str(o, "moduleId"))) orders.add(o);
            }
            orders.sort((a, b) -> Long.compare(num(b, "createTime"), num(a, "createTime")));
            JsonArray found = new JsonArray();
            Set<String> seen = new HashSet<>();
            for (JsonObject o : orders) {
                if (!o.has("raddr") || !o.get("raddr").isJsonArray()) continue;
                for (JsonElement e : o.getAsJsonArray("raddr")) {
                    JsonObject a = e.getAsJsonObject();
                    if (seen.add(str(a, "addr1") + "|" + str(a, "addr2") + "|" + str(a, "phone"))) found.add(a.deepCopy());
                }
            }
            JsonObject data = new JsonObject();
            data.add("address", found);
            return Api.ok(data);
        });
    }

    // ---------------------------------------------------------------- own page

    private static void profile(StubServer s) {
        s.route("M", "/app/user/index", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject seed = s.db.seed("profile");
            int orderNum = 0;
            for (JsonObject o : s.db.orders) {
                if (phone(u).equals(str(o, "phone"))) orderNum++;
            }
            int level = 0;
            JsonArray levels = seed.getAsJsonArray("levelOrders");
            for (int i = 0; i < levels.size(); i++) {
                if (orderNum >= levels.get(i).getAsInt()) level = i;
            }
            // The drivers' ratings of this shipper: the mean score and each tag with its count.
            double total = 0;
            int ratings = 0;
            Map<String, Integer> tags = new LinkedHashMap<>();
            for (JsonObject rating : s.db.table("shipperRatings")) {
                if (!phone(u).equals(str(rating, "phone"))) continue;
                total += rating.get("score").getAsDouble();
                ratings++;
                for (JsonElement t : rating.getAsJsonArray("tags")) tags.merge(t.getAsString(), 1, Integer::sum);
            }
            JsonArray appraise = new JsonArray();
            for (Map.Entry<String, Integer> t : tags.entrySet()) {
                JsonObject a = new JsonObject();
                a.addProperty("tags", t.getKey());
                a.addProperty("num", t.getValue());
                appraise.add(a);
            }
            JsonObject page = new JsonObject();
            page.addProperty("username", str(u, "nickname"));
            page.addProperty("account", phone(u));
            page.addProperty("face", str(u, "face"));
            u.addProperty("level", level);
            page.addProperty("level", level);
            page.addProperty("credit", credit(s, u));
            page.addProperty("orderNum", orderNum);
            page.addProperty("registerTime", registerTime(u));
            page.addProperty("address", u.has("login") ? str(u.getAsJsonObject("login"), "city") : "");
            page.addProperty("reviewerStatus", num(u, "reviewerStatus"));
            page.addProperty("enterStatus", num(u, "enterStatus"));
            page.addProperty("score", ratings == 0 ? 0 : Math.round(total / ratings * 10) / 10.0);
            page.add("appraiseArray", appraise);
            page.addProperty("shareurl", seed.get("cardUrl").getAsString() + "?uid=" + str(u, "uid"));
            return Api.ok(page);
        });
        // A new avatar: the address of a file uploaded to this server.
        s.route("M", "/app/info/modify/portrait", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            String face = r.param("face");
            if (!s.db.files.containsKey(face.replaceFirst("^https?://", ""))) return Api.fail(500, "头像上传失败，请重试");
            u.addProperty("face", face);
            return done("头像修改成功");
        });
        s.route("M", "/app/info/modify/nickname", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            String name = r.param("nickName").trim();
            if (name.isEmpty()) return Api.fail(500, "请输入修改的昵称");
            u.addProperty("nickname", name);
            return done("昵称修改成功");
        });
        // A driver's app rates the shipper after an order: POST /rate-shipper?phone=...&score=1..5&tags=a,b
        s.route("H", "/rate-shipper", r -> {
            if (!s.db.users.containsKey(r.param("phone"))) return StubServer.Reply.status(404, "no such user");
            JsonObject rating = new JsonObject();
            rating.addProperty("phone", r.param("phone"));
            rating.addProperty("score", Math.max(1, Math.min(5, r.doubleParam("score", 5))));
            JsonArray tags = new JsonArray();
            for (String t : r.param("tags").split(",")) {
                if (!t.trim().isEmpty()) tags.add(t.trim());
            }
            rating.add("tags", tags);
            s.db.table("shipperRatings").add(rating);
            return StubServer.Reply.status(200, "rated");
        });
    }

    // ---------------------------------------------------------------- verification

    private static void verification(StubServer s) {
        // Personal verification: name, ID number and three uploaded photos; it then waits for the back office.
        s.route("M", "/app/info/get/verification", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            StubServer.Reply busy = pending(num(u, "reviewerStatus"));
            if (busy != null) return busy;
            JsonObject personal = new JsonObject();
            for (String key : new String[]{"cardName", "cardId", "cardImg", "cardImgFront", "cardImgBack"}) {
                if (r.param(key).trim().isEmpty()) return Api.fail(500, "请完善认证资料");
                personal.addProperty(key, r.param(key).trim());
            }
            u.add("personal", personal);
            u.addProperty("reviewerStatus", 1);
            return done("提交成功，请等待审核");
        });
        // The verified identity (the detail screen opens only once verified).
        s.route("M", "/app/info/get/verificationInfo", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            if (num(u, "reviewerStatus") != 2) return Api.ok(null);
            JsonObject info = new JsonObject();
            info.addProperty("cardName", str(u, "cardName"));
            info.addProperty("cardId", str(u, "cardId"));
            return Api.ok(info);
        });
        // Company verification: the company's fields and the uploaded licence (the second image may be absent).
        s.route("M", "/app/info/get/verification/enterprise", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            StubServer.Reply busy = pending(num(u, "enterStatus"));
            if (busy != null) return busy;
            JsonObject enterprise = new JsonObject();
            for (String key : new String[]{"fullName", "shortName", "code", "phone", "address", "license"}) {
                if (r.param(key).trim().isEmpty()) return Api.fail(500, "请完善认证资料");
                enterprise.addProperty(key, r.param(key).trim());
            }
            if (!r.param("img").isEmpty()) enterprise.addProperty("img", r.param("img"));
            u.add("enterprise", enterprise);
            u.addProperty("enterStatus", 1);
            return done("提交成功，请等待审核");
        });
        // The verified company, with its withdrawal account when it has one (WalletApi's "withdrawAccounts" row of
        // kind 4, the default one first).
        s.route("M", "/app/info/get/verification/enterpriseInfo", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            if (num(u, "enterStatus") != 2) return Api.ok(null);
            JsonObject e = u.getAsJsonObject("enterprise");
            JsonObject info = new JsonObject();
            for (String key : new String[]{"fullName", "shortName", "code", "phone", "address"}) info.add(key, e.get(key));
            for (JsonObject a : s.db.table("withdrawAccounts")) {
                if (!phone(u).equals(str(a, "phone")) || num(a, "kind") != 4) continue;
                if (info.has("bankInfo") && num(a, "status") != 2) continue;
                JsonObject bank = new JsonObject();
                for (String key : new String[]{"name", "bank", "sub", "num"}) bank.add(key, a.get(key));
                info.add("bankInfo", bank);
            }
            return Api.ok(info);
        });
        // The back office decides a submitted verification: POST /review?phone=...&kind=personal|company&pass=1|0
        s.route("H", "/review", r -> {
            JsonObject u = s.db.users.get(r.param("phone"));
            if (u == null) return StubServer.Reply.status(404, "no such user");
            boolean personal = r.param("kind").equals("personal");
            String status = personal ? "reviewerStatus" : "enterStatus";
            if (num(u, status) != 1) return StubServer.Reply.status(409, "nothing under review");
            boolean pass = r.param("pass").equals("1");
            u.addProperty(status, pass ? 2 : 3);
            if (personal && pass) {
                u.addProperty("cardName", u.getAsJsonObject("personal").get("cardName").getAsString());
                u.addProperty("cardId", u.getAsJsonObject("personal").get("cardId").getAsString());
            } else if (pass) {
                u.addProperty("fullName", u.getAsJsonObject("enterprise").get("fullName").getAsString());
            }
            return StubServer.Reply.status(200, pass ? "passed" : "rejected");
        });
    }

    /** The refusal of a new submission while one is under review or already verified, else null. */
    private static StubServer.Reply pending(long status) {
        if (status == 1) return Api.fail(500, "资料正在审核中");
        if (status == 2) return Api.fail(500, "您已通过认证");
        return null;
    }

    // ---------------------------------------------------------------- credit

    private static void credit(StubServer s) {
        // The score, the complaints by level and the period they count over.
        s.route("M", "/app/info/credit/page", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            int[] counts = new int[4];
            for (JsonObject log : s.db.table("creditLog")) {
                if (phone(u).equals(str(log, "phone")) && log.get("type").getAsInt() == 2) counts[log.get("level").getAsInt()]++;
            }
            JsonObject page = new JsonObject();
            page.addProperty("credit", credit(s, u));
            page.addProperty("desc", "统计时间：" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                    .format(new Date(registerTime(u))) + " 至今");
            page.addProperty("commonlyComplaint", counts[1]);
            page.addProperty("heavierComplaint", counts[2]);
            page.addProperty("seriousComplaint", counts[3]);
            return Api.ok(page);
        });
        // The credit changes, newest first, a page of `size` at a time.
        s.route("M", "/app/info/credit/log", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject log : s.db.table("creditLog")) {
                if (phone(u).equals(str(log, "phone"))) mine.add(0, log);
            }
            int size = Math.max(1, r.intParam("size", 5));
            int current = Math.max(1, r.intParam("current", 1));
            JsonArray records = new JsonArray();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            for (int i = (current - 1) * size; i < mine.size() && i < current * size; i++) {
                JsonObject log = mine.get(i);
                JsonObject record = new JsonObject();
                record.add("content", log.get("content"));
                record.addProperty("createTime", format.format(new Date(log.get("time").getAsLong())));
                record.add("credit", log.get("credit"));
                record.add("type", log.get("type"));
                records.add(record);
            }
            JsonObject data = new JsonObject();
            data.add("records", records);
            data.addProperty("current", current);
            data.addProperty("pages", (mine.size() + size - 1) / size);
            return Api.ok(data);
        });
        // A driver's complaint against the shipper, upheld: POST /complain-shipper?phone=...&level=1..3&content=...
        // It takes the level's points (profile.json) off the credit.
        s.route("H", "/complain-shipper", r -> {
            JsonObject u = s.db.users.get(r.param("phone"));
            JsonObject rule = s.db.seed("profile").getAsJsonObject("complaints").getAsJsonObject(r.param("level"));
            if (u == null || rule == null) return StubServer.Reply.status(404, "no such user or level");
            int points = rule.get("credit").getAsInt();
            u.addProperty("credit", credit(s, u) - points);
            JsonObject log = new JsonObject();
            log.addProperty("phone", phone(u));
            log.addProperty("level", r.intParam("level", 1));
            String content = r.param("content").trim();
            log.addProperty("content", rule.get("name").getAsString() + (content.isEmpty() ? "" : "：" + content));
            log.addProperty("credit", points);
            log.addProperty("type", 2);
            log.addProperty("time", System.currentTimeMillis());
            s.db.table("creditLog").add(log);
            return StubServer.Reply.status(200, "credit " + credit(s, u));
        });
    }

    /** The user's credit, starting at the seed's initial value. */
    private static int credit(StubServer s, JsonObject u) {
        if (!u.has("credit")) u.addProperty("credit", s.db.seed("profile").get("initialCredit").getAsInt());
        return u.get("credit").getAsInt();
    }

    // ---------------------------------------------------------------- blacklist

    private static void blacklist(StubServer s) {
        s.route("M", "/app/selectBlackList", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonArray list = new JsonArray();
            for (JsonObject b : s.db.table("blacklist")) {
                if (!phone(u).equals(str(b, "owner"))) continue;
                JsonObject row = new JsonObject();
                row.add("id", b.get("id"));
                row.add("icon", b.get("icon"));
                row.add("name", b.get("name"));
                row.add("driver", b.get("account"));
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("blacklist", list);
            return Api.ok(data);
        });
        // Blocks a number: a known user shows under their nickname and avatar, any other number as itself.
        s.route("M", "/app/addBlackList", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            String account = r.param("account").trim();
            if (account.isEmpty()) return Api.fail(500, "请输入电话号码");
            int count = 0;
            int id = 0;
            for (JsonObject b : s.db.table("blacklist")) {
                id = Math.max(id, b.get("id").getAsInt());
                if (!phone(u).equals(str(b, "owner"))) continue;
                count++;
                if (account.equals(str(b, "account"))) return Api.fail(500, "该号码已在黑名单中");
            }
            if (count >= s.db.seed("profile").get("blacklistMax").getAsInt()) return Api.fail(500, "黑名单已满");
            JsonObject known = s.db.users.get(account);
            JsonObject b = new JsonObject();
            b.addProperty("id", id + 1);
            b.addProperty("owner", phone(u));
            b.addProperty("account", account);
            b.addProperty("name", known == null ? account : str(known, "nickname"));
            b.addProperty("icon", known == null ? "" : str(known, "face"));
            s.db.table("blacklist").add(b);
            return done("已加入黑名单");
        });
        s.route("M", "/app/deleteBlackList", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            boolean removed = s.db.table("blacklist").removeIf(b ->
                    phone(u).equals(str(b, "owner")) && b.get("id").getAsInt() == r.intParam("id", -1));
            return removed ? done("已移出黑名单") : Api.fail(500, "记录不存在");
        });
    }

    // ---------------------------------------------------------------- share and invites

    private static void share(StubServer s) {
        // The user's invitation link and the page's banner.
        s.route("M", "/app/share/info", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject seed = s.db.seed("profile");
            JsonObject data = new JsonObject();
            data.addProperty("url", seed.get("shareUrl").getAsString() + "?inviter=" + str(u, "uid"));
            data.addProperty("image", seed.get("shareImage").getAsString());
            return Api.ok(data);
        });
        s.route("M", "/app/share/notice", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject share = new JsonObject();
            share.addProperty("phone", phone(u));
            share.addProperty("time", System.currentTimeMillis());
            s.db.table("shares").add(share);
            return Api.ok(null);
        });
        // The people who answered the user's invitation, newest first; registered once an account has their number.
        s.route("M", "/app/info/invite/record", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject i : s.db.table("invites")) {
                if (str(u, "uid").equals(str(i, "inviter"))) mine.add(0, i);
            }
            int size = Math.max(1, r.intParam("pageSize", 5));
            int index = Math.max(1, r.intParam("pageIndex", 1));
            JsonArray list = new JsonArray();
            for (int n = (index - 1) * size; n < mine.size() && n < index * size; n++) {
                JsonObject row = mine.get(n).deepCopy();
                row.remove("inviter");
                row.addProperty("regStatus", s.db.users.containsKey(str(row, "regAccount")) ? 2 : 1);
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("pageIndex", index);
            data.addProperty("totalPage", (mine.size() + size - 1) / size);
            return Api.ok(data);
        });
        // A friend opens the shared link and leaves their name and number:
        // POST /invite?inviter=<uid from the link>&phone=...&name=...
        s.route("H", "/invite", r -> {
            if (r.param("phone").isEmpty()) return StubServer.Reply.status(400, "no phone");
            boolean known = false;
            for (JsonObject u : s.db.users.values()) known |= str(u, "uid").equals(r.param("inviter"));
            if (!known) return StubServer.Reply.status(404, "no such inviter");
            JsonObject i = new JsonObject();
            i.addProperty("inviter", r.param("inviter"));
            i.addProperty("regName", r.param("name"));
            i.addProperty("regAccount", r.param("phone"));
            i.addProperty("inviteTime", System.currentTimeMillis());
            s.db.table("invites").add(i);
            return StubServer.Reply.status(200, "invited");
        });
    }

    // ---------------------------------------------------------------- fields

    /** The user's registration time, taken as the first time this server was asked for it when it has none. */
    private static long registerTime(JsonObject u) {
        if (!u.has("registerTime")) u.addProperty("registerTime", System.currentTimeMillis());
        return u.get("registerTime").getAsLong();
    }

    private static long num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }
}
