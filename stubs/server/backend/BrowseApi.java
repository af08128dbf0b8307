// Part of the replacement backend, a stand-in for the app's server: teachers, organisations, courses, comments, follows.
package backend;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.*;
import org.json.*;
import backend.Server.*;

class BrowseApi {
    static void register(Map<String, Api> m) {
        m.put("get_user_list", BrowseApi::userList);
        m.put("get_mechanism_list", BrowseApi::mechanismList);
        m.put("get_mechanism", BrowseApi::mechanism);
        m.put("get_mechanism_course_list", r -> {
            JSONObject org = Store.user(r.need("mechanismId"));
            if (org == null) throw new Fail("1001");
            String cat = r.p("categoryId", null);
            List<JSONObject> l = coursesOf(org.getString("userId")).stream().filter(c -> cat == null || inCategory(c.getString("categoryId"), cat)).toList();
            JSONArray out = new JSONArray();
            for (JSONObject c : Server.page(l, r, 30)) out.put(orgCourse(c, r));
            return new JSONObject().put("allCount", l.size()).put("list", out);
        });
        m.put("get_mechanism_course", r -> {
            JSONObject c = Store.course(r.need("courseId"));
            if (c == null) throw new Fail("1001");
            JSONObject org = Store.user(c.getString("userId")), o = orgCourse(c, r);
            JSONArray imgs = new JSONArray();
            JSONArray ui = org.optJSONArray("images");
            for (int i = 0; ui != null && i < ui.length(); i++) imgs.put(new JSONObject().put("id", org.get("userId") + "-" + (i + 1)).put("image", ui.get(i)));
            double[] ll = AccountsApi.latLng(r, "locationY", "locationX"); // OrganizationCourseDetailActivity sends X = longitude
            return o.put("courseId", c.get("courseId")).put("remark", c.optString("remark")).put("contactNumber", org.optString("contactNumber", org.getString("phone")))
                    .put("unit", c.optString("unit")).put("isAdmit", org.optBoolean("isAdmit")).put("area", org.optString("area")).put("suit", c.optString("suit"))
                    .put("coursenum", c.optString("coursenum")).put("introduction", new JSONObject().put("image", imgs))
                    .put("user", new JSONObject().put("id", org.get("userId")).put("name", org.get("name")).put("phone", org.get("phone")).put("photo", org.optString("photo")))
                    .put("mile", ll == null ? 0 : Server.metres(ll[0], ll[1], c.getDouble("y"), c.getDouble("x")))
                    .put("isCollect", Store.isCollected(r.userOpt(), "course", c.getString("courseId")));
        });
        m.put("count_org_contact", r -> {
            JSONObject org = Store.user(r.need("org_id"));
            if (org == null) throw new Fail("1001");
            org.put("contactCount", org.optInt("contactCount") + 1);
            return new JSONObject().put("org_id", org.get("userId")).put("count", org.getInt("contactCount"));
        });
        m.put("get_course_info", BrowseApi::courseInfo);
        m.put("get_teach_course_list", r -> {
            JSONObject t = Store.user(r.need("userId"));
            if (t == null) throw new Fail("1001");
            JSONArray out = new JSONArray();
            for (JSONObject c : Server.page(coursesOf(t.getString("userId")), r, 20)) out.put(teachCourse(c, r.userOpt()));
            return out;
        });
        m.put("get_comments_list", r -> {
            String target = r.need("commentsId");
            List<JSONObject> l = commentsOf(target);
            JSONArray out = new JSONArray();
            for (JSONObject c : Server.page(l, r, 20)) out.put(comment(c));
            return new JSONObject().put("allCount", l.size()).put("avgStar", avgStar(target)).put("list", out);
        });
        m.put("praise_comment", r -> {
            JSONObject u = r.user(), c = Store.find(Store.comments, "id", r.need("commentsId"));
            if (c == null) throw new Fail("1001");
            // a repeated praise: the app reads the refusal from a result-true body naming error_code / "you already praise"
            if (!Store.praises.add(u.getString("userId") + "|" + c.getString("id")))
                return new JSONObject().put("error_code", "1004").put("msg", "you already praise").put("totalPraise", Store.praiseCount(c.getString("id")));
            return new JSONObject().put("commentsId", c.get("id")).put("totalPraise", Store.praiseCount(c.getString("id")));
        });
        m.put("add_teach_comment_and_star", BrowseApi::addComment);
        m.put("change_collect", r -> {
            // isCollect reports that the toggle succeeded (the app reads it so); collected is the new state.
            JSONObject u = r.user();
            String type = r.p("type", "3"), id = r.need("collectId"), kind = Store.kind(type);
            if (kind.equals("course") ? Store.course(id) == null : Store.user(id) == null) throw new Fail("1001");
            JSONObject c = Store.collect(u.getString("userId"), kind, id);
            if (c != null) Store.collects.remove(c);
            else Store.collects.add(new JSONObject().put("userId", u.get("userId")).put("type", type).put("targetId", id).put("time", Store.now()));
            return new JSONObject().put("isCollect", true).put("collected", c == null).put("collectCount", Store.collectCount(kind, id));
        });
    }

    // ---- helpers used by the other area files ----
    static JSONObject category(String id) {
        for (Object o : Store.categories) {
            JSONObject c = (JSONObject) o;
            if (c.getString("id").equals(id)) return new JSONObject().put("id", id).put("name", c.get("name")).put("icon", c.get("icon")).put("parentId", "0").put("isDelete", "0");
            for (Object k : c.getJSONArray("children")) {
                JSONObject d = (JSONObject) k;
                if (d.getString("id").equals(id))
                    return new JSONObject().put("id", id).put("name", d.get("name")).put("icon", d.optString("icon", c.getString("icon"))).put("parentId", c.get("id")).put("isDelete", "0");
            }
        }
        return null;
    }
    static String parentOf(String id) { JSONObject c = category(id); return c == null ? "" : c.getString("parentId"); }
    static String categoryName(String id) { JSONObject c = category(id); return c == null ? "" : c.getString("name"); }
    /** True if category id is want or a child of want. */
    static boolean inCategory(String id, String want) { return id.equals(want) || parentOf(id).equals(want); }

    static List<JSONObject> coursesOf(String userId) { return Store.courses.stream().filter(c -> c.getString("userId").equals(userId)).toList(); }
    /** Newest first; of comments sent in the same second, the one added last. */
    static List<JSONObject> commentsOf(String target) {
        List<JSONObject> mine = new ArrayList<>(Store.comments.stream().filter(c -> c.getString("commentsId").equals(target)).toList());
        Collections.reverse(mine);
        mine.sort(Comparator.comparing((JSONObject c) -> c.getString("sendTime")).reversed());
        return mine;
    }
    /** Average star of the comments on target, one decimal, "0" when there are none. */
    static String avgStar(String target) {
        OptionalDouble a = commentsOf(target).stream().mapToInt(c -> c.getInt("star")).average();
        return a.isPresent() ? String.format(Locale.ROOT, "%.1f", a.getAsDouble()) : "0";
    }
    /** Categories a user teaches: its own plus those of its courses. */
    static Set<String> categoriesOf(JSONObject u) {
        Set<String> s = new LinkedHashSet<>();
        JSONArray a = u.optJSONArray("categoryIds");
        for (int i = 0; a != null && i < a.length(); i++) s.add(a.getString(i));
        for (JSONObject c : coursesOf(u.getString("userId"))) s.add(c.getString("categoryId"));
        return s;
    }
    static boolean teaches(JSONObject u, String csv) {
        if (csv == null) return true;
        for (String want : csv.split(",")) for (String have : categoriesOf(u)) if (!want.isBlank() && inCategory(have, want.trim())) return true;
        return false;
    }

    static JSONObject user(JSONObject u) {
        return new JSONObject().put("userId", u.get("userId")).put("id", u.get("userId")).put("name", u.get("name")).put("photo", u.optString("photo"))
                .put("roleId", u.get("roleId")).put("phone", u.get("phone"));
    }
    static JSONObject comment(JSONObject c) {
        JSONObject u = Store.user(c.getString("userId"));
        return new JSONObject().put("id", c.get("id")).put("commentsId", c.get("commentsId")).put("body", c.get("body")).put("star", c.getInt("star"))
                .put("sendTime", c.get("sendTime")).put("type", c.optString("type")).put("totalPraise", Store.praiseCount(c.getString("id")))
                .put("user", u == null ? new JSONObject() : user(u));
    }

    /** Sort order of teacher and organisation lists: "0" distance, "1" star, "2" followers, "3" comments. */
    static Comparator<JSONObject> order(Req r) {
        Comparator<JSONObject> byMile = Comparator.comparingLong(u -> Server.mile(r, u, "locationX", "locationY"));
        Comparator<JSONObject> c = switch (r.p("order", "0")) {
            case "1" -> Comparator.comparingDouble((JSONObject u) -> -Double.parseDouble(avgStar(u.getString("userId"))));
            case "2" -> Comparator.comparingInt((JSONObject u) -> -Store.collectCount("user", u.getString("userId")));
            case "3" -> Comparator.comparingInt((JSONObject u) -> -commentsOf(u.getString("userId")).size());
            default -> byMile;
        };
        return c.thenComparing(byMile).thenComparing(u -> u.getString("userId"));
    }

    static Object userList(Req r) {
        String role = r.p("roleId", "3"), subs = r.p("subRoleId", null), city = r.p("cityId", null), cats = r.p("categoryIds", null);
        List<JSONObject> l = Store.users.stream().filter(u -> u.getString("roleId").equals(role)
                        && (subs == null || Arrays.asList(subs.split(",")).contains(u.optString("subRoleId")))
                        && (city == null || city.equals(u.optString("cityId"))) && teaches(u, cats))
                .sorted(order(r)).toList();
        JSONArray out = new JSONArray();
        for (JSONObject u : Server.page(l, r, 20)) {
            String id = u.getString("userId");
            List<JSONObject> courses = coursesOf(id);
            JSONArray imgs = u.optJSONArray("images");
            JSONObject video = u.optJSONObject("video");
            out.put(new JSONObject().put("userId", id).put("name", u.get("name")).put("shortName", u.optString("shortName", u.getString("name").substring(0, 1)))
                    .put("phone", u.get("phone")).put("photo", u.optString("photo")).put("roleId", u.get("roleId")).put("subRoleName", u.optString("subRoleName"))
                    .put("price", u.optString("price", "0")).put("skill", u.optString("skill")).put("star", avgStar(id))
                    .put("collectCount", Store.collectCount("user", id)).put("commentCount", commentsOf(id).size())
                    .put("firstCourse", new JSONObject().put("name", courses.isEmpty() ? "暂无课程" : courses.get(0).getString("name")))
                    .put("introduction_image", imgs == null || imgs.isEmpty() ? "" : imgs.getString(0)).put("introduction_video", video == null ? "" : video.optString("url"))
                    .put("mile", Server.mile(r, u, "locationX", "locationY")).put("v", u.optJSONArray("v") == null ? new JSONArray() : u.get("v")).put("location", Server.loc(u)));
        }
        JSONArray category = new JSONArray();
        JSONObject cat = cats == null ? null : category(cats.split(",")[0].trim());
        if (cat != null) category.put(cat);
        r.top.put("allCount", l.size());
        return new JSONObject().put("category", category).put("userList", out);
    }

    static Object mechanismList(Req r) {
        String city = r.p("cityId", null), cats = r.p("categoryIds", null);
        List<JSONObject> l = Store.users.stream().filter(u -> u.getString("roleId").equals("1")
                && (city == null || city.equals(u.optString("cityId"))) && teaches(u, cats)).sorted(order(r)).toList();
        JSONArray out = new JSONArray();
        for (JSONObject u : Server.page(l, r, 20)) {
            List<JSONObject> courses = coursesOf(u.getString("userId")).stream().filter(c -> cats == null || teachesCourse(c, cats)).toList();
            out.put(new JSONObject().put("mechanismId", u.get("userId")).put("name", u.get("name")).put("photo", u.optString("photo"))
                    .put("courseCount", courses.size()).put("price", u.optString("price", "0")).put("mile", Server.mile(r, u, "locationX", "locationY"))
                    .put("isGroupon", courses.stream().anyMatch(c -> c.optBoolean("isGroupon"))).put("isReturnCoupon", courses.stream().anyMatch(c -> c.optBoolean("isReturnCoupon")))
                    .put("location", Server.loc(u)));
        }
        return new JSONObject().put("allCount", l.size()).put("list", out);
    }
    static boolean teachesCourse(JSONObject c, String csv) {
        for (String want : csv.split(",")) if (!want.isBlank() && inCategory(c.getString("categoryId"), want.trim())) return true;
        return false;
    }

    static Object mechanism(Req r) {
        JSONObject u = Store.user(r.need("userId"));
        if (u == null) throw new Fail("1001");
        String id = u.getString("userId");
        Map<String, List<JSONObject>> byCat = new LinkedHashMap<>();
        for (JSONObject c : coursesOf(id)) byCat.computeIfAbsent(c.getString("categoryId"), k -> new ArrayList<>()).add(c);
        JSONArray category = new JSONArray();
        byCat.forEach((cat, cs) -> category.put(new JSONObject().put("categoryId", cat).put("lessonName", categoryName(cat))
                .put("isReturnCoupon", cs.stream().anyMatch(c -> c.optBoolean("isReturnCoupon"))).put("isGroupon", cs.stream().anyMatch(c -> c.optBoolean("isGroupon")))));
        JSONArray comments = new JSONArray();
        for (JSONObject c : commentsOf(id)) comments.put(comment(c));
        JSONArray imgs = new JSONArray();
        JSONArray ui = u.optJSONArray("images");
        for (int i = 0; ui != null && i < ui.length(); i++) imgs.put(new JSONObject().put("id", id + "-" + (i + 1)).put("image", ui.get(i)));
        return new JSONObject().put("userId", id).put("name", u.get("name")).put("photo", u.optString("photo")).put("location", Server.loc(u))
                .put("college", u.optString("college")).put("commentsCount", commentsOf(id).size()).put("courseCount", coursesOf(id).size())
                .put("mile", Server.mile(r, u, "locationX", "locationY")).put("star", avgStar(id)).put("isAdmit", u.optBoolean("isAdmit"))
                .put("category", category).put("price", u.optString("price", "0")).put("skill", u.optString("skill")).put("subRoleName", u.optString("subRoleName"))
                .put("teachYear", u.optString("teachYear", "0")).put("comments", comments).put("isCollect", Store.isCollected(r.userOpt(), "user", id))
                .put("introduction", new JSONObject().put("image", imgs).put("description", u.optString("description")));
    }

    /** An organisation's course as get_mechanism_course_list and get_mechanism_course give it. */
    static JSONObject orgCourse(JSONObject c, Req r) {
        boolean groupon = c.optBoolean("isGroupon");
        return new JSONObject().put("id", c.get("courseId")).put("categoryID", c.get("categoryId")).put("name", c.get("name")).put("userId", c.get("userId"))
                .put("address", c.optString("address")).put("price", c.getDouble("price")).put("HTMLurl", "/gtweb/course.php?courseId=" + c.getString("courseId"))
                .put("image", r.url(c.optString("image", "img/course.png"))).put("issametime", c.optBoolean("isSameTime")).put("teachTime", c.optString("teachTime"))
                .put("couponPrice", c.optDouble("couponPrice", 0)).put("teachStartDate", c.optString("teachStartDate")).put("teachEndDate", c.optString("teachEndDate"))
                .put("teachStartTime", c.optString("teachStartTime")).put("teachEndTime", c.optString("teachEndTime"))
                .put("isGroupon", groupon).put("isReturnCoupon", c.optBoolean("isReturnCoupon"))
                .put("grouponEntity", groupon && c.has("groupPrice") ? new JSONObject().put("price", c.getDouble("groupPrice")) : JSONObject.NULL)
                .put("teachdurationtime", c.optString("teachdurationtime")).put("location", Server.loc(c));
    }

    static boolean expired(JSONObject c) {
        return c.optString("teachEndDate").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
    }

    /** A teacher's course as get_teach_course_list gives it. */
    static JSONObject teachCourse(JSONObject c, JSONObject viewer) {
        String id = c.getString("courseId");
        JSONObject o = new JSONObject().put("courseId", id).put("courseID", OrdersApi.signUps(id).size()).put("userId", c.get("userId"))
                .put("isCollect", Store.isCollected(viewer, "course", id)).put("isExpired", expired(c))
                .put("isSignUp", viewer != null && OrdersApi.signUps(id).contains(viewer)).put("location", Server.loc(c)).put("price", c.get("price"));
        for (String k : new String[]{"address", "description", "name", "purpose", "remark", "suit", "teachEndDate", "teachEndTime", "teachStartTime",
                "teachStartDate", "teachTime", "unit", "coursenum", "signUpEndDate", "signUpStartDate"}) o.put(k, c.optString(k));
        return o;
    }

    static Object courseInfo(Req r) {
        JSONObject c = Store.course(r.need("courseId"));
        if (c == null) throw new Fail("1001");
        JSONObject viewer = r.userOpt(), t = Store.user(c.getString("userId")), o = teachCourse(c, viewer);
        List<JSONObject> signed = OrdersApi.signUps(c.getString("courseId"));
        JSONArray list = new JSONArray();
        for (JSONObject u : signed) list.put(new JSONObject().put("photo", u.optString("photo")).put("name", u.get("name")).put("userId", u.get("userId")).put("phone", u.get("phone")));
        return o.put("SignUpList", list).put("Number", signed.size()).put("user", user(t)).put("isSameTime", c.optBoolean("isSameTime"))
                .put("isTeachHome", c.optBoolean("isTeachHome")).put("totalHours", c.optString("totalHours")).put("teachdurationtime", c.optString("teachdurationtime"));
    }

    /** Writes a comment with a star on a teacher or organisation: sessionKey, commentsId (or teacherUserId), body, star. */
    static Object addComment(Req r) {
        JSONObject u = r.user();
        String target = r.p("commentsId", r.p("teacherUserId", r.p("userId", null)));
        JSONObject t = Store.user(target);
        if (t == null) throw new Fail("1001");
        String body = r.p("body", r.p("content", ""));
        int star = Math.max(1, Math.min(5, r.i("star", r.i("score", 5))));
        if (body.isBlank()) throw new Fail("1000");
        JSONObject c = new JSONObject().put("id", Store.newId("r")).put("commentsId", t.get("userId")).put("userId", u.get("userId"))
                .put("type", t.getString("roleId").equals("1") ? "1" : t.optString("subRoleName").contains("学生") ? "2" : "3")
                .put("star", star).put("body", body).put("sendTime", Store.now());
        Store.comments.add(c);
        OrdersApi.markCommented(u, t, r.p("orderId", null));
        return comment(c).put("avgStar", avgStar(t.getString("userId")));
    }
}
