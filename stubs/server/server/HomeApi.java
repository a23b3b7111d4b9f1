package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The newer home screen's requests: the default address, the service modules of the city,
 * the user's data and app build, the token service, and the uploads every newer screen makes.
 */
final class HomeApi {
    private HomeApi() {
    }

    static void register(StubServer s) {
        // The user's default address (isDefault 2), or no data.
        s.route("M", "/base/app/distribution/getCollectDefault", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            for (JsonElement e : Api.array(u, "addresses")) {
                if (e.getAsJsonObject().get("isDefault").getAsInt() == 2) return Api.ok(e);
            }
            return Api.ok(null);
        });
        // The modules served in the city of the area code (district codes belong to their city).
        StubServer.Route modules = r -> {
            String code = r.param("cityCode");
            String city = code.length() == 6 ? code.substring(0, 4) + "00" : "";
            JsonObject main = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonElement c : s.db.seedArray("cities")) {
                if (c.getAsString().equals(city)) list = s.db.seedArray("modules").deepCopy();
            }
            main.add("modellist", list);
            return Api.ok(main);
        };
        s.route("M", "/base/getModuleShow", modules);
        // The signed-in user's account, IM token, profile and the newest app build with its download address.
        s.route("M", "/app/my/get/userMsg", r -> {
            JsonObject u = Api.user(s, r);
            if (u == null) return Api.authFailure(r);
            JsonObject app = s.db.seed.getAsJsonObject("app");
            JsonObject msg = new JsonObject();
            msg.addProperty("account", u.get("phone").getAsString());
            msg.addProperty("rcToken", "u" + u.get("uid").getAsString() + "@" + u.get("phone").getAsString());
            msg.addProperty("nickname", u.get("nickname").getAsString());
            msg.addProperty("face", u.get("face").getAsString());
            msg.add("build", app.get("build"));
            msg.add("url", app.get("url"));
            return Api.ok(msg);
        });
        // Paths that several areas answer, each for its own modules: what none of them owns.
        s.route("M", "/base/app/getDemandShow", r -> Api.fail(500200, "暂无可选标签"));
        s.route("M", "/base/getPictureShow", r -> {
            JsonObject data = new JsonObject();
            data.add("shuffPricture", new JsonArray());
            return Api.ok(data);
        });
        s.route("M", "/driver/getDriverList", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("carIcon", "");
            data.add("cars", new JsonArray());
            return Api.ok(data);
        });
        // Uploads (oss/OssHttp): the file is kept and served back at the same address.
        s.route("M", "/oss/*", r -> {
            if (!r.method.equals("PUT") && !r.method.equals("POST")) {
                byte[] file = s.db.files.get(r.host + r.path);
                return file == null ? StubServer.Reply.status(404, "not found") : StubServer.Reply.bytes(file, "application/octet-stream");
            }
            s.db.files.put(r.host + r.path, r.body);
            return StubServer.Reply.status(200, "");
        });
        // Token service: a new access token for a known refresh token; an unknown one is refused (no body).
        s.route("M", "/oauth/token", r -> {
            String phone = s.db.refreshTokens.get(r.param("refresh_token"));
            if (!"refresh_token".equals(r.param("grant_type")) || phone == null) {
                return StubServer.Reply.status(400, "");
            }
            s.db.refreshTokens.remove(r.param("refresh_token"));
            return StubServer.Reply.json(s.db.issueToken(phone).toString());
        });
    }
}
