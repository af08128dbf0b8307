/*
 * Shows a paged list that switches between organizations and teachers, each filled from its own
 * HTTP endpoint into an AutoListView. The "param" argument supplies the query map. Organizations
 * go through organizationMap, LOADORGANIZATION, GetAsyncReq and then REQ_MOUTHGET. Teachers go
 * through map, GET_LIST, HttpReq and then REQ_RESULT. Both replies are parsed on a ParseUserList
 * thread, which posts the rows back to the handler to append and refresh. The type field decides
 * which list, adapter and map the handler, item clicks and paging use, and a broadcast receiver
 * restarts the current list with a new order or finishes the host.
 */
package com.caldarex.goodstudents.slidingmenu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.OrganizationDetailActivity;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.TeacherIntroduceActivity;
import com.caldarex.goodstudents.adapter.CourseDetailAdapter;
import com.caldarex.goodstudents.adapter.OrganizationAdapter;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.entity.NearbyTeacher;
import com.caldarex.goodstudents.entity.OrganizationList;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.serializable.SerializableMap;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.slidingmenu.activity.CourseDetailActivity;
import com.caldarex.goodstudents.utils.GetAsyncReq;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also acts as click, item-click and list load listener for its own views, so every callback below
 * branches on type.
 */
public class SortFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {
	public TextView titleView = null;
	public Button backButton = null, otherButton;
	private AutoListView mListView = null;
	/**
	 * page is the next page to request: every list switch or reorder resets it to 1, and it is
	 * incremented only after a parse yields rows; totalSize is sent as "count".
	 */
	private int page = 1, totalSize = 20;
	/**
	 * Sent as "subRoleId" on every teacher request.
	 */
	private static final String defOrder = "31,32";
	private List<NearbyTeacher> mList = null;
	private List<OrganizationList> orgList = null;
	private OrganizationAdapter mAdapter = null;
	/**
	 * Taken from the argument's SerializableMap; teacher query values are put directly into it.
	 */
	private Map<String, String> map;
	private CourseDetailAdapter adapter = null;
	private RelativeLayout otherLayout;
	/**
	 * Holds "allCount" from the most recent reply of either list type.
	 */
	private int countTeacher = 0;
	/**
	 * Set in onStop and cleared in onResume; while true the handler drops every message, network
	 * replies included.
	 */
	private boolean isFragmentPause = false;
	private RadioButton radio1, radio2;
	private RadioGroup mGroup = null;
	private static final String REQ_TYPE_TEACHER = "teacher";
	private static final String REQ_TYPE_ORGANIZATION = "organization";
	/**
	 * Query for the organization endpoint, filled in loadOrganizstion and the receiver, and
	 * emptied in onDestroyView.
	 */
	private Map<String, String> organizationMap = new HashMap<String, String>();
	/**
	 * Starts as organization to match the loadOrganizstion call at the end of onCreateView.
	 */
	private String type = REQ_TYPE_ORGANIZATION;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires arguments holding a SerializableMap under "param"; without them this line
		// throws.
		SerializableMap serializableMap = (SerializableMap) getArguments().get(
				"param");
		map = serializableMap.getMap();
		map.put("subRoleId", defOrder);
		mList = new ArrayList<NearbyTeacher>();
		View view = inflater
				.inflate(R.layout.course_detail_activity, null);
		orgList = new ArrayList<OrganizationList>();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActionConfig.ORDER_SLIDING_MENU);
		filter.addAction(BroadcastActionConfig.FINISH_PAGE);
		// Paired with unregisterReceiver in onDestroyView, so broadcasts are handled only while
		// this view exists.
		getActivity().registerReceiver(receiver, filter);
		radio1 = (RadioButton) view.findViewById(R.id.radio1);
		radio2 = (RadioButton) view.findViewById(R.id.radio2);
		mGroup = (RadioGroup) view.findViewById(R.id.radioGroup1);
		mListView = (AutoListView) view
				.findViewById(R.id.course_detail_activity__mlistview);
		backButton = (Button) view.findViewById(R.id.all_title_back);
		otherLayout = (RelativeLayout) view
				.findViewById(R.id.all_title3_other_layout);
		backButton.setVisibility(View.VISIBLE);
		otherLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// Pull-to-refresh is hidden, and onRefresh does nothing; new pages arrive only through
		// onLoad.
		mListView.setShowRefresh(false);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setFadingEdgeLength(0);
		handler.sendEmptyMessage(15);
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mListView.visisleMore();
				switch (checkedId) {
				case R.id.radio1:
					loadOrganizstion();
					break;
				case R.id.radio2:
					// Switching to teachers restarts at page 1 with a fresh adapter over the
					// emptied mList, then queues GET_LIST ahead of LOADING.
					type = REQ_TYPE_TEACHER;
					page = 1;
					if (isAdded()) {
						// Selected tab gets color_009999 and the other color_FFFFFF; getString
						// needs the fragment attached, hence the isAdded guard.
						radio1.setTextColor(Color
								.parseColor(getString(R.color.color_FFFFFF)));
						radio2.setTextColor(Color
								.parseColor(getString(R.color.color_009999)));
					}
					mList.clear();
					adapter = new CourseDetailAdapter(mList, getActivity(),
							mImageLoader, options);
					mListView.setAdapter(adapter);
					map.put("subRoleId", defOrder);
					map.put("page", String.valueOf(page));
					map.put("count", String.valueOf(totalSize));
					handler.sendEmptyMessage(GET_LIST);
					handler.sendEmptyMessage(LOADING);
					break;
				default:
					break;
				}
			}
		});
		// 加载组织机构列表
		loadOrganizstion();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 加载组织机构列表
	 */
	public void loadOrganizstion() {
		// Queued first, so the handler shows the loading footer before it runs the request queued
		// at the end of this method.
		handler.sendEmptyMessage(LOADING);
		if (isAdded()) {
			radio1.setTextColor(Color.parseColor(getString(R.color.color_009999)));
			radio2.setTextColor(Color.parseColor(getString(R.color.color_FFFFFF)));
		}
		page = 1;
		orgList.clear();
		// The adapter wraps the same orgList object that LOADING_MORE later appends to, so
		// notifyDataSetChanged is enough to show new rows.
		mAdapter = new OrganizationAdapter(orgList, getActivity(), mImageLoader,
				options);
		mListView.setAdapter(mAdapter);
		type = REQ_TYPE_ORGANIZATION;
		// "locationY" carries longitude and "locationX" latitude; the receiver uses the same
		// mapping.
		organizationMap.put("categoryIds", map.get("categoryIds"));
		organizationMap
				.put("locationY",
						String.valueOf(((GoodStudentsApplication) getActivity()
								.getApplication()).MyLongitude));
		organizationMap
				.put("locationX",
						String.valueOf(((GoodStudentsApplication) getActivity()
								.getApplication()).MyLatitude));
		organizationMap
				.put("sessionKey",
						((GoodStudentsApplication) getActivity()
								.getApplication()).sessionKey);
		organizationMap.put("page", String.valueOf(page));
		organizationMap.put("count", String.valueOf(totalSize));
		// Sent through the handler so the request passes its network check and pause gate.
		handler.sendEmptyMessage(LOADORGANIZATION);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		isFragmentPause = false;
		super.onResume();

	}

	@Override
	public void onStop() {
		isFragmentPause = true;
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Must stay paired with the registration in onCreateView, since unregistering a receiver
		// that is not registered throws.
		getActivity().unregisterReceiver(receiver);
		organizationMap.clear();
		if (map != null) {
			map.clear();
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			getActivity().finish();
			break;
		case R.id.all_title3_other_layout:
			((CourseDetailActivity) getActivity()).toggle();
			break;
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A reorder restarts the list shown now at page 1, using the "orderValue" extra as
			// "order"; getExtras must not be null.
			if (intent.getAction().equals(
					BroadcastActionConfig.ORDER_SLIDING_MENU)) {
				if (map != null) {
					page = 1;
					// mList is emptied here whichever list is shown.
					mList.clear();
					if (type.equals(REQ_TYPE_TEACHER)) {
						mListView.visisleMore();
						map.put("order", intent.getExtras().getString(
								"orderValue"));
						map.put("page", String.valueOf(page));
						map.put("locationX",
								String.valueOf(((GoodStudentsApplication) getActivity()
										.getApplication()).MyLatitude));
						map.put("locationY",
								String.valueOf(((GoodStudentsApplication) getActivity()
										.getApplication()).MyLongitude));
						map.put("count", String.valueOf(totalSize));
						handler.sendEmptyMessage(GET_LIST);
					} else {
						// 重新排序时先清空机构列表,新结果替换旧行
						orgList.clear();
						// Notifying right after the clear removes the old rows from the screen
						// while the reordered request is still in flight.
						mAdapter.notifyDataSetChanged();
						mListView.visisleMore();
						organizationMap.put("order", intent.getExtras()
								.getString("orderValue"));
						organizationMap.put("page", String.valueOf(page));
						organizationMap
								.put("locationX",
										String.valueOf(((GoodStudentsApplication) getActivity()
												.getApplication()).MyLatitude));
						organizationMap
								.put("locationY",
										String.valueOf(((GoodStudentsApplication) getActivity()
												.getApplication()).MyLongitude));
						organizationMap.put("count",
								String.valueOf(totalSize));
						handler.sendEmptyMessage(LOADORGANIZATION);
					}

				}
			} else if (intent.getAction().equals(
					BroadcastActionConfig.FINISH_PAGE)) {
				// FINISH_PAGE closes the host activity.
				getActivity().finish();
			}
		}
	};
	private ImageLoader mImageLoader = BitmapTools.initImageLoader();
	private DisplayImageOptions options = BitmapTools.initImageOptions(
			R.drawable.empty_2, R.drawable.empty_2, R.drawable.empty_2);
	private static final int SET_ADAPER = 1;
	private static final int REFRESH_LISTVIEW = 4;
	private static final int LOADING = 7;
	private static final int GET_LIST = 2;
	private static final int REQ_COMPLETE = 8, errorMsg = 6;
	private static final int LOADING_NONE_DATA = 9;
	private static final int LOADING_MORE = 14;
	private static final int LOADING_MORE_REFRESH = 12;
	private static final int REQ_RESULT_TEACHER = 13;
	private static final int REQ_RESULT = 100;
	private static final int REQ_MOUTHGET = 101;
	private static final int LISTCLEAR = 11;
	private static final int LOADORGANIZATION = 10;
	private static final int INT_TYPE = 18;
	/**
	 * Built as a field, so it is bound to the thread that creates the fragment, and every case
	 * runs there; ParseUserList posts to it from its own thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Every message that arrives between onStop and onResume is discarded, including
			// replies whose loading footer would otherwise be closed.
			if (!isFragmentPause) {
				switch (msg.what) {
				// Sent when the organization "allCount" is zero; it only refreshes the rows
				// already present and shows no message.
				case INT_TYPE:
					if (type.equals(REQ_TYPE_TEACHER)) {
						if (adapter != null && adapter.getCount() > 0) {
							handler.sendEmptyMessage(REFRESH_LISTVIEW);
						}
					} else {
						if (mAdapter != null && mAdapter.getCount() > 0) {
							handler.sendEmptyMessage(LOADING_MORE_REFRESH);
						}
					}

					break;
				case LOADORGANIZATION:
					if (NetworkUtil.isNetworkConnected(getActivity())) {
						// The "GET_MECHANISM_LIST" tag passed here is what REQ_MOUTHGET checks in
						// the reply bundle's "type" before parsing.
						new GetAsyncReq(handler, organizationMap,
								"https://api.example/gtapi/app/get_mechanism_list",
								"GET_MECHANISM_LIST", "GET").execute("");
					} else {
						// Offline organization requests show a network error toast, while GET_LIST
						// fails silently.
						if (isAdded()) {
							Shared.showToast(
									getResources().getString(R.string.networdError),
									getActivity());
						}
					}
					break;
				case REFRESH_LISTVIEW:
					mListView.requestLayout();
					// Relies on the teacher adapter having been created when the teacher tab was
					// chosen.
					adapter.notifyDataSetChanged();
					break;
				// Empties the teacher rows and rebuilds their adapter through SET_ADAPER.
				case LISTCLEAR:
					if (mList != null) {
						mList.clear();
						handler.sendEmptyMessage(SET_ADAPER);
					}
					break;
				case SET_ADAPER:
					adapter = new CourseDetailAdapter(mList, getActivity(),
							mImageLoader, options);
					mListView.setAdapter(adapter);
					break;

				// Posted by ParseUserList for an empty parse of either list type, always with the
				// noTeacherData text.
				case LOADING_NONE_DATA:
					if (isAdded()) {
						mListView.noMoreData(getString(R.string.noTeacherData));
					}

					if (isAdded()) {
						Shared.showToast(
								getResources().getString(R.string.noTeacherData),
								getActivity());
					}
					break;
				case errorMsg:
					if (isAdded()) {
						Shared.showToast(
								getResources().getString(R.string.nonInfo),
								getActivity());
					}
					break;
				// Example: page 1 returns 20 teachers, they are appended, and page becomes 2, so
				// the next onLoad asks for page 2.
				case REQ_RESULT_TEACHER:
					List<NearbyTeacher> list = (List<NearbyTeacher>) msg.obj;
					page++;
					for (int i = 0; i < list.size(); i++) {
						mList.add(list.get(i));
					}
					handler.sendEmptyMessage(REFRESH_LISTVIEW);
					break;
				// Despite the name, this carries parsed organization rows; it appends them,
				// increments page and disables paging on the list.
				case LOADING_MORE:
					if (isAdded()) {
						mListView.setLoadingText(getResources().getString(
								R.string.loadingMore));
					}
					mListView.setPagingEnabled(false);
					List<OrganizationList> mlist = (List<OrganizationList>) msg.obj;
					page++;
					for (int i = 0; i < mlist.size(); i++) {
						orgList.add(mlist.get(i));
					}
					handler.sendEmptyMessage(LOADING_MORE_REFRESH);
					break;
				case LOADING_MORE_REFRESH:
					mListView.requestLayout();
					mAdapter.notifyDataSetChanged();
					break;
				// No toast when offline; the request is simply not sent.
				case GET_LIST:
					if (NetworkUtil.isNetworkConnected(getActivity())) {
						HttpReq.httpGetRequest(
								"https://api.example/gtapi/app/get_user_list", map, handler,
								getActivity());
					}
					break;
				// Both reply cases post this first, so the footer stops loading even when the
				// reply is an error.
				case REQ_COMPLETE:// 请求完成
					mListView.loadingMoreComplete();
					mListView.onLoadComplete();
					break;
				// The reply bundle holds "state", plus "req_result" on success or "error_msg" on
				// error.
				case REQ_RESULT:
					handler.sendEmptyMessage(REQ_COMPLETE);
					Bundle bundle = msg.getData();
					if (bundle != null) {
						String msgContent = bundle.getString("state");
						if (msgContent.equals("success")) {
							try {
								JSONObject jsonObject = new JSONObject(bundle
										.getString("req_result"));
								String res = jsonObject.getString("result");
								// Here "result" is compared as a string; a "false" reply shows the
								// whole JSON as a toast.
								if (res.equals("false")) {
									Shared.showToast(jsonObject.toString(),
											getActivity());
								} else {
									// Teacher "allCount" is read at the top level of the reply;
									// zero shows nonInfo and clears the teacher list.
									countTeacher = jsonObject.getInt("allCount");
									if (countTeacher == 0) {
										handler.sendEmptyMessage(errorMsg);
										handler.sendEmptyMessage(LISTCLEAR);
									} else {
										new ParseUserList(bundle
												.getString("req_result"), true)
												.start();
									}
								}
							} catch (Exception e) {
								// Any parse error is shown as its message, or the fixed fallback
								// text when the message is null.
								Shared.showToast(
										e.getMessage() == null ? "获取数据失败!" : e
												.getMessage(), getActivity());
							}
						} else if (msgContent.equals("error")) {
							Shared.showToast(
									bundle.getString("error_msg"),
									getActivity());
						}
					}
					break;
				case REQ_MOUTHGET:
					handler.sendEmptyMessage(REQ_COMPLETE);
					Bundle bundle2 = msg.getData();
					if (bundle2 != null) {
						try {
							JSONObject jsonObject = new JSONObject(bundle2
									.getString("req_result"));
							// Unlike REQ_RESULT, "result" is read as a boolean and "allCount"
							// comes from the nested "data" object.
							boolean res = jsonObject.getBoolean("result");
							String reqType = bundle2.getString("type");
								if (res) {
									if (reqType.equals("GET_MECHANISM_LIST")) {
										String con = jsonObject.getString("data");
										JSONObject jo = new JSONObject(con);
										countTeacher = jo.getInt("allCount");
										if (countTeacher == 0) {
											handler.sendEmptyMessage(INT_TYPE);
											Log.d("eee", "数据是空的");
										} else {
											new ParseUserList(bundle2.getString("req_result"), true).start();
										}

									}
								} else {
									Shared.showToast(jsonObject.toString(),
											getActivity());
								}
						} catch (Exception ex) {
							Shared.showToast(
									ex.getMessage() == null ? "获取数据失败!" : ex.getMessage(),
											getActivity());
						}
					}
					break;
				case LOADING:
					mListView.loadingMoreData();
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * 解析数据
	 */
	class ParseUserList extends Thread {
		private String con;
		private boolean isClear;

		/**
		 * isClear is stored, but run does not read it.
		 */
		public ParseUserList(String con, boolean isClear) {
			this.con = con;
			this.isClear = isClear;
		}

		@Override
		public void run() {
			// type is read when the thread runs, not when it is started, so the parse follows
			// whichever tab is selected at that moment.
			if (type.equals(REQ_TYPE_TEACHER)) {
				List<NearbyTeacher> list = JsonParse.getInstance()
						.parseNearbyTeacher(con);
				if (list != null && list.size() > 0) {
					// Non-empty results go back as REQ_RESULT_TEACHER or LOADING_MORE with the
					// list in obj; empty or null results post LOADING_NONE_DATA.
					Message message = new Message();
					message.what = REQ_RESULT_TEACHER;
					message.obj = list;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(LOADING_NONE_DATA);
				}
			} else {
				List<OrganizationList> list = JsonParse.getInstance()
						.parseOrganizationLists(con);
				if (list != null && list.size() > 0) {
					Message message = new Message();
					message.what = LOADING_MORE;
					message.obj = list;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(LOADING_NONE_DATA);
				}
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		try {
			Intent intent = new Intent();
			// Positions are shifted down by one for the list's leading row; for example, tapping
			// reported position 3 opens the row at index 2, while position 0 maps to index 0.
			if (position != 0) {
				position--;
			}
			// Teachers open TeacherIntroduceActivity with three extras; organizations open
			// OrganizationDetailActivity with the mechanism id sent as "userId".
			if (type.equals(REQ_TYPE_TEACHER)) {
				intent.setClass(getActivity(), TeacherIntroduceActivity.class);
				intent.putExtra("teacherType", mList.get(position).getSubRoleName());
				intent.putExtra("name", mList.get(position).getName());
				intent.putExtra("userId", mList.get(position).getUserId());
			} else {
				intent.setClass(getActivity(), OrganizationDetailActivity.class);
				intent.putExtra("userId", orgList.get(position).getMechanismId());
			}
			// Any exception, such as a position with no matching row, is caught and ignored, so
			// that tap does nothing.
			getActivity().startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoad() {
		// page already points past the last loaded page, because it is incremented when results
		// arrive, so it is sent as is.
		if (type.equals(REQ_TYPE_TEACHER)) {
			map.put("page", String.valueOf(page));
			handler.sendEmptyMessage(GET_LIST);
		} else {
			organizationMap.put("page", String.valueOf(page));
			handler.sendEmptyMessage(LOADORGANIZATION);
		}
	}

}
