// Part of the replacement backend, a stand-in for the app's server: listeners, routing, envelope, params, files, uploads.
package backend;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.*;
import org.json.*;

public class Server {
    /** One endpoint: returns the reply's "data"; throws Fail for an error reply. */
    interface Api { Object call(Req r) throws Exception; }

    static final Map<String, Api> APIS = new HashMap<>();

    /** An error reply {"result":false,"data":{"error_code":code}}. */
    static class Fail extends RuntimeException {
        final String code;
        Fail(String code) { super(code); this.code = code; }
    }

    record Part(String filename, String type, byte[] data) {}

    /** One request: its params (query string and body), uploaded file parts, host. */
    static class Req {
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, Part> files = new HashMap<>();
        final JSONObject top = new JSONObject(); // extra top-level keys of the reply
        String host, name;

        String p(String k) { return p.get(k); }
        String p(String k, String def) { String v = p.get(k); return v == null || v.isEmpty() || v.equals("null") ? def : v; }
        String need(String k) { String v = p(k, null); if (v == null) throw new Fail("1000"); return v; }
        int i(String k, int def) { try { return Integer.parseInt(p(k, "").trim()); } catch (Exception e) { return def; } }
        double d(String k, double def) { try { return Double.parseDouble(p(k, "").trim()); } catch (Exception e) { return def; } }
        boolean has(String k) { return p(k, null) != null; }
        /** The logged-in user named by sessionKey, or null. */
        JSONObject userOpt() { return Store.sessionUser(p("sessionKey")); }
        /** The logged-in user; a missing or stale sessionKey fails with 1003. */
        JSONObject user() { JSONObject u = userOpt(); if (u == null) throw new Fail("1003"); return u; }
        /** A file field: an uploaded part is stored and its served path returned; else the text value. */
        String file(String k) {
            Part f = files.get(k);
            if (f == null || f.data.length == 0) return p(k, null);
            String ext = f.filename.contains(".") ? f.filename.substring(f.filename.lastIndexOf('.')) : "";
            String key = "upload/" + Store.newId("f") + ext;
            Store.putFile(key, f.data, f.type);
            return key;
        }
        /** Absolute URL of a served file on the host this request came to. */
        String url(String path) { return "http://" + host + "/gtapi/" + path; }
    }

    static JSONObject envelope(boolean ok, Object data) {
        return new JSONObject().put("result", ok).put("data", data == null ? JSONObject.NULL : data);
    }
    static JSONObject error(String code) { return envelope(false, new JSONObject().put("error_code", code)); }

    // ---- paging, distance and small helpers shared by the area files ----
    /** One page of list (page 1-based, count per page). */
    static <T> List<T> page(List<T> list, Req r, int defCount) {
        int count = Math.max(1, r.i("count", defCount)), page = Math.max(1, r.i("page", 1));
        int from = Math.min(list.size(), (page - 1) * count);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + count)));
    }
    /** Distance in whole metres between two lat/lng points (haversine). */
    static long metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
    /** Distance from the request's point to a record with x (lng) and y (lat); 0 when the request names none. */
    static long mile(Req r, JSONObject o, String latKey, String lngKey) {
        double[] ll = AccountsApi.latLng(r, latKey, lngKey);
        return ll == null || !o.has("x") ? 0 : metres(ll[0], ll[1], o.optDouble("y"), o.optDouble("x"));
    }
    static JSONObject loc(JSONObject o) {
        return new JSONObject().put("x", o.opt("x")).put("y", o.opt("y")).put("info", o.optString("info"));
    }
    static JSONArray arr(Collection<?> c) { return new JSONArray(c); }

    // ---- HTTP ----
    public static void main(String[] args) throws Exception {
        String pidFile = System.getProperty("stubs.pidfile");
        if (pidFile != null) java.nio.file.Files.writeString(new File(pidFile).toPath(), ProcessHandle.current().pid() + "\n");
        Store.load(new File(System.getProperty("stubs.data", "stubs/server/data")));
        HomeApi.register(APIS);
        AccountsApi.register(APIS);
        BrowseApi.register(APIS);
        PersonalApi.register(APIS);
        TasksApi.register(APIS);
        OrdersApi.register(APIS);
        Store.syncAllXmpp();
        InetAddress bind = InetAddress.getByName(System.getProperty("stubs.bind", "127.0.0.1"));
        HttpServer http = HttpServer.create(new InetSocketAddress(bind, Integer.getInteger("stubs.http.port", 80)), 64);
        http.createContext("/", Server::handle);
        http.setExecutor(Executors.newFixedThreadPool(8));
        int httpsPort = Integer.getInteger("stubs.https.port", 443);
        if (httpsPort > 0) {
            char[] pw = System.getProperty("stubs.keystore.password", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs/keystore.jks"))) { ks.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", Server::handle);
            https.setExecutor(Executors.newFixedThreadPool(4));
            https.start();
        }
        http.start();
        System.out.println("backend listening on " + bind.getHostAddress() + " with " + APIS.size() + " endpoints");
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("localhost").replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            Req r = new Req();
            r.host = host;
            parseParams(ex, r);
            System.out.println(ex.getRequestMethod() + " " + host + path + " " + r.p + (r.files.isEmpty() ? "" : " files=" + r.files.keySet()));
            String[] seg = path.split("/");
            if (seg.length == 4 && (seg[1].equals("gtapi") || seg[1].equals("api")) && seg[2].equals("app")) {
                r.name = seg[3];
                api(ex, r);
            } else if (host.equals("storage.example") && ex.getRequestMethod().equals("POST")) {
                qiniuUpload(ex, r);
            } else if (Pages.page(ex, host, path, r)) {
                // an HTML page was sent
            } else {
                String key = host.equals("storage.example") ? path.substring(1)
                        : path.startsWith("/gtapi/") ? path.substring(7) : path.startsWith("/api/") ? path.substring(5) : null;
                Object[] f = key == null ? null : Store.getFile(key);
                if (f == null) send(ex, 404, "text/plain", "not found\n".getBytes());
                else send(ex, 200, (String) f[1], (byte[]) f[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8", error("1000").toString().getBytes());
        } finally {
            ex.close();
        }
    }

    static void api(HttpExchange ex, Req r) throws IOException {
        Api a = APIS.get(r.name);
        JSONObject reply;
        int status = 200;
        if (a == null) { reply = error("1000"); status = 404; }
        else try {
            synchronized (Store.class) { reply = envelope(true, a.call(r)); }
            for (String k : r.top.keySet()) reply.put(k, r.top.get(k));
        } catch (Fail f) {
            reply = error(f.code);
        } catch (Exception e) {
            e.printStackTrace();
            reply = error("1000");
        }
        System.out.println("  -> " + abbreviate(reply.toString()));
        send(ex, status, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String abbreviate(String s) { return s.length() > 300 ? s.substring(0, 300) + "..." : s; }

    /** Qiniu-style form upload: fields token, key, file. Replies {key, hash}; a bad token gets 401. */
    static void qiniuUpload(HttpExchange ex, Req r) throws IOException {
        Part f = r.files.get("file");
        String key = r.p("key", f == null ? null : f.filename());
        JSONObject reply;
        int status = 200;
        synchronized (Store.class) {
            // Any token that newUpToken once issued passes here, by lookup alone, and it never
            // expires. Qiniu instead checks an upload token's signature and its policy, such as
            // scope and deadline.
            if (!Store.upTokenValid(r.p("token"))) { status = 401; reply = new JSONObject().put("error", "bad token"); }
            else if (f == null || key == null) { status = 400; reply = new JSONObject().put("error", "file or key missing"); }
            else {
                Store.putFile(key, f.data(), f.type());
                reply = new JSONObject().put("key", key).put("hash", Store.hash(f.data()));
            }
        }
        System.out.println("  -> " + status + " " + reply);
        send(ex, status, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    // ---- params: query string, urlencoded body, multipart/form-data ----
    static void parseParams(HttpExchange ex, Req r) throws IOException {
        urlencoded(ex.getRequestURI().getRawQuery(), r.p);
        String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length == 0) return;
        String text = new String(body, StandardCharsets.UTF_8);
        if (ct.toLowerCase().startsWith("multipart/form-data")) multipart(body, ct, r);
        else if (ct.toLowerCase().contains("json") && text.trim().startsWith("{")) {
            JSONObject o = new JSONObject(text);
            for (String k : o.keySet()) r.p.put(k, o.isNull(k) ? "" : o.get(k).toString());
        }
        else urlencoded(text, r.p);
    }

    /** a=1&&b=2&& : empty pairs are ignored. */
    static void urlencoded(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static void multipart(byte[] body, String ct, Req r) {
        String b = ct.replaceFirst("(?i).*boundary=", "").replaceFirst(";.*", "").replace("\"", "");
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), filename = attr(head, "filename");
            String type = head.replaceFirst("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1");
            if (type.equals(head)) type = "application/octet-stream";
            if (name != null) {
                if (filename != null) r.files.put(name, new Part(filename, type.trim(), data));
                else r.p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static String attr(String head, String a) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + a + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] h, byte[] n, int from) {
        outer:
        for (int i = Math.max(0, from); i <= h.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }
}
