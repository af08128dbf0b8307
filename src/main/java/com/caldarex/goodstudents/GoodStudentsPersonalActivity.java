/*
 * Shows the logged-in user's personal page as a fragment. It displays the profile name, sex icon,
 * avatar and background picture, plus short lists of followed teachers and followed courses. All
 * work goes through one main-thread Handler keyed by message number. Cached JSON from DBManage is
 * shown first, then a network request refreshes it. Each JSON string is parsed on a
 * ParsePersonalTeacher thread that stores the result in a shared field and posts a message back to
 * bind it to the views, while broadcasts from elsewhere in the app trigger the same messages.
 */
package com.caldarex.goodstudents;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.adapter.CollectTeacherAdapter;
import com.caldarex.goodstudents.adapter.TeacherCurseListAdapter;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.db.DBManage;
import com.caldarex.goodstudents.entity.GoodStudentsPersonal;
import com.caldarex.goodstudents.entity.TeacherCourse;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.pay.tabui.PayPersonalActivity;
import com.caldarex.goodstudents.sdcard.SDCardUtil;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.sort.util.SortModel;
import com.caldarex.goodstudents.ui.demand.DemandWriteActivity;
import com.caldarex.goodstudents.user.LoginUser;
import com.caldarex.goodstudents.utils.GetAsyncReq;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.view.HorizontalListView;
import com.caldarex.goodstudents.view.MyListView;
import com.caldarex.goodstudents.view.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fragment is its own click listener, and onClick picks the screen to open from the clicked
 * view's id.
 */
public class GoodStudentsPersonalActivity extends Fragment implements View.OnClickListener{
	
	private MyListView mListView=null;  //课程列表
	private RelativeLayout moreLayout=null;  //更多的布局
	private HorizontalListView horizontalListView=null;
	private DBManage dbManage=null;
	/**
	 * Written by a ParsePersonalTeacher thread before it posts message 2, and read on the main
	 * thread in setGoodStudentsInfo.
	 */
	private GoodStudentsPersonal mPersonal=null;
	/**
	 * Filled by a ParsePersonalTeacher thread and read by message 5 and the item click listener;
	 * it stays null until the first successful parse.
	 */
	private List<SortModel>collectList=null;
	private CollectTeacherAdapter adapter=null;
	private TeacherCurseListAdapter mAdapter=null;
	/**
	 * Filled by a ParsePersonalTeacher thread and read by message 6; it stays null until a course
	 * list has been parsed.
	 */
	private List<TeacherCourse>courseList=null;
	private Button messageButton=null;  //我的消息
	private RelativeLayout demandLayout=null;//任务需求
	private Button taskPersonalButton=null;
	private RelativeLayout payPersonalButton=null;
	private ScrollView mScrollView=null;
	/**
	 * Raw JSON cached in the database; a null or empty value means no cached list is parsed at
	 * startup.
	 */
	private String guanZhuCourse=null; //我关注的课程
	private String guanZhuTeacher=null;  //我关注的老师
	private String personalInfo=null;
	private ImageView backgroundImageView=null; //背景图
	private ImageLoader mImageLoader=null;
	private DisplayImageOptions options=null;
	private ImageView sexImageView=null;
	
	private RoundImageView headImageView=null;  //头像
	private TextView nameTextView=null; //姓名
	
	private TextView allGuanZhuTeacher=null;  //我关注的老师：查看全部
	private TextView allGuanZhuCourse=null;  //我关注的课程：查看全部
	
	private RelativeLayout couponLayout=null;  //优惠券
	private String unread=null;  //未读消息
	
	public TextView titleView=null;
	public Button otherButton=null;
	public Button backButton=null;  //返回按钮
	
	/**
	 * Only turns broadcasts into handler messages, so the work runs on the main thread through the
	 * same paths used at startup.
	 */
	BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastActionConfig.UPDATA_TEACHER_LIST)) {//更新所报名老师列表列表
				handler.sendEmptyMessage(12);
			}else if(intent.getAction().equals("UPdata_User_Info")){//更新登录用户
				//更新个人头像
				handler.sendEmptyMessage(11);
				// Profile text is reloaded through 11 before the avatar file is redrawn through 9,
				// and both run later in that order.
				handler.sendEmptyMessage(9);
			}else if (intent.getAction().equals(BroadcastActionConfig.FINISH_PAGE)){
				// Closes the whole hosting activity, not just this fragment.
				getActivity().finish();
			}else if (intent.getAction().equals(BroadcastActionConfig.UPDATE_COURSE_LIST)){
				handler.sendEmptyMessage(13);
			}else if (intent.getAction().equals(BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA)){
				handler.sendEmptyMessage(8);
			}
			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.personal_activity, null);
		// These messages are only queued and run after onCreateView returns. By then findViews
		// below has created dbManage and looked up the views that cases 3 and 4 and their
		// follow-ups use.
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessage(3);
		handler.sendEmptyMessage(4);
		findViews(view);
		return view;
	}
	
	/*
	 * fragment消毁时
	 */
	@Override
	public void onDestroyView() {
		// Pairs with the registration in findViews, so each created view registers and unregisters
		// the receiver once.
		getActivity().unregisterReceiver(receiver);
		mImageLoader.stop();
		Log.d("eee", "销毁Fragment");
		super.onDestroyView();
	}

	/*
	 * fragment暂停时
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/*
	 * fragment停止时
	 */
	public void onStop() {
		super.onStop();
	}


	public void resumePage(){
		handler.sendEmptyMessage(8);
	}
	/**
	 * One main-thread handler serializes every UI update. 2, 5 and 6 bind parsed data; 3 and 4
	 * show cached lists and then ask for fresh ones; 12 and 13 send network requests; 101 receives
	 * their replies.
	 */
	Handler handler=new Handler(){
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: //设置个人信息
				setGoodStudentsInfo();
				break;
			case 3: // 课程接口加载
				// The cached copy is parsed right away so the list appears before the network
				// answers.
				guanZhuCourse=dbManage.queryGuanZhuORGuanZhuCourseRecord("PersonalGuanZhuCourse", "content");
				if (guanZhuCourse!=null&&!guanZhuCourse.equals("")) {
					new ParsePersonalTeacher("get_collect_course_list",guanZhuCourse).start();
				}
				// Requests a fresh course list whether or not a cache existed; the reply comes
				// back as message 101.
				handler.sendEmptyMessage(13);
				break;
			case 4: // 我关注的老师
				guanZhuTeacher=dbManage.queryGuanZhuORGuanZhuCourseRecord("PersonalGuanZhuTeacher", "content");
				if (guanZhuTeacher!=null&&!guanZhuTeacher.equals("")) {
					new ParsePersonalTeacher("get_collect_user_list",guanZhuTeacher).start();
				}
				// Requests a fresh teacher list; the reply comes back as message 101.
				handler.sendEmptyMessage(12);
				break;
			case 5: //收藏的老师列表
				adapter=new CollectTeacherAdapter(collectList, getActivity());
				horizontalListView.setAdapter(adapter);
				// The total count is taken from the first entry only, so an empty list falls
				// through to the fixed zero text.
				if (collectList.size()>0) {
					allGuanZhuTeacher.setOnClickListener(GoodStudentsPersonalActivity.this);
					String con="我关注的老师\t·\t"+collectList.get(0).getAllCount();
					SpannableStringBuilder style=new SpannableStringBuilder(con);
					// Only the trailing count is coloured: with allCount "12", con ends in "12"
					// and the span covers its last two characters.
					style.setSpan(new ForegroundColorSpan(0xFF009999), con.length()-collectList.get(0).getAllCount().length(), con.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					allGuanZhuTeacher.setText(style);
					mScrollView.scrollTo(0, 20);
				}else {
					allGuanZhuTeacher.setOnClickListener(null);
					String con="我关注的老师\t·\t"+0;
					SpannableStringBuilder style=new SpannableStringBuilder(con);
					// The literal 0 is one character long, so the span covers just the final
					// character.
					style.setSpan(new ForegroundColorSpan(0xFF009999), con.length()-1, con.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					allGuanZhuTeacher.setText(style);
				}
				break;
			case 6:
				mAdapter=new TeacherCurseListAdapter(getActivity(), courseList);
				mListView.setAdapter(mAdapter);
				// "See all" is clickable only when at least one followed course exists.
				if (courseList.size()>0) {
					moreLayout.setOnClickListener(GoodStudentsPersonalActivity.this);
				}else {
					moreLayout.setOnClickListener(null);
				}
				break;
			case 9:
				String headString=SDCardUtil.getSDPath("portrait")+"my.png";
				// If the portrait directory prefix is empty, the combined path is just "my.png",
				// and the dialog is shown instead of an avatar.
				if (!headString.equals("my.png")&&!headString.equals("")) {
					Bitmap bitmap=BitmapFactory.decodeFile(headString);
					// A missing or unreadable file leaves the current avatar unchanged.
					if (bitmap!=null) {
						headImageView.setImageBitmap(bitmap);
					}
				}else{
					new AlertDialog.Builder(getActivity())
					.setTitle("温馨提示!")
					.setMessage("你的手机未插入SD卡,某些功能无法使用!")
					.setNegativeButton(getString(R.string.determine), null)
					.show();
				}
				
				break;
			case 11:
				try {
					// A NullPointerException here is swallowed, which leaves the profile views
					// unchanged.
					personalInfo=LoginUser.queryPersonalInfo(getActivity());
					new ParsePersonalTeacher("user_info",personalInfo).start();
				} catch (NullPointerException e) {
				}
				break;
			case 12:// 我关注的老师列表
				//如果网络可用的情况下从网上更新老师数据
				if (NetworkUtil.isNetworkConnected(getActivity())) {
					Map<String, String> map=new HashMap<String, String>();
					map.put("type", "3");
					map.put("count", "5");
					map.put("page", "1");
					// The session key is read from the application each time the request is sent,
					// so it follows the current login.
					map.put("sessionKey", ((GoodStudentsApplication)getActivity().getApplication()).sessionKey);
					new GetAsyncReq(handler, map, "https://api.example/gtapi/app/get_collect_user_list", "get_collect_user_list", "GET").execute("");
				}
				break;
			case 13: // 我关注的课程
				//如果网络可用的情况下从网上更新课程数据
				if (NetworkUtil.isNetworkConnected(getActivity())) {
					Map<String, String> map=new HashMap<String, String>();
					map.put("count", "5");
					map.put("page", "1");
					map.put("sessionKey", ((GoodStudentsApplication)getActivity().getApplication()).sessionKey);
					new GetAsyncReq(handler, map, "https://api.example/gtapi/app/get_collect_course_list", "get_collect_course_list", "GET").execute("");
				}
				break;
			case 101:
				// GetAsyncReq posts its reply here with the raw body under "req_result" and the
				// label passed to it under "type".
				Bundle b=msg.getData();
				if (b!=null) {
					try {
						JSONObject jso=new JSONObject(b.getString("req_result"));
						String res=jso.getString("result");
						String type=b.getString("type");
						// A result of "false" leaves both the cache and the displayed list
						// untouched.
						if (res.equals("false")) {
							return;
						}
						// The value is unused, but getString throws when the "data" key is
						// missing. The empty catch below swallows that, so such replies are
						// neither cached nor parsed.
						jso.getString("data");
						if (type.equals("get_collect_course_list")) {
							// Overwrites the cache so the next startup shows this reply at once
							// through case 3.
							dbManage.insertGuanZhuORGuanZhuCourseRecord("PersonalGuanZhuCourse", "content", b.getString("req_result"));
							new ParsePersonalTeacher(type, b.getString("req_result")).start();
						}else if (type.equals("get_collect_user_list")) {
							dbManage.insertGuanZhuORGuanZhuCourseRecord("PersonalGuanZhuTeacher", "content", b.getString("req_result"));
							new ParsePersonalTeacher(type, b.getString("req_result")).start();
						}
					} catch (Exception e) {
					}
				}
				break;
			}
		};
	};
	
	
	/**
	 * Must run before any queued handler message that touches the views or dbManage is processed.
	 * onCreateView calls it synchronously after queuing its messages.
	 */
	public void findViews(View view) {
		backButton=(Button) view.findViewById(R.id.all_title_back);
		titleView=(TextView) view.findViewById(R.id.all_title_Title);
		otherButton=(Button) view.findViewById(R.id.all_title_other);
		otherButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		//广播接收器
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(BroadcastActionConfig.UPDATA_TEACHER_LIST);
		intentFilter.addAction("UPdata_User_Info");
		intentFilter.addAction(BroadcastActionConfig.FINISH_PAGE);
		intentFilter.addAction(BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA);
		intentFilter.addAction(BroadcastActionConfig.UPDATE_COURSE_LIST);
		// Registered on every view creation and undone in onDestroyView.
		getActivity().registerReceiver(receiver, intentFilter);
		
		dbManage=new DBManage(getActivity());

		payPersonalButton=(RelativeLayout) view.findViewById(R.id.personal_activity_pay);

		taskPersonalButton=(Button) view.findViewById(R.id.personal_activity_task);
		mScrollView=(ScrollView) view.findViewById(R.id.personal_activity_scroll);
		demandLayout=(RelativeLayout) view.findViewById(R.id.personal_activity_demand);
		messageButton=(Button) view.findViewById(R.id.personal_activity_course);
		backgroundImageView=(ImageView) view.findViewById(R.id.personal_activity_background);
		sexImageView=(ImageView) view.findViewById(R.id.personal_activity_sex);
		//人物头像和名字
		headImageView=(RoundImageView) view.findViewById(R.id.personal_activty_head);
		nameTextView=(TextView) view.findViewById(R.id.personal_activity_name);
		
		mListView=(MyListView) view.findViewById(R.id.personal_activity_listview);
		
		allGuanZhuCourse=(TextView) view.findViewById(R.id.personal_activity_guanzhu_course);
		allGuanZhuTeacher=(TextView) view.findViewById(R.id.personal_activity_guanzu);
		//更多的布局
		moreLayout=(RelativeLayout) view.findViewById(R.id.personal_activity_layout);
		//优惠券
		couponLayout=(RelativeLayout) view.findViewById(R.id.personal_activity_coupon);
		//关注
		horizontalListView=(HorizontalListView) view.findViewById(R.id.personal_activity_gallery);
		titleView.setText(getString(R.string.personalTitle));
		//我的消息的点击事件
		messageButton.setOnClickListener(this);
		allGuanZhuTeacher.setOnClickListener(this);
		couponLayout.setOnClickListener(this);
		payPersonalButton.setOnClickListener(this);
		demandLayout.setOnClickListener(this);
		taskPersonalButton.setOnClickListener(this);
		//查询用户信息
		handler.sendEmptyMessage(11);
		initImageLoading();
		handler.sendEmptyMessage(9);
		handler.sendEmptyMessage(3);
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Clicks are ignored until a teacher list has been parsed.
				if (collectList!=null&&collectList.size()>0) {
					if (NetworkUtil.isNetworkConnected(getActivity())) {
						Intent intent = new Intent();
						String teacherType = collectList.get(position).getTeacherType();
						// The numeric type code is replaced by a display label; any other value is
						// passed on unchanged.
						if (teacherType.equals("1")) {
							teacherType = "机构";
						} else if (teacherType.equals("2")) {
							teacherType = "大学生";
						} else if (teacherType.equals("3")) {
							teacherType = "老师";
						}
						intent.setClass(getActivity(),TeacherIntroduceActivity.class);
						intent.putExtra("name", collectList.get(position).getName());
						intent.putExtra("teacherType", teacherType);
						intent.putExtra("userId",collectList.get(position).getCollectid());
						startActivity(intent);
						// Plays the slide animation for the newly started screen.
						getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}else {
						Shared.showToast(getResources().getString(R.string.networdError), getActivity());
					}
				}
			}
		});
		
	}
	
	/**
	 * Must run before setGoodStudentsInfo, which uses both mImageLoader and options; onDestroyView
	 * also stops this loader.
	 */
	public void initImageLoading() {
		mImageLoader = BitmapTools.initImageLoader();
		options = BitmapTools.initImageOptions(R.drawable.defaultpic,
				R.drawable.image_failed, R.drawable.image_failed);
	}
	
	@Override
	public void onClick(View v) {
		// One intent is reused for every case; ids not listed here do nothing.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.all_title_back:
			// Back closes the whole hosting activity.
			getActivity().finish();
			break;
		case R.id.all_title_other:
			intent.setClass(getActivity(), SetingsActivity.class);
			startActivity(intent);
			break;
		case R.id.personal_activity_layout: //查看全部
			intent.setClass(getActivity(), CollectAllCourseActivity.class);
			startActivity(intent);
			break;
		case R.id.personal_activity_pay:  //支付列表
			intent.setClass(getActivity(), PayPersonalActivity.class);
			startActivity(intent);
			break;
		case R.id.personal_activity_coupon:  //我的钱包
			intent.setClass(getActivity(), MyCouponActivity.class);
			intent.putExtra("title", "我的钱包");
			startActivity(intent);
			break;
		case R.id.personal_activity_guanzu:  //我关注的老师
			intent.setClass(getActivity(), GoodStudentsAllCollectTeacherActivity.class);
			startActivity(intent);
			break;
		case R.id.personal_activity_course:  //我的消息
			intent.setClass(getActivity(), GoodStudentsMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.personal_activity_task:  //找老师
			intent.setClass(getActivity(), DemandWriteActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	

	/**
	 * 设置个人信息
	 */
	public void setGoodStudentsInfo() {
		// Only reached through message 2, which the parser posts only after setting mPersonal to a
		// non-null value.
		nameTextView.setText(mPersonal.getName());
		// Any sex value other than "0" gets the boy icon.
		if (mPersonal.getSex().equals("0")) {
			sexImageView.setImageResource(R.drawable.page_login_girl01);
		}else {
			sexImageView.setImageResource(R.drawable.page_login_boy01);
		}
		List<Map<String, String>>imageList=mPersonal.getmImageList();
		if (imageList!=null&&imageList.size()>0) {
			// Only the first image is used, and its stored path is appended to the server base
			// URL.
			mImageLoader.displayImage("https://api.example/gtapi/"+imageList.get(0).get("image"), backgroundImageView, options);
		}
	}
	
	/*
	 * 解析个人中心老师
	 */
	class ParsePersonalTeacher extends Thread{
		/**
		 * type selects which parser runs and which message is posted afterwards; con holds the raw
		 * JSON text.
		 */
		private String type=null,con=null;
		
		public ParsePersonalTeacher(String type,String con) {
			this.type=type;
			this.con=con;
		}
		
		@Override
		public void run() {
			// Runs off the main thread and only writes a shared field, then posts a message for
			// the handler to update the views. If a parser returns null, no message is sent and
			// the previous list or profile stays on screen.
			if (type.equals("user_info")) {
				mPersonal=JsonParse.getInstance().parsePersonal(con);
				if (mPersonal!=null) {
					handler.sendEmptyMessage(2);
				}
			}else if (type.equals("get_collect_course_list")) {
				courseList=JsonParse.getInstance().parseBaoMingTeacherCoursesList(con);
				if (courseList!=null) {
					handler.sendEmptyMessage(6);
				}
			}else if (type.equals("get_collect_user_list")) {
				collectList=JsonParse.getInstance().parseCollect(con, false);
				if (collectList!=null) {
					handler.sendEmptyMessage(5);
				}
			}
		}
		
	}
	
}
