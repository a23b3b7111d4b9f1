package server;

/**
 * The requests of special-vehicle, LTL and full-truckload demands, favourites, invites (N17–N21) (issue 12).
 */
final class DemandApi {
    private DemandApi() {
    }

    static void register(StubServer s) {
    }
}
