package server;

/**
 * The requests of the older wallet, invoices, commission, profile, verification, couriers, addresses, tasks, settings (O22–O41, O43) (issue 22 and 23).
 */
final class OldUserApi {
    private OldUserApi() {
    }

    static void register(StubServer s) {
    }
}
