package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Pattern;

/**
 * The requests of signing in, registering, passwords: the account check, SMS codes (kept in
 * db.smsCodes, read by a run through the host call /sms), registering, the token service's password, SMS-code and
 * QQ/WeChat grants, binding QQ/WeChat to a phone, the report after each sign-in, and resetting the login or trade
 * password.
 *
 * Fields this area keeps on a user: status (1 usable, 2/3 disabled for good/for now, 4/5 limited for good/for
 * now; absent = 1), payPassword (the 6-digit trade password, absent until set), qq / wx (the bound unionid), login
 * (the last sign-in's report: area, location, push clientId, device, version).
 */
final class AuthApi {
    /** The SMS purposes (the app's "type"): register, SMS sign-in, login password, trade password, binding. */
    private static final int REGISTER = 1;
    private static final int SMS_LOGIN = 2;
    private static final int LOGIN_PASSWORD = 3;
    private static final int TRADE_PASSWORD = 5;
    private static final int BIND = 6;

    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern TRADE = Pattern.compile("\\d{6}");

    private AuthApi() {
    }

    static void register(StubServer s) {
        // Whether the phone has an account (isExist 1 → password screen, 0 → register by SMS), and its status.
        s.route("M", "/user/isExist", r -> {
            String phone = r.param("account");
            if (!PHONE.matcher(phone).matches()) return Api.fail(1, "请输入正确的手机号码");
            JsonObject u = s.db.users.get(phone);
            JsonObject data = new JsonObject();
            data.addProperty("status", u != null && u.has("status") ? u.get("status").getAsInt() : 1);
            data.addProperty("isExist", u == null ? 0 : 1);
            return Api.ok(data);
        });
        // Sends a code for a purpose: registering needs a new phone, the others (except binding) a known one.
        s.route("M", "/user/getMessage", r -> {
            String phone = r.param("phone");
            int type = r.intParam("type", 0);
            if (!PHONE.matcher(phone).matches()) return Api.fail(1, "请输入正确的手机号码");
            boolean known = s.db.users.containsKey(phone);
            if (type == REGISTER && known) return Api.fail(1, "该手机号已注册");
            if ((type == SMS_LOGIN || type == LOGIN_PASSWORD || type == TRADE_PASSWORD) && !known) {
                return Api.fail(1, "该手机号未注册");
            }
            if (type != REGISTER && type != SMS_LOGIN && type != LOGIN_PASSWORD && type != TRADE_PASSWORD
                    && type != BIND) {
                return Api.fail(1, "验证码类型错误");
            }
            s.db.smsCodes.put(phone, Api.newCode());
            sentFor(s, phone).addProperty("type", type);
            return ok("验证码已发送");
        });
        // Checks a code without using it up (the next step sends it again).
        s.route("M", "/user/isVerification", r -> {
            if (!codeOk(s, r.param("phone"), r.intParam("type", 0), r.param("code"))) {
                return Api.fail(1, "验证码错误");
            }
            return Api.ok(null);
        });
        // Makes the account of a new phone with the register code and the password.
        s.route("M", "/user/register", r -> {
            String phone = r.param("phone");
            if (s.db.users.containsKey(phone)) return Api.fail(1, "该手机号已注册");
            if (!codeOk(s, phone, REGISTER, r.param("code"))) return Api.fail(1, "验证码错误");
            if (r.param("password").isEmpty()) return Api.fail(1, "请输入密码");
            s.db.smsCodes.remove(phone);
            s.db.addUser(phone, r.param("password"));
            return ok("注册成功");
        });
        // Token service, password grant: tokens for the phone's password.
        s.route("M", "/oauth/mytoken", r -> {
            JsonObject u = s.db.users.get(r.param("username"));
            String password = r.param("password");
            if (!"password".equals(r.param("grant_type")) || u == null || password.isEmpty()
                    || !password.equals(u.get("password").getAsString())) {
                return refused(1, "账号或密码错误");
            }
            return StubServer.Reply.json(s.db.issueToken(u.get("phone").getAsString()).toString());
        });
        // Token service, SMS grant: tokens for the phone's SMS sign-in code (used up).
        s.route("M", "/auth/mobile", r -> {
            String phone = r.param("mobile");
            if (!s.db.users.containsKey(phone)) return refused(1, "该手机号未注册");
            if (!codeOk(s, phone, SMS_LOGIN, r.param("smsCode"))) return refused(1, "验证码错误");
            s.db.smsCodes.remove(phone);
            return StubServer.Reply.json(s.db.issueToken(phone).toString());
        });
        // Token service, QQ/WeChat grant: tokens for the user the unionid is bound to; 500 when none is.
        s.route("M", "/auth/unionid", r -> {
            JsonObject u = boundTo(s, r.param("providerId"), r.param("unionid"));
            if (u == null) return refused(500, "账号未绑定手机号");
            return StubServer.Reply.json(s.db.issueToken(u.get("phone").getAsString()).toString());
        });
        // Binds a QQ ("qq") or WeChat ("wx") unionid to the phone of the bind code; a new phone gets an account
        // (no password yet) with the QQ/WeChat nickname and avatar.
        s.route("M", "/user/party/login", r -> {
            String phone = r.param("phone");
            String provider = r.json.has("qq") ? "qq" : r.json.has("wx") ? "wx" : "";
            String unionid = provider.isEmpty() ? "" : r.param(provider);
            if (unionid.isEmpty()) return Api.fail(1, "授权信息错误");
            if (!codeOk(s, phone, BIND, r.param("code"))) return Api.fail(1, "验证码错误");
            s.db.smsCodes.remove(phone);
            JsonObject msg = r.json.has("userMsgModel") ? r.json.getAsJsonObject("userMsgModel") : new JsonObject();
            JsonObject u = s.db.users.get(phone);
            if (u == null) {
                u = s.db.addUser(phone, "");
                String nickName = string(msg, "nickName");
                if (!nickName.isEmpty()) u.addProperty("nickname", nickName);
                u.addProperty("face", string(msg, "face"));
            }
            u.addProperty(provider, unionid);
            JsonObject login = msg.deepCopy();
            for (String key : new String[]{"deviceType", "deviceOsv", "device", "version"}) {
                if (r.json.has(key)) login.add(key, r.json.get(key));
            }
            u.add("login", login);
            return ok("绑定成功");
        });
        // The report after each sign-in: area, location, push clientId, device and app version.
        s.route("M", "/app/user/loginMsg", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            u.add("login", r.json.deepCopy());
            return Api.ok(null);
        });
        // Resets the login password (type 3) or sets the trade password (type 5, six digits) with the code.
        s.route("M", "/app/info/forget/password", r -> {
            String phone = r.param("phone");
            int type = r.intParam("type", 0);
            String password = r.param("password");
            JsonObject u = s.db.users.get(phone);
            if (u == null) return Api.fail(1, "该手机号未注册");
            if ((type != LOGIN_PASSWORD && type != TRADE_PASSWORD) || !codeOk(s, phone, type, r.param("code"))) {
                return Api.fail(1, "验证码错误");
            }
            if (type == TRADE_PASSWORD && !TRADE.matcher(password).matches()) {
                return Api.fail(1, "交易密码为6位数字");
            }
            if (password.isEmpty()) return Api.fail(1, "请输入新密码");
            s.db.smsCodes.remove(phone);
            u.addProperty(type == LOGIN_PASSWORD ? "password" : "payPassword", password);
            return ok(type == LOGIN_PASSWORD ? "登录密码修改成功" : "交易密码设置成功");
        });
    }

    /** Success with no data and this message (the app shows it). */
    private static StubServer.Reply ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", msg);
        return StubServer.Reply.json(o.toString());
    }

    /** The token service's refusal: a bare TokenBean with the code and the text the app shows. */
    private static StubServer.Reply refused(int code, String content) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("content", content);
        return StubServer.Reply.json(o.toString());
    }

    /** The record of the last code sent to the phone (its purpose), made on first use. */
    private static JsonObject sentFor(StubServer s, String phone) {
        for (JsonObject o : s.db.table("smsSent")) {
            if (o.get("phone").getAsString().equals(phone)) return o;
        }
        JsonObject o = new JsonObject();
        o.addProperty("phone", phone);
        s.db.table("smsSent").add(o);
        return o;
    }

    /** Whether the code is the last one sent to the phone, and was sent for this purpose. */
    private static boolean codeOk(StubServer s, String phone, int type, String code) {
        String sent = s.db.smsCodes.get(phone);
        JsonObject record = sent == null ? null : sentFor(s, phone);
        return sent != null && sent.equals(code) && record.has("type") && record.get("type").getAsInt() == type;
    }

    /** The user a QQ ("qq") or WeChat ("wx") unionid is bound to, or null. */
    private static JsonObject boundTo(StubServer s, String provider, String unionid) {
        if (unionid.isEmpty() || !("qq".equals(provider) || "wx".equals(provider))) return null;
        for (JsonObject u : s.db.users.values()) {
            if (u.has(provider) && u.get(provider).getAsString().equals(unionid)) return u;
        }
        return null;
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
