/*
 * Drives the task screens under Robolectric against a backend reached over HTTP, covering the task
 * list, the task detail, answering, replying, choosing the best answer and writing and publishing
 * a task. Tasks, answers and uploads are first made directly at the server through helpers that
 * sign users in with session(phone), so the app's own login changes only through
 * TestSupport.login. Because the server keeps data between tests and runs, titles carry a
 * System.nanoTime suffix and tasks are found again by title. Screens load in the background, so
 * assertions wait with waitFor, idleFor or step through the main looper by hand.
 */
package com.caldarex.goodstudents;

import static com.caldarex.goodstudents.TestSupport.idleFor;
import static com.caldarex.goodstudents.TestSupport.map;
import static com.caldarex.goodstudents.TestSupport.screenText;
import static com.caldarex.goodstudents.TestSupport.text;
import static com.caldarex.goodstudents.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldarex.goodstudents.TestSupport.MediaProvider;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.db.DBManage;
import com.caldarex.goodstudents.entity.CommentList;
import com.caldarex.goodstudents.entity.TaskPersonal;
import com.caldarex.goodstudents.sdcard.SDCardUtil;
import com.caldarex.goodstudents.utils.GetParamUtil;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.view.AutoListView;
import com.caldarex.goodstudents.view.HorizontalListView;
import com.caldarex.goodstudents.view.PullDownListView;
import com.caldarex.goodstudents.view.ScrollerNumberPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Tasks against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class TasksJobsTest {
	/**
	 * Login phones of two users and a teacher, all sharing one password.
	 */
	private static final String U1 = "13900000001", U2 = "13900000002", T1 = "13800000001", PWD = "123456";
	private static final String API = "http://api.example/gtapi/app/";

	// ---- what a user does ----

	@Test
	public void browseSortFilterAndOpenATask() throws Exception {
		// A backend session for U2 that leaves the app's login as it was.
		String t2 = session(U2);
		// The nanoTime suffix keeps the title unique on a server that keeps earlier runs' tasks.
		String title = "浏览" + System.nanoTime();
		// asked at Kashgar, where the user is too (add_user_task takes X = latitude, get_task_list X = longitude)
		String id = addTask(t2, title, "c22", "", null, map("locationX", "39.4677", "locationY", "75.9938"));
		// The app's own position is set to the task's point, so the row's distance must read 0m.
		app().MyLatitude = 39.4677;
		app().MyLongitude = 75.9938;
		// Two answers give this task a higher answer count than the other one, which has none.
		answer(session(T1), id, "一");
		answer(session(T1), id, "二");
		String other = "另一科" + System.nanoTime();
		addTask(t2, other, "c31", "", null);
		TaskPersonalActivity a = Robolectric.buildActivity(TaskPersonalActivity.class).setup().get();
		AutoListView lv = a.findViewById(R.id.task_personal_activity_mlistview);
		// rowOf returns the position counting the header, so a result above 0 means a task row was
		// found.
		waitFor("the task list", () -> rowOf(lv, title) > 0 && rowOf(lv, other) > 0);
		// The row is inflated through the adapter to read its distance text, even if it is off
		// screen.
		assertEquals("0m", text(lv.getAdapter().getView(rowOf(lv, title), null, lv), R.id.user_list_item_mile));

		// sort by answer count: the popup's row reloads the list, most answers first
		a.findViewById(R.id.task_personal_activity_more_layout1).performClick();
		// This popup row chooses the sort by answer count; the label in the bar changes at once,
		// and the list reloads in the background.
		popup().getContentView().findViewById(R.id.left_collect_layout).performClick();
		assertEquals("解答数量", text(a, R.id.personal_activity_upload_time));
		// More than two positions means the reloaded page holds at least one task besides the
		// first and last positions.
		waitFor("the list sorted by answers", () -> lv.getAdapter().getCount() > 2);
		int last = Integer.MAX_VALUE;
		// Positions between the first and the last are tasks; each answer count must be no larger
		// than the one before.
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
			int n = Integer.parseInt(((TaskPersonal) lv.getAdapter().getItem(i)).getTotalsolution());
			assertTrue("answer counts descend", n <= last);
			last = n;
		}

		// category popup (get_category_list, cached in DBManage): 数学 > 初中数学 keeps only that subject
		waitFor("the category cache", () -> new DBManage(a).queryNearbyRecord("VisitRecordTeacherCourse",
				"NearbyTeacherCourse").length() > 0);
		// The click is repeated inside the wait until the latest popup holds the first category
		// list.
		waitFor("the category popup", () -> {
			a.findViewById(R.id.task_personal_activity_more_layout).performClick();
			return popup().getContentView().findViewById(R.id.task_course_item_listview1) != null;
		});
		View content = popup().getContentView();
		// Row 1 of the first list and then row 1 of the second choose the subject shown in the
		// bar.
		clickRowText((ListView) content.findViewById(R.id.task_course_item_listview1), 1);
		clickRowText((ListView) content.findViewById(R.id.task_course_item_listview2), 1);
		assertEquals("初中数学", text(a, R.id.personal_activity_course));
		// After the filter, the task in c22 is still listed and the task in c31 is gone (rowOf
		// gives -1).
		waitFor("the filtered list", () -> rowOf(lv, title) > 0 && rowOf(lv, other) < 0);

		// a row opens the task's detail
		int row = rowOf(lv, title);
		// The item click uses a view from the adapter, since the row may not be a visible child.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("taskId"));
		// A task by another user opens with curFigure friend.
		assertEquals("friend", next.getStringExtra("curFigure"));
		assertEquals(title, next.getStringExtra("taskTitle"));
	}

	@Test
	public void myTaskCounterAndMyTasksPaged() throws Exception {
		TestSupport.login(U1, PWD);
		String me = app().sessionKey;
		// Adds tasks until the user has at least 21, so a second page exists after the 20-row
		// first page.
		for (int i = allCount(me); i < 21; i++) {
			addTask(me, "我的任务" + i, "c11", "", null);
		}
		int count = allCount(me);
		TaskPersonalActivity a = Robolectric.buildActivity(TaskPersonalActivity.class).setup().get();
		// The counter must show the server's allCount in the label-tab-dot-tab-count format.
		waitFor("my task count", () -> text(a, R.id.task_personal_activity_number).equals("我的提问\t·\t" + count));

		a.findViewById(R.id.task_personal_activity_my_task).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MyTaskPersonalActivity.class.getName(), next.getComponent().getClassName());
		MyTaskPersonalActivity m = Robolectric.buildActivity(MyTaskPersonalActivity.class, next).setup().get();
		assertTrue(screenText(m).contains("我发布的任务\t·\t" + count));
		PullDownListView list = m.findViewById(R.id.my_task_personal_list_listview);
		waitFor("the first page", () -> list.getAdapter().getCount() == 20);
		// at the end while offline: only a hint; back online, the end loads the next page
		NetworkInfo online = TestSupport.offline();
		// Position 19 is the last row of the 20-row first page; the idle scroll state (0) then
		// triggers the end-of-list check.
		list.setSelection(19);
		idleFor(200);
		list.onScrollStateChanged(list, 0);
		idleFor(100);
		// Offline, the check only shows the network error toast.
		assertEquals(getString(R.string.networdError), ShadowToast.getTextOfLatestToast());
		TestSupport.online(online);
		// the user scrolls to the end: the next page is appended
		list.setSelection(19);
		idleFor(200);
		list.onScrollStateChanged(list, 0);
		// The second page adds at most 20 rows: with 21 tasks the list ends at 21, and with 45 it
		// ends at 40.
		waitFor("the second page", () -> list.getAdapter().getCount() == Math.min(40, count));
	}

	@Test
	public void taskDetailShowsAttachmentAnswersAndState() throws Exception {
		String u2 = session(U2);
		// A fresh key under the task upload prefix, so the stored image is this test's own.
		String key = "upload/user/task/detail" + System.nanoTime() + ".png";
		store(u2, key, png());
		String title = "详情" + System.nanoTime();
		// Task in c41 with reward 8 and the stored image as its attachment.
		String id = addTask(u2, title, "c41", "8", key);
		String answerId = answer(session(T1), id, "受力分析先画图");
		// A reply to the teacher's answer, which the detail must show nested under that answer.
		reply(u2, answerId, "谢谢老师");
		TaskDetailActivity a = open(id, title, "friend");
		waitFor("the answers", () -> screenText(a).contains("受力分析先画图"));
		String screen = screenText(a);
		assertTrue(screen.contains(title));
		assertTrue(screen.contains("内容" + title));
		// No best answer has been chosen yet, so the task reads as unsolved.
		assertTrue(screen.contains("未解答"));
		assertTrue(screen.contains("王老师"));
		assertTrue(screen.contains("老师"));
		assertTrue("nested reply shown", screen.contains("谢谢老师"));
		// One answer; the nested reply does not add to the total.
		assertEquals("1", text(a, R.id.task_detail_activity_totalCount));

		// the attached image: tapping it shows it full screen (ImageShowDialog)
		android.widget.RelativeLayout image = a.findViewById(R.id.task_detail_activity_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		// The first child of the media area is the image; tapping it shows a popup whose content
		// is a PhotoView.
		image.getChildAt(0).performClick();
		PopupWindow shown = popup();
		assertTrue(shown.isShowing());
		assertTrue(shown.getContentView() instanceof uk.co.senab.photoview.PhotoView);
	}

	@Test
	public void answerWithAPhotoUploadsItAndShowsTheAnswer() throws Exception {
		String title = "解答" + System.nanoTime();
		// The task belongs to U1, and the app then logs in as U2, who answers it.
		String id = addTask(session(U1), title, "c21", "", null);
		TestSupport.login(U2, PWD);
		TaskDetailActivity a = open(id, title, "friend");
		waitFor("the detail", () -> screenText(a).contains("未解答"));

		a.findViewById(R.id.task_detail_activity_reply).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.replay_dialog_edit)).setText("看图解答");
		// pick a photo from the gallery: the picker answers with a MediaStore uri
		dialog.findViewById(R.id.write_task_activity_photo).performClick();
		// The photo button must start a pick activity for a result.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picked file lives under the app's gs_image folder and must still exist after the
		// answer is sent.
		File photo = new File(SDCardUtil.getSDPath("gs_image") + "pick" + System.nanoTime() + ".png");
		write(photo, png());
		// Registers MediaProvider for the media authority, so the content uri below resolves to
		// MediaProvider.path.
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		MediaProvider.path = photo.getPath();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7")));
		// Sending with a photo first asks for confirmation; the neutral button agrees to upload.
		dialog.findViewById(R.id.reply_dialog_send).performClick();
		// on mobile data the user is asked before a file is uploaded
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

		// Thirty seconds for the upload, the answer and the reload of the answers.
		waitFor("the answer after the reload", () -> screenText(a).contains("看图解答"), 30000);
		assertEquals(getString(R.string.answerSuccess), ShadowToast.getTextOfLatestToast());
		CommentList answer = (CommentList) ((ListView) a.findViewById(R.id.task_detail_activity_listview))
				.getAdapter().getItem(0);
		// The answer's attachment key must use the task upload prefix.
		assertTrue(answer.getAttacheimgurl01().startsWith("upload/user/task/"));
		// The stored bytes must equal the PNG written on the device.
		byte[] stored = readUrl("http://storage.example/" + answer.getAttacheimgurl01());
		assertTrue("the photo is in the storage", Arrays.equals(png(), stored));
		assertTrue("the user's gallery photo is kept", photo.exists());
	}

	@Test
	public void replyToAnAnswerShowsUnderIt() throws Exception {
		String title = "回复" + System.nanoTime();
		String id = addTask(session(U2), title, "c31", "", null);
		// The teacher answers at the server; the app then logs in as U1, who is neither owner nor
		// answerer.
		answer(session(T1), id, "多听多读");
		TestSupport.login(U1, PWD);
		TaskDetailActivity a = open(id, title, "friend");
		waitFor("the answer", () -> screenText(a).contains("多听多读"));

		ListView answers = a.findViewById(R.id.task_detail_activity_listview);
		// The comment icon of the first answer row opens a dialog titled 回复.
		answers.getChildAt(0).findViewById(R.id.teacher_comment_item_commentImg).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("回复", ((TextView) dialog.findViewById(R.id.reply_dialog_title)).getText().toString());
		((EditText) dialog.findViewById(R.id.replay_dialog_edit)).setText("每天半小时可以吗");
		dialog.findViewById(R.id.reply_dialog_send).performClick();

		waitFor("the reply under the answer", () -> screenText(a).contains("每天半小时可以吗"));
		assertEquals(getString(R.string.replySuccess), ShadowToast.getTextOfLatestToast());
		CommentList answer = (CommentList) answers.getAdapter().getItem(0);
		// The reply is stored in the answer's sub list, not as a new answer.
		assertEquals("每天半小时可以吗", answer.getSubList().get(0).getBody());
	}

	@Test
	public void ownerMarksTheBestAnswer() throws Exception {
		TestSupport.login(U1, PWD);
		String title = "最佳" + System.nanoTime();
		// The app's user owns this task, so its detail opens with curFigure my.
		String id = addTask(app().sessionKey, title, "c51", "", null);
		answer(session(T1), id, "第一种解法");
		answer(session(U2), id, "第二种解法");
		// My tasks is open underneath
		Intent mine = new Intent(app(), MyTaskPersonalActivity.class).putExtra("taskCount", "1");
		MyTaskPersonalActivity m = Robolectric.buildActivity(MyTaskPersonalActivity.class, mine).setup().get();
		ListView myList = m.findViewById(R.id.my_task_personal_list_listview);
		waitFor("my tasks", () -> myRow(myList, id) >= 0);
		// Before any best answer, the row in My tasks is not marked solved.
		assertFalse(((TaskPersonal) myList.getAdapter().getItem(myRow(myList, id))).isStatus());

		TaskDetailActivity a = open(id, title, "my");
		waitFor("the answers", () -> screenText(a).contains("第二种解法"));
		ListView answers = a.findViewById(R.id.task_detail_activity_listview);
		// Long press on position 1, the second answer, which is the one by U2.
		answers.getOnItemLongClickListener().onItemLongClick(answers, answers.getChildAt(1), 1, 1);
		assertEquals("设为最佳回答", text(popup().getContentView(), R.id.selectFromLocation));
		// The popup's single action marks that answer as the best one.
		popup().getContentView().findViewById(R.id.selectFromLocation).performClick();

		// The state names the floor, which is the position plus one: position 1 gives 2楼.
		waitFor("the best answer state", () -> text(a, R.id.task_detail_activity_reply_state).startsWith("2楼"));
		assertTrue(((CommentList) answers.getAdapter().getItem(1)).isStandard());
		// My tasks, built earlier and not reopened, must mark the row solved without a new fetch
		// from the test.
		waitFor("My tasks marks the row solved",
				() -> ((TaskPersonal) myList.getAdapter().getItem(myRow(myList, id))).isStatus());
		// the server keeps it: a new detail shows the floor
		TaskDetailActivity again = open(id, title, "my");
		waitFor("the stored state", () -> text(again, R.id.task_detail_activity_reply_state).startsWith("2楼"));
	}

	@Test
	public void writeAndPublishATaskWithPhotoSubjectRewardAndTeacher() throws Exception {
		TestSupport.login(U1, PWD);
		String me = app().sessionKey;
		// The count before publishing; afterwards it must be exactly one higher.
		int before = allCount(me);
		TaskPersonalActivity list = Robolectric.buildActivity(TaskPersonalActivity.class).setup().get();
		// The category lists must be stored before the subject can be picked.
		waitFor("the category cache", () -> new DBManage(list).queryNearbyRecord("VisitRecordTeacherCourse",
				"NearbyTeacherCourse").length() > 0);
		// The title bar's button on the list screen opens the write screen.
		list.findViewById(R.id.all_title_other).performClick();
		WriteTaskActivity w = Robolectric.buildActivity(WriteTaskActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		String title = "发布" + System.nanoTime();
		((EditText) w.findViewById(R.id.write_task_activity_edit_title)).setText(title);
		((EditText) w.findViewById(R.id.write_task_activity_content)).setText("求解一道化学题");
		// camera: the camera app writes the picture where it is told
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		w.findViewById(R.id.write_task_activity_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(w).getNextStartedActivityForResult();
		// The camera is told where to write its picture; the test writes the PNG to that uri's
		// path, as a camera app would.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(new File(out.getPath()), png());
		// Null data: the photo comes only from the file at the output uri.
		shadowOf(w).receiveResult(camera.intent, Activity.RESULT_OK, null);
		w.findViewById(R.id.all_title_other).performClick();
		Intent toIssue = shadowOf(w).getNextStartedActivity();
		// A camera photo is passed on as fileType image.
		assertEquals("image", toIssue.getStringExtra("fileType"));

		IssueTaskActivity issue = Robolectric.buildActivity(IssueTaskActivity.class, toIssue).setup().get();
		// The teacher selector reads 0/ once the followed teachers have loaded.
		waitFor("the followed teachers", () -> text(issue, R.id.issue_task_activity_select).startsWith("0/"));
		// subject from AllCourseListActivity: 化学 > 高中化学
		issue.findViewById(R.id.issue_task_activity_layout).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(issue).getNextStartedActivityForResult();
		AllCourseListActivity courses = Robolectric.buildActivity(AllCourseListActivity.class, pick.intent).setup().get();
		ExpandableListView groups = courses.findViewById(R.id.all_course_list_activity_listview);
		waitFor("the subjects", () -> groups.getExpandableListAdapter() != null);
		// Expands group 4, then taps the second entry in that group's gallery; the subject screen
		// returns its choice as an activity result.
		groups.performItemClick(null, 4, 4);
		idleFor(100);
		Gallery gallery = groups.findViewById(R.id.classify_child_item_gallery);
		gallery.getAdapter().getView(1, null, gallery).findViewById(R.id.classify_course_item_text).performClick();
		courses.findViewById(R.id.all_title_other).performClick();
		// The subject screen's result code and intent are delivered back to the issue screen as if
		// that screen had finished.
		shadowOf(issue).receiveResult(pick.intent, shadowOf(courses).getResultCode(), shadowOf(courses).getResultIntent());
		assertEquals("高中化学", text(issue, R.id.issue_task_activity_course));
		// reward: drag the picker up two rows (3 -> 5) and confirm
		issue.findViewById(R.id.issue_task_activity_XuanSang_layout).performClick();
		Dialog reward = ShadowDialog.getLatestDialog();
		// Two rows up moves the reward from 3 to 5.
		drag(reward.findViewById(R.id.numberPicker1), -2);
		reward.findViewById(R.id.add_teaching_dialog_determine).performClick();
		assertEquals(getString(R.string.xuanSang) + "\t5", text(issue, R.id.issue_task_activity_XuanSang_code));
		// opened again and left with back: the reward stays 5
		issue.findViewById(R.id.issue_task_activity_XuanSang_layout).performClick();
		// Back dismisses the picker without confirming, so the reward must stay 5 (checked at the
		// server below).
		ShadowDialog.getLatestDialog().onBackPressed();
		// one followed teacher
		HorizontalListView teachers = issue.findViewById(R.id.issue_task_gallery);
		// Chooses the first followed teacher, and the selector then reads 1/.
		teachers.performItemClick(null, 0, 0);
		idleFor(100);
		assertTrue(text(issue, R.id.issue_task_activity_select).startsWith("1/"));

		issue.findViewById(R.id.all_title_other).performClick();
		// The neutral button confirms the upload on mobile data.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Thirty seconds for the upload and the publish.
		waitFor("the task published", issue::isFinishing, 30000);
		assertEquals(getString(R.string.taskUPloadSuccess), ShadowToast.getTextOfLatestToast());
		// Publishing also closes the write screen behind it.
		waitFor("the write screen closes", w::isFinishing);

		JSONObject task = myTask(me, title);
		assertEquals("5", task.getString("rewardpoints"));
		assertEquals("求解一道化学题", task.getString("content"));
		// The attachment key uses the upload prefix, and the stored file is not empty.
		assertTrue(task.getString("attacheimgurl").startsWith("upload/user/task/"));
		assertTrue(readUrl("http://storage.example/" + task.getString("attacheimgurl")).length > 0);
		JSONObject info = call("get_task_info", map("taskId", task.getString("TaskId"), "isRetC", "1"), false)
				.getJSONObject("data");
		// The subject chosen in the picker is stored as c52, and the one chosen teacher is saved
		// with the task.
		assertEquals("c52", info.getJSONObject("task").getString("twocategoryid"));
		assertEquals(1, info.getJSONArray("teacher").length());
		// my task count and list grow
		assertEquals(before + 1, allCount(me));
		// The list screen, built before writing, updates its counter to the new total.
		waitFor("the counter", () -> text(list, R.id.task_personal_activity_number).endsWith("\t" + (before + 1)));
	}

	// ---- rules these rest on ----

	@Test
	public void anEmptyPageEndsTheLoadingState() throws Exception {
		TaskPersonalActivity a = Robolectric.buildActivity(TaskPersonalActivity.class).setup().get();
		AutoListView lv = a.findViewById(R.id.task_personal_activity_mlistview);
		waitFor("the first page", () -> lv.getAdapter().getCount() > 2);
		// load pages until one comes back empty: the footer then says there is no more
		waitFor("no more data", () -> {
			// Selects near the end; if the more footer shows, it is tapped to load the next page,
			// until a page comes back empty.
			lv.setSelection(lv.getCount() - 2);
			idleFor(100);
			View more = lv.findViewById(R.id.more);
			if (more != null && more.getVisibility() == View.VISIBLE) {
				more.performClick();
			}
			return screenText(a).contains(getString(R.string.noData));
		}, 30000);
		// Once no data is shown, the loading text must be gone.
		assertFalse(screenText(a).contains(getString(R.string.loadingMore)));
	}

	@Test
	public void emptyAnswerIsRefusedAndNothingIsSent() throws Exception {
		String title = "空" + System.nanoTime();
		String id = addTask(session(U1), title, "c61", "", null);
		TestSupport.login(U2, PWD);
		TaskDetailActivity a = open(id, title, "friend");
		waitFor("the detail", () -> screenText(a).contains("未解答"));
		a.findViewById(R.id.task_detail_activity_reply).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.replay_dialog_edit)).setText("   ");
		// Sending only spaces must keep the answer dialog open and show a dialog titled
		// contentEmpty.
		dialog.findViewById(R.id.reply_dialog_send).performClick();
		assertTrue(dialog.isShowing());
		assertEquals(getString(R.string.contentEmpty),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// After 1.5 seconds, the server still counts no answers, so no request went out.
		idleFor(1500);
		assertEquals("0", call("get_task_info", map("taskId", id, "isRetC", "1"), false)
				.getJSONObject("data").getJSONObject("task").getString("totalsolution"));
	}

	@Test
	public void publishingWithoutASubjectAsksForIt() throws Exception {
		TestSupport.login(U1, PWD);
		// Every extra the issue screen reads, with no subject chosen.
		Intent i = new Intent().putExtra("taskTitle", "无科目").putExtra("taskContent", "")
				.putExtra("fileType", "").putExtra("taskFilePath", "");
		IssueTaskActivity issue = Robolectric.buildActivity(IssueTaskActivity.class, i).setup().get();
		issue.findViewById(R.id.all_title_other).performClick();
		// Publishing without a subject shows the taskType toast and keeps the screen open.
		assertEquals(getString(R.string.taskType), ShadowToast.getTextOfLatestToast());
		assertFalse(issue.isFinishing());
	}

	@Test
	public void onlyTheOwnerMayMarkTheBestAnswer() throws Exception {
		String title = "他人" + System.nanoTime();
		String id = addTask(session(U2), title, "c62", "", null);
		answer(session(T1), id, "答案");
		TestSupport.login(U1, PWD);
		TaskDetailActivity a = open(id, title, "friend");
		waitFor("the answer", () -> screenText(a).contains("答案"));
		ListView answers = a.findViewById(R.id.task_detail_activity_listview);
		// A user other than the owner gets no long-press menu at all.
		assertNull("no best-answer menu on others' tasks", answers.getOnItemLongClickListener());
		// The same action called straight at the server with that user's session must also fail.
		JSONObject reply = call("change_task_to_solved", map("sessionKey", app().sessionKey, "taskId", id,
				"commentId", ((CommentList) answers.getAdapter().getItem(0)).getId()), true);
		assertTrue(reply.toString().contains("error_code"));
	}

	@Test
	public void aVideoTaskOffersItsPlayer() throws Exception {
		String u2 = session(U2);
		String key = "upload/user/task/" + System.nanoTime() + "clip.mp4";
		// Any bytes will do: only the link to the file is checked, not playback.
		store(u2, key, "not really a video".getBytes("UTF-8"));
		String title = "视频" + System.nanoTime();
		Map<String, String> extra = map("attachevideourl", key);
		String id = addTask(u2, title, "c81", "", null, extra);
		TaskDetailActivity a = open(id, title, "friend");
		android.widget.RelativeLayout media = a.findViewById(R.id.task_detail_activity_image);
		// The media area holds two children once the video is set; the second starts the player.
		waitFor("the video", () -> media.getChildCount() == 2);
		media.getChildAt(1).performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		// The view intent points at the storage address plus the key, with type video/mp4.
		assertEquals("http://storage.example/" + key, play.getData().toString());
	}

	@Test
	public void aVoiceRecordingIsAttachedAsAnAmrFile() throws Exception {
		WriteTaskActivity w = Robolectric.buildActivity(WriteTaskActivity.class).setup().get();
		((EditText) w.findViewById(R.id.write_task_activity_edit_title)).setText("语音问题");
		w.findViewById(R.id.write_task_activity_audio).performClick();
		// The check box is the record button: checked starts recording, and unchecked 100 ms later
		// ends it.
		android.widget.CheckBox record = w.findViewById(R.id.more_reply_layout_check);
		assertTrue(record.isShown());
		record.setChecked(true);
		idleFor(100);
		record.setChecked(false);
		w.findViewById(R.id.more_reply_layout_send_audio).performClick();
		w.findViewById(R.id.all_title_other).performClick();
		Intent next = shadowOf(w).getNextStartedActivity();
		// A voice note is passed on as fileType audio, saved as .amr under gs_image.
		assertEquals("audio", next.getStringExtra("fileType"));
		String path = next.getStringExtra("taskFilePath");
		assertTrue(path, path.startsWith(SDCardUtil.getSDPath("gs_image")) && path.endsWith(".amr"));
	}

	@Test
	public void aTaskPageReachesTheListOnTheMainThreadOnly() throws Exception {
		TaskPersonalActivity a = Robolectric.buildActivity(TaskPersonalActivity.class).setup().get();
		AutoListView lv = a.findViewById(R.id.task_personal_activity_mlistview);
		// one main-thread task at a time, the page parsed in between: the list view still has every row
		// its adapter has, else its next layout throws "The content of the adapter has changed"
		for (long end = System.currentTimeMillis() + 20000; lv.getCount() <= 2;) {
			assertTrue("the first page", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(100);
			// After every task, the list view's count must equal its adapter's count.
			assertEquals(lv.getAdapter().getCount(), lv.getCount());
		}
	}

	@Test
	public void aCancelledCameraSendsTheAnswerWithoutAPhoto() throws Exception {
		String title = "不拍" + System.nanoTime();
		String id = addTask(session(U1), title, "c71", "", null);
		TestSupport.login(U2, PWD);
		TaskDetailActivity a = open(id, title, "friend");
		a.findViewById(R.id.task_detail_activity_reply).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.replay_dialog_edit)).setText("先画草图");
		// The camera needs the media provider to get its output uri, even though no picture is
		// written here.
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		dialog.findViewById(R.id.write_task_activity_camera).performClick();
		// A cancelled camera with no data: the answer is then sent as text only.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		dialog.findViewById(R.id.reply_dialog_send).performClick();
		waitFor("the answer", () -> screenText(a).contains("先画草图"));
		assertEquals(getString(R.string.answerSuccess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRefusedAnswerClosesTheUploadProgress() throws Exception {
		TestSupport.login(U2, PWD);
		// the task is gone by now: the server refuses the answer once the photo is uploaded
		TaskDetailActivity a = open("gone" + System.nanoTime(), "已删除", "friend");
		a.findViewById(R.id.task_detail_activity_reply).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.replay_dialog_edit)).setText("看图");
		dialog.findViewById(R.id.write_task_activity_photo).performClick();
		pickPhoto(a);
		dialog.findViewById(R.id.reply_dialog_send).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The refusal shows reqAbnormal; the latest dialog, the upload progress, must then be
		// closed.
		waitFor("the refusal", () -> getString(R.string.reqAbnormal).equals(ShadowToast.getTextOfLatestToast()), 30000);
		assertFalse("the upload progress is closed", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theCameraWithoutAPictureDropsTheEarlierPhotoAndItsPreview() throws Exception {
		ActivityController<WriteTaskActivity> c = Robolectric.buildActivity(WriteTaskActivity.class).setup();
		WriteTaskActivity w = c.get();
		((EditText) w.findViewById(R.id.write_task_activity_edit_title)).setText("不要图了");
		w.findViewById(R.id.write_task_activity_photo).performClick();
		File photo = pickPhoto(w);
		idleFor(100);
		// One child in the image area is the preview of the picked photo.
		assertEquals("the preview", 1, ((LinearLayout) w.findViewById(R.id.write_task_activity_image)).getChildCount());
		// a camera app answers OK but writes no picture: the released preview is not drawn any more
		w.findViewById(R.id.write_task_activity_camera).performClick();
		// RESULT_OK with nothing written at the output uri drops the earlier photo.
		shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		View decor = w.getWindow().getDecorView();
		// Draws the whole window under native graphics, so a preview still holding the released
		// bitmap would fail here.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		// the camera again, cancelled: no photo is attached
		w.findViewById(R.id.write_task_activity_camera).performClick();
		shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		w.findViewById(R.id.all_title_other).performClick();
		// With both photo and camera dropped, the next screen gets an empty fileType.
		assertEquals("", shadowOf(w).getNextStartedActivity().getStringExtra("fileType"));
		// Destroying the screen must not delete the user's gallery file.
		c.pause().stop().destroy();
		assertTrue("the user's gallery photo is kept", photo.exists());
	}

	@Test
	public void recordingStopsWhenCancelledOrWhenTheScreenCloses() throws Exception {
		ActivityController<WriteTaskActivity> c = Robolectric.buildActivity(WriteTaskActivity.class).setup();
		WriteTaskActivity w = c.get();
		w.findViewById(R.id.write_task_activity_audio).performClick();
		CheckBox record = w.findViewById(R.id.more_reply_layout_check);
		record.setChecked(true);
		w.findViewById(R.id.more_reply_layout_cancel).performClick();
		// After cancel, the box must be unchecked and the runnable no longer queued on the
		// handler.
		assertFalse("cancel stops the recording", record.isChecked() || w.handler.hasCallbacks(w.runnable));
		record.setChecked(true);
		// Recording left running when the screen is destroyed must also stop its timer.
		c.pause().stop().destroy();
		assertFalse("closing stops the timer", w.handler.hasCallbacks(w.runnable));

		TestSupport.login(U2, PWD);
		// The detail screen's answer dialog has the same recorder, checked here on destroy.
		Intent i = new Intent(app(), TaskDetailActivity.class).putExtra("curFigure", "friend").putExtra("taskId", "t")
				.putExtra("taskTitle", "录音").putExtra("taskContent", "").putExtra("photo", "");
		ActivityController<TaskDetailActivity> d = Robolectric.buildActivity(TaskDetailActivity.class, i).setup();
		d.get().findViewById(R.id.task_detail_activity_reply).performClick();
		((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.more_reply_layout_check)).setChecked(true);
		d.pause().stop().destroy();
		assertFalse("leaving the answer stops the timer", d.get().handler.hasCallbacks(d.get().runnable));
	}

	// ---- helpers ----

	/** Answers the gallery pick just started by the activity with a new PNG, through the media store; returns the file. */
	private static File pickPhoto(Activity a) throws Exception {
		// A unique file under gs_image, served to the pick result through MediaProvider.path.
		File photo = new File(SDCardUtil.getSDPath("gs_image") + "pick" + System.nanoTime() + ".png");
		write(photo, png());
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		MediaProvider.path = photo.getPath();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7")));
		return photo;
	}

	private static GoodStudentsApplication app() {
		return (GoodStudentsApplication) RuntimeEnvironment.getApplication();
	}

	private static String getString(int id) {
		return app().getString(id);
	}

	private static PopupWindow popup() {
		// The latest popup from the application's shadow, which fails the test if none was shown.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("a popup is shown", p);
		return p;
	}

	private static TaskDetailActivity open(String id, String title, String figure) {
		// taskContent is "内容" plus the title, the same content addTask stores, so the detail shows
		// both.
		Intent i = new Intent(app(), TaskDetailActivity.class).putExtra("curFigure", figure)
				.putExtra("taskId", id).putExtra("taskTitle", title).putExtra("taskContent", "内容" + title)
				.putExtra("photo", "");
		return Robolectric.buildActivity(TaskDetailActivity.class, i).setup().get();
	}

	/** The list position (header counted) of the task with that title, or -1. */
	private static int rowOf(ListView lv, String title) {
		ListAdapter ad = lv.getAdapter();
		// A null adapter gives -1, so waitFor can poll before the list is filled.
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			// Rows that are not tasks, such as the header, are skipped.
			if (ad.getItem(i) instanceof TaskPersonal && title.equals(((TaskPersonal) ad.getItem(i)).getTaskName())) {
				return i;
			}
		}
		return -1;
	}

	private static int myRow(ListView lv, String taskId) {
		// Every item is cast to TaskPersonal, so this list must have no header or footer items.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (taskId.equals(((TaskPersonal) lv.getAdapter().getItem(i)).getTaskId())) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the text of a popup list's row, as its click listener sits on the text. */
	private static void clickRowText(ListView list, int row) {
		// The row is inflated through the adapter, and its text view is clicked, not the row.
		list.getAdapter().getView(row, null, list).findViewById(R.id.task_personal_classify_text).performClick();
	}

	/** Drags a number picker by the given number of rows (negative: up). */
	private static void drag(View picker, int rows) {
		// One row is taken as 40 dp. At density 1 and rows -2, the finger goes from 200 to 180 and
		// then to 120.
		float step = 40 * picker.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200 + rows * step / 2, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 200 + rows * step, 0));
		assertTrue(picker instanceof ScrollerNumberPicker);
	}

	private static JSONObject call(String name, Map<String, String> params, boolean post) throws Exception {
		String body = post ? HttpReq.post(API + name, params)
				: HttpReq.doGet(GetParamUtil.parseUrl(API + name, params, "UTF-8"));
		return new JSONObject(body);
	}

	/** Signs another user in at the backend, leaving the app's login alone. */
	private static String session(String phone) throws Exception {
		JSONObject r = call("signIn", map("format", "json", "phone", phone, "password", PWD, "deviceId", "",
				"type", "android"), true);
		// Only the session key is kept; the app's own session is left unchanged.
		return r.getJSONObject("data").getString("sessionKey");
	}

	private static String addTask(String session, String title, String child, String reward, String imageKey)
			throws Exception {
		return addTask(session, title, child, reward, imageKey, new HashMap<String, String>());
	}

	private static String addTask(String session, String title, String child, String reward, String imageKey,
			Map<String, String> extra) throws Exception {
		// The parent category is the first two characters of the child, so c22 gives c2; an empty
		// reward is sent as 0. The extra map is applied last, so it can replace the default
		// location.
		Map<String, String> m = map("sessionKey", session, "taskName", title, "content", "内容" + title,
				"categoryid", child.substring(0, 2), "twocategoryid", child,
				"rewardpoints", reward.isEmpty() ? "0" : reward, "locationX", "31.24", "locationY", "121.45");
		if (imageKey != null) {
			m.put("attacheimgurl", imageKey);
		}
		m.putAll(extra);
		// The server must report status true; the new task's id is then found by its unique title.
		assertTrue(call("add_user_task", m, false).getJSONObject("data").getBoolean("status"));
		return myTask(session, title).getString("TaskId");
	}

	private static JSONObject myTask(String session, String title) throws Exception {
		// Reads up to 500 tasks; a title beyond that fails with "no task".
		JSONArray list = call("get_task_list", map("sessionKey", session, "page", "1", "count", "500"), false)
				.getJSONObject("data").getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (title.equals(list.getJSONObject(i).getString("taskName"))) {
				return list.getJSONObject(i);
			}
		}
		throw new AssertionError("no task " + title);
	}

	private static int allCount(String session) throws Exception {
		// One row per page is enough to read allCount.
		return Integer.parseInt(call("get_task_list", map("sessionKey", session, "page", "1", "count", "1"), false)
				.getJSONObject("data").getString("allCount"));
	}

	/** Answers a task and returns the new answer's id. */
	private static String answer(String session, String taskId, String body) throws Exception {
		assertTrue(call("user_answer_task", map("sessionKey", session, "taskId", taskId, "body", body), false)
				.getJSONObject("data").getBoolean("status"));
		JSONArray answers = call("get_task_info", map("taskId", taskId, "isRetC", "1"), false)
				.getJSONObject("data").getJSONArray("commentList");
		// The last entry in commentList is taken as the new answer.
		return answers.getJSONObject(answers.length() - 1).getString("id");
	}

	private static void reply(String session, String commentId, String body) throws Exception {
		// Success means the reply has no error_code anywhere in it.
		assertFalse(call("user_reply_task", map("sessionKey", session, "commentId", commentId, "body", body), true)
				.toString().contains("error_code"));
	}

	/** Uploads bytes to the storage under key, as the qiniu client does. */
	private static void store(String session, String key, byte[] data) throws Exception {
		// An upload token from the backend, sent with the key and the file path to the storage
		// server.
		String token = call("get_q_up_token", map("sessionKey", session), false).getJSONObject("data")
				.getString("token");
		File f = File.createTempFile("upload", ".bin");
		write(f, data);
		String r = HttpReq.post("http://storage.example/", map("token", token, "key", key, "file", f.getPath()));
		// The storage reply must name the key or a hash.
		assertTrue(r, new JSONObject(r).has("key") || new JSONObject(r).has("hash"));
	}

	private static byte[] readUrl(String url) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		// try-with-resources closes the stream even if the read fails.
		try (java.io.InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private static void write(File f, byte[] data) throws Exception {
		// Creates missing folders, as the gs_image folder may not exist yet.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
	}

	/** A 1x1 PNG. */
	private static byte[] png() {
		// Decodes a new array on every call, so callers never share one.
		return java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
	}
}
