// Part of the replacement backend, a stand-in for the app's server: the small HTML pages the app opens in its WebViews.
package backend;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import backend.Server.Req;

class Pages {
    /** Sends the page for path, or returns false if there is none. */
    static boolean page(HttpExchange ex, String host, String path, Req r) throws IOException {
        String title, body;
        synchronized (Store.class) {
            if (path.equals("/userAgreementForMobile.php")) {
                title = "好老师服务协议";
                body = "<p>使用本应用即表示您同意遵守本协议。</p><p>1. 请如实填写注册信息。</p><p>2. 课程费用以订单为准。</p>";
            } else if (path.equals("/advertisement/coupon-help.html")) {
                title = "优惠券使用说明";
                body = "<p>每张优惠券只能用于一个订单，须在有效期内使用。</p>";
            } else if (path.equals("/advertisement/ad.php")) {
                JSONObject a = Store.find(Store.ads, "id", r.p("id"));
                if (a == null) return false;
                title = a.getString("title");
                body = "<p>" + esc(a.optString("text")) + "</p>";
            } else if (path.equals("/gtweb/course.php")) {
                JSONObject c = Store.course(r.p("courseId"));
                if (c == null) return false;
                title = c.getString("name");
                body = "<p>" + esc(c.optString("description")) + "</p><p>地址：" + esc(c.optString("address")) + "</p><p>价格：¥" + c.opt("price") + "</p>";
            } else if (path.equals("/gtweb/task.php")) {
                JSONObject t = Store.find(Store.tasks, "id", r.p("taskId"));
                if (t == null) return false;
                title = t.getString("taskname");
                body = "<p>" + esc(t.optString("content")) + "</p>";
            } else return false;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>";
        Server.send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
