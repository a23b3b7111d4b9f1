package server;


/**
 * Calls a run makes by hand at http://stub.freight.example, standing in for what is outside the app:
 * the phone's SMS inbox, the app store (a newer build), and (added by the jobs that need them) a driver's app.
 */
final class HostCalls {
    private HostCalls() {
    }

    static void register(StubServer s) {
        // Publishes a newer build of the app: POST /release?build=N with the APK as the body (none: the download
        // address then answers 404, as a file that can't be had).
        s.route("H", "/release", r -> {
            com.google.gson.JsonObject app = s.db.seed.getAsJsonObject("app");
            app.addProperty("build", r.intParam("build", 1));
            String url = app.get("url").getAsString().replaceFirst("^https?://", "");
            if (r.body.length > 0) {
                s.db.files.put(url, r.body);
            } else {
                s.db.files.remove(url);
            }
            return StubServer.Reply.status(200, "released");
        });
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
