// Part of the replacement backend, a stand-in for the app's server: tasks (questions), answers, replies, best answer, upload tokens.
package backend;

import java.text.*;
import java.util.*;
import org.json.*;
import backend.Server.*;

class TasksApi {
    static final String[] ATTACH = {"attacheimgurl", "attachevideourl", "attacheaudiourl"};

    static void register(Map<String, Api> m) {
        m.put("get_q_up_token", r -> new JSONObject().put("token", Store.newUpToken()));
        m.put("get_task_list", TasksApi::taskList);
        m.put("get_task_info", TasksApi::taskInfo);
        m.put("add_user_task", r -> {
            JSONObject u = r.user();
            double[] ll = AccountsApi.latLng(r, "locationX", "locationY");
            JSONObject t = new JSONObject().put("id", Store.newId("tk")).put("userId", u.get("userId")).put("taskname", r.need("taskName"))
                    .put("content", r.p("content", "")).put("categoryid", r.p("categoryid", "")).put("twocategoryid", r.p("twocategoryid", ""))
                    .put("rewardpoints", r.p("rewardpoints", "0")).put("createTime", Store.now()).put("status", false).put("solved", "");
            if (ll != null) t.put("x", ll[1]).put("y", ll[0]);
            attach(t, r);
            JSONArray teachers = new JSONArray();
            for (int i = 1; i <= 3; i++) if (Store.user(r.p("pointtoteacher0" + i, null)) != null) teachers.put(r.p("pointtoteacher0" + i));
            Store.tasks.add(t.put("teachers", teachers));
            return new JSONObject().put("status", true).put("taskId", t.get("id"));
        });
        m.put("user_answer_task", r -> {
            JSONObject u = r.user(), t = task(r.need("taskId"));
            String id = Store.newId("ta");
            JSONObject a = answer(u, r, id).put("taskId", t.get("id")).put("parentId", "0").put("dialogId", id).put("isStandard", false);
            attach(a, r);
            Store.answers.add(a);
            return new JSONObject().put("status", true).put("id", id).put("floor", answersOf(t.getString("id")).size());
        });
        m.put("user_reply_task", r -> {
            JSONObject u = r.user(), to = Store.find(Store.answers, "id", r.need("commentId"));
            if (to == null) throw new Fail("1001");
            JSONObject a = answer(u, r, Store.newId("ta")).put("taskId", to.get("taskId")).put("parentId", to.get("id")).put("dialogId", to.get("dialogId"));
            Store.answers.add(a);
            return new JSONObject().put("status", true).put("id", a.get("id"));
        });
        m.put("change_task_to_solved", r -> {
            JSONObject u = r.user(), t = task(r.need("taskId")), a = Store.find(Store.answers, "id", r.need("commentId"));
            if (!t.getString("userId").equals(u.getString("userId")) || t.getBoolean("status")) throw new Fail("1002");
            if (a == null || !a.getString("taskId").equals(t.getString("id")) || !a.getString("parentId").equals("0")) throw new Fail("1001");
            a.put("isStandard", true);
            t.put("status", true).put("solved", a.get("id"));
            return new JSONObject().put("status", true).put("solveduserfloor", floor(t));
        });
    }

    static JSONObject task(String id) {
        JSONObject t = Store.find(Store.tasks, "id", id);
        if (t == null) throw new Fail("1001");
        return t;
    }
    static JSONObject answer(JSONObject u, Req r, String id) {
        String body = r.p("body", "");
        if (body.isBlank()) throw new Fail("1000");
        String now = Store.now();
        return new JSONObject().put("id", id).put("userId", u.get("userId")).put("body", body).put("createTime", now).put("editTime", now);
    }
    /** Attachment keys (qiniu keys on storage.example); a video gets a placeholder thumbnail. */
    static void attach(JSONObject o, Req r) {
        for (String k : ATTACH) o.put(k, r.p(k, ""));
        o.put("videoThumbnail", o.getString("attachevideourl").isEmpty() ? "" : "img/intro.png");
    }
    /** Top-level answers of a task, oldest first (their floor is index + 1). */
    static List<JSONObject> answersOf(String taskId) {
        return Store.answers.stream().filter(a -> a.getString("taskId").equals(taskId) && a.getString("parentId").equals("0"))
                .sorted(Comparator.comparing((JSONObject a) -> a.getString("createTime")).thenComparing(a -> a.getString("id"))).toList();
    }
    static String floor(JSONObject t) {
        List<JSONObject> l = answersOf(t.getString("id"));
        for (int i = 0; i < l.size(); i++) if (l.get(i).getString("id").equals(t.optString("solved"))) return String.valueOf(i + 1);
        return "";
    }
    static JSONObject person(String userId) {
        JSONObject u = Store.user(userId);
        return new JSONObject().put("id", userId).put("photo", u.optString("photo")).put("phone", u.get("phone")).put("name", u.get("name"));
    }
    /** How long ago: {unit ("秒", "分钟", "小时" or "天"), key (the number)}. */
    static JSONObject ago(String time) {
        long s;
        try { s = Math.max(0, (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime()) / 1000); }
        catch (ParseException e) { s = 0; }
        String[] unit = s < 60 ? new String[]{"秒", "" + s} : s < 3600 ? new String[]{"分钟", "" + s / 60} : s < 86400 ? new String[]{"小时", "" + s / 3600} : new String[]{"天", "" + s / 86400};
        return new JSONObject().put("unit", unit[0]).put("key", unit[1]);
    }
    static JSONObject taskLoc(JSONObject t) { return t.has("x") ? new JSONObject().put("X", t.get("x")).put("Y", t.get("y")) : new JSONObject(); }

    /** Public tasks, or only mine when sessionKey is sent. order: "1" distance, "2" newest, "3" most answers; categoryId filters. */
    static Object taskList(Req r) {
        JSONObject me = r.has("sessionKey") ? r.user() : null;
        String cat = r.p("categoryId", null);
        double[] ll = AccountsApi.latLng(r, "locationY", "locationX"); // TaskPersonalActivity sends X = longitude
        Comparator<JSONObject> newest = Comparator.comparing((JSONObject t) -> t.getString("createTime")).thenComparing(t -> t.getString("id")).reversed();
        Comparator<JSONObject> order = switch (r.p("order", "2")) {
            case "1" -> Comparator.comparingLong((JSONObject t) -> ll == null || !t.has("x") ? Long.MAX_VALUE : Server.metres(ll[0], ll[1], t.getDouble("y"), t.getDouble("x"))).thenComparing(newest);
            case "3" -> Comparator.comparingInt((JSONObject t) -> -answersOf(t.getString("id")).size()).thenComparing(newest);
            default -> newest;
        };
        List<JSONObject> l = Store.tasks.stream().filter(t -> (me == null || t.getString("userId").equals(me.getString("userId")))
                && (cat == null || cat.equals(t.optString("twocategoryid")) || cat.equals(t.optString("categoryid")))).sorted(order).toList();
        JSONArray out = new JSONArray();
        for (JSONObject t : Server.page(l, r, 20)) {
            JSONObject o = new JSONObject().put("TaskId", t.get("id")).put("taskName", t.get("taskname")).put("content", t.get("content"))
                    .put("User", new JSONArray().put(person(t.getString("userId")))).put("rewardpoints", t.get("rewardpoints"))
                    .put("mile", ll == null || !t.has("x") ? 0 : Server.metres(ll[0], ll[1], t.getDouble("y"), t.getDouble("x")))
                    .put("createTime", t.get("createTime")).put("computeTime", ago(t.getString("createTime"))).put("location", taskLoc(t))
                    .put("solveduserfloor", floor(t)).put("status", t.getBoolean("status")).put("totalsolution", answersOf(t.getString("id")).size());
            for (String k : ATTACH) o.put(k, t.get(k));
            out.put(o.put("videoThumbnail", t.get("videoThumbnail")));
        }
        return new JSONObject().put("allCount", String.valueOf(l.size())).put("list", out);
    }

    static JSONObject comment(JSONObject a, boolean top) {
        JSONObject u = Store.user(a.getString("userId"));
        JSONObject c = new JSONObject().put("id", a.get("id")).put("parentId", a.get("parentId")).put("dialogId", a.get("dialogId")).put("body", a.get("body"))
                .put("createTime", a.get("createTime")).put("editTime", a.get("editTime")).put("computeTime", ago(a.getString("createTime")))
                .put("type", u.getString("roleId").equals("1") ? "1" : u.optString("subRoleName").contains("学生") ? "2" : "3").put("user", person(u.getString("userId")));
        for (String k : ATTACH) c.put(k, a.optString(k));
        c.put("videoThumbnail", a.optString("videoThumbnail"));
        List<JSONObject> subs = Store.answers.stream().filter(s -> !s.getString("parentId").equals("0") && s.getString("dialogId").equals(a.getString("id"))).toList();
        c.put("totalreply", String.valueOf(top ? subs.size() : 0));
        if (!top) return c;
        JSONArray sub = new JSONArray();
        for (JSONObject s : subs) sub.put(comment(s, false));
        return c.put("isStandard", a.optBoolean("isStandard")).put("SubList", subs.isEmpty() ? JSONObject.NULL : sub);
    }

    static Object taskInfo(Req r) {
        JSONObject t = task(r.need("taskId"));
        JSONArray teachers = new JSONArray(), comments = new JSONArray();
        for (Object id : t.optJSONArray("teachers") == null ? new JSONArray() : t.getJSONArray("teachers")) teachers.put(person((String) id));
        for (JSONObject a : answersOf(t.getString("id"))) comments.put(comment(a, true));
        JSONObject task = new JSONObject().put("id", t.get("id")).put("taskname", t.get("taskname")).put("content", t.get("content"))
                .put("rewardpoints", t.get("rewardpoints")).put("createTime", t.get("createTime")).put("status", t.getBoolean("status"))
                .put("solveduserfloor", floor(t)).put("categoryid", t.get("categoryid")).put("twocategoryid", t.get("twocategoryid"))
                .put("totalsolution", String.valueOf(answersOf(t.getString("id")).size())).put("videoThumbnail", t.get("videoThumbnail"));
        for (String k : ATTACH) task.put(k, t.get(k));
        return new JSONObject().put("User", new JSONArray().put(person(t.getString("userId")))).put("computeTime", ago(t.getString("createTime")))
                .put("teacher", teachers).put("location", taskLoc(t)).put("solved", t.optString("solved")).put("commentList", comments).put("task", task);
    }
}
