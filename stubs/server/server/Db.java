package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in server's data, in memory: what a first run must find there comes from data.json beside this class
 * (service modules, vehicle types, drivers near a point, carriers...); users, tokens, SMS codes, addresses, orders
 * and uploaded files are made by the requests.
 */
public final class Db {
    /** data.json: what the server holds before any request. */
    public final JsonObject seed;
    /**
     * Users by phone: phone, password, uid, nickname, face, balance (yuan), gold, addresses (a JSON array of
     * bean/AddressListBean.AddressBean objects, isDefault 2 = the default one), and what the jobs add.
     */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Access tokens and refresh tokens, each to its user's phone. */
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, String> refreshTokens = new HashMap<>();
    /** The last SMS code sent to a phone, by phone (a run reads it as the phone would read the SMS). */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Uploaded files by host + path, served back on GET. */
    public final Map<String, byte[]> files = new HashMap<>();
    /**
     * Orders of every kind. Each is a JSON object holding the fields that the app's order beans read, under their
     * JSON names (those of bean/OrderDetailBean: fromModel, toModel, goods, money, ...), plus oid (a unique
     * string from {@link #newOid()}), phone (the shipper's), moduleId, serviceId, type (= serviceId), createTime
     * (ms) and status: the index of the module's order-list tab (fragment/view/OrderFragment), e.g. for 10001
     * and 10002: 1 waiting for a driver, 2 to be picked up, 3 on the way, 4 done, 5 not done (cancelled).
     * Once a driver takes it (OrderApi): driverDetail or companyDetail, takeOrder, receive, obtain, receiveTime,
     * tip, pushTime, driverLat/driverLng, cancelTime, cancelReason, isBackMoney, exception. The older
     * generation's orders carry old = true and the older fields (id, num, uid, laddr, raddr, order_send, ...).
     */
    public final List<JsonObject> orders = new ArrayList<>();
    /** Other collections by name (blacklists, bank cards, bills, ...), each a list of JSON objects. */
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, JsonObject> seeds = new HashMap<>();
    private long lastOid;

    private Db(JsonObject seed) {
        this.seed = seed;
        if (seed.has("users")) {
            for (com.google.gson.JsonElement e : seed.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject().deepCopy();
                users.put(u.get("phone").getAsString(), u);
            }
        }
    }

    static Db load() throws Exception {
        try (InputStreamReader in = new InputStreamReader(Db.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            return new Db(new JsonParser().parse(in).getAsJsonObject());
        }
    }

    /** Makes a user with these fields (phone and password at least), or returns the one that exists. */
    public JsonObject addUser(String phone, String password) {
        JsonObject u = users.get(phone);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("phone", phone);
            u.addProperty("nickname", phone);
            u.addProperty("face", "");
            u.addProperty("balance", 0.0);
            u.addProperty("gold", 0);
            u.addProperty("uid", String.valueOf(10000 + users.size() + 1));
            users.put(phone, u);
        }
        u.addProperty("password", password);
        return u;
    }

    /** Issues a fresh access and refresh token for the user. */
    public JsonObject issueToken(String phone) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        tokens.put(access, phone);
        refreshTokens.put(refresh, phone);
        JsonObject t = new JsonObject();
        t.addProperty("code", 0);
        t.addProperty("access_token", access);
        t.addProperty("refresh_token", refresh);
        return t;
    }

    /** Ends every access token of the user (as their expiry would); refresh tokens stay. */
    public void expireTokens(String phone) {
        tokens.values().removeIf(phone::equals);
    }

    /** The user whose access token this is, or null. */
    public JsonObject userByToken(String token) {
        String phone = tokens.get(token);
        return phone == null ? null : users.get(phone);
    }

    public JsonArray seedArray(String name) {
        return seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray();
    }

    /** Another seed file beside this class (server/NAME.json), read once. */
    public JsonObject seed(String name) {
        JsonObject o = seeds.get(name);
        if (o == null) {
            try (InputStreamReader in = new InputStreamReader(Db.class.getResourceAsStream(name + ".json"), StandardCharsets.UTF_8)) {
                o = new JsonParser().parse(in).getAsJsonObject();
            } catch (Exception e) {
                throw new IllegalStateException("no seed file " + name + ".json", e);
            }
            seeds.put(name, o);
        }
        return o;
    }

    /** The collection of this name, made empty on first use. */
    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** A new order id, unique in this server's life. */
    public String newOid() {
        lastOid = Math.max(lastOid + 1, System.currentTimeMillis());
        return String.valueOf(lastOid);
    }

    /** The order with this id, or null. */
    public JsonObject order(String oid) {
        for (JsonObject o : orders) {
            if (o.get("oid").getAsString().equals(oid)) return o;
        }
        return null;
    }
}
