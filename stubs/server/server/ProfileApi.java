package server;

/**
 * The requests of addresses, own page, verification, credit, blacklist, feedback, share, uploads (N47–N52, N54–N56) (issue 17).
 */
final class ProfileApi {
    private ProfileApi() {
    }

    static void register(StubServer s) {
    }
}
