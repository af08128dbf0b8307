/*
 * Shows one teacher's profile screen. The screen holds the profile, courses, education and work
 * history, certificates and the newest comment, and offers follow, praise and chat actions. Every
 * network reply reaches the Handler as message 100 or 101. The JSON is then handed to a
 * ParsePeronageDetail worker thread, which stores parsed fields and posts numbered messages back
 * so views change only on the main thread. Start-up chains messages 1, 6 and 9 to request user
 * info, the course list and the comment list one after another, without waiting for replies. The
 * comments sit in the static ToolUtils.commentsLists, whose first entry feeds the summary and the
 * praise action.
 */
package com.caldarex.goodstudents;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.adapter.ImageAdapter;
import com.caldarex.goodstudents.adapter.TeacherCurseListAdapter;
import com.caldarex.goodstudents.adapter.TeacherEducationListAdapter;
import com.caldarex.goodstudents.adapter.WorkExperienceAdapter;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.dialog.ImageDialog;
import com.caldarex.goodstudents.entity.TeacherCommentsList;
import com.caldarex.goodstudents.entity.TeacherCourse;
import com.caldarex.goodstudents.entity.TeacherPersonageDetail;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.serializable.SerializableMap;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.GetAsyncReq;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.utils.ToolUtils;
import com.caldarex.goodstudents.view.MyListView;
import com.caldarex.goodstudents.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * The activity is also the item-click listener for the course list, so taps on a course row arrive
 * in onItemClick.
 */
public class TeacherIntroduceActivity extends FinalActivity implements
		AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.all_title_Title)
	TextView titleView;
	@ViewInject(click = "btnClick", id = R.id.all_title_other)
	TextView otherButton;
	@ViewInject(id = R.id.treacher_introduce_activity_z)
	TextView signTextView = null;
	@ViewInject(click = "btnClick", id = R.id.all_title_back)
	TextView backButton;
	@ViewInject(id = R.id.treacher_inrtoduce_location)
	TextView locationTextView;
	@ViewInject(id = R.id.treacher_inrtoduce_activity_post)
	TextView postTextView;
	@ViewInject(id = R.id.treacher_introduce_course_count)
	TextView course_Count;
	@ViewInject(id = R.id.treacher_introduce_activity_personage_v)
	ImageView Personage_v;
	@ViewInject(id = R.id.treacher_introduce_activity_rating)
	RatingBar personageBar;
	/**
	 * Opens TeacherCommentActivity with the comment-list request parameters and isReq set to
	 * false.
	 */
	@ViewInject(click = "btnClick", id = R.id.treacher_inrtoduce_activity_more_evaluate)
	// 更多评价按钮
	TextView more_evaluate;
	@ViewInject(id = R.id.treacher_introduce_peronage_evaluate)
	TextView peronageEvaluateCount;
	@ViewInject(id = R.id.treacher_introduce_activity_rating_evaluate)
	RatingBar evaluateBar;
	@ViewInject(id = R.id.treacher_introduce_evaluate_count)
	TextView evaluateCount;
	/**
	 * Sends a praise for the first entry in ToolUtils.commentsLists; message 14 animates it when
	 * the praise succeeds.
	 */
	@ViewInject(click = "btnClick", id = R.id.treacher_introduce_activity_praise)
	// 评论 赞 按钮
	ImageView praiseImageView;
	@ViewInject(id = R.id.treacher_introduce_activity_xueli)
	LinearLayout xurLiF = null;
	@ViewInject(id = R.id.treacher_introduce_activity_layout)
	LinearLayout layout = null;
	@ViewInject(id = R.id.treacher_introduce_evaluate_name)
	TextView evaluateName;
	@ViewInject(id = R.id.treacher_introduce_evaluate_msg)
	TextView evaluateDetail;
	@ViewInject(id = R.id.treacher_introduce_activity_scrollview)
	ScrollView mScrollView;
	/**
	 * Opens TeacherCommentActivity with the same comment-list parameters but without the isReq
	 * flag.
	 */
	@ViewInject(click = "btnClick", id = R.id.treacher_introduce_activity_comment_layout)
	// 老师评论中心按钮
	LinearLayout commentLayout;
	@ViewInject(id = R.id.treacher_inrtoduce_activity_comment_layout)
	// 评论按钮
	LinearLayout commentLayout1;
	@ViewInject(click = "btnClick", id = R.id.treacher_introduce_activity_contact)
	// 联系老师按钮
	Button contactTeacherButton;
	@ViewInject(id = R.id.rteacher_introduce_study_time)
	MyListView studyListView;
	@ViewInject(id = R.id.treacher_introduce_activity_course_listview)
	MyListView courseListView;
	@ViewInject(id = R.id.rteacher_introduce_study_school)
	MyListView study_school;
	@ViewInject(id = R.id.treacher_introduce_activity_jiaoxue)
	TextView JiaoXue;
	@ViewInject(id = R.id.treacher_inrtoduce_activity_explain)
	TextView explainTeacher;
	@ViewInject(id = R.id.treacher_inrtoduce_activity_explain_detail)
	TextView explainTeacherDetail;
	@ViewInject(id = R.id.treacher_introduce_activity_personage_background_viewPager)
	ViewPager personageBackground;
	@ViewInject(id = R.id.treacher_inrtoduce_activity_layout_Experience)
	LinearLayout layoutExperience;
	@ViewInject(id = R.id.treacher_inrtoduce_activity_Experience_detail)
	TextView experienceDetail;
	@ViewInject(id = R.id.treacher_inrtoduce_activity_layout_undergo)
	LinearLayout undergoLayout;
	@ViewInject(id = R.id.all_title_layout)
	RelativeLayout titleRelLayout = null;
	@ViewInject(id = R.id.treacher_introduce_sex)
	ImageView sexImageView;

	/**
	 * Shows the teacher photo, loaded through mImageLoader in setTeacherExplain.
	 */
	@ViewInject(id = R.id.treacher_introduce_activity_personage_head)
	RoundImageView headImag;
	/**
	 * Holds the certificate badges that message 12 rebuilds on each profile load.
	 */
	@ViewInject(id = R.id.reacher_introduce_activity_layout_image_v)
	LinearLayout certificateLayout;

	private Bitmap bitmap;
	private String teacherUserId = null;
	private String teacherName;
	private String teacherType;
	/**
	 * Request parameter map that is reused and replaced by each request. Only the first
	 * get_user_info request fills the instance created in findViews.
	 */
	private Map<String, String> map = null;
	/**
	 * Parsed profile from get_user_info, written on a worker thread. It stays null until that
	 * reply is parsed, so every click path checks it first.
	 */
	private TeacherPersonageDetail mTeacher = null;
	/**
	 * Loads the certificate icons, with defaultpic shown both while loading and on failure.
	 */
	private FinalBitmap fp = null;
	private WorkExperienceAdapter adapter = null;
	private TeacherCurseListAdapter mAdapter = null;
	private TeacherEducationListAdapter educationListAdapter = null;
	private List<Map<String, String>> workExperienceList = null;
	private List<Map<String, String>> educationList = null;
	private List<TeacherCourse> listTeacherCourses = null;
	/**
	 * Keeps the parameters of the comment-list request so the comment screens can repeat the same
	 * query.
	 */
	private Map<String, String> commentMap = null;
	/**
	 * Certificate entries, each a map read for its name and icon keys.
	 */
	private List<Map<String, String>> signList = null;
	/**
	 * Set when a praise request is sent. Message 100 then parses later replies as a praise result
	 * instead of as profile info.
	 */
	private boolean isComment = false;
	private TeacherCommentsList teacherCommentsList = null;
	private Animation animation = null;
	/**
	 * Universal Image Loader instance and options, set in initImageLoading and used for the header
	 * photo and the introduction images.
	 */
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The message is only queued here, so the first-visit guide dialog is built after onCreate
		// has finished setting the content view.
		handler.sendEmptyMessage(17);
		// Registers this activity with the application object.
		GoodStudentsApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.treacher_introduce_activity);
		// findViews needs the injected views, so it must run after setContentView.
		findViews();
	}

	/**
	 * Registers the broadcast receiver, reads the intent extras and prepares the loaders and
	 * lists. It then queues message 1, which starts the request chain.
	 */
	public void findViews() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActionConfig.FINISH_PAGE);
		filter.addAction(BroadcastActionConfig.FINISH_AGAIN_PAGE);
		filter.addAction(BroadcastActionConfig.UPDATE_TEACHER_DETAIL_COMMENT);
		// The receiver is registered here and unregistered in onDestroy, so both live for the
		// activity's whole lifetime.
		super.registerReceiver(receiver, filter);

		fp = FinalBitmap.create(this);
		fp.configLoadingImage(R.drawable.defaultpic);
		fp.configLoadfailImage(R.drawable.defaultpic);
		listTeacherCourses = new ArrayList<TeacherCourse>();
		workExperienceList = new ArrayList<Map<String, String>>();
		map = new HashMap<String, String>();
		// Message 1 is handled only after this method returns, so teacherUserId, read just below,
		// is already set when the request is built.
		handler.sendEmptyMessage(1);
		// The extras must hold teacherType, name and userId. A missing bundle or a missing
		// teacherType fails here, or at the contains check below.
		teacherType = super.getIntent().getExtras().getString("teacherType");
		teacherName = super.getIntent().getExtras().getString("name");
		teacherUserId = super.getIntent().getExtras().getString("userId");
		titleView.setText(teacherName);
		backButton.setVisibility(View.VISIBLE);
		otherButton.setText(super.getResources()
				.getString(R.string.attention));
		// The work-history and education lists are for display only, so they can't be clicked or
		// focused.
		study_school.setEnabled(false);
		study_school.setFocusable(false);
		studyListView.setEnabled(false);
		studyListView.setFocusable(false);

		courseListView.setOnItemClickListener(this);
		initImageLoading();
		// The title bar colour follows the teacher type: one colour for "机构", another for "大学生",
		// and the layout default otherwise.
		if (teacherType.contains("机构")) {
			titleRelLayout.setBackgroundColor(Color.parseColor(getString(R.color.color_a6a6af)));
		} else if (teacherType.contains("大学生")) {
			titleRelLayout.setBackgroundColor(Color.parseColor(getString(R.color.color_454a63)));
		}
	}

	/**
	 * Prepares the image loader and options for the introduction pager and the header photo. The
	 * default image shows while loading, and image_failed shows for empty or failed URIs.
	 */
	public void initImageLoading() {
		mImageLoader = BitmapTools.initImageLoader();
		options = BitmapTools.initImageOptions(R.drawable.defaultpic,
				R.drawable.image_failed, R.drawable.image_failed);
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			super.finish();
			break;
		case R.id.treacher_inrtoduce_activity_more_evaluate:// 更多评论按钮
			Intent intent = new Intent();
			SerializableMap myMap = new SerializableMap();
			Bundle bundle = new Bundle();
			myMap.setMap(commentMap);
			bundle.putSerializable("map", myMap);
			bundle.putString("teacherName", teacherName);
			bundle.putBoolean("isReq", false);
			bundle.putString("teacherUserId", teacherUserId);
			intent.putExtras(bundle);
			intent.setClass(TeacherIntroduceActivity.this,
					TeacherCommentActivity.class);
			startActivity(intent);
			break;

		case R.id.treacher_introduce_activity_comment_layout:// 老师评论中心按钮
			Intent intent1 = new Intent();
			SerializableMap myMap1 = new SerializableMap();
			Bundle bundle1 = new Bundle();
			myMap1.setMap(commentMap);
			bundle1.putSerializable("map", myMap1);
			bundle1.putString("teacherName", teacherName);
			bundle1.putString("teacherUserId", teacherUserId);
			intent1.putExtras(bundle1);
			intent1.setClass(TeacherIntroduceActivity.this,
					TeacherCommentActivity.class);
			startActivity(intent1);
			break;

		case R.id.treacher_introduce_activity_praise:// 赞按钮
			if (NetworkUtil.isNetworkConnected(TeacherIntroduceActivity.this)) {
				// 新建参数表,不改动评论列表的请求参数 commentMap
				map = new HashMap<String, String>();
				// Reads the first comment in ToolUtils.commentsLists, so it needs the comment list
				// to be loaded and non-empty.
				map.put("commentsId", ToolUtils.commentsLists.get(0)
						.getCommentId());
				map.put("sessionKey",
						((GoodStudentsApplication) getApplication()).sessionKey);
				HttpReq.httpGetRequest(
						"https://tutor-api.example/gtapi/app/praise_comment", map,
						handler, TeacherIntroduceActivity.this);
				// From now on, message 100 replies are parsed as praise results.
				isComment = true;
			} else {
				Shared.showToast(getString(R.string.networdError),
						TeacherIntroduceActivity.this);
			}
			break;

		// Following needs a logged-in session (LOGIN_START equal to 2) and a network connection.
		// Otherwise the user gets a toast, and the login screen opens when not logged in.
		case R.id.all_title_other:// 关注
			if (((GoodStudentsApplication) super.getApplication()).LOGIN_START == 2) {
				if (NetworkUtil
						.isNetworkConnected(TeacherIntroduceActivity.this)) {
					map = new HashMap<String, String>();
					map.put("format", "json");
					// The follow request is built only after the profile has loaded with a
					// non-empty role id.
					if (mTeacher == null || mTeacher.getRoleId().equals("")) {
						Shared.showToast(super.getResources().getString(
								R.string.toastUserInfoNull),
								TeacherIntroduceActivity.this);
						return;
					} else {
						// Maps the teacher type to the follow type code. "学生" gives 2, "机构" gives
						// 1, and anything else gives 3. Because "大学生" contains "学生", a
						// university-student teacher gets type 2.
						if (teacherType.contains("学生")) {
							map.put("type", "2");
						} else if (teacherType.contains("机构")) {
							map.put("type", "1");
						} else {
							map.put("type", "3");
						}
					}
					map.put("collectId", teacherUserId);
					map.put("sessionKey", ((GoodStudentsApplication) super
							.getApplication()).sessionKey);
					// Sends a POST tagged change_collect. Its reply comes back as message 101,
					// which calls hintCollect.
					new GetAsyncReq(handler, map,
							"https://tutor-api.example/gtapi/app/change_collect",
							"change_collect", "POST").execute("");
				} else {
					Shared.showToast(super.getResources().getString(
							R.string.networdError), TeacherIntroduceActivity.this);
				}
			} else {
				Shared.showToast(super.getResources().getString(
						R.string.loginHint), TeacherIntroduceActivity.this);
				Shared.startLogin(TeacherIntroduceActivity.this);
			}

			break;

		// Chat opens only with a network connection, a login and a loaded profile that has a
		// non-empty phone. The phone is passed to ChatActivtiy as teacherUserId.
		case R.id.treacher_introduce_activity_contact:// 联系
			if (NetworkUtil
					.isNetworkConnected(getApplicationContext())) {
				if (((GoodStudentsApplication) super.getApplication()).LOGIN_START == 2) {
					Intent intent2 = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("teacherName", teacherName);
					if (mTeacher != null && mTeacher.getPhone() != null
							&& !mTeacher.getPhone().equals("")) {
						mBundle.putString("teacherUserId", mTeacher.getPhone());
						mBundle.putString("teacherCourseName", "");
						mBundle.putString("sessionKey",
								((GoodStudentsApplication) super
										.getApplication()).sessionKey);
						if (mTeacher == null) {
							mBundle.putString("teacherIcon", "");
						} else {
							mBundle.putString("teacherIcon",
									"https://tutor-api.example/gtapi/"
											+ mTeacher.getPhoto());
						}
						intent2.putExtras(mBundle);
						intent2.setClass(TeacherIntroduceActivity.this,
								ChatActivtiy.class);
						startActivity(intent2);
					} else {
						Shared.showToast(super
								.getResources()
								.getString(R.string.toast_teacherInfoIncomplete),
								TeacherIntroduceActivity.this);
					}
				} else {
					Shared.showToast(super.getResources().getString(
							R.string.loginHint), TeacherIntroduceActivity.this);
					Shared.startLogin(TeacherIntroduceActivity.this);
				}
			} else {
				Shared.showToast(super.getResources().getString(
						R.string.networdError), TeacherIntroduceActivity.this);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Back closes the screen directly. Every other key returns false without reaching the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return false;
	}

	/**
	 * Worker thread that parses one JSON reply, chosen by its type tag. It stores the result in
	 * activity fields or in ToolUtils.commentsLists and posts messages so the views are updated on
	 * the main thread.
	 */
	class ParsePeronageDetail extends Thread {
		private String con;
		private String type;

		public ParsePeronageDetail(String con, String type) {
			this.con = con;
			this.type = type;
		}

		public void run() {
			if (type.equals("get_user_info")) {
				// A null parse result sends no message, which leaves the profile views unchanged.
				mTeacher = JsonParse.getInstance().parseTeacherPersonageDetails(
						con);
				if (mTeacher != null) {
					// Message 2 is posted before the lists below are assigned. The lists are still
					// assigned before their own messages 3, 11 and 12 are posted.
					handler.sendEmptyMessage(2);
					workExperienceList = mTeacher.getWorkExperienceList();
					educationList = mTeacher.getEducationList();
					signList = mTeacher.getSignList();
					// Message 3 fills the work-history list when there are entries. Message 4
					// hides that section when there are none.
					if (workExperienceList != null && workExperienceList.size() > 0) {
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(4);
					}
					// Message 16 fills the introduction image pager when introduction data is
					// present.
					if (mTeacher.getIntroductionList() != null) {
						handler.sendEmptyMessage(16);
					}
					if (educationList != null && educationList.size() > 0) {
						handler.sendEmptyMessage(11);
					} else {
						handler.sendEmptyMessage(15);
					}
					// Message 12 always rebuilds the certificate badges, showing placeholders when
					// signList is empty.
					handler.sendEmptyMessage(12);
				}
			} else if (type.equals("get_teach_course_list")) {
				// Message 7, which shows the count and then the list, is posted only when at least
				// one course was parsed.
				listTeacherCourses = JsonParse.getInstance()
						.parseTeacherCoursesList(con);
				if (listTeacherCourses != null && listTeacherCourses.size() > 0) {
					handler.sendEmptyMessage(7);
				}
			} else if (type.equals("get_comments_list")) {
				// Message 10 is posted even when the parsed list is null or empty, so the comment
				// section can be hidden.
				ToolUtils.commentsLists = JsonParse.getInstance()
						.parseCommentsLists(con);
				handler.sendEmptyMessage(10);
			} else if (type.equals("praise_comment")) {
				// Parse errors are swallowed, so a malformed praise reply leaves the screen as it
				// is.
				try {
					JSONObject jsonObject = new JSONObject(con);
					boolean isSuccess = jsonObject.getBoolean("result");
					if (isSuccess) {
						// Even with result true, a reply containing error_code or "you already
						// praise" gets the failure toast from message 13.
						if (jsonObject.toString().contains("error_code")
								|| jsonObject.toString().contains(
										"you already praise")) {
							handler.sendEmptyMessage(13);
						} else {
							// Both branches give the old count plus one, so 0 becomes 1 and 4
							// becomes 5. The updated entry is written back at index 0 before
							// message 14 redraws the count.
							int praise = ToolUtils.commentsLists.get(0)
									.getTotalPraise();
							if (praise == 0) {
								praise = 1;
							} else {
								praise += 1;
							}
							teacherCommentsList = ToolUtils.commentsLists
									.get(0);
							teacherCommentsList.setTotalPraise(praise);
							ToolUtils.commentsLists.set(0, teacherCommentsList);
							handler.sendEmptyMessage(14);
						}
					}
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Opens the detail screen for the tapped course, with the teacher's photo URL, name and phone.
	 * Position indexes listTeacherCourses, the same list the course adapter shows.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (NetworkUtil.isNetworkConnected(this)) {
			Intent intent = new Intent();
			intent.setClass(TeacherIntroduceActivity.this,
					TeacherCourseDetailActivity.class);
			// The intent is built first, but nothing starts when the profile hasn't loaded yet.
			if (mTeacher == null) {
				Shared.showToast(super.getResources().getString(
						R.string.toast_teacherInfoIncomplete),
						TeacherIntroduceActivity.this);
			} else {
				intent.putExtra("teacherIcon", "https://tutor-api.example/gtapi/"
						+ mTeacher.getPhoto());
				intent.putExtra("teacherName", teacherName);
				intent.putExtra("teacherUserId", mTeacher.getPhone());
				intent.putExtra("courseId",
						listTeacherCourses.get(position).getCourseId());
				intent.putExtra("courseName",
						listTeacherCourses.get(position).getName());
				startActivity(intent);
			}
		} else {
			Shared.showToast(super.getResources()
					.getString(R.string.networdError),
					TeacherIntroduceActivity.this);
		}
	}

	/**
	 * Listens for the actions registered in findViews. A comment-update broadcast redraws the
	 * comment summary from ToolUtils.commentsLists. FINISH_AGAIN_PAGE closes this screen.
	 * FINISH_PAGE is registered but leaves the screen as it is.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					BroadcastActionConfig.UPDATE_TEACHER_DETAIL_COMMENT)) {
				handler.sendEmptyMessage(10);
			} else if (intent.getAction().equals(
					BroadcastActionConfig.FINISH_AGAIN_PAGE)) {
				TeacherIntroduceActivity.this.finish();
			}
		}
	};
	/**
	 * Main-thread dispatcher for request results and UI updates, keyed by message number. Worker
	 * threads and request helpers post to it, and it chains 1, then 6, then 9 at start-up.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Shows the full-screen guide image only when ToolUtils.queryFirstLookForTeacher
			// reports it for the sp_teacher key. Tapping the image, or cancelling, closes it.
			case 17:
				if (ToolUtils.queryFirstLookForTeacher(TeacherIntroduceActivity.this,
						"sp_teacher")) {
					final Dialog mDialog = new Dialog(
							TeacherIntroduceActivity.this,
							R.style.Dialog_Fullscreen);
					mDialog.setCancelable(true);
					ImageView imageView = new ImageView(TeacherIntroduceActivity.this);
					imageView
							.setBackgroundResource(R.drawable.tools_teacher_detail);
					mDialog.setContentView(imageView);
					mDialog.show();
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
				}
				break;

			// Builds the profile request with the user id and the device coordinates, and adds the
			// session key only when logged in. Message 6 is queued right after, so the course
			// request doesn't wait for this reply.
			case 1:
				map.put("format", "json");
				map.put("userId", teacherUserId);
				map.put("X",
						String.valueOf(((GoodStudentsApplication) getApplication()).MyLatitude));
				map.put("Y",
						String.valueOf(((GoodStudentsApplication) getApplication()).MyLongitude));
				if (((GoodStudentsApplication) getApplication()).LOGIN_START == 2) {
					map.put("sessionKey",
							((GoodStudentsApplication) getApplication()).sessionKey);
				}
				HttpReq.httpGetRequest(
						"https://tutor-api.example/gtapi/app/get_user_info", map,
						handler, TeacherIntroduceActivity.this);
				handler.sendEmptyMessage(6);
				break;

			// Handles a reply carrying state and req_result. Only a success state with a result
			// other than "false" is parsed, and isComment chooses between the profile parse and
			// the praise parse.
			case 100:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String msgContent = bundle.getString("state");
					// Throws if the bundle has no state string. The catch below covers only the
					// JSON parsing, not this check.
					if (msgContent.equals("success")) {
						try {
							JSONObject jsonObject = new JSONObject(
									bundle.getString("req_result"));
							String res = jsonObject.getString("result");
							if (!res.equals("false")) {
								if (!isComment) {
									Log.d("ddd", "get_user_info:"
											+ jsonObject.toString());
									new ParsePeronageDetail(
											bundle.getString("req_result"),
											"get_user_info").start();
								} else {
									new ParsePeronageDetail(
											bundle.getString("req_result"),
											"praise_comment").start();
								}
							}
						} catch (Exception e) {

						}
					}
				}
				break;

			case 2:
				setTeacherExplain();
				break;

			case 3:
				adapter = new WorkExperienceAdapter(workExperienceList,
						TeacherIntroduceActivity.this);
				study_school.setAdapter(adapter);
				break;

			case 4:
				undergoLayout.setVisibility(View.GONE);
				break;

			// Education entries go to studyListView.
			case 11:
				educationListAdapter = new TeacherEducationListAdapter(
						educationList, TeacherIntroduceActivity.this);
				studyListView.setAdapter(educationListAdapter);
				break;

			// Handles the GetAsyncReq replies tagged by type. A change_collect reply with result
			// "false", or with isCollect false, reports failure through hintCollect. Other types
			// are parsed on a worker thread, and any type that isn't change_collect or
			// get_comments_list is treated as the course list.
			case 101:
				Bundle bundle1 = msg.getData();
				if (bundle1 != null) {
					try {
						JSONObject jsonObject = new JSONObject(
								bundle1.getString("req_result"));
						String res = jsonObject.getString("result");
						String type = bundle1.getString("type");
						if (res.equals("false")) {
							if (type.equals("change_collect")) {
								hintCollect(false);
							}
						} else {
							res = jsonObject.getString("data");
							if (type.equals("change_collect")) {
								JSONObject obj = new JSONObject(res);
								if (obj.getBoolean("isCollect")) {
									hintCollect(true);
								} else {
									hintCollect(false);
								}
							} else if (type.equals("get_comments_list")) {
								new ParsePeronageDetail(
										bundle1.getString("req_result"),
										"get_comments_list").start();
							} else {
								new ParsePeronageDetail(
										bundle1.getString("req_result"),
										"get_teach_course_list").start();
							}
						}
					} catch (Exception e) {

					}
				}
				break;

			// Requests page 1 of up to 20 courses. It queues message 9 only when connected, so
			// with no network the comment list is never requested.
			case 6:
				if (NetworkUtil.isNetworkConnected(TeacherIntroduceActivity.this)) {
					map = new HashMap<String, String>();
					map.put("format", "json");
					map.put("userId", teacherUserId);
					map.put("sessionKey",
							((GoodStudentsApplication) getApplication()).sessionKey);
					map.put("count", "20");
					map.put("page", "1");
					new GetAsyncReq(handler, map,
							"https://tutor-api.example/gtapi/app/get_teach_course_list",
							"get_teach_course_list", "GET").execute("");
					handler.sendEmptyMessage(9);
				} else {
					Shared.showToast(
							getResources().getString(R.string.networdError),
							TeacherIntroduceActivity.this);
				}
				break;

			// The trailing digits are coloured. With 12 courses the string ends in "12", so the
			// span covers the last two characters, from length minus 2 to length.
			case 7:
				String courseCountStr = teacherName + "开设的课程\t·\t"
						+ listTeacherCourses.size();
				SpannableStringBuilder style = new SpannableStringBuilder(
						courseCountStr);
				style.setSpan(
						new ForegroundColorSpan(Color.rgb(0, 0x99, 0x99)),
						courseCountStr.length()
								- String.valueOf(listTeacherCourses.size())
										.length(), courseCountStr.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				course_Count.setText(style);
				handler.sendEmptyMessage(8);
				break;

			case 8:
				if (listTeacherCourses != null) {
					mAdapter = new TeacherCurseListAdapter(
							TeacherIntroduceActivity.this, listTeacherCourses);
					courseListView.setAdapter(mAdapter);
				}
				break;
			// Requests page 1 of up to 20 comments, using the teacher's user id as commentsId.
			// commentMap keeps this same map so the comment screens get identical parameters.
			case 9:
				map = new HashMap<String, String>();
				map.put("format", "json");
				map.put("commentsId", teacherUserId);
				map.put("count", "20");
				map.put("page", "1");
				commentMap = map;
				new GetAsyncReq(handler, map,
						"https://tutor-api.example/gtapi/app/get_comments_list",
						"get_comments_list", "GET").execute("");
				break;

			// Fills the summary from the first comment: author name and time, body, praise count,
			// total comment count, average star and that comment's star. getAvgStar must parse as
			// a float. With no comments, the section and the more button are hidden.
			case 10:
				if (ToolUtils.commentsLists != null
						&& ToolUtils.commentsLists.size() > 0) {
					commentLayout1.setVisibility(View.VISIBLE);
					evaluateName.setText(ToolUtils.commentsLists.get(0)
							.getUserList().get("name")
							+ "\t"
							+ ToolUtils.commentsLists.get(0).getCommentTime());
					evaluateDetail.setText(ToolUtils.commentsLists.get(0)
							.getBody());
					evaluateCount.setText(ToolUtils.commentsLists.get(0)
							.getTotalPraise()
							+ "");
					peronageEvaluateCount.setText(ToolUtils.commentsLists.get(0)
									.getAllCommentCount());
					personageBar.setRating(Float.valueOf(ToolUtils.commentsLists
							.get(0).getAvgStar()));
					evaluateBar
							.setRating(ToolUtils.commentsLists.get(0).getStar());
				} else {
					commentLayout1.setVisibility(View.GONE);
					peronageEvaluateCount.setText(getString(R.string.commentNon));
					layout.setVisibility(View.GONE);
					more_evaluate.setVisibility(View.GONE);
				}
				break;
				// Clears old badges first so a repeated profile load doesn't duplicate them. Each
				// entry becomes a vertical group of a 55dp icon and its name, and the icon loads
				// from the entry's icon path.
				case 12://设置老师荣誉证书
					certificateLayout.removeAllViews();
					if (signList != null && signList.size() > 0) {
						signTextView.setVisibility(View.INVISIBLE);
						for (int i = 0; i < signList.size(); i++) {
							LinearLayout linearLayout = new LinearLayout(TeacherIntroduceActivity.this);
							linearLayout.setOrientation(LinearLayout.VERTICAL);
							linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
							ImageView image = new ImageView(TeacherIntroduceActivity.this);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ToolUtils.dip2px(TeacherIntroduceActivity.this, 55),
									ToolUtils.dip2px(TeacherIntroduceActivity.this, 55));
							params.setMargins(15,0,15,0);
							image.setScaleType(ImageView.ScaleType.FIT_XY);
							linearLayout.addView(image, params);
							LinearLayout.LayoutParams zParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							TextView zTextView = new TextView(TeacherIntroduceActivity.this);
							zTextView.setTextColor(Color.parseColor(getString(R.color.color_989898)));
							zTextView.setText(signList.get(i).get("name"));
							linearLayout.addView(zTextView, zParams);
							certificateLayout.addView(linearLayout);
							fp.display(image, "https://tutor-api.example/gtapi/" + signList.get(i).get("icon"));
						}
					} else {
						// With no certificates, three fixed placeholder icons are shown with
						// padding, along with the "暂无勋章" text.
						for (int i = 0; i < 3; i++) {
							ImageView image = new ImageView(TeacherIntroduceActivity.this);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ToolUtils.dip2px(TeacherIntroduceActivity.this, 55),
									ToolUtils.dip2px(TeacherIntroduceActivity.this, 55));
							image.setPadding(15,0,15, 0);
							if(i == 0){
								image.setImageResource(R.drawable.page_person_eliteschools_wb);
							}else if(i == 1){
								image.setImageResource(R.drawable.page_person_certificate_wb);
							}else if(i == 2){
								image.setImageResource(R.drawable.page_person_studyabroad_wb);
							}
							certificateLayout.addView(image, params);
							signTextView.setVisibility(View.VISIBLE);
							signTextView.setText("暂无勋章");
						}
					}
					break;

			// Shown for a praise reply that reports an error or a repeated praise.
			case 13:
				Shared.showToast(getString(R.string.toastCommentError),
						TeacherIntroduceActivity.this);
				break;

			// Plays the praise animation and shows the count already raised by the worker thread.
			case 14:
				animation = AnimationUtils.loadAnimation(
						TeacherIntroduceActivity.this, R.anim.praise_anim);
				praiseImageView.startAnimation(animation);
				evaluateCount.setText(ToolUtils.commentsLists.get(0)
						.getTotalPraise()
						+ "");
				break;

			case 16:
				updateIntroduction();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Unregisters the receiver registered in findViews. It clears and nulls the static comment
	 * list, so a later screen starts without this teacher's comments, and it recycles the bitmap
	 * if one was set.
	 */
	@Override
	protected void onDestroy() {
		super.unregisterReceiver(receiver);
		if (ToolUtils.commentsLists != null
				&& ToolUtils.commentsLists.size() > 0) {
			ToolUtils.commentsLists.clear();
		}
		ToolUtils.commentsLists = null;
		if (this.bitmap != null) {
			if (!this.bitmap.isRecycled())
				this.bitmap.recycle();
			this.bitmap = null;
		}
		listTeacherCourses = null;
		workExperienceList = null;
		super.onDestroy();
	}

	/**
	 * Feeds the introduction images to the background pager. Callers must make sure
	 * getIntroductionList is not null, as the worker thread does before posting 16.
	 */
	private void updateIntroduction() {// 更新老师简介
		if (mTeacher.getIntroductionList().getImageList() != null) {

			ImageAdapter adapter = new ImageAdapter(mTeacher
					.getIntroductionList().getImageList(), mImageLoader,
					options, this);
			personageBackground.setAdapter(adapter);
			
		}
	}

	/**
	 * Fills the header from mTeacher, so it must run only after the profile is parsed. The
	 * location line uses integer division of getMile by 1000, so "2500" shows 2 and "800" shows 0.
	 * getMile must parse as an Integer.
	 */
	public void setTeacherExplain() {// 设置老师说
		postTextView.setText(teacherName);
		locationTextView.setText(mTeacher.getLocationMap().get("info")
				+ "\t·\t距离"
				+ (Integer.valueOf(mTeacher.getMile()) / 1000) + "公里");
		otherButton.setText(mTeacher.isCollect() ? "已关注" : "关注");
		Log.w("ddd","是否收长" + mTeacher.isCollect());
		// The about section shows only for a non-empty description, rendered as HTML.
		if (null != mTeacher.getIntroductionList().getDescription()
				&& !mTeacher.getIntroductionList().getDescription().equals("")) {
			xurLiF.setVisibility(View.VISIBLE);
			explainTeacherDetail.setText(Html.fromHtml(mTeacher
					.getIntroductionList().getDescription()));
			explainTeacher.setText("关于" + teacherName);
		} else {
			xurLiF.setVisibility(View.GONE);
		}
		// A skill of "暂无" hides the experience section. Any other value is rendered as HTML.
		if (mTeacher.getSkill().equals("暂无")) {
			layoutExperience.setVisibility(View.GONE);
		} else {
			experienceDetail.setText(Html.fromHtml(mTeacher.getSkill()));
		}
		// Only "0" changes the sex icon. Other values keep the layout default.
		if (mTeacher.getSex().equals("0")) {
			sexImageView.setImageResource(R.drawable.page_login_girl01);
		}
		List<Map<String, String>> list = mTeacher.getIntroductionList()
				.getImageList();
		int count = 0;
		if (list != null) {
			count = list.size();
		}
		mImageLoader.displayImage("https://tutor-api.example/gtapi/"
				+ mTeacher.getPhoto(), headImag, options);
		// The verification badge shows when vList has entries and is hidden otherwise.
		List<Map<String, String>> vList = mTeacher.getvList();
		if (vList != null && vList.size() > 0) {
			Personage_v.setImageResource(R.drawable.icon_v);
		} else {
			Personage_v.setVisibility(View.GONE);
		}
	}

	/**
	 * Reports the outcome of a follow toggle. The branch is chosen by the button's current text,
	 * not by the server, and the text changes only when isCollect is true. A broadcast asking for
	 * the followed-teacher list to refresh is sent on every call.
	 */
	public void hintCollect(boolean isCollect) {// 关注
		sendBroadcast(new Intent(BroadcastActionConfig.UPDATA_TEACHER_LIST));
		if (otherButton.getText().toString().trim()
				.equals(getResources().getString(R.string.hintCollect))) {
			if (isCollect) {
				Shared.showToast(
						"取消" + super.getResources().getString(R.string.attention)
								+ "成功", TeacherIntroduceActivity.this
								.getApplicationContext());
				otherButton.setText(super.getResources().getString(
						R.string.attention));
			} else {
				Shared.showToast(
						"取消" + super.getResources().getString(R.string.attention)
								+ "失败", TeacherIntroduceActivity.this
								.getApplicationContext());
			}
		} else {
			if (isCollect) {
				// 收藏老师后强制刷新我关注的老师
				sendBroadcast(new Intent(BroadcastActionConfig.UPDATA_TEACHER_LIST));
				Shared.showToast(
						"收藏" + super.getResources().getString(R.string.attention)
								+ "成功", TeacherIntroduceActivity.this
								.getApplicationContext());
				otherButton.setText(super.getResources().getString(
						R.string.hintCollect));
			} else {
				Shared.showToast(
						"收藏" + super.getResources().getString(R.string.attention)
								+ "失败", TeacherIntroduceActivity.this
								.getApplicationContext());
			}
		}
	}

	/**
	 * Reports this screen to StatService on resume and pause.
	 */
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Opens ImageDialog on the introduction images, starting at the tapped position. Any
	 * exception, such as a missing profile or image list, is swallowed.
	 */
	AdapterView.OnItemClickListener gridviewListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				String url = "https://tutor-api.example/gtapi/"
						+ mTeacher.getIntroductionList().getImageList()
								.get(position).get("image");
				ImageDialog dialog = new ImageDialog(mImageLoader, options,
						mTeacher.getIntroductionList().getImageList(),
						TeacherIntroduceActivity.this, position);
				dialog.show();
			} catch (Exception e) {

			}
		}
	};
}
