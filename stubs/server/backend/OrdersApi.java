// Part of the replacement backend, a stand-in for the app's server: orders, coupons, refunds, payment configs and notify.
package backend;

import java.math.BigDecimal;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import org.json.*;
import backend.Server.*;

/**
 * Orders: status "0" unpaid, "1" paid, "2" refund in progress. Only alipay_notify / wechat_notify (the notify_url of the
 * pay configs) mark an order paid. User coupons: status "0" unused, "1" used; useOrderId names the order holding one.
 */
class OrdersApi {
    static final String[] STATUS_NAMES = {"待付款", "交易成功", "退款中"};
    static KeyPair alipayKeys;

    static void register(Map<String, Api> m) {
        m.put("sumbit_user_order", OrdersApi::submit);
        m.put("get_user_order_detail", r -> json(order(r, r.need("orderId"))));
        m.put("get_user_order_list", r -> {
            JSONObject u = r.user();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject o : Store.orders) if (o.getString("userId").equals(u.getString("userId"))) l.add(0, o);
            JSONArray out = new JSONArray();
            for (JSONObject o : Server.page(l, r, 20)) out.put(json(o));
            return new JSONObject().put("allCount", l.size()).put("list", out);
        });
        m.put("delete_user_order", r -> {
            JSONObject o = order(r, r.p("order_id", r.p("orderId", null)));
            if (!o.getString("status").equals("0")) throw new Fail("1002");
            setCoupon(o, null);
            Store.orders.remove(o);
            return new JSONObject().put("status", true).put("orderId", o.get("orderId"));
        });
        m.put("user_apply_refund", r -> {
            JSONObject o = order(r, r.need("orderId"));
            if (!o.getString("status").equals("1")) throw new Fail("1002");
            o.put("status", "2").put("refundField", r.p("refundField", "0")).put("refundBody", r.p("refundBody", "")).put("editTime", Store.now());
            return new JSONObject().put("status", true).put("orderId", o.get("orderId"));
        });
        m.put("get_user_coupon_list", r -> {
            JSONObject u = r.user();
            JSONArray out = new JSONArray();
            for (JSONObject c : Store.userCoupons) if (c.getString("userId").equals(u.getString("userId"))) out.put(coupon(c, null));
            return new JSONObject().put("allCount", out.length()).put("list", out);
        });
        m.put("choose_use_coupon", r -> {
            JSONObject o = order(r, r.need("orderId"));
            JSONArray out = new JSONArray();
            for (JSONObject c : Store.userCoupons) if (usable(c, o)) out.put(coupon(c, o));
            return new JSONObject().put("allCount", out.length()).put("list", out);
        });
        m.put("user_use_coupon", r -> {
            JSONObject o = order(r, r.need("orderId"));
            if (!o.getString("status").equals("0")) throw new Fail("1002");
            String id = r.p("ids", null);
            JSONObject c = id == null ? null : Store.find(Store.userCoupons, "id", id);
            if (id != null && (c == null || !usable(c, o))) throw new Fail("1015");
            setCoupon(o, c);
            return new JSONObject().put("status", true).put("orderId", o.get("orderId")).put("totalPrice", total(o)).put("preferential", o.getDouble("preferential"));
        });
        m.put("Calipay_app_config", r -> {
            r.user();
            JSONObject a = Store.pay.getJSONObject("alipay");
            return new JSONObject().put("partner", a.get("partner")).put("seller_name", a.get("seller_name"))
                    .put("private_key_string", Base64.getEncoder().encodeToString(keys().getPrivate().getEncoded()))
                    .put("public_key_string", Base64.getEncoder().encodeToString(keys().getPublic().getEncoded()))
                    .put("notify_url", "http://" + r.host + "/gtapi/app/alipay_notify");
        });
        m.put("Cwechat_app_config", r -> {
            r.user();
            JSONObject w = Store.pay.getJSONObject("wechat");
            return new JSONObject().put("app_id", w.get("app_id")).put("partner_id", w.get("partner_id")).put("partner_key", w.get("partner_key"))
                    .put("app_secret", w.get("app_secret")).put("pay_sign_key", w.get("pay_sign_key"))
                    .put("notify_url", "http://" + r.host + "/gtapi/app/wechat_notify");
        });
        // Payment notifications: out_trade_no (orderId), total_fee (yuan for Alipay, fen for WeChat), a success status.
        m.put("alipay_notify", r -> notify(r, Set.of("TRADE_SUCCESS", "TRADE_FINISHED").contains(r.p("trade_status", "")), r.p("total_fee", null), 0, r.p("trade_no", null)));
        m.put("wechat_notify", r -> notify(r, "0".equals(r.p("trade_state", "")) || "SUCCESS".equals(r.p("result_code", "")), r.p("total_fee", null), 2, r.p("transaction_id", null)));
    }

    static synchronized KeyPair keys() {
        if (alipayKeys == null) try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            alipayKeys = g.generateKeyPair();
        } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
        return alipayKeys;
    }

    /** The logged-in user's order; 1001 if there is none. */
    static JSONObject order(Req r, String orderId) {
        JSONObject u = r.user(), o = Store.find(Store.orders, "orderId", orderId);
        if (o == null || !o.getString("userId").equals(u.getString("userId"))) throw new Fail("1001");
        return o;
    }

    static double payable(JSONObject o) {
        double sum = 0;
        for (Object i : o.getJSONArray("items")) sum += ((JSONObject) i).getDouble("itemPrice") * ((JSONObject) i).getInt("itemNum");
        return sum;
    }
    static double total(JSONObject o) { return BigDecimal.valueOf(payable(o)).subtract(BigDecimal.valueOf(o.getDouble("preferential"))).doubleValue(); }

    /** sessionKey, cartDataJson=[{courseId, num}]: a new unpaid order (an unpaid order for the same cart is given again). */
    static Object submit(Req r) {
        JSONObject u = r.user();
        JSONArray cart;
        try { cart = new JSONArray(r.need("cartDataJson")); } catch (JSONException e) { throw new Fail("1000"); }
        if (cart.isEmpty()) throw new Fail("1000");
        String now = Store.now(), orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + Store.newId("");
        JSONArray items = new JSONArray();
        for (Object x : cart) {
            JSONObject it = (JSONObject) x, c = Store.course(it.optString("courseId"));
            if (c == null) throw new Fail("1001");
            JSONObject seller = Store.user(c.getString("userId"));
            if (seller.getString("roleId").equals("1") && !seller.optBoolean("isAdmit")) throw new Fail("1002");
            if (BrowseApi.expired(c)) throw new Fail("1012");
            int num = Math.max(1, it.optInt("num", 1));
            if (signUps(c.getString("courseId")).size() + num > Integer.parseInt(c.optString("coursenum", "999"))) throw new Fail("1013");
            items.put(new JSONObject().put("itemId", Store.newId("i")).put("orderId", orderId).put("courseId", c.get("courseId")).put("name", c.get("name"))
                    .put("itemNum", num).put("itemPrice", c.getDouble("price")).put("sellerId", seller.get("userId")).put("createTime", now));
        }
        for (JSONObject o : Store.orders)
            if (o.getString("userId").equals(u.getString("userId")) && o.getString("status").equals("0") && key(o.getJSONArray("items")).equals(key(items)))
                return new JSONObject().put("msg", "下单成功").put("order", json(o));
        JSONObject first = items.getJSONObject(0);
        JSONObject o = new JSONObject().put("orderId", orderId).put("userId", u.get("userId")).put("courseId", first.get("courseId"))
                .put("sellerId", first.get("sellerId")).put("items", items).put("status", "0").put("preferential", 0.0).put("couponId", "")
                .put("createTime", now).put("editTime", now).put("payTime", "").put("tradeNo", "").put("isComment", false);
        Store.orders.add(o);
        return new JSONObject().put("msg", "下单成功").put("order", json(o));
    }
    static String key(JSONArray items) {
        StringBuilder b = new StringBuilder();
        for (Object i : items) b.append(((JSONObject) i).getString("courseId")).append('x').append(((JSONObject) i).getInt("itemNum")).append(';');
        return b.toString();
    }

    static JSONObject json(JSONObject o) {
        String status = o.getString("status");
        JSONArray items = new JSONArray();
        List<String> names = new ArrayList<>();
        for (Object x : o.getJSONArray("items")) {
            JSONObject i = (JSONObject) x, c = Store.course(i.getString("courseId")), s = Store.user(i.getString("sellerId"));
            names.add(i.getString("name"));
            items.put(new JSONObject().put("itemId", i.get("itemId")).put("orderId", o.get("orderId")).put("courseId", i.get("courseId")).put("name", i.get("name"))
                    .put("itemNum", i.get("itemNum")).put("itemPrice", i.get("itemPrice")).put("createTime", i.get("createTime")).put("editTime", o.get("editTime"))
                    .put("course_data", c == null ? "" : c.optString("teachStartDate") + "至" + c.optString("teachEndDate"))
                    .put("seller", new JSONObject().put("sellerId", s.get("userId")).put("name", s.get("name")).put("photo", s.optString("photo"))
                            .put("phone", s.get("phone")).put("callPhone", s.optString("contactNumber", s.getString("phone")))
                            .put("isOrg", String.valueOf(s.getString("roleId").equals("1")))));
        }
        JSONObject c = Store.course(o.getString("courseId"));
        boolean canUse = false;
        for (JSONObject uc : Store.userCoupons) canUse |= usable(uc, o);
        JSONObject couponItem = new JSONObject().put("expired", "false").put("canUse", String.valueOf(canUse && status.equals("0")))
                .put("return", String.valueOf(c != null && c.optBoolean("isReturnCoupon") && c.optDouble("couponPrice", 0) > 0));
        return new JSONObject().put("orderId", o.get("orderId")).put("userId", o.get("userId")).put("status", status)
                .put("statusName", STATUS_NAMES[Integer.parseInt(status)]).put("courseName", String.join("、", names))
                .put("payable", payable(o)).put("preferential", o.getDouble("preferential")).put("totalPrice", total(o))
                .put("createTime", o.get("createTime")).put("editTime", o.get("editTime")).put("payTime", o.get("payTime")).put("tradeNo", o.get("tradeNo"))
                .put("isComment", o.getBoolean("isComment")).put("allowDelete", status.equals("0")).put("allowRefund", status.equals("1"))
                .put("couponItem", couponItem).put("itemList", items).put("couponId", o.get("couponId"))
                .put("couponMsgEntity", o.has("couponMsg") ? new JSONObject().put("msg", o.get("couponMsg")) : JSONObject.NULL);
    }

    // ---- coupons ----
    static JSONObject giveCoupon(JSONObject u, JSONObject coupon) {
        JSONObject c = new JSONObject().put("id", Store.newId("uc")).put("couponId", coupon.get("couponId")).put("userId", u.get("userId")).put("createTime", Store.now());
        Store.userCoupons.add(c);
        return c;
    }
    static String state(JSONObject uc) {
        JSONObject t = Store.find(Store.coupons, "couponId", uc.getString("couponId"));
        if (uc.optString("status", "0").equals("1")) return "1";
        return t.getString("useEndDate").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0 ? "2" : "0";
    }
    /** An unused, unexpired coupon of the order's user, from the platform or the order's seller, not held by another order. */
    static boolean usable(JSONObject uc, JSONObject o) {
        JSONObject t = Store.find(Store.coupons, "couponId", uc.getString("couponId"));
        String held = uc.optString("useOrderId", "");
        return uc.getString("userId").equals(o.getString("userId")) && state(uc).equals("0") && (held.isEmpty() || held.equals(o.getString("orderId")))
                && (t.optString("sellerId").isEmpty() || t.getString("sellerId").equals(o.getString("sellerId")));
    }
    static JSONObject coupon(JSONObject uc, JSONObject forOrder) {
        JSONObject t = Store.find(Store.coupons, "couponId", uc.getString("couponId"));
        return new JSONObject().put("id", uc.get("id")).put("couponId", t.get("couponId")).put("userId", uc.get("userId")).put("name", t.get("name"))
                .put("price", t.getDouble("price")).put("sellerId", t.optString("sellerId")).put("sellerType", t.optString("sellerType"))
                .put("useSellerName", t.optString("useSellerName")).put("useStartDate", t.get("useStartDate")).put("useEndDate", t.get("useEndDate"))
                .put("dateString", t.get("useStartDate") + "至" + t.get("useEndDate")).put("createTime", uc.get("createTime")).put("status", state(uc))
                .put("orderId", forOrder == null ? uc.optString("useOrderId") : forOrder.get("orderId")).put("useOrderId", uc.optString("useOrderId"))
                .put("useTime", uc.optString("useTime")).put("isChoose", forOrder != null && forOrder.getString("couponId").equals(uc.getString("id")));
    }
    /** Attaches coupon c (or none) to unpaid order o; the discount is at most the order's amount. */
    static void setCoupon(JSONObject o, JSONObject c) {
        JSONObject old = Store.find(Store.userCoupons, "id", o.optString("couponId"));
        if (old != null) old.put("useOrderId", "");
        o.put("couponId", c == null ? "" : c.get("id")).put("preferential", 0.0).put("editTime", Store.now());
        if (c == null) return;
        c.put("useOrderId", o.get("orderId"));
        o.put("preferential", Math.min(payable(o), Store.find(Store.coupons, "couponId", c.getString("couponId")).getDouble("price")));
    }

    /** Marks an unpaid order paid when the provider reports success for its full amount (scale: 0 yuan, 2 fen). */
    static Object notify(Req r, boolean success, String fee, int scale, String tradeNo) {
        JSONObject o = Store.find(Store.orders, "orderId", r.need("out_trade_no"));
        if (o == null) throw new Fail("1001");
        if (!success) return new JSONObject().put("orderId", o.get("orderId")).put("status", o.get("status"));
        if (o.getString("status").equals("0")) {
            if (fee != null && new BigDecimal(fee).compareTo(BigDecimal.valueOf(total(o)).movePointRight(scale)) != 0) throw new Fail("1014");
            String now = Store.now();
            o.put("status", "1").put("payTime", now).put("editTime", now).put("tradeNo", tradeNo == null ? Store.newId("T") : tradeNo);
            JSONObject uc = Store.find(Store.userCoupons, "id", o.optString("couponId"));
            if (uc != null) uc.put("status", "1").put("useTime", now);
            JSONObject c = Store.course(o.getString("courseId")), u = Store.user(o.getString("userId"));
            if (c != null && c.optBoolean("isReturnCoupon") && c.optDouble("couponPrice", 0) > 0) {
                JSONObject seller = Store.user(c.getString("userId"));
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 1);
                JSONObject t = new JSONObject().put("couponId", Store.newId("cp")).put("name", seller.get("name") + "返券").put("price", c.getDouble("couponPrice"))
                        .put("sellerId", seller.get("userId")).put("sellerType", "1").put("useSellerName", seller.get("name"))
                        .put("useStartDate", now.substring(0, 10)).put("useEndDate", new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()));
                Store.coupons.add(t);
                giveCoupon(u, t);
                o.put("couponMsg", "获得" + seller.get("name") + c.getInt("couponPrice") + "元优惠券");
            }
        }
        return new JSONObject().put("orderId", o.get("orderId")).put("status", o.get("status"));
    }

    /** Users with a paid order (status "1") for the course. */
    static List<JSONObject> signUps(String courseId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : Store.orders)
            if (o.getString("status").equals("1"))
                for (Object i : o.getJSONArray("items"))
                    if (((JSONObject) i).getString("courseId").equals(courseId) && !l.contains(Store.user(o.getString("userId")))) l.add(Store.user(o.getString("userId")));
        return l;
    }

    static void markCommented(JSONObject u, JSONObject seller, String orderId) {
        for (JSONObject o : Store.orders)
            if (o.getString("userId").equals(u.getString("userId")) && (orderId != null ? o.getString("orderId").equals(orderId)
                    : o.getString("status").equals("1") && o.getString("sellerId").equals(seller.getString("userId")))) o.put("isComment", true);
    }
}
