/*
 * End-to-end Robolectric tests cover the order screens, coupons, payment, refunds and ratings
 * against a live backend. The helpers also call that backend directly to place orders, mark them
 * paid and read their status. Each test logs in, prepares orders through post and get, and then
 * opens screens with start, which records every controller in started so the @After method can
 * destroy them. PayPersonalActivity hosts its lists in TabHost tabs, and the shadows below make
 * those tabs run real activities, which is what lets row and waitRow search the current tab's
 * window. As the assertions show, detailOf reports status "0" while an order is unpaid, "1" once
 * it is paid and "2" after a refund request.
 */
package com.caldarex.goodstudents;

import static com.caldarex.goodstudents.TestSupport.waitStarted;
import static com.caldarex.goodstudents.TestSupport.withSessionKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.entity.MessageItem;
import com.caldarex.goodstudents.pay.alipay.AlipayManage;
import com.caldarex.goodstudents.pay.message.PayManage;
import com.caldarex.goodstudents.pay.tabui.PayPersonalActivity;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Orders, coupons, payment, refunds and ratings, run against the replacement backend (bash stubs/start-servers.sh). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OrdersJobsTest.RealTabHost.class, OrdersJobsTest.RealTabSpec.class,
		OrdersJobsTest.TabActivities.class})
public class OrdersJobsTest {
	/*
	 * Robolectric's own TabHost shadow only records the tabs, and its ActivityThread can't launch an
	 * embedded activity. The first two empty shadows let the real TabHost run; TabActivities starts a
	 * tab's activity the way LocalActivityManager does (created and resumed, its window's decor view
	 * shown in the tab content; the tab left is paused), through Robolectric.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Robolectric makes one shadow per LocalActivityManager, so each PayPersonalActivity keeps its
	// own map of tab activities.
	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		/**
		 * Maps a tab id to the controller of that tab's activity, which is built once and reused
		 * on later switches.
		 */
		private final Map<String, ActivityController<? extends Activity>> tabs =
				new HashMap<String, ActivityController<? extends Activity>>();
		/**
		 * The resumed tab, or null before the first tab starts and after destruction.
		 */
		private ActivityController<? extends Activity> current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			ActivityController<? extends Activity> tab = tabs.get(id);
			// Only the tab being left is paused; reselecting the current tab pauses nothing.
			if (current != null && current != tab) {
				current.pause();
			}
			// On the first visit, the activity class named in the intent is built with that intent
			// and taken through create, start, postCreate and resume.
			if (tab == null) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				tab = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
				tabs.put(id, tab);
			} else if (tab != current) {
				tab.resume();
			}
			current = tab;
			return tab.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			// An id that was never started gives null.
			return tabs.containsKey(id) ? tabs.get(id).get() : null;
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			// The current tab is paused first, so every tab reaches stop from the paused state.
			// Clearing the map and current then leaves the manager empty.
			for (ActivityController<? extends Activity> tab : tabs.values()) {
				if (tab == current) {
					tab.pause();
				}
				tab.stop().destroy();
			}
			tabs.clear();
			current = null;
		}
	}

	// The base of every backend call; post and get append the call name to it.
	private static final String API = "http://api.tutor-platform.example/gtapi/app/";
	// Every controller that start built, in start order. Tests read it back, for example index 0
	// for the first screen or the last entry for the newest one.
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@After
	public void destroyActivities() {
		// PayManage is a singleton that only PayPersonalActivity.onDestroy resets
		TestSupport.destroyActivities(started);
	}

	// ---- what a user does ----

	@Test
	public void myOrdersListsUnpaidPaidAndRefundOrders() throws Exception {
		// Three orders, one for each tab: one unpaid, one paid, and one paid and then put into
		// refund through the backend.
		TestSupport.login("13900000002", "123456");
		String unpaid = makeOrder("k1");
		String paid = makeOrder("k3");
		markPaid(paid);
		String refund = makeOrder("k4");
		markPaid(refund);
		assertTrue(post("user_apply_refund", "orderId", refund, "refundField", "1").contains("true"));

		// The unfinished tab shows first, so its rows are awaited before the test switches tabs.
		PayPersonalActivity orders = start(PayPersonalActivity.class, null);
		View unpaidRow = waitRow(orders, unpaid);
		assertEquals("付款", text(unpaidRow, R.id.pay_unfinished_pay));
		assertEquals("初中数学提高班", text(unpaidRow, R.id.pay_unfinished_pay_title));
		assertEquals("王老师", text(unpaidRow, R.id.pay_unfinished_pay_name));
		// row searches only the current tab's shown rows, so null means the order is absent from
		// this tab.
		assertNull(row(orders, paid));

		// Each radio button selects a tab, and the rows then come from that tab's activity.
		orders.findViewById(R.id.radio_payment_complete).performClick();
		assertEquals("评价", text(waitRow(orders, paid), R.id.pay_unfinished_pay));
		assertNull(row(orders, unpaid));
		assertNull(row(orders, refund));

		orders.findViewById(R.id.radio_refund).performClick();
		View refundRow = waitRow(orders, refund);
		assertEquals("查看", text(refundRow, R.id.pay_unfinished_pay));
		// The refund state line is the backend's statusName after a tab, a middle dot and a tab.
		assertEquals("\t·\t" + detailOf(refund).getString("statusName"), text(refundRow, R.id.pay_unfinished_state));
		assertNull(row(orders, paid));
	}

	@Test
	public void swipeAnUnpaidRowAndDeleteIt() throws Exception {
		TestSupport.login("13900000002", "123456");
		String order = makeOrder("k1");
		PayPersonalActivity orders = start(PayPersonalActivity.class, null);
		View row = waitRow(orders, order);
		// The list lives in the current tab's activity, reached through
		// TabActivities.getCurrentActivity, not in PayPersonalActivity's own layout.
		ListView list = (ListView) orders.getLocalActivityManager().getCurrentActivity().findViewById(R.id.listv);

		// A 300-pixel leftward drag through the row's middle must scroll the row so that its
		// delete button shows.
		swipeLeft(list, row);
		assertTrue("the swipe shows the delete button", row.getScrollX() > 0);
		row.findViewById(R.id.button).performClick();
		TestSupport.waitFor("the row goes", () -> row(orders, order) == null);
		assertEquals("删除订单成功!", ShadowToast.getTextOfLatestToast());
		// A count of 3000 asks for the whole list, so a missing id means the order was really
		// deleted.
		assertFalse(get("get_user_order_list", "page", "1", "count", "3000").contains(order));
	}

	@Test
	public void payWithAlipayStaysUnpaid() throws Exception {
		TestSupport.login("13900000002", "123456");
		// The full order reply is handed over as payData, and the screen must then show its order
		// number, course and price.
		JSONObject reply = orderReply("k1");
		String order = orderIdOf(reply);
		SubmitPayActivity pay = start(SubmitPayActivity.class, new Intent()
				.putExtra("type", "organization").putExtra("payData", reply.toString()));
		String screen = TestSupport.screenText(pay);
		assertTrue(screen, screen.contains("订单号:" + order));
		assertTrue(screen, screen.contains("初中数学提高班"));
		assertTrue(screen, screen.contains("￥150.0"));

		pay.findViewById(R.id.submit_pay_activity_submit_pay).performClick();
		// Submitting without a payment method only shows a toast.
		assertEquals("请选择支付方式!", ShadowToast.getTextOfLatestToast());

		pay.findViewById(R.id.submit_pay_activity_payType_layout1).performClick();
		pay.findViewById(R.id.submit_pay_activity_submit_pay).performClick();
		// Here the Alipay attempt ends on a failed detail screen, and the backend keeps the order
		// at status "0".
		Activity detail = startNext(pay, PaySubmitDetailActivity.class);
		assertFailed(detail);
		assertEquals("0", detailOf(order).getString("status"));
	}

	@Test
	public void payWithWeChatFromAnUnpaidRowAnswersThroughWXPayEntry() throws Exception {
		TestSupport.login("13900000002", "123456");
		String order = makeOrder("k3");
		PayPersonalActivity orders = start(PayPersonalActivity.class, null);
		// The row's action button starts the payment from inside the unfinished tab's activity, so
		// the next intent is read from that activity.
		waitRow(orders, order).findViewById(R.id.pay_unfinished_pay).performClick();
		Activity unfinished = orders.getLocalActivityManager().getActivity(PayPersonalActivity.TAB_PAY_UNFINISHED);
		SubmitPayActivity pay = (SubmitPayActivity) startNext(unfinished, SubmitPayActivity.class);
		TestSupport.waitFor("the order is shown", () -> TestSupport.screenText(pay).contains("少儿英语口语"));

		pay.findViewById(R.id.submit_pay_activity_payType_layout2).performClick();
		// Choosing the second method must leave the Alipay box unticked.
		assertFalse(((android.widget.CheckBox) pay.findViewById(R.id.submit_pay_activity_payType_ali_checkBox)).isChecked());
		pay.findViewById(R.id.submit_pay_activity_submit_pay).performClick();
		// WeChat answers by starting the app's WXPayEntryActivity
		startNext(pay, WXPayEntryActivity.class);
		// The failed detail screen is still expected from the payment screen after the WeChat
		// entry activity.
		Activity detail = startNext(pay, PaySubmitDetailActivity.class);
		assertFailed(detail);
		assertEquals("0", detailOf(order).getString("status"));
	}

	@Test
	public void couponsInTheWalletAndWhenPaying() throws Exception {
		TestSupport.login("13900000001", "123456");
		MyCouponActivity wallet = start(MyCouponActivity.class, new Intent().putExtra("title", "我的钱包"));
		TestSupport.waitFor("the wallet lists the coupons", () -> TestSupport.screenText(wallet).contains("新用户立减券")
				&& TestSupport.screenText(wallet).contains("启明教育返券"));

		// The order is for a course that one of the wallet's coupons applies to.
		JSONObject reply = orderReply("k10");
		String order = orderIdOf(reply);
		// The finally block returns the coupon even when an assertion fails.
		try {
			SubmitPayActivity pay = start(SubmitPayActivity.class, new Intent()
					.putExtra("type", "organization").putExtra("payData", reply.toString()));
			pay.findViewById(R.id.submit_pay_activit_coupon_layout).performClick();
			// The picker is MyCouponActivity again, started with the exact intent the payment
			// screen asked for.
			Intent pick = shadowOf(pay).getNextStartedActivity();
			assertEquals("选择优惠劵", pick.getStringExtra("title"));
			MyCouponActivity coupons = start(MyCouponActivity.class, pick);
			TestSupport.waitFor("the order's coupons", () -> rowWithText(coupons, "启明教育返券") != null);
			rowWithText(coupons, "启明教育返券").performClick();
			// The title's right-hand button confirms the choice and finishes the picker.
			// receiveResult then hands the picker's result code and intent to the payment screen,
			// because the two screens were built separately.
			coupons.findViewById(R.id.all_title_other).performClick();
			assertTrue(coupons.isFinishing());
			shadowOf(pay).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
			// The screen must show the 50 discount and the reduced total of 1150.
			assertEquals("-￥50.0", text(pay.getWindow().getDecorView(), R.id.submit_pay_activity_couponUsePrice));
			assertEquals("￥1150.0", text(pay.getWindow().getDecorView(), R.id.submit_pay_activity_couponPrice));

			pay.findViewById(R.id.submit_pay_activity_payType_layout1).performClick();
			pay.findViewById(R.id.submit_pay_activity_submit_pay).performClick();
			Activity detail = startNext(pay, PaySubmitDetailActivity.class);
			assertFailed(detail);
			// user_use_coupon applied the coupon to the order before paying
			assertEquals(1150.0, detailOf(order).getDouble("totalPrice"), 0.001);
		} finally {
			// deleting the unpaid order gives the coupon back for the next run
			post("delete_user_order", "order_id", order);
		}
	}

	@Test
	public void paidOrderDetailShowsStatusSellerCourseAndContact() throws Exception {
		TestSupport.login("13900000002", "123456");
		String order = makeOrder("k1");
		markPaid(order);
		Activity detail = openPaidDetail(order);
		TextView state = (TextView) detail.findViewById(R.id.pay_submit_detail_activity_state);
		assertEquals("交易已成功", state.getText().toString());
		// Success shows in the opaque colour 0xFF009999, whereas assertFailed expects opaque red.
		assertEquals(0xFF009999, state.getCurrentTextColor());
		assertEquals("王老师", text(detail.getWindow().getDecorView(), R.id.submit_pay_activity_name));
		assertEquals(order, text(detail.getWindow().getDecorView(), R.id.pay_submit_detail_activity_payCode));
		assertEquals("申请退款", text(detail.getWindow().getDecorView(), R.id.personal_activity_again_submit));
		assertEquals("联系老师", text(detail.getWindow().getDecorView(), R.id.submit_pay_activity_contact));

		// The course block opens the teacher course screen for course k1.
		detail.findViewById(R.id.pay_submit_detail_activity_layout).performClick();
		Intent course = shadowOf(detail).getNextStartedActivity();
		assertEquals(TeacherCourseDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("k1", course.getStringExtra("courseId"));

		// On a teacher's order, contact opens the chat with the teacher's name, the teacher's user
		// id and the current session key.
		detail.findViewById(R.id.submit_pay_activity_contact).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivtiy.class.getName(), chat.getComponent().getClassName());
		assertEquals("王老师", chat.getStringExtra("teacherName"));
		assertEquals("13800000001", chat.getStringExtra("teacherUserId"));
		assertEquals(GoodStudentsApplication.getInstance().sessionKey, chat.getStringExtra("sessionKey"));

		// an organisation's course, paid on the payment screen: its detail dials the organisation
		JSONObject reply = orderReply("k10");
		SubmitPayActivity pay = start(SubmitPayActivity.class, new Intent()
				.putExtra("type", "organization").putExtra("payData", reply.toString()));
		pay.findViewById(R.id.submit_pay_activity_payType_layout1).performClick();
		pay.findViewById(R.id.submit_pay_activity_submit_pay).performClick();
		markPaid(orderIdOf(reply)); // the provider's notify comes before the app asks for the order
		Activity paid = startNext(pay, PaySubmitDetailActivity.class);
		assertEquals("交易已成功", text(paid.getWindow().getDecorView(), R.id.pay_submit_detail_activity_state));
		assertEquals("联系机构", text(paid.getWindow().getDecorView(), R.id.submit_pay_activity_contact));
		paid.findViewById(R.id.submit_pay_activity_contact).performClick();
		// On an organisation's order, contact dials the organisation's number with ACTION_DIAL.
		Intent dial = shadowOf(paid).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-60000001", dial.getDataString());
	}

	@Test
	public void applyForARefundMovesTheOrderToTheRefundTab() throws Exception {
		TestSupport.login("13900000002", "123456");
		String order = makeOrder("k4");
		markPaid(order);
		Activity detail = openPaidDetail(order);
		detail.findViewById(R.id.personal_activity_again_submit).performClick();
		// The refund button opens ApplyRefundPayActivity, whose screen shows the order number.
		Activity refund = startNext(detail, ApplyRefundPayActivity.class);
		assertTrue(TestSupport.screenText(refund).contains("订单号:" + order));

		refund.findViewById(R.id.refund_pay_activity_submit_apply).performClick();
		assertEquals("请选择退款原因!", ShadowToast.getTextOfLatestToast());

		// Once a reason is chosen, the submit goes through: the screen finishes, a success toast
		// appears and the backend status turns to "2".
		refund.findViewById(R.id.refund_pay_activity_NoTime_layout1).performClick();
		refund.findViewById(R.id.refund_pay_activity_submit_apply).performClick();
		TestSupport.waitFor("the refund is applied", refund::isFinishing);
		assertEquals("申请退款成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("2", detailOf(order).getString("status"));

		// Index 0 is the order list that openPaidDetail started first, still alive under the
		// detail and refund screens.
		PayPersonalActivity orders = (PayPersonalActivity) started.get(0).get();
		// the broadcast makes the order screen load the orders again
		TestSupport.waitFor("the reload", () -> PayManage.getInstance(orders).getPayList("2").stream()
				.anyMatch(i -> i.orderId.equals(order)));
		// The tab is switched only after the reload has put the order in the refund list, so its
		// row is there to find.
		orders.findViewById(R.id.radio_refund).performClick();
		assertEquals("\t·\t" + detailOf(order).getString("statusName"), text(waitRow(orders, order), R.id.pay_unfinished_state));
	}

	@Test
	public void rateTheTeacherOfAPaidOrder() throws Exception {
		TestSupport.login("13900000002", "123456");
		String order = makeOrder("k1");
		markPaid(order);
		PayPersonalActivity orders = start(PayPersonalActivity.class, null);
		orders.findViewById(R.id.radio_payment_complete).performClick();
		waitRow(orders, order).findViewById(R.id.pay_unfinished_pay).performClick();
		Activity complete = orders.getLocalActivityManager().getActivity(PayPersonalActivity.TAB_PAY_COMPLETE);
		// On the complete tab, the row's action button starts the comment screen from the complete
		// tab's activity.
		Intent rate = shadowOf(complete).getNextStartedActivity();
		assertEquals(TeacherWriteCommentActivity.class.getName(), rate.getComponent().getClassName());
		assertEquals("王老师", rate.getStringExtra("teacherName"));
		assertEquals("t1", rate.getStringExtra("teacherUserId"));
	}


	// ---- rules these rest on ----

	@Test
	public void alipaySignatureVerifiesWithTheConfiguredPublicKey() throws Exception {
		TestSupport.login("13900000002", "123456");
		// The config reply carries the key pair and the notify url under data.
		JSONObject config = new JSONObject(get("Calipay_app_config")).getJSONObject("data");
		MessageItem item = new MessageItem();
		item.orderId = "o-1";
		item.courseName = "课程";
		item.totalPrice = 12.5;
		// The order info must quote the order id and print the price with two decimals: 12.5
		// becomes "12.50".
		String info = AlipayManage.getNewOrderInfo(item);
		assertTrue(info, info.contains("out_trade_no=\"o-1\"") && info.contains("total_fee=\"12.50\""));
		String sign = AlipayManage.sign(info, config.getString("private_key_string"));
		// The signature is checked as SHA-1 with RSA, using the public key decoded from its Base64
		// X.509 form, over the same UTF-8 bytes that were signed.
		Signature verify = Signature.getInstance("SHA1WithRSA");
		verify.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
				Base64.decode(config.getString("public_key_string"), Base64.DEFAULT))));
		verify.update(info.getBytes("UTF-8"));
		assertTrue(verify.verify(Base64.decode(sign, Base64.DEFAULT)));
	}

	@Test
	public void refundForAnOtherReasonNeedsAnExplanation() throws Exception {
		TestSupport.login("13900000002", "123456");
		String order = makeOrder("k3");
		markPaid(order);
		Activity detail = openPaidDetail(order);
		detail.findViewById(R.id.personal_activity_again_submit).performClick();
		Activity refund = startNext(detail, ApplyRefundPayActivity.class);
		// The fourth reason is the free-text one. Submitting it with no explanation only shows a
		// toast and leaves the order paid, at status "1".
		refund.findViewById(R.id.refund_pay_activity_other_layout4).performClick();
		refund.findViewById(R.id.refund_pay_activity_submit_apply).performClick();
		assertEquals("请填写退款说明!", ShadowToast.getTextOfLatestToast());
		assertEquals("1", detailOf(order).getString("status"));
	}

	@Test
	public void refundOrderDetailShowsRefundInProgressWithoutActions() throws Exception {
		TestSupport.login("13900000002", "123456");
		String order = makeOrder("k3");
		markPaid(order);
		// The refund is requested straight through the backend, and the detail is then opened from
		// the refund tab's next intent.
		post("user_apply_refund", "orderId", order, "refundField", "2");
		PayPersonalActivity orders = start(PayPersonalActivity.class, null);
		orders.findViewById(R.id.radio_refund).performClick();
		waitRow(orders, order).findViewById(R.id.pay_unfinished_pay).performClick();
		Activity refundTab = orders.getLocalActivityManager().getActivity(PayPersonalActivity.TAB_PAY_REFUND);
		Activity detail = start(PaySubmitDetailActivity.class, shadowOf(refundTab).getNextStartedActivity());
		assertEquals("退款处理中", text(detail.getWindow().getDecorView(), R.id.pay_submit_detail_activity_state));
		// A refund in progress hides the refund button entirely (GONE) rather than just disabling
		// it.
		assertEquals(View.GONE, detail.findViewById(R.id.personal_activity_again_submit).getVisibility());
	}

	@Test
	public void aTabResumedAsTheOrdersReloadListsEachOrderOnce() throws Exception {
		TestSupport.login("13900000002", "123456");
		String paid = makeOrder("k3");
		markPaid(paid);
		String refund = makeOrder("k4");
		markPaid(refund);
		post("user_apply_refund", "orderId", refund, "refundField", "1");
		String unpaid = makeOrder("k1");
		PayPersonalActivity orders = start(PayPersonalActivity.class, null);
		waitRow(orders, unpaid);
		// The three arrays are parallel: index i names a tab's radio button, its tab tag and its
		// PayManage list type. Index 2, the unfinished tab, uses the listv list.
		int[] radios = {R.id.radio_payment_complete, R.id.radio_refund, R.id.radio_unfinished};
		String[] tabs = {PayPersonalActivity.TAB_PAY_COMPLETE, PayPersonalActivity.TAB_PAY_REFUND,
				PayPersonalActivity.TAB_PAY_UNFINISHED};
		String[] types = {PayManage.PAY_TYPE_COMPLETE, PayManage.PAY_TYPE_REFUND, PayManage.PAY_TYPE_UNFINISHED};
		for (int i = 0; i < 3; i++) {
			// the tab resumes and the pay manager reports its reload at the same time
			orders.findViewById(radios[i]).performClick();
			((PayManage.OnPayDetailLoadingListener) orders.getLocalActivityManager().getActivity(tabs[i])).success();
			TestSupport.idleFor(500);
			View content = orders.getLocalActivityManager().getActivity(tabs[i]).getWindow().getDecorView();
			ListView list = (ListView) (i == 2 ? content.findViewById(R.id.listv) : content.findViewById(R.id.listview));
			// Each adapter must hold exactly as many entries as PayManage's list of that type, so
			// no order appears twice.
			assertEquals(tabs[i], PayManage.getInstance(orders).getPayList(types[i]).size(), list.getAdapter().getCount());
		}
	}

	@Test
	public void theOrderDetailKeepsItsOrderWhenTheDeviceTurns() throws Exception {
		TestSupport.login("13900000002", "123456");
		String order = makeOrder("k1");
		markPaid(order);
		openPaidDetail(order);
		// The last controller in started is the detail that openPaidDetail opened.
		ActivityController<?> detail = started.get(started.size() - 1);
		// recreate destroys the activity and builds a new one, as a configuration change would,
		// and the new instance must still show the same order.
		detail.recreate();
		assertEquals(order, text(detail.get().getWindow().getDecorView(), R.id.pay_submit_detail_activity_payCode));
	}

	// ---- helpers ----

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup takes the activity to resumed and visible. The 200 ms idle lets the work it posted
		// run before the test reads its views.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		started.add(controller);
		TestSupport.idleFor(200);
		return controller.get();
	}

	/** Waits until from starts an activity of cls, then starts it with that intent. */
	private Activity startNext(Activity from, Class<? extends Activity> cls) {
		return start(cls, waitStarted(from, cls));
	}

	private Activity openPaidDetail(String order) {
		PayPersonalActivity orders = start(PayPersonalActivity.class, null);
		orders.findViewById(R.id.radio_payment_complete).performClick();
		// Clicking the paid row itself, not its action button, opens the detail from the complete
		// tab's activity.
		waitRow(orders, order).performClick();
		Activity complete = orders.getLocalActivityManager().getActivity(PayPersonalActivity.TAB_PAY_COMPLETE);
		return startNext(complete, PaySubmitDetailActivity.class);
	}

	private static void assertFailed(Activity detail) {
		TextView state = (TextView) detail.findViewById(R.id.pay_submit_detail_activity_state);
		// Failure shows fixed text in opaque red.
		assertEquals("交易失败!", state.getText().toString());
		assertEquals(0xFFFF0000, state.getCurrentTextColor());
	}

	/** The shown row of the current tab's list for that order, or null. */
	private static View row(ActivityGroup orders, String orderId) {
		// The tab host's current tag picks which tab activity to search. The unfinished tab's list
		// is listv, and the others use listview.
		View content = orders.getLocalActivityManager()
				.getActivity(PayPersonalActivity.tabHost.getCurrentTabTag()).getWindow().getDecorView();
		ListView list = (ListView) (content.findViewById(R.id.listv) != null ? content.findViewById(R.id.listv)
				: content.findViewById(R.id.listview));
		// Only rows the ListView has laid out are searched, so a row that is not laid out counts
		// as missing.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			// Rows are matched by their order code text: the label, then a tab, then the id.
			if (("订单号:\t" + orderId).equals(text(child, R.id.pay_unfinished_pay_code))) {
				return child;
			}
		}
		return null;
	}

	private static View waitRow(ActivityGroup orders, String orderId) {
		// The lookup is repeated after the wait because the lambda can only report a boolean.
		TestSupport.waitFor("the row of " + orderId, () -> row(orders, orderId) != null);
		return row(orders, orderId);
	}

	private static View rowWithText(Activity activity, String name) {
		// Coupon rows are matched exactly by their rule text, among pullDownListView1's laid-out
		// rows.
		ListView list = (ListView) activity.findViewById(R.id.pullDownListView1);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(text(list.getChildAt(i), R.id.coupon_item_coupon_rule))) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(View parent, int id) {
		TextView view = (TextView) parent.findViewById(id);
		// A missing view gives null instead of throwing, so the assertion that compares the text
		// fails on it.
		return view == null ? null : view.getText().toString();
	}

	/** A finger moving left along the row. */
	private static void swipeLeft(ListView list, View row) {
		// The y coordinate is the row's middle. The x coordinate goes from 10 pixels inside the
		// right edge to 310 inside it, so on a 480-wide list it moves from 470 to 170.
		TestSupport.swipe(list, row.getTop() + row.getHeight() / 2f, list.getWidth() - 10, list.getWidth() - 310);
	}

	// ---- set-up through the backend, as the course pages and the payment provider would ----

	private static String post(String name, String... kv) {
		// Adds the session key to the key-value pairs and posts them to API plus the call name.
		return HttpReq.post(API + name, withSessionKey(kv));
	}

	private static String get(String name, String... kv) {
		StringBuilder url = new StringBuilder(API + name);
		for (Map.Entry<String, String> e : withSessionKey(kv).entrySet()) {
			// The first parameter gets '?' and the later ones '&', so get("x", "page", "1") builds
			// x?page=1, followed by the session key entry in the map's order.
			url.append(url.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(e.getValue());
		}
		return HttpReq.doGet(url.toString());
	}

	private static JSONObject orderReply(String courseId) throws Exception {
		// The cart holds one item of the given course with a quantity of one, and the reply must
		// contain the success message.
		JSONObject reply = new JSONObject(post("sumbit_user_order", "cartDataJson",
				"[{\"courseId\":\"" + courseId + "\",\"num\":\"1\"}]"));
		assertTrue(reply.toString(), reply.toString().contains("下单成功"));
		return reply;
	}

	private static String orderIdOf(JSONObject reply) throws Exception {
		// The order id sits at data.order.orderId in the reply.
		return reply.getJSONObject("data").getJSONObject("order").getString("orderId");
	}

	private static String makeOrder(String courseId) throws Exception {
		return orderIdOf(orderReply(courseId));
	}

	/** The payment provider's call to the notify_url named by the Alipay config. */
	private static void markPaid(String orderId) throws Exception {
		// Reads the notify url from the Alipay config, then posts what the provider would send for
		// a successful trade: the order id as out_trade_no, a trade number of T plus the id, and
		// TRADE_SUCCESS.
		String notifyUrl = new JSONObject(get("Calipay_app_config")).getJSONObject("data").getString("notify_url");
		Map<String, String> map = new HashMap<String, String>();
		map.put("out_trade_no", orderId);
		map.put("trade_no", "T" + orderId);
		map.put("trade_status", "TRADE_SUCCESS");
		String reply = HttpReq.post(notifyUrl, map);
		assertTrue(reply, reply.contains("true"));
		// Confirms that the backend reports status "1" before any screen asks for the order.
		assertEquals("1", detailOf(orderId).getString("status"));
	}

	private static JSONObject detailOf(String orderId) throws Exception {
		JSONObject reply = new JSONObject(get("get_user_order_detail", "orderId", orderId));
		// Fails the test unless result is true, then returns the data object.
		assertTrue(reply.toString(), reply.getBoolean("result"));
		return reply.getJSONObject("data");
	}
}
