package server;

/**
 * The requests of errand and express-van orders, one-key call, takeaway dispatch, fares (N10–N12, N22, N23, N57) (issue 10).
 */
final class ErrandApi {
    private ErrandApi() {
    }

    static void register(StubServer s) {
    }
}
