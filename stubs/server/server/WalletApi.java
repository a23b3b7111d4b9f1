package server;

/**
 * The requests of wallet, recharge, withdraw, bills, tasks, gold (N41–N46, N58) (issue 16).
 */
final class WalletApi {
    private WalletApi() {
    }

    static void register(StubServer s) {
    }
}
