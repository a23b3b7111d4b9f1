package server;

/**
 * The requests of the older city-delivery orders: placing, waiting, paying, lists, detail, tracking, rating (O6–O8, O13–O20) (issue 19 and 21).
 */
final class OldOrderApi {
    private OldOrderApi() {
    }

    static void register(StubServer s) {
    }
}
