package server;

import static server.Api.html;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;

/**
 * The plain pages the screens of both generations open in a WebView: help, agreement, join, credit and award rules,
 * the joint and parcel banners' pages, the insurance terms, the demand modules' banners and the older order
 * forms' rules. Seed: pages.json, each page's title and lines and the addresses that show it; a page is
 * answered at its host and path, whatever its query (a WebView sends no #fragment).
 */
final class PageApi {
    private PageApi() {
    }

    static void register(StubServer s) {
        for (JsonElement e : s.db.seed("pages").getAsJsonArray("pages")) {
            JsonObject p = e.getAsJsonObject();
            StringBuilder body = new StringBuilder();
            for (JsonElement line : p.getAsJsonArray("lines")) {
                body.append("<p>").append(line.getAsString()).append("</p>");
            }
            StubServer.Reply page = html(p.get("title").getAsString(), body.toString());
            for (JsonElement url : p.getAsJsonArray("urls")) {
                URI u = URI.create(url.getAsString());
                s.route(StubServer.site(u.getHost()), u.getPath(), r -> page);
            }
        }
    }
}
