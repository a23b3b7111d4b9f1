package server;

import com.google.gson.JsonObject;

/**
 * The pushes of the newer generation: the pass-through message the push cloud would hand the
 * shipper's phone about an order, in the shape getui/PushBean reads ({type, moduleId, oid, content}). Type 1 while
 * the order waits: content is bean/SendOrderBean, the order as pushed to the drivers near its pickup (the waiting
 * screen refreshes with it); type 2 once a driver took it: content is bean/BeiQiangBean, who took it and where (the
 * taken screen opens with it). Computed by OrderApi from the order as {@code db.orders} holds it.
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
            int module = o == null || !o.has("moduleId") ? 0 : o.get("moduleId").getAsInt();
            if (module < FIRST || module > LAST) {
                return StubServer.Reply.status(404, "no such order");
            }
            int status = o.get("status").getAsInt();
            JsonObject push;
            if (status == WAITING) {
                push = new JsonObject();
                push.addProperty("moduleId", module);
                push.addProperty("oid", o.get("oid").getAsString());
                push.addProperty("content", OrderApi.sendOrder(s, o).toString());
            } else if (status == TAKEN && o.has("driverDetail")) {
                push = OrderApi.takenPush(o);
            } else {
                return StubServer.Reply.status(409, "neither waiting nor taken");
            }
            push.addProperty("type", status);
            return StubServer.Reply.json(push.toString());
        });
    }
}
