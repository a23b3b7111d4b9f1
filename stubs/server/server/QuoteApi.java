package server;

/**
 * The requests of quotes, paying freight, confirming, insurance, rating, complaints, a driver's page (N32–N38) (issue 14).
 */
final class QuoteApi {
    private QuoteApi() {
    }

    static void register(StubServer s) {
    }
}
