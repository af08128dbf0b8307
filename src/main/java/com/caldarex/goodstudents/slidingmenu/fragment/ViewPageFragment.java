package com.caldarex.goodstudents.slidingmenu.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.TaskPersonalActivity;
import com.caldarex.goodstudents.adapter.AdvertisementAdapter;
import com.caldarex.goodstudents.adapter.TeacherCourseAdapter;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.db.DBManage;
import com.caldarex.goodstudents.entity.HomeInfo;
import com.caldarex.goodstudents.entity.TeacherCourseList;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.sdcard.SDCardUtil;
import com.caldarex.goodstudents.serializable.SerializableMap;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.slidingmenu.activity.CourseDetailActivity;
import com.caldarex.goodstudents.slidingmenu.activity.PersonalFragmentActivity;
import com.caldarex.goodstudents.user.LoginUser;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.ToolUtils;
import com.caldarex.goodstudents.view.CustomViewPager;
import com.caldarex.goodstudents.view.MyListView;
import com.caldarex.goodstudents.view.RoundImageView;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ViewPageFragment extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private String curCityName = "";
	// 定义第一次数据加载数
	private int count = 20;
	private int page = 1;
	private List<HomeInfo> mList = null;
	private List<HomeInfo> childList = null;
	private List<Map<String, String>> adList = null;
	private String nearbyData = "";
	private MyListView mListView = null;
	public TextView titleView = null;
	public Button backButton = null;
	private TeacherCourseAdapter mAdapter = null;
	private DBManage dbManage = null;
	private Map<String, String> mapUserListMap = null;// 用户列表
	private Button lookButton = null;
	private ViewPagerAdapter vpAdapter;
	private TextView unreadTextView = null;
	private List<View> views;
	private ViewGroup group;
	public TextView otherButton;
	private ImageView[] imageViews = null;
	private DisplayImageOptions options;
	private LayoutInflater inflate;
	private int COL = 4;
	private int clickPosition;
	private CustomViewPager mViewPager = null;
	private ImageLoader mImageLoader;
	private LinearLayout viewPageLayout;
	private final static String NEW_USER_LIST = "new_user_list";
	private final static String GET_USER_LIST = "get_user_list";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		views = new ArrayList<View>();
		mapUserListMap = new HashMap<String, String>();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActionConfig.CITY_SELECT);
		filter.addAction(BroadcastActionConfig.FINISH_PAGE);
		filter.addAction(BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA);
		filter.addAction(BroadcastActionConfig.UPDATE_DATA);
		// The receiver must be registered before the UPDATE_DATA broadcast below is sent, or the
		// first load is missed. onDestroyView unregisters it.
		getActivity().registerReceiver(receiver, filter);
		dbManage = new DBManage(getActivity());
		mList = new ArrayList<HomeInfo>();
		childList = new ArrayList<HomeInfo>();
		View mView = inflater.inflate(R.layout.view_pager, null);
		group = (ViewGroup) mView.findViewById(R.id.viewGroup);
		viewPageLayout = (LinearLayout) mView
				.findViewById(R.id.view_pager_viewpage_layout);
		unreadTextView = (TextView) mView
				.findViewById(R.id.all_title1_message);
		lookButton = (Button) mView.findViewById(R.id.view_pager_look);
		mViewPager = (CustomViewPager) mView.findViewById(R.id.pager);
		// 获取
		getActivity().sendBroadcast(new Intent(BroadcastActionConfig.UPDATE_DATA));
		backButton = (Button) mView.findViewById(R.id.all_title_back);
		titleView = (TextView) mView.findViewById(R.id.all_title_Title);
		otherButton = (TextView) mView.findViewById(R.id.all_title_other);
		mListView = (MyListView) mView
				.findViewById(R.id.view_pager_advertisement_listview);
		backButton.setVisibility(View.VISIBLE);
		otherButton.setOnClickListener(this);
		handler.sendEmptyMessage(11);
		backButton.setOnClickListener(this);
		lookButton.setOnClickListener(this);
		String curSelectCity = ((GoodStudentsApplication) getActivity()
				.getApplication()).curSelectCityName;
		otherButton.setText(curSelectCity);
		inflate = LayoutInflater.from(getActivity());
		mImageLoader = BitmapTools.initImageLoader();
		options = BitmapTools.initImageOptions(R.drawable.defaultpic,
				R.drawable.image_failed, R.drawable.image_failed);
		mViewPager.setOnPageChangeListener(this);
		return mView;
	}

	class TeacherClassifyAdapter extends BaseAdapter {

		private List<TeacherCourseList> mList = null;
		private Context mContext = null;

		public TeacherClassifyAdapter(List<TeacherCourseList> mList,
				Context mContext) {
			this.mList = mList;
			this.mContext = mContext;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater
						.inflate(R.layout.classify_item, null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.classify_item_text);
			if (position == mList.size() - 1) {
				textView.setText(mList.get(position).getName());
			} else {
				textView.setText(mList.get(position).getName());
			}
			// Entries flagged by isColorUpdate are drawn grey, and the rest blue.
			boolean isColorUPdata = mList.get(position).isColorUpdate();
			if (isColorUPdata) {
				textView.setTextColor(Color.parseColor("#c5c5cb"));
			} else {
				textView.setTextColor(Color.parseColor("#5F67A6"));
			}
			return convertView;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Unregisters the receiver registered in onCreateView, so broadcasts no longer reach this
	 * destroyed view.
	 */
	@Override
	public void onDestroyView() {
		if(mList != null){
			mList.clear();
		}
		mList = null; 
		if(childList != null){
			childList.clear();
		}
		System.gc();
		childList = null;
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastActionConfig.CITY_SELECT)) {
				handler.sendEmptyMessage(7);
				curCityName = intent.getExtras().getString("cityName");
				if (curCityName != null && !curCityName.equals("")) {
					nearbyData = "";
					// The cityName extra is expected as "name_id": part 0 is stored as the city
					// name and part 1 as the city id.
					String[] city = curCityName.split("_");
					((GoodStudentsApplication) getActivity().getApplication()).curSelectCityName = city[0];
					((GoodStudentsApplication) getActivity().getApplication()).curCityID = city[1];
					LoginUser.saveMyLoation("", "", city[0], city[1],
							getActivity());
					otherButton
							.setText(((GoodStudentsApplication) getActivity()
									.getApplication()).curSelectCityName);
					mapUserListMap.put("cityId",
							((GoodStudentsApplication) getActivity()
									.getApplication()).curCityID);
					// Requests new home data for the city, then clears the list and rebuilds the
					// pages.
					handler.sendEmptyMessage(4);
					handler.sendEmptyMessage(6);
				}

			} else if (intent.getAction()
					.equals(BroadcastActionConfig.UPDATE_DATA)) {

				// Shows the cached home data first. A missing or unreadable cache file is ignored,
				// and the network request below still goes out.
				try {
					nearbyData = SDCardUtil.getString(new FileInputStream(
							SDCardUtil.getSDPath("cache") + "home"));
					new ParserNearbyListThread(nearbyData, GET_USER_LIST)
							.start();
				} catch (Exception e) {
				}

				// A new map replaces any categoryIds or location values left over from a grid
				// click.
				mapUserListMap = new HashMap<String, String>();
				mapUserListMap.put("count", String.valueOf(count));
				mapUserListMap.put("cityId", ((GoodStudentsApplication) getActivity()
										.getApplication()).curCityID);
				mapUserListMap.put("page", String.valueOf(page));
				mapUserListMap.put("roleId",  "3");

				handler.sendEmptyMessage(4);

			} else if (intent.getAction().equals(
					BroadcastActionConfig.FINISH_PAGE)) {
				getActivity().finish();
			} else if (intent.getAction().equals(
					BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA)) {

				handler.sendEmptyMessage(11);
			}

		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				HttpReq.httpGetRequest("https://api.example/gtapi/app/app_home_index", mapUserListMap,
						handler, getActivity());
				break;
			// Shows a no-information toast and then rebuilds the pages from the now-empty list.
			case 5:
				try {
					Shared.showToast(
							getResources().getString(R.string.nonInfo),
							getActivity());
					handler.sendEmptyMessage(6);
				} catch (Exception e) {

				}
				break;
			// Shows a full-screen guide image only when ToolUtils.queryFirstLookForTeacher returns
			// true. Tapping the image dismisses it.
			case 9:
				if (ToolUtils.queryFirstLookForTeacher(getActivity(), "sp_lookFor_teacher")) {
					final Dialog mDialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
					mDialog.setCancelable(true);
					ImageView imageView = new ImageView(getActivity());
					imageView.setBackgroundResource(R.drawable.tools_look_for);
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
			case 10:
				AdvertisementAdapter mAdapter = new AdvertisementAdapter(adList,
						getActivity());
				mListView.setAdapter(mAdapter);
				break;
			// The unread badge hides when the count is "0" and otherwise shows the number.
			// Database errors leave the badge unchanged.
			case 11:
				try {
					String unread = dbManage
							.queryAllUnreadMessage(((GoodStudentsApplication) getActivity()
									.getApplication()).loginUserPhone);
					if (unread.equals("0")) {
						unreadTextView.setVisibility(View.GONE);
					} else {
						unreadTextView.setVisibility(View.VISIBLE);
						unreadTextView.setText(unread);
					}
				} catch (Exception e) {

				}
				break;
			case 100:
				// Reads a message whose data carries "state" and "req_result". The response is
				// parsed only when state is "success" and its "result" field is not "false". Any
				// parse error is swallowed.
				try {
					handler.sendEmptyMessage(8);
					Bundle bundle = msg.getData();
					String msgContent = "";
					if (bundle != null) {
						msgContent = bundle.getString("state");
						if (msgContent.equals("success")) {
							JSONObject jsonObject = new JSONObject(
									bundle.getString("req_result"));
							String res = jsonObject.getString("result");
							if (!res.equals("false")) {
								nearbyData = bundle.getString("req_result");
								new ParserNearbyListThread(nearbyData,
										NEW_USER_LIST).start();
							}
						}
					}
				} catch (Exception e) {
				}
				break;
			case 1:
				// Each page holds 8 items, so the page count rounds up: 19 items give ceil(19 /
				// 8f) = 3 pages of 8, 8 and 3.
				int pageCount = (int) Math.ceil(mList.size() / 8f);
				// The pages and dots built here replace those of an earlier load.
				views = new ArrayList<View>();
				group.removeAllViews();
				group.setVisibility(View.VISIBLE);
				for (int i = 0; i < pageCount; i++) {
					View view = getActivity().getLayoutInflater().inflate(
							R.layout.home_viewpage_course_view,
							null);
					TableLayout page_view = (TableLayout) view
							.findViewById(R.id.view_pager_tablayout);
					page_view.setStretchAllColumns(true);
					List<HomeInfo> viewPageList = new ArrayList<HomeInfo>();
					// Pages 0 to 2 stop after 8 items each. Later pages have no such cap and take
					// every remaining item.
					for(int j = i * 8; j < mList.size(); j++){
						if(i == 0 && j == 8){
							break;
						}else if(i == 1 && j == 16){
							break;
						}else if(i == 2 && j == 24){
							break;
						}else{
							viewPageList.add(mList.get(j));
						}
					}
					// A short page is padded to four cells with "placeholder" entries: 1 item gets
					// 3, 2 items get 4/2 = 2, and 3 items get 4/3 = 1. A page always has at least
					// one item, so the division never sees zero.
					if(viewPageList.size() <= 3){
						int placeholders;
						if(viewPageList.size() == 1){
							placeholders = 3;
						}else{
							placeholders = 4/viewPageList.size();
						}
						for(int l = 0;l < placeholders;l++){
							HomeInfo mInfo = new HomeInfo();
							mInfo.setName("placeholder");
							viewPageList.add(mInfo);
						}
					}
					init(page_view, i, viewPageList);
					views.add(view);
				}
				vpAdapter = new ViewPagerAdapter(views);
				mViewPager.setAdapter(vpAdapter);
				// A single page gets no indicator dots. Otherwise one dot per page is shown, with
				// the first one highlighted.
				if (pageCount == 1) {
					group.setVisibility(View.INVISIBLE);
				} else {
					imageViews = new ImageView[pageCount];
					for (int i = 0; i < pageCount; i++) {
						ImageView imageView = new ImageView(getActivity());
						LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lps.setMargins(15, 5, 5, 5);
						imageView.setLayoutParams(lps);
						imageViews[i] = imageView;
						if (i == 0) {
							imageViews[i]
									.setBackgroundResource(R.drawable.page_witch_1);
						} else {
							imageViews[i]
									.setBackgroundResource(R.drawable.page_witch_2);
						}
						group.addView(imageViews[i]);
					}
				}
				break;
			// Clears the current list before message 1 rebuilds the pages from it.
			case 6:
				if (mList.size() > 0) {
					mList.clear();
				}
				handler.sendEmptyMessage(1);
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Lays out the items in rows of COL (4) cells. Each row is followed by a folder view tagged
	 * with that row's index, which TxtClick later finds with findViewWithTag. For 6 items there
	 * are 2 rows, of 4 and 2 cells.
	 */
	public void init(TableLayout page_view, int page, List<HomeInfo> mList) {
		int len = mList.size();
		int length = len / COL;
		int remainder = len % COL;
		boolean hasShortRow = false;
		if (remainder != 0) {
			length = length + 1;
			hasShortRow = true;
		}
		int m = 0;
		int n;
		int nameTag;
		for (int j = 0; j < length; j++) {

			n = j;
			// All name views in a row share the tag of the row's first index plus 100. This keeps
			// them from matching the small row indexes used as folder tags.
			nameTag = m + 100;
			TableRow tableRow = new TableRow(getActivity());
			int rowCells = COL;
			if (hasShortRow) {
				if (j == length - 1) {
					rowCells = remainder;
				}
			}
			for (int i = 0; i < rowCells; i++, m++) {
				View view = inflate.inflate(R.layout.xmy_secene_item,
						null);
				TextView mText = (TextView) view.findViewById(R.id.title);
				LinearLayout mLayout = (LinearLayout) view
						.findViewById(R.id.xmy_layout);
				RoundImageView imageView = (RoundImageView) view
						.findViewById(R.id.imgtime);
				String name = mList.get(m).getName();
				// Placeholder cells keep their empty layout and get no image and no click
				// listener.
				if (!name.equals("placeholder")) {
					mText.setText(mList.get(m).getName());
					mImageLoader.displayImage("https://api.example/gtapi/"
							+ mList.get(m).getSmall_icon(), imageView, options);
					mLayout.setOnClickListener(new TxtClick(m, n, mText,
							page_view, page, len));
				}
				mText.setTag(nameTag);
				tableRow.addView(view);

			}
			page_view.addView(tableRow, new TableLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tableRow = new TableRow(getActivity());
			View view = inflate.inflate(R.layout.xmy_folder_view,
					null);
			view.setTag(n);
			page_view.addView(view, new TableLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private LinearLayout rel = null;
	private TextView txt = null;

	/**
	 * Opens or closes the folder row under a tapped item. Only one folder, held in rel and txt, is
	 * tracked across all pages. Paging is disabled while a folder is open.
	 */
	class TxtClick implements View.OnClickListener {

		private int mPosition;
		private int mTag;
		private TextView mTxtView;
		TableLayout page_view;
		private int page = 0;
		private int sizeCount;

		public TxtClick(int mPosition, int mTag, TextView mTxtView,
				TableLayout page_view, int page, int sizeCount) {
			this.mPosition = mPosition;
			this.sizeCount = sizeCount;
			this.page_view = page_view;
			this.page = page;
			this.mTag = mTag;
			this.mTxtView = mTxtView;
		}

		@SuppressWarnings("unused")
		@Override
		public void onClick(View v) {
			Log.d("eee", mTxtView.getText().toString() + "//" + mPosition
					+ "////" + page);
			if (rel == null) {
				rel = (LinearLayout) page_view.findViewWithTag(mTag);
				startAnim(rel, 0, 100f);
				showSeceneTemperature(rel);
				rel.setVisibility(View.VISIBLE);
				txt = mTxtView;
				txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						R.drawable.xmy_secene_trigon);
				mViewPager.setPagingEnabled(false);
			} else {
				if (rel.getVisibility() == View.VISIBLE) {
					rel.setVisibility(View.GONE);
					txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					ViewGroup.LayoutParams params = viewPageLayout.getLayoutParams();
					params.height = ToolUtils.dip2px(getActivity(), 200);
					viewPageLayout.setLayoutParams(params);
					mViewPager.setPagingEnabled(true);
				} else if (rel.getVisibility() == View.GONE) {
					if (clickPosition == mPosition) {
						showSeceneTemperature(rel);
						rel.setVisibility(View.VISIBLE);
						txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
								R.drawable.xmy_secene_trigon);
						startAnim(rel, 0, 100f);
						mViewPager.setPagingEnabled(false);
					}
				}
				if (clickPosition != mPosition) {
					rel = (LinearLayout) page_view.findViewWithTag(mTag);
					showSeceneTemperature(rel);
					rel.setVisibility(View.VISIBLE);
					startAnim(rel, 0, 100f);
					mViewPager.setPagingEnabled(false);
					txt = mTxtView;
					txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
							R.drawable.xmy_secene_trigon);
				}

			}
			if (page_view.getVisibility() == View.GONE) {
				System.out.println(222);
			} else {
				System.out.println(222);
			}

			if (rel.getVisibility() == View.GONE) {
				System.out.println(222);
			} else {
				System.out.println(222);
			}
			final GridView mGridView = (GridView) rel
					.findViewById(R.id.txttitle);
			if (mGridView.getVisibility() == View.GONE) {
				System.out.println(222);
			} else {
				System.out.println(222);
			}
			if (mGridView != null) {
				String con = mTxtView.getText().toString();
				String curCon;
				// Finds the tapped category by name, starting at the first item of this page (page
				// * 8). Its child categories fill the grid.
				for (int i = page * 8; i < mList.size(); i++) {
					curCon = mList.get(i).getName();
					if (con.equals(curCon)) {
						childList = mList.get(i).getChildCategory();
						if (childList == null) {
							childList = new ArrayList<HomeInfo>();
						}
						mAdapter = new TeacherCourseAdapter(childList,
								getActivity());
						mGridView.setAdapter(mAdapter);
						float size = childList.size();
						int px = ToolUtils.dip2px(getActivity(), 40);
						// number of grid rows, three items per row
						int k = 1;
						int length;
						ViewGroup.LayoutParams params;
						// The grid shows three children per row at 40dp each: 7 children give
						// ceil(7 / 3) = 3 rows, or 120dp. With three or fewer children, one row is
						// used, minus 12px.
						if (size > 3f) {
							k = (int) (Math.ceil(size / 3));
							length = k * px;
							params = rel.getLayoutParams();
							params.height = length;
							rel.setLayoutParams(params);
						} else {
							length = 1 * px - 12;
							params = rel.getLayoutParams();
							params.height = length;
							rel.setLayoutParams(params);
						}
						// The pager area grows with the grid rows k. Pages with at most 4 items
						// use k * 55 + 100 dp; for example k = 2 gives 210dp. Closing a folder
						// resets the height to 200dp.
						if (rel.getVisibility() == View.VISIBLE) {
							params = viewPageLayout.getLayoutParams();
							if (sizeCount <= 4) {
								params.height = ToolUtils
										.dip2px(getActivity(),
												(k * 55 + 100));
							} else if (mPosition >= 4) {
								if (k == 2) {
									params.height = ToolUtils
											.dip2px(getActivity(),
													(k * 50 + 200));
								} else if (k == 3) {
									params.height = ToolUtils
											.dip2px(getActivity(),
													(k * 50 + 200));
								} else {
									params.height = ToolUtils
											.dip2px(getActivity(),
													(k * 55 + 200));
								}
							} else {
								params.height = ToolUtils.dip2px(getActivity(),
										(k * 45 + 200));
							}
							viewPageLayout.setLayoutParams(params);
						}
						break;
					}
				}
			}
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					try{
						// A copy of the home request map carries the category and location, so the
						// home's own requests (a later city change) keep none of them.
						Map<String, String> mapUserListMap = new HashMap<String, String>(ViewPageFragment.this.mapUserListMap);
						mapUserListMap.put("categoryIds", childList.get(arg2).getId());
						mapUserListMap.put("locationY",
								String.valueOf(((GoodStudentsApplication)getActivity().getApplication()).MyLongitude));
						mapUserListMap.put("locationX",
								String.valueOf(((GoodStudentsApplication)getActivity().getApplication()).MyLatitude));
						mapUserListMap.put("count", String.valueOf(count));
						mapUserListMap.put("cityId", ((GoodStudentsApplication) getActivity()
								.getApplication()).curCityID);
						// the request's first page, not this pager page (TxtClick's page)
						mapUserListMap.put("page", String.valueOf(ViewPageFragment.this.page));
						mapUserListMap.put("roleId",  "3");
						SerializableMap myMap = new SerializableMap();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						myMap.setMap(mapUserListMap);
						bundle.putSerializable("map", myMap);
						intent.putExtras(bundle);
						intent.setClass(getActivity(),
								CourseDetailActivity.class);
						getActivity().startActivity(intent);
					}catch(Exception e){
						
					}
				}
			});
			clickPosition = mPosition;
		}

	}

	private void startAnim(View view, int start, float end) {
	}

	private final int FP = ViewGroup.LayoutParams.MATCH_PARENT;

	private void showSeceneTemperature(View v) {
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.all_title_back:
			// Users whose LOGIN_START is not 2 are sent to login instead of the personal page.
			if(((GoodStudentsApplication)getActivity().getApplication()).LOGIN_START != 2){
				Shared.showToast(getResources().getString(R.string.loginHint), getActivity());
				Shared.startLogin(getActivity());
				break;
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(getActivity(), PersonalFragmentActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.view_pager_look:
			intent.setClass(getActivity(), TaskPersonalActivity.class);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}

	}

	class ParserNearbyListThread extends Thread {
		private String con;
		private String type;

		public ParserNearbyListThread(String con, String type) {
			this.con = con;
			this.type = type;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			// Runs off the main thread and posts UI work through handler: message 1 builds the
			// pages, and message 10 shows the ads. mObjects[0] holds the ads and mObjects[1] the
			// home categories.
			if (type.equals(GET_USER_LIST) || type.equals(NEW_USER_LIST)) {
				// A fresh response is written to the cache file "home" before parsing. If a list
				// is already shown, for example from the cache, the pages are not rebuilt until
				// the next load.
				if (type.equals(NEW_USER_LIST)) {
					JsonParse.getInstance().getFileFromBytes(con, SDCardUtil.getSDPath("cache")
							+ "home");
					if (mList != null) {
						if (mList.size() > 0) {
							return;
						}
					}
				}
				Object[] mObjects = JsonParse.getInstance().parseHomeInfoJson(
						con);
				if (mObjects != null) {
					if (mObjects.length > 0) {
						if (mObjects.length > 1) {
							mList = (List<HomeInfo>) mObjects[1];
							if (mList != null) {
								if (mList.size() > 0) {
									handler.sendEmptyMessage(1);
								}
							}
						}
						adList = (List<Map<String, String>>) mObjects[0];
						if (adList != null) {
							if (adList.size() > 0) {
								handler.sendEmptyMessage(10);
							}
						}
					}
				}
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Resetting clickPosition means the first tap on the new page counts as a different item. Only
	 * the dot for the selected page stays highlighted.
	 */
	@Override
	public void onPageSelected(int position) {
		clickPosition = -1;
		if (imageViews != null) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.page_witch_1);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_witch_2);
				}
			}
		}

	}

	public static class ViewPagerAdapter extends PagerAdapter {

		private List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		/** 获得当前界面数 */
		@Override
		public int getCount() {
			if (views != null) {
				return views.size();
			}
			return 0;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		/** 获得相应的位置的View */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(views.get(arg1), 0);
			return views.get(arg1);
		}

		/** 判断是否由对象生成界面 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}
}
