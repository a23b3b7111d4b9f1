package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;

/**
 * The requests the stand-in server answers, area by area, and the envelopes of both generations:
 * newer {code, msg, data} (code 0 = success), older {status:{code, msg}, data:{msg: ...}} (code 10008 = success).
 */
final class Api {
    static final Gson GSON = new Gson();
    static final Random RANDOM = new Random();

    private Api() {
    }

    static void registerAll(StubServer s) {
        HostCalls.register(s);
        HomeApi.register(s);
        AuthApi.register(s);
        ErrandApi.register(s);
        JointApi.register(s);
        DemandApi.register(s);
        OrderApi.register(s);
        QuoteApi.register(s);
        WalletApi.register(s);
        ProfileApi.register(s);
        OldMainApi.register(s);
        OldOrderApi.register(s);
        OldCarpoolApi.register(s);
        OldUserApi.register(s);
        OldIslandApi.register(s);
        PushApi.register(s);
    }

    /** Newer generation: success with data. */
    static StubServer.Reply ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "成功");
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return StubServer.Reply.json(o.toString());
    }

    /** Newer generation: a failure code the app checks, with its message. */
    static StubServer.Reply fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return StubServer.Reply.json(o.toString());
    }

    /** Newer generation: the user of the request's bearer token, or null (the caller answers 401). */
    static JsonObject user(StubServer s, Req r) {
        return s.db.userByToken(r.bearer());
    }

    /**
     * The answer to a request that needs a signed-in user and has none: with no token at all, code 500704 (the app
     * opens the login screen); with an unknown or expired token, HTTP 401 with a plain-text body (the app's
     * TokenInterceptor then refreshes the token and sends the request again).
     */
    static StubServer.Reply authFailure(Req r) {
        return r.bearer().isEmpty() ? fail(500704, "请先登录") : StubServer.Reply.status(401, "token expired");
    }

    /** The array under this name in the object, made there if absent. */
    static JsonArray array(JsonObject o, String name) {
        if (!o.has(name)) o.add(name, new JsonArray());
        return o.getAsJsonArray(name);
    }

    /**
     * Older generation: the user of the request's uid whose older token (field ucode) the request carries as
     * ucode or token, or null (the caller answers {@link #oldRelogin()}).
     */
    static JsonObject oldUser(StubServer s, Req r) {
        String token = r.param("ucode").isEmpty() ? r.param("token") : r.param("ucode");
        for (JsonObject u : s.db.users.values()) {
            if (u.get("uid").getAsString().equals(r.param("uid")) && u.has("ucode")
                    && !token.isEmpty() && u.get("ucode").getAsString().equals(token)) {
                return u;
            }
        }
        return null;
    }

    /** Older generation: 10001, the app's "log in again". */
    static StubServer.Reply oldRelogin() {
        return oldReply(10001, "请重新登陆", null);
    }

    /** Older generation: success (10008) with data.msg. */
    static StubServer.Reply oldOk(Object msg) {
        return oldReply(10008, "成功", msg);
    }

    /** Older generation: any status code with its message and optional data.msg. */
    static StubServer.Reply oldReply(int code, String text, Object msg) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("msg", text);
        JsonObject data = new JsonObject();
        if (msg != null) {
            data.add("msg", msg instanceof JsonElement ? (JsonElement) msg : GSON.toJsonTree(msg));
        }
        JsonObject o = new JsonObject();
        o.add("status", status);
        o.add("data", data);
        return StubServer.Reply.json(o.toString());
    }

    /** A six-digit SMS code. */
    static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }
}
