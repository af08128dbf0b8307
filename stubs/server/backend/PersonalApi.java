// Part of the replacement backend, a stand-in for the app's server: the logged-in user's followed teachers and courses.
package backend;

import java.util.*;
import org.json.*;
import backend.Server.*;

class PersonalApi {
    static void register(Map<String, Api> m) {
        m.put("get_collect_user_list", r -> followed(r, "user"));
        m.put("get_collect_course_list", r -> followed(r, "course"));
    }

    /** The user's follows of one kind, newest first: {allCount, list}. type "4" asks for courses, any other type for users. */
    static Object followed(Req r, String kind) {
        JSONObject u = r.user();
        if (r.has("type")) kind = Store.kind(r.p("type"));
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : Store.collects)
            if (c.getString("userId").equals(u.getString("userId")) && Store.kind(c.getString("type")).equals(kind)) l.add(0, c);
        JSONArray out = new JSONArray();
        for (JSONObject c : Server.page(l, r, 20)) {
            String id = c.getString("targetId");
            if (kind.equals("user")) {
                JSONObject t = Store.user(id);
                String type = t.getString("roleId").equals("1") ? "1" : t.optString("subRoleName").contains("学生") ? "2" : "3";
                out.put(new JSONObject().put("collectId", id).put("name", t.get("name")).put("type", type).put("photo", t.optString("photo"))
                        .put("v", (t.optJSONArray("v") == null ? new JSONArray() : t.getJSONArray("v")).toString()).put("phone", t.get("phone")));
            } else {
                JSONObject course = Store.course(id), owner = Store.user(course.getString("userId"));
                out.put(BrowseApi.teachCourse(course, u).put("number", OrdersApi.signUps(id).size()).put("photo", owner.optString("photo"))
                        .put("teacherName", owner.get("name")).put("phone", owner.get("phone")));
            }
        }
        return new JSONObject().put("allCount", l.size()).put("list", out);
    }
}
