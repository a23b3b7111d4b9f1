package server;

/**
 * The requests of signing in, registering, passwords (N4–N8) (issue 9).
 */
final class AuthApi {
    private AuthApi() {
    }

    static void register(StubServer s) {
    }
}
