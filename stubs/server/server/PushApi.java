package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The pushes of the newer generation (N40) (issue 15): the pass-through message the push cloud would hand the
 * shipper's phone about an order, in the shape getui/PushBean reads ({type, moduleId, oid, content}). Type 1 while
 * the order waits: content is bean/SendOrderBean, the order as pushed to the drivers near its pickup (the waiting
 * screen refreshes with it); type 2 once a driver took it: content is bean/BeiQiangBean, who took it and where (the
 * taken screen opens with it). Computed from the order as {@code db.orders} holds it, with OrderApi's seed (its
 * drivers, the time an order waits).
 *
 * Host call a run makes by hand at http://stub.freight.example: GET /push/order?oid= answers the payload (the text
 * to hand the phone with PushManager.deliverTransmission); 404 for no such order, 409 for an order that is neither
 * waiting nor taken.
 */
final class PushApi {
    /** The module ids whose orders wait for a driver on the waiting screen (10001–10004). */
    private static final int FIRST = 10001;
    private static final int LAST = 10004;
    private static final int WAITING = 1;
    private static final int TAKEN = 2;

    private PushApi() {
    }

    static void register(StubServer s) {
        s.route("H", "/push/order", r -> {
            JsonObject o = s.db.order(r.param("oid"));
            if (o == null || num(o, "moduleId") < FIRST || num(o, "moduleId") > LAST) {
                return StubServer.Reply.status(404, "no such order");
            }
            int status = (int) num(o, "status");
            JsonObject driver = obj(o, "driverDetail");
            JsonObject push = new JsonObject();
            if (status == WAITING) {
                push.addProperty("type", 1);
                push.addProperty("content", pushed(s, o).toString());
            } else if (status == TAKEN && driver.has("account")) {
                push.addProperty("type", 2);
                push.addProperty("content", taken(o, driver).toString());
            } else {
                return StubServer.Reply.status(409, "neither waiting nor taken");
            }
            push.addProperty("moduleId", (int) num(o, "moduleId"));
            push.addProperty("oid", str(o, "oid"));
            return StubServer.Reply.json(push.toString());
        });
    }

    /** bean/SendOrderBean: the pickup, the drivers of the module near it, the time the order still waits. */
    private static JsonObject pushed(StubServer s, JsonObject o) {
        JsonObject seed = s.db.seed("order");
        JsonObject from = obj(o, "fromModel");
        int module = (int) num(o, "moduleId");
        String icon = str(seed.getAsJsonObject("courierIcon"), String.valueOf(module));
        double radius = seed.get("driverRadiusKm").getAsDouble();
        JsonArray carriers = o.has("ems") && o.get("ems").isJsonArray() ? o.getAsJsonArray("ems") : new JsonArray();
        JsonArray tuniao = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("drivers")) {
            JsonObject d = e.getAsJsonObject();
            if (!d.getAsJsonArray("modules").contains(new JsonPrimitive(module))) continue;
            if (carriers.size() > 0 && !carriers.contains(d.get("eid"))) continue;
            if (km(num(from, "fromLat"), num(from, "fromLng"), num(d, "lat"), num(d, "lng")) > radius) continue;
            JsonObject t = new JsonObject();
            t.add("lat", d.get("lat"));
            t.add("lng", d.get("lng"));
            t.addProperty("tuniaoIcon", icon);
            tuniao.add(t);
        }
        long pushed = (long) num(o, o.has("pushTime") ? "pushTime" : "createTime");
        long left = seed.get("waitTime").getAsLong() - (System.currentTimeMillis() - pushed);
        JsonObject b = new JsonObject();
        b.addProperty("oid", str(o, "oid"));
        b.addProperty("areaCode", (int) num(o, "areaCode"));
        b.addProperty("moduleId", module);
        b.addProperty("serviceId", (int) num(o, "serviceId"));
        b.addProperty("lat", num(from, "fromLat"));
        b.addProperty("lng", num(from, "fromLng"));
        b.addProperty("tuniaoIcon", icon);
        b.add("tuniao", tuniao);
        b.addProperty("pushCount", tuniao.size());
        b.addProperty("lastTime", Math.max(0, left));
        return b;
    }

    /** bean/BeiQiangBean: the driver who took the order, where he is, the pickup and the drops. */
    private static JsonObject taken(JsonObject o, JsonObject driver) {
        JsonObject b = new JsonObject();
        for (String name : new String[]{"account", "nickname", "face", "score", "orderNum", "carName", "carUrl"}) {
            if (driver.has(name)) b.add(name, driver.get(name));
        }
        b.add("rongYunId", driver.get("rongcloudId"));
        JsonObject from = obj(o, "fromModel");
        b.add("fromAddress", point(num(from, "fromLat"), num(from, "fromLng")));
        b.add("driverAddress", point(num(o, "driverLat"), num(o, "driverLng")));
        JsonArray to = new JsonArray();
        for (JsonElement e : o.has("toModel") ? o.getAsJsonArray("toModel") : new JsonArray()) {
            to.add(point(num(e.getAsJsonObject(), "toLat"), num(e.getAsJsonObject(), "toLng")));
        }
        b.add("toAddress", to);
        return b;
    }

    private static JsonObject point(double lat, double lng) {
        JsonObject p = new JsonObject();
        p.addProperty("lat", lat);
        p.addProperty("lng", lng);
        return p;
    }

    private static JsonObject obj(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A number field (also one stored as text); 0 when absent. */
    private static double num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return 0;
        try {
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** Great-circle distance in kilometres. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin((p2 - p1) / 2) * Math.sin((p2 - p1) / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
