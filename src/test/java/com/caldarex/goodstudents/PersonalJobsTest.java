/*
 * Drives the personal-centre screen, the full lists of followed teachers and courses, and the web
 * page screen under Robolectric, against a backend reached over HTTP. Before each test, the
 * account logs in through TestSupport and unfollows everything it follows. That lets each test
 * build its own follow state with changeCollect, whose single server call both follows and
 * unfollows. Activities are built through start, which records each controller so the @After step
 * can destroy them in one place. Screens load their data in the background, so assertions first
 * wait with TestSupport.waitFor or idleFor and then read the views.
 */
package com.caldarex.goodstudents;

import static com.caldarex.goodstudents.TestSupport.assertStarted;
import static com.caldarex.goodstudents.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.pay.tabui.PayPersonalActivity;
import com.caldarex.goodstudents.slidingmenu.activity.PersonalFragmentActivity;
import com.caldarex.goodstudents.sort.util.CharacterParser;
import com.caldarex.goodstudents.sort.util.SortModel;
import com.caldarex.goodstudents.ui.demand.DemandWriteActivity;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.view.PullDownListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The personal centre and rules of the web page, run against the replacement backend
 * (bash stubs/start-servers.sh).
 * The user is 李同学 (t2): no other test logs in as t2, so its follows are this test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {
	/**
	 * Base of every endpoint used here: changeCollect and follows append the endpoint name
	 * directly, so the value must keep its trailing slash.
	 */
	private static final String API = "http://api.example/gtapi/app/";
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/**
	 * Runs before every test; the unfollow loop below relies on the login having set the
	 * application's session key first.
	 */
	@Before
	public void logInWithNoFollows() throws Exception {
		// Sets the app's own session, which session() later reads for every direct server call.
		TestSupport.login("13800000002", "123456");
		// Kind 3 asks get_collect_user_list and kind 4 asks get_collect_course_list (see follows);
		// each list is emptied by calling change_collect once per row.
		for (String kind : new String[] { "3", "4" }) {
			// Only the first page of up to 100 rows is read, so an account with more follows of
			// one kind keeps the rest.
			JSONArray list = follows(kind);
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				// A kind-3 row is sent back with its own type field, since change_collect takes
				// the row's type (1 or 3 in these tests) and its collectId. A course row is always
				// sent as type 4 with its courseId.
				changeCollect(kind.equals("4") ? "4" : item.getString("type"),
						item.getString(kind.equals("4") ? "courseId" : "collectId"));
			}
		}
	}

	/**
	 * Destroys whatever start built, even when the test failed part way.
	 */
	@After
	public void destroyActivities() {
		TestSupport.destroyActivities(started);
	}

	// ---- what a user does ----

	@Test
	public void myPageShowsProfileFollowsAndOpensEverything() throws Exception {
		// One teacher follow, one follow of type 1 and one course: the gallery should show two
		// avatars and the course list one row.
		changeCollect("3", "t1");
		changeCollect("1", "o1");
		changeCollect("4", "k1");
		// The page is built only after the follows exist at the server, so its first fetch already
		// sees them.
		PersonalFragmentActivity page = start(PersonalFragmentActivity.class, new Intent());
		AdapterView<?> teachers = (AdapterView<?>) page.findViewById(R.id.personal_activity_gallery);
		ListView courses = (ListView) page.findViewById(R.id.personal_activity_listview);
		// The adapters stay null until the replies arrive, so each is null-checked before its
		// count is read.
		TestSupport.waitFor("follows", () -> teachers.getAdapter() != null && teachers.getAdapter().getCount() == 2
				&& courses.getAdapter() != null && courses.getAdapter().getCount() == 1);
		assertEquals("个人中心", text(page, R.id.all_title_Title));
		assertEquals("李同学", text(page, R.id.personal_activity_name));
		// The sex icon is checked through the shadow, by the resource id the drawable was created
		// from.
		assertEquals(R.drawable.page_login_girl01, shadowOf(((android.widget.ImageView) page
				.findViewById(R.id.personal_activity_sex)).getDrawable()).getCreatedFromResId());
		// The background counts as loaded once the image loader's memory cache holds a bitmap for
		// that image uri.
		TestSupport.waitFor("background image", () -> !MemoryCacheUtils.findCachedBitmapsForImageUri(
				"https://api.example/gtapi/img/intro.png", ImageLoader.getInstance().getMemoryCache()).isEmpty());
		// The counter reads label, tab, middle dot, tab, count; here the count is 2 for the two
		// follows of types 3 and 1.
		assertEquals("我关注的老师\t·\t2", text(page, R.id.personal_activity_guanzu));
		assertTrue(TestSupport.screenText(page).contains("初中数学提高班"));

		// newest follow first: o1, then t1; a tap on the second avatar
		View second = teachers.getChildAt(1);
		// Centre of the child in the gallery's coordinates, e.g. left 100 and right 200 give x
		// 150.
		float x = (second.getLeft() + second.getRight()) / 2f, y = (second.getTop() + second.getBottom()) / 2f;
		long now = android.os.SystemClock.uptimeMillis();
		// A real touch pair, a down and then an up 50 ms later at the same point, so the item
		// click goes through the gallery's own touch handling.
		teachers.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		teachers.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Gives the gallery time to turn the touch into an item click before the started intent is
		// read.
		TestSupport.idleFor(500);
		// Newest first puts t1 at the second position, so its extras are the ones checked.
		Intent teacher = shadowOf(page).getNextStartedActivity();
		assertEquals(TeacherIntroduceActivity.class.getName(), teacher.getComponent().getClassName());
		assertEquals("t1", teacher.getStringExtra("userId"));
		assertEquals("王老师", teacher.getStringExtra("name"));
		assertEquals("老师", teacher.getStringExtra("teacherType"));

		// Each assertOpens clicks the view and passes the page to TestSupport.assertStarted with
		// the expected class, returning the intent so its extras can be checked.
		assertOpens(page, R.id.all_title_other, SetingsActivity.class);
		assertOpens(page, R.id.personal_activity_pay, PayPersonalActivity.class);
		assertEquals("我的钱包", assertOpens(page, R.id.personal_activity_coupon, MyCouponActivity.class)
				.getStringExtra("title"));
		assertOpens(page, R.id.personal_activity_guanzu, GoodStudentsAllCollectTeacherActivity.class);
		assertOpens(page, R.id.personal_activity_course, GoodStudentsMessageActivity.class);
		assertOpens(page, R.id.personal_activity_task, DemandWriteActivity.class);
		assertOpens(page, R.id.personal_activity_layout, CollectAllCourseActivity.class);

		// the menu opens by a swipe to the right anywhere and closes by one back
		View frame = page.getSlidingMenu();
		// Five-step swipe from the middle to 10 px short of the right edge; the same path reversed
		// must close the menu again.
		TestSupport.swipe(frame, 5, frame.getWidth() / 2f, frame.getWidth() - 10);
		assertTrue(page.getSlidingMenu().isMenuShowing());
		TestSupport.swipe(frame, 5, frame.getWidth() - 10, frame.getWidth() / 2f);
		assertFalse(page.getSlidingMenu().isMenuShowing());
		// Reopened so the menu's own rows can be clicked in the checks that follow.
		TestSupport.swipe(frame, 5, frame.getWidth() / 2f, frame.getWidth() - 10);
		assertOpens(page, R.id.left_collect_layout, TaskPersonalActivity.class);
		assertOpens(page, R.id.left_comment_layout, GoodStudentsMessageActivity.class);
		assertOpens(page, R.id.left_comment_payPersonal_layout, PayPersonalActivity.class);
		assertOpens(page, R.id.left_comment_setting_layout, SetingsActivity.class);
		assertOpens(page, R.id.personal_fragment_about, AboutActivity.class);
		// This menu row opens nothing and finishes the page itself.
		page.findViewById(R.id.left_grade_layout).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void allFollowedTeachersSortedByPinyin() throws Exception {
		changeCollect("3", "t1"); // 王老师
		changeCollect("3", "t3"); // 张老师
		changeCollect("1", "o1"); // 启明教育
		changeCollect("1", "o2"); // 星光艺术学校
		// Four follows of types 3 and 1 together; the list shows all of them in one sorted list.
		Activity all = start(GoodStudentsAllCollectTeacherActivity.class, new Intent());
		ListView list = (ListView) all.findViewById(R.id.country_lvcountry);
		// Unlike on the personal page, the adapter is read without a null check, so this screen
		// must set its adapter during setup.
		TestSupport.waitFor("teachers", () -> list.getAdapter().getCount() == 4);
		assertEquals("我关注的老师", text(all, R.id.all_title_Title));
		String screen = TestSupport.screenText(all);
		// Order by pinyin initial, Q, W, X then Z, checked by where each name first appears in the
		// screen text.
		assertTrue(screen, screen.indexOf("启明教育") < screen.indexOf("王老师")
				&& screen.indexOf("王老师") < screen.indexOf("星光艺术学校")
				&& screen.indexOf("星光艺术学校") < screen.indexOf("张老师"));
		// The second row is the first of its letter group, so it carries the group header W.
		assertEquals("W", text(list.getChildAt(1), R.id.catalog));

		// the side bar's Z jumps to 张老师
		TextView z = (TextView) ((android.view.ViewGroup) all.findViewById(R.id.sidrbar)).getChildAt(25);
		assertEquals("Z", z.getText().toString());
		z.performClick();
		TestSupport.idleFor(100);
		// If the list has no selected position, as after a jump in touch mode, the first visible
		// row is used instead; either must be 3, the fourth and last entry.
		assertEquals(3, list.getSelectedItemPosition() == AdapterView.INVALID_POSITION
				? list.getFirstVisiblePosition() : list.getSelectedItemPosition());

		// Row 0 is the type-1 follow, so the teacher screen is opened with the institution type.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent teacher = shadowOf(all).getNextStartedActivity();
		assertEquals(TeacherIntroduceActivity.class.getName(), teacher.getComponent().getClassName());
		assertEquals("o1", teacher.getStringExtra("userId"));
		assertEquals("机构", teacher.getStringExtra("teacherType"));
	}

	@Test
	public void allCollectedCoursesFollowUnfollows() throws Exception {
		// Three course follows, added in this order; the screen is expected to list them newest
		// first.
		changeCollect("4", "k1");
		changeCollect("4", "k2");
		changeCollect("4", "k10");
		Activity all = start(CollectAllCourseActivity.class, new Intent());
		ListView list = (ListView) all.findViewById(R.id.all_collect_course_listview);
		// The list's adapter is expected to exist as soon as setup returns, hence no null check.
		TestSupport.waitFor("courses", () -> list.getAdapter().getCount() == 3);
		assertEquals("我关注的课程", text(all, R.id.all_title_Title));
		String screen = TestSupport.screenText(all);
		assertTrue(screen, screen.indexOf("暑期初中数学精品班") < screen.indexOf("高中数学一对一")
				&& screen.indexOf("高中数学一对一") < screen.indexOf("初中数学提高班"));

		// Position 1 is the second row shown, which is k2.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent course = shadowOf(all).getNextStartedActivity();
		assertEquals(TeacherCourseDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("k2", course.getStringExtra("courseId"));
		assertEquals("高中数学一对一", course.getStringExtra("courseName"));

		// unfollowed on the course screen, which then broadcasts UPDATE_COURSE_LIST
		changeCollect("4", "k2");
		all.sendBroadcast(new Intent(BroadcastActionConfig.UPDATE_COURSE_LIST));
		TestSupport.waitFor("list updated", () -> list.getAdapter().getCount() == 2);
		assertFalse(TestSupport.screenText(all).contains("高中数学一对一"));
	}

	@Test
	public void demandFormOpensFromMyPageAndGoesBack() {
		// With no follows at all, the form is still reachable from the personal page.
		PersonalFragmentActivity page = start(PersonalFragmentActivity.class, new Intent());
		Intent intent = assertOpens(page, R.id.personal_activity_task, DemandWriteActivity.class);
		// The form is built from the intent the page actually started, so any extras it carries
		// are the ones under test.
		Activity form = start(DemandWriteActivity.class, intent);
		assertEquals("找老师", text(form, R.id.all_title_Title));
		assertEquals("发布", text(form, R.id.all_title_other));
		// The back button in the title bar must finish the form.
		form.findViewById(R.id.all_title_back).performClick();
		assertTrue(form.isFinishing());
	}

	// ---- rules these rest on ----

	@Test
	public void courseLinkFollowsTheCoursesNotTheTeachers() throws Exception {
		// no followed teacher, one followed course: "view all" still opens the courses
		changeCollect("4", "k1");
		// Only a course follow exists, so the teacher gallery comes back empty while the course
		// list does not.
		PersonalFragmentActivity page = start(PersonalFragmentActivity.class, new Intent());
		ListView courses = (ListView) page.findViewById(R.id.personal_activity_listview);
		AdapterView<?> teachers = (AdapterView<?>) page.findViewById(R.id.personal_activity_gallery);
		// Both replies must have arrived; the extra idle lets the page handle anything posted
		// after setting the adapters.
		TestSupport.waitFor("replies", () -> courses.getAdapter() != null && teachers.getAdapter() != null);
		TestSupport.idleFor(300);
		// Count 0 confirms the teacher list really is empty before the course link is tested.
		assertEquals("我关注的老师\t·\t0", text(page, R.id.personal_activity_guanzu));
		assertOpens(page, R.id.personal_activity_layout, CollectAllCourseActivity.class);
	}

	@Test
	public void noCoursesLeavesTheLinkInactive() {
		// The opposite case: one teacher and no course.
		changeCollect("3", "t1");
		PersonalFragmentActivity page = start(PersonalFragmentActivity.class, new Intent());
		ListView courses = (ListView) page.findViewById(R.id.personal_activity_listview);
		AdapterView<?> teachers = (AdapterView<?>) page.findViewById(R.id.personal_activity_gallery);
		TestSupport.waitFor("replies", () -> courses.getAdapter() != null && teachers.getAdapter() != null
				&& teachers.getAdapter().getCount() == 1);
		TestSupport.idleFor(300);
		// With no followed course, tapping the link starts no activity at all.
		page.findViewById(R.id.personal_activity_layout).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void offlineTheFollowsComeFromTheCache() {
		// The first page runs online so its replies are stored; the second page, built offline,
		// must show the same follows.
		changeCollect("3", "t1");
		changeCollect("4", "k1");
		PersonalFragmentActivity online = start(PersonalFragmentActivity.class, new Intent());
		AdapterView<?> fetched = (AdapterView<?>) online.findViewById(R.id.personal_activity_gallery);
		TestSupport.waitFor("follows", () -> fetched.getAdapter() != null && fetched.getAdapter().getCount() == 1);
		// Lets the online page finish handling both replies before the network goes off.
		TestSupport.idleFor(300);
		// TestSupport.offline returns the previous network info, which this test does not need.
		TestSupport.offline();

		PersonalFragmentActivity offline = start(PersonalFragmentActivity.class, new Intent());
		AdapterView<?> teachers = (AdapterView<?>) offline.findViewById(R.id.personal_activity_gallery);
		ListView courses = (ListView) offline.findViewById(R.id.personal_activity_listview);
		// The adapters still appear while offline, which can only come from what the first page
		// stored.
		TestSupport.waitFor("cached follows", () -> teachers.getAdapter() != null && courses.getAdapter() != null);
		assertEquals(1, teachers.getAdapter().getCount());
		assertTrue(TestSupport.screenText(offline).contains("初中数学提高班"));
	}

	@Test
	public void collectedCoursesListStaysInStepWithItsAdapter() throws Exception {
		// Two courses, then one unfollowed at the server, so the reload brings the list from 2
		// rows to 1.
		changeCollect("4", "k1");
		changeCollect("4", "k2");
		Activity all = start(CollectAllCourseActivity.class, new Intent());
		ListView list = (ListView) all.findViewById(R.id.all_collect_course_listview);
		TestSupport.waitFor("courses", () -> list.getAdapter().getCount() == 2);
		changeCollect("4", "k2");
		all.sendBroadcast(new Intent(BroadcastActionConfig.UPDATE_COURSE_LIST));
		// the main thread's tasks one at a time until the reply is shown: after each, the list view knows
		// its adapter's count (a list view whose adapter changed unnoticed throws on its next layout or tap)
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Twenty-second limit on the step-by-step run.
		long end = System.currentTimeMillis() + 20000;
		// The loop ends once the list view reports the single remaining row.
		while (list.getCount() != 1 && System.currentTimeMillis() < end) {
			// A task runs only if one is queued; the sleep gives the background fetch time to
			// reply.
			if (!main.isIdle()) {
				main.runOneTask();
			}
			Thread.sleep(50);
			// The check runs after every step, so a moment where the adapter has changed but the
			// list view has not been told fails right away.
			assertEquals("list view told", list.getAdapter().getCount(), list.getCount());
		}
		assertEquals(1, list.getAdapter().getCount());
		// After the one-row count, the remaining course must also appear on screen.
		TestSupport.idleFor(100);
		assertTrue(TestSupport.screenText(all).contains("初中数学提高班"));
	}

	@Test
	public void collectedCoursesScrolledOfflineLoadTheNextPageLater() {
		// Nine course follows, and the test expects all nine on the first load.
		for (String id : new String[] { "k1", "k2", "k3", "k4", "k10", "k11", "k12", "k20", "k21" }) {
			changeCollect("4", id);
		}
		Activity all = start(CollectAllCourseActivity.class, new Intent());
		PullDownListView list = (PullDownListView) all.findViewById(R.id.all_collect_course_listview);
		View footer = all.findViewById(R.id.course_detail_activity_more);
		TestSupport.waitFor("courses", () -> list.getAdapter().getCount() == 9);
		// The network info is kept so online() can restore the same connection later.
		NetworkInfo network = TestSupport.offline();
		// The last row is selected, then an idle scroll state (0) is reported, which is when the
		// list checks whether the end was reached.
		list.setSelection(8);
		TestSupport.idleFor(200);
		list.onScrollStateChanged(list, 0);
		TestSupport.idleFor(100);
		// Offline, the footer stays hidden and no page is requested.
		assertEquals(View.GONE, footer.getVisibility());

		TestSupport.online(network);
		list.onScrollStateChanged(list, 0);
		// Back online, the same idle report shows the footer at once, before any reply arrives.
		assertEquals(View.VISIBLE, footer.getVisibility());
		// The footer hides again when the next page's reply has been handled; the count stays 9
		// because all nine follows arrived on the first page.
		TestSupport.waitFor("the next page", () -> footer.getVisibility() == View.GONE);
		assertEquals(9, list.getAdapter().getCount());
	}

	@Test
	public void webPageCallsTheAppThroughItsBridge() throws Exception {
		// The web screen takes its page and title from the extras built by webPage.
		WebActivity web = start(WebActivity.class, webPage());
		WebView view = (WebView) web.findViewById(R.id.webview);
		// The page's script reaches the app through the object registered under this name on the
		// WebView.
		Object bridge = shadowOf(view).getJavascriptInterface("favorlife");
		// fromPage calls the bridge the way a script would, allowing only methods annotated for
		// JavaScript.
		fromPage(bridge, "setTitle", "优惠券使用说明");
		String other = "https://www.school.example/userAgreementForMobile.php";
		fromPage(bridge, "gotoUrl", other);
		// The title and the load are checked only after the main looper idles, so any work the
		// bridge posts to the UI thread has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("优惠券使用说明", text(web, R.id.all_title_Title));
		assertEquals(other, shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void webPageLinkAndImageSaveLeaveNoDialogOrThread() throws Exception {
		WebActivity web = start(WebActivity.class, webPage());
		WebView view = (WebView) web.findViewById(R.id.webview);
		// a link followed before the first page has loaded; the link's page loads
		shadowOf(view).performSuccessfulPageLoadClientCallbacks();
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
				"https://www.school.example/userAgreementForMobile.php");
		TestSupport.idleFor(100);
		// Any dialog shown during these loads must be closed by now.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}

		String image = "https://api.example/gtapi/img/intro.png";
		// Makes the long press land on an image at this uri; the dialog's neutral button then
		// starts the save.
		shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
		shadowOf(view).getOnLongClickListener().onLongClick(view);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// String.valueOf turns a missing toast into "null", so the check waits instead of
		// throwing.
		TestSupport.waitFor("saved", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载完成"));
		// The file is named after the uri's last path segment and must not be empty.
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"intro.png").length() > 0);
		// Scans every live thread's stack for frames in WebActivity's nested or anonymous classes
		// (name with a $); the wait passes once none remain, within 3000 ms.
		TestSupport.waitFor("the saving thread ends", () -> {
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement f : stack) {
					if (f.getClassName().startsWith(WebActivity.class.getName() + "$")) {
						return false;
					}
				}
			}
			return true;
		}, 3000);
	}

	@Test
	public void pinyinSortLetters() {
		// The name is turned into lowercase pinyin with no spaces, and text that is not Chinese
		// comes back unchanged.
		assertEquals("zhanglaoshi", CharacterParser.getInstance().getSelling("张老师"));
		assertEquals("abc1", CharacterParser.getInstance().getSelling("abc1"));
		// A two-row collect reply parsed with the second argument true; each row gets a sort
		// letter.
		List<SortModel> list = JsonParse.getInstance().parseCollect("{\"result\":true,\"data\":{\"allCount\":2,\"list\":["
				+ "{\"name\":\"李同学\",\"type\":\"2\",\"photo\":\"\",\"v\":\"\",\"collectId\":\"t2\"},"
				+ "{\"name\":\"1对1辅导\",\"type\":\"1\",\"photo\":\"\",\"v\":\"\",\"collectId\":\"o9\"}]}}", true);
		assertEquals("L", list.get(0).getSortLetters());
		// A name starting with a digit gets # rather than a letter.
		assertEquals("#", list.get(1).getSortLetters());
	}

	// ---- helpers ----

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs create, start and resume, so the returned activity is already showing when
		// the test reads its views.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	/**
	 * Clicks the view, then lets TestSupport.assertStarted check that the activity started the
	 * target, returning the intent.
	 */
	private static Intent assertOpens(Activity from, int id, Class<?> target) {
		from.findViewById(id).performClick();
		return assertStarted(from, target);
	}

	/**
	 * The extras the web screen reads: the page url and the title shown at first.
	 */
	private static Intent webPage() {
		return new Intent().putExtra("url", "https://service.example/advertisement/coupon-help.html")
				.putExtra("titleName", "优惠劵使用帮助");
	}

	/** A call from the page's script: on API 17 and later it reaches only methods marked @JavascriptInterface. */
	private static void fromPage(Object bridge, String name, Object... args) throws Exception {
		// getMethods also lists inherited public methods; the first match by name, argument count
		// and annotation is called, with the arguments as given.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length
					&& m.isAnnotationPresent(JavascriptInterface.class)) {
				m.invoke(bridge, args);
				return;
			}
		}
		// Reached when no annotated method fits, which is how a missing annotation on the bridge
		// shows up.
		fail("the page can't call " + name);
	}

	private static String session() {
		// The key the app stored at login; every direct server call here acts as that user.
		return GoodStudentsApplication.getInstance().sessionKey;
	}

	/** Follows or unfollows, as TeacherIntroduceActivity (type 1-3) and TeacherCourseDetailActivity (type 4) do. */
	private static void changeCollect(String type, String id) {
		// The same three fields the app sends; the type tells the server what kind of thing the id
		// names.
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("collectId", id);
		map.put("sessionKey", session());
		try {
			// The server must answer result true; a reply that is not JSON becomes an
			// AssertionError, so callers need not declare JSONException.
			assertTrue(new JSONObject(HttpReq.post(API + "change_collect", map)).getBoolean("result"));
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	private static JSONArray follows(String type) throws Exception {
		// Courses and users come from different endpoints; both are asked for page 1 with up to
		// 100 rows.
		String name = type.equals("4") ? "get_collect_course_list" : "get_collect_user_list";
		String reply = HttpReq.doGet(API + name + "?type=" + type + "&count=100&page=1&sessionKey=" + session());
		// Only data.list is returned; a reply without it throws and fails the @Before step.
		return new JSONObject(reply).getJSONObject("data").getJSONArray("list");
	}
}
