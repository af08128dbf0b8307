// Part of the replacement backend, a stand-in for the app's server: in-memory state seeded from data/seed.json.
package backend;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import org.json.*;

/** All state. Server runs every endpoint under synchronized (Store.class). */
public class Store {
    static JSONObject version, pay;
    static JSONArray cities, categories;
    static List<JSONObject> ads, users, courses, comments, coupons, userCoupons, tasks, answers, orders;
    /** Follows: {userId, type, targetId, time}, newest last. */
    static final List<JSONObject> collects = new ArrayList<>();
    static final Set<String> praises = new HashSet<>();          // userId + "|" + commentId
    static final Map<String, String> sessions = new HashMap<>(); // sessionKey -> userId
    static final Map<String, String> codes = new HashMap<>();    // phone -> last code sent
    static final Set<String> upTokens = new HashSet<>();
    static final Map<String, Object[]> files = Collections.synchronizedMap(new HashMap<>()); // key -> {bytes, type}
    static final SecureRandom random = new SecureRandom();
    static int seq = 1000;

    static void load(File dir) throws IOException {
        JSONObject s = new JSONObject(Files.readString(new File(dir, "seed.json").toPath()));
        version = s.getJSONObject("version");
        pay = s.getJSONObject("pay");
        cities = s.getJSONArray("cities");
        categories = s.getJSONArray("categories");
        ads = list(s, "ads"); users = list(s, "users"); courses = list(s, "courses"); comments = list(s, "comments");
        coupons = list(s, "coupons"); userCoupons = list(s, "userCoupons"); tasks = list(s, "tasks");
        answers = list(s, "answers"); orders = list(s, "orders");
        for (JSONObject c : list(s, "collects")) collects.add(c);
        for (String sub : new String[]{"img", "apk"}) {
            File[] seeded = new File(dir, sub).listFiles();
            if (seeded != null) for (File f : seeded) putFile(sub + "/" + f.getName(), Files.readAllBytes(f.toPath()), type(f.getName()));
        }
        System.out.println("seeded " + users.size() + " users, " + courses.size() + " courses, " + files.size() + " files");
    }

    static List<JSONObject> list(JSONObject s, String k) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = s.optJSONArray(k);
        if (a != null) for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static String type(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".mp3") ? "audio/mpeg"
                : n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
    }

    static String newId(String prefix) { return prefix + (++seq); }
    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
    static String token() { byte[] b = new byte[16]; random.nextBytes(b); return HexFormat.of().formatHex(b); }

    static JSONObject find(List<JSONObject> l, String key, String value) {
        if (value == null) return null;
        for (JSONObject o : l) if (value.equals(o.optString(key, null))) return o;
        return null;
    }
    static JSONObject user(String id) { return find(users, "userId", id); }
    static JSONObject userByPhone(String phone) { return find(users, "phone", phone); }
    static JSONObject course(String id) { return find(courses, "courseId", id); }

    // ---- sessions ----
    static String newSession(JSONObject u) { String k = token(); sessions.put(k, u.getString("userId")); return k; }
    static JSONObject sessionUser(String key) { return key == null ? null : user(sessions.get(key)); }

    // ---- follows and praise ----
    /** Follow kinds: type "4" follows a course, types "1".."3" a user (organisation, student teacher, teacher). */
    static String kind(String type) { return "4".equals(type) ? "course" : "user"; }
    static JSONObject collect(String userId, String kind, String targetId) {
        for (JSONObject c : collects)
            if (c.getString("userId").equals(userId) && kind(c.getString("type")).equals(kind) && c.getString("targetId").equals(targetId)) return c;
        return null;
    }
    static boolean isCollected(JSONObject u, String kind, String targetId) { return u != null && collect(u.getString("userId"), kind, targetId) != null; }
    static int collectCount(String kind, String targetId) {
        int n = 0;
        for (JSONObject c : collects) if (kind(c.getString("type")).equals(kind) && c.getString("targetId").equals(targetId)) n++;
        return n;
    }
    static int praiseCount(String commentId) {
        int n = 0;
        for (String p : praises) if (p.endsWith("|" + commentId)) n++;
        return n;
    }

    // ---- files and qiniu tokens ----
    static void putFile(String key, byte[] data, String type) {
        files.put(key, new Object[]{data, type == null || type.isEmpty() || type.equals("application/octet-stream") ? type(key) : type});
    }
    static Object[] getFile(String key) { return files.get(key); }
    static String hash(byte[] data) {
        // The hash in the upload reply is the URL-safe Base64 of the bare SHA-1 digest. Qiniu's
        // etag for a file of at most 4 MB puts the byte 0x16 in front of that digest before
        // encoding, and it hashes larger files block by block. So the two values differ.
        try { return Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-1").digest(data)); }
        catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }
    static String newUpToken() { String t = "up-" + token(); upTokens.add(t); return t; }
    static boolean upTokenValid(String t) { return t != null && upTokens.contains(t); }

    // ---- SMS outbox and XMPP accounts ----
    static String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        File out = new File(System.getProperty("stubs.sms.outbox", "target/stubs/sms-outbox.txt"));
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(out, true), StandardCharsets.UTF_8)) {
            w.write(phone + " " + code + "\n");
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return code;
    }
    /** True if code is the last one sent to phone. */
    static boolean codeOk(String phone, String code) { return code != null && code.equals(codes.get(phone)); }

    /**
     * Keeps the XMPP account (node = phone, password = app password) in step by running the command in system property
     * stubs.xmpp.register (%u = phone, %p = password); a password change runs stubs.xmpp.password instead when that is set.
     */
    static void syncXmpp(String phone, String password, boolean change) {
        String cmd = change && System.getProperty("stubs.xmpp.password") != null ? System.getProperty("stubs.xmpp.password") : System.getProperty("stubs.xmpp.register");
        if (cmd == null || cmd.isBlank() || phone == null || phone.isEmpty()) return;
        List<String> argv = new ArrayList<>();
        for (String w : cmd.trim().split("\\s+")) argv.add(w.replace("%u", phone).replace("%p", password));
        try {
            Process p = new ProcessBuilder(argv).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            System.out.println("xmpp " + phone + ": exit " + p.waitFor() + (out.isEmpty() ? "" : " " + out));
        } catch (Exception e) {
            System.out.println("xmpp " + phone + ": " + e);
        }
    }
    static void syncAllXmpp() { for (JSONObject u : users) syncXmpp(u.optString("phone"), u.optString("password"), false); }
}
