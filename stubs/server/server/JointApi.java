package server;

/**
 * The requests of joint delivery, service points, express carriers, waybill tracking (N13–N16) (issue 11).
 */
final class JointApi {
    private JointApi() {
    }

    static void register(StubServer s) {
    }
}
