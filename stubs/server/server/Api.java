package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import javax.imageio.ImageIO;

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
        PageApi.register(s);
    }

    /** Newer generation: success with data. */
    static StubServer.Reply ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "成功");
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return StubServer.Reply.json(o.toString());
    }

    /** A plain HTML page (the pages the screens open in a WebView): the title, then the body. */
    static StubServer.Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
        return new StubServer.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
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

    /** Newer generation: success with no data and this message (the app shows it). */
    static StubServer.Reply done(String msg) {
        return fail(0, msg);
    }

    /** Newer generation: a failure code with data (code 6 carries what the balance lacks). */
    static StubServer.Reply failWith(int code, String msg, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return StubServer.Reply.json(o.toString());
    }

    /** Newer generation: a line of the user's bills (wallet, balance payments and refunds). */
    static void addBill(StubServer s, JsonObject u, String kind, int mode, double money, String reason) {
        JsonObject b = new JsonObject();
        b.addProperty("phone", phone(u));
        b.addProperty("time", System.currentTimeMillis());
        b.addProperty("kind", kind);
        b.addProperty("mode", mode);
        b.addProperty("money", money);
        b.addProperty("reason", reason);
        s.db.table("bills").add(b);
    }

    static String phone(JsonObject u) {
        return u.get("phone").getAsString();
    }

    /** A text field; "" when absent or null. */
    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A number field (also one stored as text, e.g. tip "0"); 0 when absent. */
    static double num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return 0;
        try {
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** The object under this name, or an empty one. */
    static JsonObject obj(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The array under this name, or an empty one. */
    static JsonArray arr(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Copies the named fields that the source holds (not null). */
    static void copy(JsonObject from, JsonObject to, String... names) {
        for (String name : names) {
            if (from.has(name) && !from.get(name).isJsonNull()) to.add(name, from.get(name));
        }
    }

    /** Rounded to fen (two decimals). */
    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Great-circle distance in kilometres. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin((p2 - p1) / 2) * Math.sin((p2 - p1) / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** A round icon (PNG) of the seed's colour with its letters. */
    static byte[] icon(JsonObject spec) throws Exception {
        int size = 96;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.decode(spec.get("color").getAsString()));
        g.fillOval(0, 0, size, size);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 34));
        String text = spec.get("text").getAsString();
        g.drawString(text, (size - g.getFontMetrics().stringWidth(text)) / 2, size / 2 + g.getFontMetrics().getAscent() / 2 - 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
