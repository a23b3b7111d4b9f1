package server;

/**
 * The requests of the older carpool and LTL line requests (O9–O12) (issue 20).
 */
final class OldCarpoolApi {
    private OldCarpoolApi() {
    }

    static void register(StubServer s) {
    }
}
