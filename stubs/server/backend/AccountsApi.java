// Part of the replacement backend, a stand-in for the app's server: accounts, phone codes, sessions, profiles.
package backend;

import java.util.*;
import org.json.*;
import backend.Server.*;

class AccountsApi {
    static void register(Map<String, Api> m) {
        m.put("get_create_phone_code", r -> {
            String phone = phone(r);
            if (Store.userByPhone(phone) != null) throw new Fail("1009");
            Store.sendCode(phone);
            return new JSONObject().put("phone", phone);
        });
        m.put("get_reset_phone_code", r -> {
            String phone = phone(r);
            if (Store.userByPhone(phone) == null) throw new Fail("1011");
            Store.sendCode(phone);
            return new JSONObject().put("phone", phone);
        });
        m.put("verify_phone_code", r -> new JSONObject().put("status", Store.codeOk(r.need("phone"), r.p("code"))));
        m.put("create_account", AccountsApi::createAccount);
        m.put("signIn", r -> {
            JSONObject u = Store.userByPhone(r.need("phone"));
            if (u == null || !u.getString("password").equals(r.p("password"))) throw new Fail("1005");
            return login(u);
        });
        m.put("reset_password", r -> {
            String phone = r.need("phone"), password = r.need("password");
            JSONObject u = Store.userByPhone(phone);
            if (u == null) throw new Fail("1011");
            if (!Store.codeOk(phone, r.p("phoneCode"))) throw new Fail("1007");
            Store.codes.remove(phone);
            u.put("password", password);
            Store.syncXmpp(phone, password, true);
            return login(u);
        });
        m.put("update_password", r -> {
            JSONObject u = r.user();
            if (!u.getString("password").equals(r.p("oldPassword"))) throw new Fail("1006");
            String pw = r.p("newPassword", "");
            if (pw.length() < 6 || pw.equals(u.getString("password"))) throw new Fail("1016");
            u.put("password", pw);
            Store.syncXmpp(u.getString("phone"), pw, true);
            return new JSONObject().put("userId", u.get("userId"));
        });
        m.put("update_profile", AccountsApi::updateProfile);
        m.put("get_user_info", r -> {
            JSONObject u = Store.user(r.p("userId", null));
            if (u == null && !r.has("userId")) u = r.userOpt();
            if (u == null) throw new Fail("1001");
            return info(u, r);
        });
        m.put("get_phone_to_userinfo", r -> {
            JSONObject u = Store.userByPhone(r.p("phone", null));
            return u == null ? (Object) false : new JSONObject().put("name", u.get("name")).put("photo", u.optString("photo")).put("userId", u.get("userId"));
        });
    }

    static String phone(Req r) {
        String phone = r.need("phone").trim();
        if (!phone.matches("1\\d{10}")) throw new Fail("1000");
        return phone;
    }

    /** The reply of signIn, reset_password and create_account: a new session naming the user. */
    static JSONObject login(JSONObject u) {
        JSONArray cats = u.optJSONArray("categoryIds");
        String cat = cats == null || cats.isEmpty() ? "" : cats.getString(0);
        return new JSONObject().put("sessionKey", Store.newSession(u)).put("userId", u.get("userId")).put("roleId", u.get("roleId"))
                .put("isComplete", complete(u)).put("phone", u.get("phone")).put("name", u.get("name"))
                .put("category", new JSONObject().put("id", cat).put("parentId", BrowseApi.parentOf(cat)));
    }

    static boolean complete(JSONObject u) {
        return !u.optString("name").isEmpty() && !u.optString("photo").isEmpty() && u.has("x") && !u.optString("birthday").isEmpty();
    }

    /** Request coordinates (lat, lng), read under the keys in which the endpoint's caller in the app sends them. */
    static double[] latLng(Req r, String latKey, String lngKey) {
        double lat = r.d(latKey, Double.NaN), lng = r.d(lngKey, Double.NaN);
        return Double.isNaN(lat) || Double.isNaN(lng) ? null : new double[]{lat, lng};
    }

    /** The uploaded (or already served) photo, else def. */
    static String photo(Req r, String def) {
        String p = r.file("photo");
        return p != null && Store.getFile(p) != null ? p : def;
    }

    static String birthday(String b) { return b.matches("\\d{4}") ? b + "-01-01" : b; }

    static Object createAccount(Req r) {
        String phone = phone(r), password = r.need("password");
        if (Store.userByPhone(phone) != null) throw new Fail("1009");
        if (!Store.codeOk(phone, r.p("phoneCode"))) throw new Fail("1007");
        double[] ll = latLng(r, "usuallyLocationX", "usuallyLocationY");
        if (ll == null) throw new Fail("1008");
        String role = r.p("roleId", "2");
        JSONObject u = new JSONObject().put("userId", Store.newId("u")).put("phone", phone).put("password", password)
                .put("name", r.p("name", phone)).put("roleId", role).put("subRoleId", role + "1").put("subRoleName", role.equals("3") ? "老师" : "学生")
                .put("sex", r.p("sex", "1")).put("birthday", birthday(r.p("birthday", ""))).put("photo", photo(r, "img/user.png"))
                .put("x", ll[1]).put("y", ll[0]).put("info", r.p("usuallyLocationInfo", "")).put("cityId", r.p("cityIds", r.p("cityId", "527dfbd92e343")))
                .put("skill", r.p("skill", "")).put("categoryIds", ids(r.p("categoryIds", ""))).put("images", new JSONArray())
                .put("createTime", Store.now());
        Store.users.add(u);
        Store.codes.remove(phone);
        for (JSONObject c : Store.coupons)
            if (c.optBoolean("forNewUsers")) OrdersApi.giveCoupon(u, c);
        Store.syncXmpp(phone, password, false);
        return login(u);
    }

    static JSONArray ids(String csv) {
        JSONArray a = new JSONArray();
        for (String s : csv.split(",")) if (!s.isBlank()) a.put(s.trim());
        return a;
    }

    static Object updateProfile(Req r) {
        JSONObject u = r.user();
        for (String k : new String[]{"name", "sex", "skill", "college", "price"}) if (r.has(k)) u.put(k, r.p(k));
        if (r.has("birthday")) u.put("birthday", birthday(r.p("birthday")));
        u.put("photo", photo(r, u.optString("photo")));
        if (r.has("categoryIds")) u.put("categoryIds", ids(r.p("categoryIds")));
        double[] ll = latLng(r, "usuallyLocationY", "usuallyLocationX"); // UserInfoActivity sends X = longitude
        if (ll != null) u.put("x", ll[1]).put("y", ll[0]);
        if (r.has("usuallyLocationInfo")) u.put("info", r.p("usuallyLocationInfo"));
        if (r.has("cityIds")) u.put("cityId", r.p("cityIds"));
        return new JSONObject().put("profileId", u.get("userId")).put("userId", u.get("userId"));
    }

    /** get_user_info: what both parsePersonal and parseTeacherPersonageDetails read; mile from X (lat), Y (lng). */
    static JSONObject info(JSONObject u, Req r) {
        String id = u.getString("userId");
        JSONObject viewer = r.userOpt();
        JSONArray images = new JSONArray();
        JSONArray imgs = u.optJSONArray("images");
        for (int i = 0; imgs != null && i < imgs.length(); i++) images.put(new JSONObject().put("id", id + "-" + (i + 1)).put("image", imgs.get(i)));
        JSONObject video = u.optJSONObject("video") == null ? new JSONObject().put("image", "").put("url", "") : u.getJSONObject("video");
        double[] ll = latLng(r, "X", "Y");
        long mile = ll == null || !u.has("x") ? 0 : Server.metres(ll[0], ll[1], u.getDouble("y"), u.getDouble("x"));
        List<String> catNames = new ArrayList<>();
        for (Object c : u.optJSONArray("categoryIds") == null ? new JSONArray() : u.getJSONArray("categoryIds")) catNames.add(BrowseApi.categoryName((String) c));
        boolean rated = false;
        if (viewer != null) for (JSONObject c : Store.comments) rated |= c.getString("commentsId").equals(id) && c.getString("userId").equals(viewer.getString("userId"));
        return new JSONObject().put("userId", id).put("name", u.get("name")).put("phone", u.get("phone")).put("photo", u.optString("photo"))
                .put("roleId", u.get("roleId")).put("subRoleName", u.optString("subRoleName")).put("sex", u.optString("sex", "1"))
                .put("birthday", u.optString("birthday")).put("mile", mile).put("location", Server.loc(u))
                .put("star", BrowseApi.avgStar(id)).put("isStar", rated).put("college", u.optString("college")).put("price", u.optString("price", "0"))
                .put("skill", u.optString("skill").isEmpty() ? "暂无" : u.getString("skill")).put("teachYear", u.optString("teachYear", "0"))
                .put("teachCategory", String.join("、", catNames)).put("videoCount", video.optString("url").isEmpty() ? "0" : "1")
                .put("collectCount", Store.collectCount("user", id)).put("isCollect", Store.isCollected(viewer, "user", id))
                .put("courseCount", BrowseApi.coursesOf(id).size())
                .put("workExperience", u.optJSONArray("workExperience") == null ? new JSONArray() : u.get("workExperience"))
                .put("education", u.optJSONArray("education") == null ? new JSONArray() : u.get("education"))
                .put("sign", u.optJSONArray("sign") == null ? new JSONArray() : u.get("sign"))
                .put("v", u.optJSONArray("v") == null ? new JSONArray() : u.get("v"))
                .put("cityId", u.optString("cityId")).put("categoryIds", u.optJSONArray("categoryIds") == null ? new JSONArray() : u.get("categoryIds"))
                .put("introduction", new JSONObject().put("image", images).put("video", video).put("description", u.optString("description")));
    }
}
