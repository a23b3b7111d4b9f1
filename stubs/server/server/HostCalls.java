package server;


/**
 * Calls a run makes by hand at http://stub.freight.example, standing in for what is outside the app:
 * the phone's SMS inbox, and (added by the jobs that need them) a driver's app.
 */
final class HostCalls {
    private HostCalls() {
    }

    static void register(StubServer s) {
        // The last SMS code sent to a phone: GET /sms?phone=...
        s.route("H", "/sms", r -> {
            String code = s.db.smsCodes.get(r.param("phone"));
            return code == null ? StubServer.Reply.status(404, "no SMS") : StubServer.Reply.status(200, code);
        });
        // Ends the user's access tokens, as their expiry would: POST /expire?phone=...
        s.route("H", "/expire", r -> {
            s.db.expireTokens(r.param("phone"));
            return StubServer.Reply.status(200, "expired");
        });
    }
}
