package server;

/**
 * The requests of the older screens that the older start doesn't reach (O44–O57) (issue 24).
 */
final class OldIslandApi {
    private OldIslandApi() {
    }

    static void register(StubServer s) {
    }
}
