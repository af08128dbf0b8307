/*
 * Drives the app's browsing screens under Robolectric against a live HTTP backend, checking what a
 * user sees and which activity each tap launches. Every activity goes through start, which records
 * its controller in started so that destroyActivities can tear it down after the test. Screens
 * load their data through background requests whose replies arrive on the main looper, so the
 * tests poll with TestSupport.waitFor instead of asserting at once. The @Before hook fixes the
 * device position, which makes distances and the default order of organisations predictable. The
 * post, courseFollowed and contactCount helpers call the backend directly, either to set up server
 * state or to observe what a screen changed.
 */
package com.caldarex.goodstudents;

import static com.caldarex.goodstudents.TestSupport.text;
import static com.caldarex.goodstudents.TestSupport.waitStarted;
import static com.caldarex.goodstudents.TestSupport.withSessionKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.caldarex.goodstudents.adapter.CourseDetailAdapter;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.dialog.ImageDialog;
import com.caldarex.goodstudents.entity.NearbyTeacher;
import com.caldarex.goodstudents.entity.TeacherPersonageDetail;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.serializable.SerializableMap;
import com.caldarex.goodstudents.slidingmenu.activity.CourseDetailActivity;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.view.SlimeView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Browsing organisations, teachers, courses and comments, run against the replacement backend (bash stubs/start-servers.sh). */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
	/**
	 * Base of every direct backend call. Endpoint names are appended by plain concatenation, so it
	 * must keep its trailing slash.
	 */
	private static final String API = "http://api.example/gtapi/app/";
	/**
	 * Holds every controller built by start or by the leave-early test, so that destroyActivities
	 * can shut them down once the test ends.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/**
	 * Runs before each test. openCategory reads these fields to build its query, and the screens
	 * compute distances from them, so they must be set before any activity starts.
	 */
	@Before
	public void nearStarArtSchool() {
		// the device stands beside 星光艺术学校 (o2), about 11 km from 启明教育 (o1)
		GoodStudentsApplication app = GoodStudentsApplication.getInstance();
		// openCategory sends this latitude as locationX and the longitude below as locationY.
		app.MyLatitude = 31.2459;
		app.MyLongitude = 121.5677;
	}

	@After
	public void destroyActivities() {
		TestSupport.destroyActivities(started);
	}

	// ---- what a user does ----

	@Test
	public void organisationsOfACategoryPageAndResort() {
		// Category c22 is expected to hold two organisations and one teacher.
		CourseDetailActivity screen = openCategory("c22");
		ListView list = (ListView) screen.findViewById(R.id.course_detail_activity__mlistview);
		// waitRows counts data rows only, without the list's header and footer, so 2 means both
		// organisations have arrived.
		waitRows(list, 2);
		String text = TestSupport.screenText(screen);
		// Comparing indexOf positions in the concatenated screen text checks the on-screen order.
		// The whole text is passed as the failure message.
		assertTrue(text, text.indexOf("星光艺术学校") < text.indexOf("启明教育"));
		assertTrue(text, text.contains("正在开设1门课程"));

		// sort by grade: 启明教育 has a 4-star comment; the rows are replaced, not appended
		screen.findViewById(R.id.all_title3_other_layout).performClick();
		// The title button opens the sort menu, and this entry picks sorting by grade.
		screen.findViewById(R.id.left_grade_layout).performClick();
		// Polls until the redrawn list has the two organisations in reversed order.
		TestSupport.waitFor("re-sorted rows", () -> {
			String t = TestSupport.screenText(screen);
			return t.contains("星光艺术学校") && t.indexOf("启明教育") < t.indexOf("星光艺术学校");
		});
		assertEquals(2, rows(list));

		// load more: page 2 is empty, the footer says so and the rows stay
		screen.findViewById(R.id.more).performClick();
		// The noData footer becomes visible once the server returns an empty second page.
		TestSupport.waitFor("no more rows", () -> screen.findViewById(R.id.noData).isShown());
		assertEquals("没有更多了", ((TextView) screen.findViewById(R.id.noData)).getText().toString());
		assertEquals(2, rows(list));

		// Position 0 is the list header, so position 1 is the first data row. After the grade sort
		// that row is o1, which is why the intent must carry userId o1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		// getNextStartedActivity hands back the intent the click launched and removes it from the
		// queue, so each call sees the next launch.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(OrganizationDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("o1", next.getStringExtra("userId"));
	}

	@Test
	public void teachersOfACategory() {
		CourseDetailActivity screen = openCategory("c22");
		ListView list = (ListView) screen.findViewById(R.id.course_detail_activity__mlistview);
		waitRows(list, 2);
		// The second radio button switches the same list from organisations to teachers.
		screen.findViewById(R.id.radio2).performClick();
		TestSupport.waitFor("teacher rows", () -> TestSupport.screenText(screen).contains("王老师"));
		assertEquals(1, rows(list));
		assertTrue(TestSupport.screenText(screen).contains("初中数学提高班"));

		screen.findViewById(R.id.more).performClick();
		TestSupport.waitFor("no more teachers", () -> screen.findViewById(R.id.noData).isShown());
		assertEquals(1, rows(list));

		// re-sorting the teachers replaces the rows too, and more can be loaded again
		screen.findViewById(R.id.all_title3_other_layout).performClick();
		screen.findViewById(R.id.left_comment_layout).performClick();
		// A fixed idle is used because the rows look the same before and after the re-sort, so no
		// condition exists to wait for.
		TestSupport.idleFor(1500);
		assertEquals(1, rows(list));
		assertTrue(TestSupport.screenText(screen).contains("王老师"));
		// Re-sorting resets paging, so the more footer shows again even though the earlier page 2
		// came back empty.
		assertTrue(screen.findViewById(R.id.more).isShown());
		screen.findViewById(R.id.more).performClick();
		TestSupport.waitFor("no more teachers again", () -> screen.findViewById(R.id.noData).isShown());
		assertEquals(1, rows(list));

		// With only one teacher, position 1 (after the header at 0) is that teacher, t1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(TeacherIntroduceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("t1", next.getStringExtra("userId"));
		assertEquals("王老师", next.getStringExtra("name"));
		assertEquals("老师", next.getStringExtra("teacherType"));
	}

	@Test
	public void organisationAddressCoursesCallAndComments() throws Exception {
		Activity org = start(OrganizationDetailActivity.class, new Intent().putExtra("userId", "o1"));
		// Either the category text or a filled address shows that the organisation reply has been
		// applied.
		TestSupport.waitFor("organisation", () -> TestSupport.screenText(org).contains("高一数学衔接班") || text(org, R.id.organization_detail_activity_address).length() > 0);
		assertEquals("启明教育", text(org, R.id.organization_detail_activity_organizationName));
		assertTrue(text(org, R.id.organization_detail_activity_address).startsWith("上海"));
		// The distance is computed from the device position set in @Before.
		assertTrue(text(org, R.id.organization_detail_activity_location).endsWith("km"));
		assertEquals("环境不错，老师负责。", text(org, R.id.organization_detail_activity_msg));
		ListView categories = (ListView) org.findViewById(R.id.organization_detail_activity_listview);
		// childCount counts rows actually laid out, so waiting for 3 means every category row has
		// been bound.
		TestSupport.waitFor("categories", () -> categories.getAdapter() != null && categories.getChildCount() == 3);
		assertTrue(TestSupport.screenText(org).contains("初中数学"));

		// address -> the point on the map with its address
		org.findViewById(R.id.organization_detail_activity_address_layout).performClick();
		// startNext waits for the launched intent and then really starts the map activity with it,
		// so its own loading code runs.
		Activity map = startNext(org, AddressLocationSearchActivity.class);
		TestSupport.waitFor("address", () -> text(map, R.id.addressTv).length() > 0);
		// The address text is the organisation's coordinates, latitude first, with six decimals.
		assertEquals("31.225000,121.445000", text(map, R.id.addressTv));
		MapView mapView = (MapView) map.findViewById(R.id.mapsView);
		// The first overlay is the organisation's marker. The 1e-6 delta absorbs double rounding.
		assertEquals(31.225, mapView.getMap().getOverlays().get(0).getPosition().latitude, 1e-6);

		// more comments
		org.findViewById(R.id.treacher_inrtoduce_activity_more_evaluate).performClick();
		Intent comments = shadowOf(org).getNextStartedActivity();
		assertEquals(TeacherCommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("o1", comments.getStringExtra("teacherUserId"));

		// a category -> its courses -> a course
		categories.performItemClick(categories.getChildAt(0), 0, 0);
		// The first category row opens its course list, started here from the intent the tap
		// produced.
		Activity courses = startNext(org, ClassClassifyListActivity.class);
		TestSupport.waitFor("courses", () -> TestSupport.screenText(courses).contains("暑期初中数学精品班"));
		courses.findViewById(R.id.class_classify_item_layout).performClick();
		Activity course = startNext(courses, OrganizationCourseDetailActivity.class);
		TestSupport.waitFor("course", () -> text(course, R.id.all_title_Title).equals("暑期初中数学精品班"));
		// The course description is shown as a web page, so the test reads the URL the WebView was
		// told to load.
		String page = shadowOf((android.webkit.WebView) course.findViewById(R.id.organization_course_detail_activity_web)).getLastLoadedUrl();
		assertEquals("https://tutor.example/gtweb/course.php?courseId=k10", page);
		// The page is fetched directly because the shadowed WebView only records the URL and
		// renders nothing.
		assertTrue(HttpReq.doGet(page).contains("暑期初中数学精品班"));
		assertTrue(course.findViewById(R.id.personal_activity_baoming).isShown());

		// call: dials the organisation and reports the contact
		int first = contactCount("o1");
		// Counts the test's own count_org_contact calls, starting at 1 for the call inside first.
		// Each poll adds one call, and the app's call adds one more. Say first is 5: without the
		// app's call, the first poll sees 6 with mine 2, a difference of 4. After the app's call
		// it sees 7 with mine 2, a difference of 5, equal to first, and the wait ends.
		int[] mine = { 1 };
		course.findViewById(R.id.personal_activity_contact).performClick();
		Intent dial = shadowOf(course).getNextStartedActivity();
		// ACTION_DIAL only opens the dialer with the number filled in. Nothing is dialled, so the
		// test can check the intent alone.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-60000001", dial.getDataString());
		// every count_org_contact counts one more: the app's call shows as one above our own calls
		TestSupport.waitFor("contact counted", () -> contactCount("o1") - ++mine[0] == first);
	}

	@Test
	public void enrolInAnOrganisationCourseOpensPayment() throws Exception {
		TestSupport.login("13900000002", "123456");
		// k11 is expected to show the enrol button, unlike k20 in the refusal test below.
		Activity course = start(OrganizationCourseDetailActivity.class, new Intent().putExtra("courseId", "k11"));
		TestSupport.waitFor("course", () -> course.findViewById(R.id.personal_activity_baoming).isShown());
		course.findViewById(R.id.personal_activity_baoming).performClick();
		// waitStarted polls because the payment screen opens only after the order request returns.
		Intent pay = waitStarted(course, SubmitPayActivity.class);
		assertEquals("organization", pay.getStringExtra("type"));
		// payData holds the server's JSON reply, and the order sits under data.order.
		JSONObject order = new JSONObject(pay.getStringExtra("payData")).getJSONObject("data").getJSONObject("order");
		assertTrue(order.toString(), order.toString().contains("k11"));
	}

	@Test
	public void teacherProfileCoursesPraiseAndFollow() throws Exception {
		TestSupport.login("13900000002", "123456");
		// a fresh latest comment on 王老师, so that nobody has praised it yet
		String body = "讲得好 " + System.nanoTime();
		// nanoTime makes the body unique, so the wait below can tell this comment apart from
		// comments left by earlier runs. post returns the raw reply, which is checked by
		// substring.
		assertTrue(post("add_teach_comment_and_star", "commentsId", "t1", "star", "5", "body", body).contains("\"result\":true"));

		Activity teacher = start(TeacherIntroduceActivity.class, new Intent().putExtra("teacherType", "老师")
				.putExtra("name", "王老师").putExtra("userId", "t1"));
		// Waits for both the newest comment and the course list before any field is checked.
		TestSupport.waitFor("profile", () -> text(teacher, R.id.treacher_introduce_evaluate_msg).equals(body)
				&& TestSupport.screenText(teacher).contains("初中数学提高班"));
		assertTrue(text(teacher, R.id.treacher_introduce_course_count).endsWith("2"));
		assertTrue(text(teacher, R.id.treacher_inrtoduce_location).contains("公里"));
		// The freshly posted comment starts with zero praises.
		assertEquals("0", text(teacher, R.id.treacher_introduce_evaluate_count));
		String profile = TestSupport.screenText(teacher);
		assertTrue(profile, profile.contains("2008 - 2015\n上海市第一中学 数学教师") && profile.contains("复旦大学 数学系")
				&& profile.contains("名校毕业"));
		// The profile background pager is expected to have two pages for this teacher.
		assertEquals(2, ((android.support.v4.view.ViewPager) teacher
				.findViewById(R.id.treacher_introduce_activity_personage_background_viewPager)).getAdapter().getCount());

		// praise the latest comment once; a second praise is refused
		teacher.findViewById(R.id.treacher_introduce_activity_praise).performClick();
		// The praise count on screen moves from 0 to 1 once the server accepts the praise.
		TestSupport.waitFor("praised", () -> text(teacher, R.id.treacher_introduce_evaluate_count).equals("1"));
		teacher.findViewById(R.id.treacher_introduce_activity_praise).performClick();
		TestSupport.waitFor("refused", () -> "你已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(teacher, R.id.treacher_introduce_evaluate_count));
		// more reviews still asks for the teacher's comments, not the praised comment's id
		teacher.findViewById(R.id.treacher_inrtoduce_activity_more_evaluate).performClick();
		// The comments screen receives its query as a SerializableMap under "map", and commentsId
		// there must stay the teacher's id t1.
		SerializableMap query = (SerializableMap) shadowOf(teacher).getNextStartedActivity().getSerializableExtra("map");
		assertEquals("t1", query.getMap().get("commentsId"));

		// follow / unfollow toggles the label
		String label = text(teacher, R.id.all_title_other);
		// The follow state left by earlier runs is unknown, so the test reads the current label,
		// expects the other one after a tap, and toggles back, leaving the server as it found it.
		String other = label.equals("关注") ? "已关注" : "关注";
		teacher.findViewById(R.id.all_title_other).performClick();
		TestSupport.waitFor("label toggled", () -> text(teacher, R.id.all_title_other).equals(other));
		teacher.findViewById(R.id.all_title_other).performClick();
		TestSupport.waitFor("label toggled back", () -> text(teacher, R.id.all_title_other).equals(label));

		// a course -> its detail
		ListView courses = (ListView) teacher.findViewById(R.id.treacher_introduce_activity_course_listview);
		courses.performItemClick(courses.getChildAt(0), 0, 0);
		Intent next = shadowOf(teacher).getNextStartedActivity();
		assertEquals(TeacherCourseDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("k1", next.getStringExtra("courseId"));
		// teacherUserId carries the value the course list supplies, which differs from the t1 used
		// to open the profile.
		assertEquals("13800000001", next.getStringExtra("teacherUserId"));
	}

	@Test
	public void commentsAndWriteAComment() throws Exception {
		// This test signs in with a different account from the praise and follow tests.
		TestSupport.login("13900000001", "123456");
		Activity comments = start(TeacherCommentActivity.class, new Intent().putExtra("teacherUserId", "t1")
				.putExtra("teacherName", "王老师"));
		ListView list = (ListView) comments.findViewById(R.id.teacher_comment_activity_listview);
		// Waits for both the first rows and the total-count label, because the count is parsed
		// right after.
		TestSupport.waitFor("comments", () -> list.getChildCount() > 0
				&& text(comments, R.id.teacher_comment_activity_totalComment).length() > 0);
		// Kept so the test can check that posting one comment raises the total by exactly one.
		int count = Integer.parseInt(text(comments, R.id.teacher_comment_activity_totalComment));

		comments.findViewById(R.id.all_title_other).performClick();
		Intent write = shadowOf(comments).getNextStartedActivity();
		assertEquals(TeacherWriteCommentActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("t1", write.getStringExtra("teacherUserId"));
		// The writer is started with the very intent the list produced, so it gets the same extras
		// a real launch would.
		Activity writer = start(TeacherWriteCommentActivity.class, write);

		// empty text is refused
		writer.findViewById(R.id.all_title_other).performClick();
		// A short idle lets any posted work run, so a refusal shows as an EditText error while the
		// activity stays open.
		TestSupport.idleFor(500);
		assertNotNull(((EditText) writer.findViewById(R.id.teacher_write_comment_activity_content)).getError());
		assertFalse(writer.isFinishing());

		String body = "很有耐心 " + System.nanoTime();
		((RatingBar) writer.findViewById(R.id.teacher_write_comment_activity_rating)).setRating(4);
		((EditText) writer.findViewById(R.id.teacher_write_comment_activity_content)).setText(body);
		writer.findViewById(R.id.all_title_other).performClick();
		// The writer finishes only after its post succeeds, so isFinishing signals that the
		// comment was sent.
		TestSupport.waitFor("comment sent", writer::isFinishing);
		Intent result = shadowOf(writer).getResultIntent();
		assertEquals("success", result.getStringExtra("msg"));

		// Hands the writer's result back to the list as onActivityResult would. The request is
		// matched through the same intent that launched it.
		shadowOf(comments).receiveResult(write, Activity.RESULT_OK, result);
		TestSupport.waitFor("list reloaded", () -> TestSupport.screenText(comments).contains(body));
		assertEquals(count + 1, Integer.parseInt(text(comments, R.id.teacher_comment_activity_totalComment)));
	}

	@Test
	public void teacherCourseDetailFollowOrderShareContact() throws Exception {
		TestSupport.login("13900000002", "123456");
		// change_collect flips the follow state, so it is called only when the course is not yet
		// followed. That makes the screen open as followed.
		if (!courseFollowed("k1")) {
			post("change_collect", "type", "4", "collectId", "k1");
		}
		Activity course = start(TeacherCourseDetailActivity.class, new Intent().putExtra("teacherIcon", "")
				.putExtra("teacherName", "王老师").putExtra("teacherUserId", "13800000001")
				.putExtra("courseId", "k1").putExtra("courseName", "初中数学提高班"));
		// The location field is filled from the course reply, so a comma in it shows the
		// coordinates have arrived.
		TestSupport.waitFor("course", () -> text(course, R.id.teacher_course_detail_activity_location).contains(","));
		assertEquals("初中数学提高班", text(course, R.id.teacher_course_detail_courseName));
		assertEquals("¥150/小时", text(course, R.id.teacher_course_detail_price));
		assertEquals("31.230400,121.473700", text(course, R.id.teacher_course_detail_activity_location));
		MapView mapView = (MapView) course.findViewById(R.id.teacher_course_tetail_mapsView);
		assertEquals(121.4737, mapView.getMap().getOverlays().get(0).getPosition().longitude, 1e-6);

		// followed already: a tap unfollows
		assertEquals("已关注", text(course, R.id.all_title_other));
		course.findViewById(R.id.all_title_other).performClick();
		TestSupport.waitFor("unfollowed", () -> text(course, R.id.all_title_other).equals("关注"));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		// Checks on the server that the unfollow really took effect, not just the label.
		assertFalse(courseFollowed("k1"));

		course.findViewById(R.id.teacher_course_detail_students_invitation).performClick();
		Intent share = shadowOf(course).getNextStartedActivity();
		assertEquals(TeacherInvitationActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("http://www.school.example/", share.getStringExtra("sharedUrl"));

		course.findViewById(R.id.teacher_course_detail_contact_teacher).performClick();
		Intent chat = shadowOf(course).getNextStartedActivity();
		assertEquals(ChatActivtiy.class.getName(), chat.getComponent().getClassName());
		assertEquals("13800000001", chat.getStringExtra("teacherUserId"));
		assertEquals("初中数学提高班", chat.getStringExtra("teacherCourseName"));
		// The chat intent must carry the session key held by the application.
		assertEquals(GoodStudentsApplication.getInstance().sessionKey, chat.getStringExtra("sessionKey"));

		course.findViewById(R.id.submit_apply).performClick();
		// The order request must succeed before the payment screen opens. Even a teacher course
		// reports type organization.
		Intent pay = waitStarted(course, SubmitPayActivity.class);
		assertEquals("organization", pay.getStringExtra("type"));
		assertTrue(pay.getStringExtra("payData").contains("下单成功"));
	}

	@Test
	public void shareHandsTitleContentAndUrlToAndroid() {
		// One intent serves all three share screens below, so each starts with the same title,
		// content and URL.
		Intent intent = new Intent().putExtra("sharedTitle", "好老师").putExtra("sharedContent", "找老师")
				.putExtra("sharedUrl", "http://www.school.example/").putExtra("sharedIcon", "");
		Activity share = start(TeacherInvitationActivity.class, intent);
		share.findViewById(R.id.teacher_intitation_weixin).performClick();
		// This button hands off to Android's share chooser, whose EXTRA_INTENT holds the actual
		// SEND intent.
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("好老师", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Content and URL are joined with one space.
		assertEquals("找老师 http://www.school.example/", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(share.isFinishing());

		Activity sms = start(TeacherInvitationActivity.class, intent);
		sms.findViewById(R.id.teacher_intitation_sms).performClick();
		Intent sent = shadowOf(sms).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		// The SMS intent has no recipient, so the user picks one in the messaging app.
		assertEquals("smsto:", sent.getDataString());
		assertTrue(sent.getStringExtra("sms_body").contains("找老师 http://www.school.example/"));

		Activity cancel = start(TeacherInvitationActivity.class, intent);
		cancel.findViewById(R.id.teacher_intitation_cancel).performClick();
		assertTrue(cancel.isFinishing());
		// Cancel finishes the screen without launching anything.
		assertNull(shadowOf(cancel).getNextStartedActivity());
	}

	// ---- rules these rest on ----

	@Test
	public void followNeedsLogin() {
		// Set before the activity starts. With this value, the follow tap is expected to open
		// LoginActivity.
		GoodStudentsApplication.getInstance().LOGIN_START = 1;
		Activity teacher = start(TeacherIntroduceActivity.class, new Intent().putExtra("teacherType", "机构")
				.putExtra("name", "启明教育").putExtra("userId", "o1"));
		teacher.findViewById(R.id.all_title_other).performClick();
		Intent login = shadowOf(teacher).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void enrolInANonPartnerOrganisationIsRefused() throws Exception {
		TestSupport.login("13900000002", "123456");
		// Waiting for the title ensures the course data is applied before the button's visibility
		// is checked.
		Activity course = start(OrganizationCourseDetailActivity.class, new Intent().putExtra("courseId", "k20"));
		TestSupport.waitFor("course", () -> text(course, R.id.all_title_Title).equals("钢琴入门小班"));
		assertFalse(course.findViewById(R.id.personal_activity_baoming).isShown());
	}

	@Test
	public void organisationCourseTapsWithoutItsDataDoNothing() {
		// Going offline before the start means no course data ever arrives. Each tap must then
		// launch nothing rather than act on missing fields.
		TestSupport.offline();
		Activity course = start(OrganizationCourseDetailActivity.class, new Intent().putExtra("courseId", "k10"));
		course.findViewById(R.id.organization_cocurse_detail_activity_layout_address).performClick();
		course.findViewById(R.id.all_title_other).performClick();
		course.findViewById(R.id.personal_activity_contact).performClick();
		assertNull(shadowOf(course).getNextStartedActivity());
	}

	@Test
	public void leavingAnOrganisationJustAfterItLoads() throws Exception {
		// Built directly rather than through start, because start idles for 200 ms and would drain
		// the very messages this test wants left pending.
		ActivityController<OrganizationDetailActivity> c = Robolectric.buildActivity(OrganizationDetailActivity.class,
				new Intent().putExtra("userId", "o1")).setup();
		started.add(c);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Deadline for the polling loop, checked by the assertion inside it.
		long end = System.currentTimeMillis() + 20000;
		// message by message until the name is shown (message 2): messages 3, 4 and 5 are queued
		while (!text(c.get(), R.id.all_title_Title).equals("启明教育")) {
			// Fails the test if the name has not appeared within the deadline.
			assertTrue("organisation loaded", System.currentTimeMillis() < end);
			// When the queue is empty, the background request has not posted yet, so the loop
			// sleeps. Otherwise it runs exactly one message, leaving later ones queued.
			if (looper.isIdle()) {
				Thread.sleep(20);
			} else {
				looper.runOneTask();
			}
		}
		// Destroys the activity while its later messages are still queued. The idle that follows
		// runs them against the destroyed activity, and the test passes if nothing throws.
		c.pause().stop().destroy();
		TestSupport.idleFor(200);
	}

	@Test
	public void commentsLoadMoreOfflineGivesTheFooterBack() {
		TeacherCommentActivity comments = start(TeacherCommentActivity.class, new Intent().putExtra("teacherUserId", "t1")
				.putExtra("teacherName", "王老师"));
		ListView list = (ListView) comments.findViewById(R.id.teacher_comment_activity_listview);
		TestSupport.waitFor("comments", () -> list.getChildCount() > 0);
		// Goes offline only after the first page has loaded, so the load-more request is the one
		// that fails.
		TestSupport.offline();
		int n = list.getAdapter().getCount();
		// For n = 10 this reports first visible 9, one visible row and 11 items in total.
		comments.onScroll(list, n - 1, 1, n + 1); // scrolled to the last row of more than one screen
		// Reaching the idle scroll state is what makes the activity act on the position just
		// reported.
		comments.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.idleFor(200);
		assertFalse(comments.findViewById(R.id.course_detail_activity_more).isShown());
	}

	@Test
	public void aRecycledTeacherRowShowsTheBadgeOnlyForAVerifiedTeacher() {
		// The first teacher carries a verification badge, and the second has an empty badge list.
		List<NearbyTeacher> teachers = Arrays.asList(teacher("老师加V，身份认证"), teacher(null));
		CourseDetailAdapter adapter = new CourseDetailAdapter(teachers, GoodStudentsApplication.getInstance(),
				BitmapTools.initImageLoader(), null);
		// A null convertView inflates a fresh row. That row is then reused for position 1, as a
		// ListView recycles rows, so the badge must be hidden again rather than left over.
		View row = adapter.getView(0, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.user_list_item_teacher_v).getVisibility());
		assertEquals(View.GONE, adapter.getView(1, row, null).findViewById(R.id.user_list_item_teacher_v).getVisibility());
	}

	@Test
	public void aFullPullTurnsTheSlimeIntoTheSpinner() {
		SlimeView slime = new SlimeView(GoodStudentsApplication.getInstance());
		boolean[] spinner = { false };
		for (int i = 0; i < 30; i++) { // 30 moves pull it to its full 150
			// Each call feeds one more pull move, and the callback records that the spinner was
			// requested.
			slime.setDraw(() -> spinner[0] = true);
		}
		// Runs posted work before drawing onto an offscreen 100 by 100 bitmap, so any state change
		// it queues is applied first.
		shadowOf(Looper.getMainLooper()).idle();
		slime.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		assertTrue(spinner[0]);
	}

	@Test
	public void anImageDialogShowsAgainAfterItWasClosed() {
		Activity share = start(TeacherInvitationActivity.class, new Intent().putExtra("sharedTitle", "好老师")
				.putExtra("sharedContent", "找老师").putExtra("sharedUrl", "http://www.school.example/").putExtra("sharedIcon", ""));
		List<Map<String, String>> images = new ArrayList<Map<String, String>>();
		images.add(TestSupport.map("id", "1", "image", "img/intro.png"));
		// One image entry is enough. The dialog is tied to the share activity as its context and
		// opens at index 0.
		ImageDialog dialog = new ImageDialog(BitmapTools.initImageLoader(), null, images, share, 0);
		dialog.show();
		// Closes the dialog through the latest shown instance, then shows the same dialog object
		// again.
		ShadowDialog.getLatestDialog().dismiss();
		dialog.show();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aTeacherProfileWithoutWorkExperienceIsRead() throws Exception {
		// Takes a real profile reply and replaces workExperience with JSON null, imitating a
		// teacher without one.
		JSONObject reply = new JSONObject(HttpReq.doGet(API + "get_user_info?userId=t1"));
		reply.getJSONObject("data").put("workExperience", JSONObject.NULL);
		TeacherPersonageDetail teacher = JsonParse.getInstance().parseTeacherPersonageDetails(reply.toString());
		assertNotNull(teacher);
		// Missing work experience gives a null list, while the education section is still read.
		assertNull(teacher.getWorkExperienceList());
		assertEquals("复旦大学 数学系", teacher.getEducationList().get(0).get("desc"));
	}

	@Test
	public void sortMenuOpensBySwipeOnlyFromItsEdge() {
		CourseDetailActivity screen = openCategory("c22");
		View frame = screen.getSlidingMenu();
		float width = frame.getWidth();
		// A swipe starting mid-screen must not open the sort menu.
		TestSupport.swipe(frame, 5, width / 2, 10);
		assertFalse(screen.getSlidingMenu().isMenuShowing());
		// Starting 5 px from the right edge opens it, and the later swipe toward the right closes
		// it again.
		TestSupport.swipe(frame, 5, width - 5, width / 2);
		assertTrue(screen.getSlidingMenu().isMenuShowing());
		TestSupport.swipe(frame, 5, width / 2, width - 10);
		assertFalse(screen.getSlidingMenu().isMenuShowing());
	}

	// ---- helpers ----

	/** Opens the results of a child category the way the home screen does. */
	private CourseDetailActivity openCategory(String categoryId) {
		// Builds the same query the home screen passes, with latitude as locationX and longitude
		// as locationY, page 1 and 20 rows per page.
		GoodStudentsApplication app = GoodStudentsApplication.getInstance();
		Map<String, String> map = new HashMap<String, String>();
		map.put("categoryIds", categoryId);
		map.put("locationY", String.valueOf(app.MyLongitude));
		map.put("locationX", String.valueOf(app.MyLatitude));
		map.put("count", "20");
		map.put("cityId", "527dfbd92e343");
		map.put("page", "1");
		map.put("roleId", "3");
		// The activity reads its query from the "map" extra as a SerializableMap.
		SerializableMap serializableMap = new SerializableMap();
		serializableMap.setMap(map);
		Intent intent = new Intent();
		intent.putExtra("map", serializableMap);
		return start(CourseDetailActivity.class, intent);
	}

	/** A teacher row with one badge (null: none). */
	private static NearbyTeacher teacher(String badge) {
		// Fills every field the row binds, so getView does not meet an unset value.
		NearbyTeacher t = new NearbyTeacher();
		t.setName("王老师");
		t.setSubRoleName("老师");
		t.setStar("4");
		t.setMile("1500");
		t.setCommentCount("1");
		t.setPhoto("img/teacher.png");
		t.setFirstCourseMap(TestSupport.map("name", "初中数学提高班"));
		List<Map<String, String>> badges = new ArrayList<Map<String, String>>();
		// A null badge yields an empty list rather than a null one.
		if (badge != null) {
			badges.add(TestSupport.map("id", "v1", "icon", "img/badge.png", "name", badge));
		}
		t.setmList(badges);
		return t;
	}

	/** Data rows of an AutoListView (without its header and footer). */
	private static int rows(ListView list) {
		// For example, an adapter count of 4 with one header and one footer gives 2 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void waitRows(ListView list, int n) {
		// Checks for a null adapter first because the list has none until the screen sets it.
		TestSupport.waitFor(n + " rows", () -> list.getAdapter() != null && rows(list) == n);
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup drives the activity through create, start and resume. The idle that follows lets
		// its first posted messages run.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		started.add(controller);
		TestSupport.idleFor(200);
		return controller.get();
	}

	/** Waits until from starts an activity of cls, then starts it with that intent. */
	private Activity startNext(Activity from, Class<? extends Activity> cls) {
		return start(cls, waitStarted(from, cls));
	}

	private static String post(String name, String... kv) throws Exception {
		// kv alternates names and values and goes to the endpoint named by name.
		return HttpReq.post(API + name, withSessionKey(kv));
	}

	private static boolean courseFollowed(String courseId) throws Exception {
		// data.isCollect tells whether the signed-in account follows the course.
		return new JSONObject(post("get_course_info", "courseId", courseId)).getJSONObject("data").getBoolean("isCollect");
	}

	/** Reports one more contact of the organisation and returns the count. */
	private static int contactCount(String org) {
		try {
			// Every call raises the server's count by one, which the caller must account for.
			// Checked exceptions are wrapped so the method can run inside a waitFor lambda.
			return new JSONObject(HttpReq.doGet(API + "count_org_contact?org_id=" + org)).getJSONObject("data").getInt("count");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
