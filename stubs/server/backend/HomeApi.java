// Part of the replacement backend, a stand-in for the app's server: version check, home page, cities, categories.
package backend;

import java.util.*;
import org.json.*;
import backend.Server.*;

class HomeApi {
    static void register(Map<String, Api> m) {
        m.put("check_version", HomeApi::checkVersion);
        m.put("app_home_index", HomeApi::homeIndex);
        m.put("get_city_all_list", r -> cityList());
        m.put("get_category_list", HomeApi::categoryList);
    }

    /** versionCode (the app sends its version name) older than the seeded version: {downLink, versionName}; else 1033. */
    static Object checkVersion(Req r) {
        String mine = r.need("versionCode"), latest = Store.version.getString("versionName");
        if (compare(mine, latest) >= 0) throw new Fail("1033");
        return new JSONObject().put("versionName", latest).put("downLink", Store.version.getString("downLink"));
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }
    static int num(String s) { try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (Exception e) { return 0; } }

    /** {category:[top categories with childList], adList:[the city's ads]}; params cityId, page, count. */
    static Object homeIndex(Req r) {
        List<JSONObject> tops = new ArrayList<>();
        for (int i = 0; i < Store.categories.length(); i++) tops.add(Store.categories.getJSONObject(i));
        JSONArray cats = new JSONArray();
        for (JSONObject c : Server.page(tops, r, 100)) {
            JSONArray kids = new JSONArray();
            for (Object o : c.getJSONArray("children")) {
                JSONObject k = (JSONObject) o;
                kids.put(new JSONObject().put("id", k.get("id")).put("name", k.get("name")).put("parentId", c.get("id")).put("icon", k.optString("icon", c.getString("icon"))));
            }
            cats.put(new JSONObject().put("id", c.get("id")).put("parentId", "0").put("name", c.get("name")).put("icon", c.get("icon"))
                    .put("small_icon", c.get("small_icon")).put("small_active_icon", c.get("small_active_icon")).put("childList", kids));
        }
        String city = r.p("cityId", null);
        JSONArray ads = new JSONArray();
        for (JSONObject a : Store.ads)
            if (city == null || a.optString("cityId", city).equals(city))
                ads.put(new JSONObject().put("title", a.get("title")).put("url", a.get("url")).put("imgUrl", r.url(a.getString("image"))));
        return new JSONObject().put("category", cats).put("adList", ads);
    }

    /** [{name, id, childrenList:[{name, code, pName, id, location:{x,y}}]}] */
    static Object cityList() {
        JSONArray out = new JSONArray();
        for (Object o : Store.cities) {
            JSONObject c = (JSONObject) o;
            JSONArray kids = new JSONArray();
            for (Object k : c.getJSONArray("children")) {
                JSONObject d = (JSONObject) k;
                kids.put(new JSONObject().put("name", d.get("name")).put("code", d.get("code")).put("pName", c.get("name")).put("id", d.get("id"))
                        .put("location", new JSONObject().put("x", d.get("x")).put("y", d.get("y"))));
            }
            out.put(new JSONObject().put("name", c.get("name")).put("id", c.get("id")).put("childrenList", kids));
        }
        return out;
    }

    /** [{id, icon, parentId, name, isDelete, childList:[{isSelect, ...}]}]; isSelect marks the logged-in user's categories. */
    static Object categoryList(Req r) {
        JSONObject u = r.userOpt();
        Set<Object> mine = new HashSet<>(u == null ? List.of() : u.optJSONArray("categoryIds") == null ? List.of() : u.getJSONArray("categoryIds").toList());
        JSONArray out = new JSONArray();
        for (Object o : Store.categories) {
            JSONObject c = (JSONObject) o;
            JSONArray kids = new JSONArray();
            for (Object k : c.getJSONArray("children")) {
                JSONObject d = (JSONObject) k;
                kids.put(new JSONObject().put("isSelect", mine.contains(d.get("id"))).put("id", d.get("id")).put("icon", d.optString("icon", c.getString("icon")))
                        .put("parentId", c.get("id")).put("name", d.get("name")).put("isDelete", "0"));
            }
            out.put(new JSONObject().put("id", c.get("id")).put("icon", c.get("icon")).put("parentId", "0").put("name", c.get("name")).put("isDelete", "0").put("childList", kids));
        }
        return out;
    }
}
