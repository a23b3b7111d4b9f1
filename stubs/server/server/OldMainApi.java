package server;

/**
 * The requests of the older generation's sign-in, registration and main map (O1–O5, O21, O42) (issue 18).
 */
final class OldMainApi {
    private OldMainApi() {
    }

    static void register(StubServer s) {
    }
}
