package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One request as the handlers read it: the JSON body (newer generation), or the parameters from the query string,
 * a form body or a multipart body (older generation, token service), with the files of a multipart body.
 */
public final class Req {
    public final String method;
    public final String host;
    public final String path;
    public final Map<String, String> headers = new HashMap<>();
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public JsonObject json = new JsonObject();
    public byte[] body = new byte[0];

    private Req(String method, String host, String path) {
        this.method = method;
        this.host = host;
        this.path = path;
    }

    static Req read(HttpExchange ex) throws Exception {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        Req r = new Req(ex.getRequestMethod(), host, ex.getRequestURI().getPath());
        for (String name : ex.getRequestHeaders().keySet()) {
            r.headers.put(name.toLowerCase(), ex.getRequestHeaders().getFirst(name));
        }
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        r.body = readAll(ex.getRequestBody());
        String type = r.header("content-type");
        String text = new String(r.body, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(r, type.replaceAll("(?s).*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text, r.params);
        } else if (text.trim().startsWith("{")) {
            JsonElement e = new JsonParser().parse(text);
            if (e.isJsonObject()) {
                r.json = e.getAsJsonObject();
            }
        }
        return r;
    }

    public String header(String name) {
        String v = headers.get(name.toLowerCase());
        return v == null ? "" : v;
    }

    /** A form, query or multipart parameter, or a JSON field as a string; "" when absent. */
    public String param(String name) {
        String v = params.get(name);
        if (v != null) return v;
        JsonElement e = json.get(name);
        return e == null || e.isJsonNull() ? "" : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    public int intParam(String name, int fallback) {
        try {
            return (int) Double.parseDouble(param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public double doubleParam(String name, double fallback) {
        try {
            return Double.parseDouble(param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The bearer token of the Authorization header, or "". */
    public String bearer() {
        String a = header("authorization");
        return a.startsWith("Bearer ") ? a.substring(7).trim() : "";
    }

    private static void parseForm(String text, Map<String, String> into) throws Exception {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static void parseMultipart(Req r, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(r.body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= r.body.length && r.body[start] == '-' && r.body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(r.body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(r.body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(r.body, dataStart, data, 0, data.length);
            String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                r.files.put(name, data);
            } else {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
