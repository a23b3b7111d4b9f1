package server;

/**
 * The requests of waiting, taken, order lists, detail, cancel, resend, tracking, exceptions (N24–N31) (issue 13).
 */
final class OrderApi {
    private OrderApi() {
    }

    static void register(StubServer s) {
    }
}
