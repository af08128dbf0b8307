/*
 * Shows one teaching organization's details. onCreate queues message 1, which sends a GET request
 * carrying the user id and the device location. Case 100 of handler reads the reply, checks its
 * result flag and hands the JSON to a ParseOrganizationDetail thread. That thread stores the
 * parsed OrganizationDetail in mDetail and posts message 2, which fills the header, image pager
 * and description and then queues messages 3, 4 and 5. A separate thread cycles the image pager
 * through viewHandler, sharing the page index what and the flags isRunGallery and isContinue with
 * the main thread.
 */
package com.caldarex.goodstudents;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.adapter.ImageAdapter;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.entity.OrganizationDetail;
import com.caldarex.goodstudents.entity.TeacherCommentsList;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.serializable.SerializableMap;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.view.MyListView;
import com.caldarex.goodstudents.view.RoundImageView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class OrganizationDetailActivity extends FinalActivity {

	/**
	 * The annotation binds clicks on this view to btnClick, which picks its case by view id.
	 */
	@ViewInject(click = "btnClick", id = R.id.all_title_back)
	TextView backTextView;

	@ViewInject(id = R.id.all_title_Title)
	TextView title;

	@ViewInject(id = R.id.all_title_other)
	TextView other;

	@ViewInject(click = "btnClick", id = R.id.organization_detail_activity_other)
	TextView otherSubbranch;

	@ViewInject(id = R.id.organization_detail_activity_organizationName)
	TextView organizationName;

	@ViewInject(id = R.id.organization_detail_activity_location)
	TextView organizationLocation;

	@ViewInject(id = R.id.organization_detail_activity_address)
	TextView organizationAddress;

	@ViewInject(id = R.id.organization_detail_activity_content)
	TextView contentTextView;

	@ViewInject(id = R.id.organization_detail_activit_name)
	TextView commentName;

	@ViewInject(id = R.id.organization_detail_activity_evaluate)
	TextView commentTotal;

	@ViewInject(id = R.id.organization_detail_activity_msg)
	TextView commentMsg;

	@ViewInject(click = "btnClick", id = R.id.treacher_inrtoduce_activity_more_evaluate)
	TextView moreComment;

	@ViewInject(id = R.id.organization_detail_activity_listview)
	MyListView allClass;

	@ViewInject(id = R.id.organization_detail_activity_rating)
	RatingBar mRationBar;

	@ViewInject(id = R.id.organization_detail_activity_rating_evaluate)
	RatingBar newRatingBar;

	@ViewInject(click = "btnClick", id = R.id.organization_detail_activity_address_layout)
	LinearLayout addressLayout;

	@ViewInject(click = "btnClick", id = R.id.treacher_inrtoduce_activity_comment_layout)
	LinearLayout commentLayout;
	
	@ViewInject(id=R.id.organization_detail_content_layout)
	LinearLayout contentLayout;
	
	@ViewInject(id=R.id.organization_detail_listview_layout)
	LinearLayout listviewLayout;

	@ViewInject(id = R.id.organization_detail_activity_item_image)
	RoundImageView persoanlImage;

	@ViewInject(id = R.id.pager)
	ViewPager viewPager;

	@ViewInject(id = R.id.viewGroup)
	ViewGroup group;

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private String userId;
	/**
	 * Slideshow page index, written by the slideshow thread and by onPageSelected on the main
	 * thread, so both sides go through atomic calls.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * isRunGallery keeps the slideshow thread looping until onDestroy clears it; isContinue is
	 * false while a finger is down or moving on the pager, which pauses advancing.
	 */
	private boolean isRunGallery = true, isContinue = true;

	/**
	 * One dot view per pager image, created in case 2; stays null when the organization has no
	 * images.
	 */
	private ImageView[] imageViews = null;
	/**
	 * Request parameters for message 1; btnClick clears and refills this same map for the comment
	 * screen.
	 */
	private Map<String, String> map = null;
	/**
	 * Parsed reply; null until the parse thread succeeds and again after onDestroy.
	 */
	private OrganizationDetail mDetail = null;

	/**
	 * Runs on the main thread, so the pager is only moved from there; msg.what carries the page
	 * index here, not a message code.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}

	};

	/**
	 * Message codes: 1 starts the request, 100 handles a reply bundle, and 2 to 5 fill the screen
	 * from mDetail.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				// Without a connection only a toast is shown and the request is not retried.
				if (NetworkUtil.isNetworkConnected(OrganizationDetailActivity.this)) {
					map.put("userId", userId);
					map.put("locationY", String.valueOf(((GoodStudentsApplication) getApplication()).MyLongitude));
					map.put("locationX", String.valueOf(((GoodStudentsApplication) getApplication()).MyLatitude));
					// handler is passed along with the parameters; case 100 below reads a bundle
					// with state and req_result keys.
					HttpReq.httpGetRequest("https://api.server.example/gtapi/app/get_mechanism", map, handler, OrganizationDetailActivity.this);
				} else {
					Shared.showToast(getString(R.string.networdError), OrganizationDetailActivity.this);
				}
				break;
			case 5:
				// A null or empty category list hides the whole class section instead of showing
				// an empty list.
				if (mDetail.getCategoryList() != null && mDetail.getCategoryList().size() > 0) {
					allClass.setAdapter(new EstablishClassAdapter(mDetail.getCategoryList()));
				} else {
					listviewLayout.setVisibility(View.GONE);
				}

				break;
			case 4:
				// The more-comments link is shown whenever this message runs, even if the comment
				// block below stays hidden.
				moreComment.setVisibility(View.VISIBLE);
				List<TeacherCommentsList> mCommentsList = mDetail.getCommentList();
				if (mCommentsList != null && mCommentsList.size() > 0) {
					commentLayout.setVisibility(View.VISIBLE);
					// Only the first comment is previewed; star values arrive as strings, so "4.5"
					// becomes a 4.5-star bar.
					TeacherCommentsList mTeacherCommentsList = mCommentsList.get(0);
					if (mTeacherCommentsList != null) {
						mRationBar.setRating(Float.valueOf(mDetail.getStar()));
						commentTotal.setText(mDetail.getCommentsCount());
						commentMsg.setText(mTeacherCommentsList.getBody());
						newRatingBar.setRating(Float.valueOf(mTeacherCommentsList.getStar()));
						// Shows the reviewer name and the comment time separated by a tab.
						commentName.setText(mTeacherCommentsList.getUserList().get("name") + "	" + mTeacherCommentsList.getCommentTime());
					}
				}

				break;
			case 3:
				// Distance arrives as meters in a string; below 1000 it is cut to whole meters, so
				// 999.7 shows "999m".
				float mile = Float.valueOf(mDetail.getMile());
				if (mile < 1000) {
					organizationLocation.setText((int) mile + "m");
				} else {
					// From 1000 up it is shown in km with one decimal: 2460 gives 2.46, which the
					// ".0" pattern formats as "2.5", shown as "2.5km".
					float mileCount = Float.valueOf(mDetail.getMile()) / 1000;
					DecimalFormat decimalFormat = new DecimalFormat(".0");
					String mileText = decimalFormat.format(mileCount);
					if (mileCount < 1f) {
						if (mileText.startsWith(".")) {
							organizationLocation.setText(mileText.split("\\.")[1] + "m");
						} else {
							organizationLocation.setText(mileText + "m");
						}
					} else {
						organizationLocation.setText(mileText + "km");
					}
				}
				break;
			case 2:
				List<Map<String, String>> imageList = mDetail.getIntroductionList();
				// With no images the pager gets no adapter, and no dots or slideshow thread are
				// created.
				if (imageList != null && imageList.size() > 0) {
					ImageAdapter adapter = new ImageAdapter(imageList, mImageLoader, options, OrganizationDetailActivity.this);
					viewPager.setAdapter(adapter);
					// The dot array exists before the slideshow thread reads its length.
					imageViews = new ImageView[imageList.size()];
					// While isContinue is true, the thread sends the current index to viewHandler,
					// then whatOption advances the index and sleeps.
					new Thread(new Runnable() {

						@Override
						public void run() {
							while (isRunGallery) {
								if (isContinue) {
									viewHandler.sendEmptyMessage(what.get());
									whatOption();
								}
							}
						}
					}).start();
					// Builds the dot row under the pager; the first dot starts as page_witch_1 to
					// match page 0, and the rest use page_witch_2.
					for (int i = 0; i < imageList.size(); i++) {
						ImageView imageView = new ImageView(OrganizationDetailActivity.this);
						LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						mLayoutParams.setMargins(15, 5, 5, 5);
						imageView.setLayoutParams(mLayoutParams);
						imageViews[i] = imageView;
						if (i == 0) {
							imageViews[i].setBackgroundResource(R.drawable.page_witch_1);
						} else {
							imageViews[i].setBackgroundResource(R.drawable.page_witch_2);
						}
						group.addView(imageViews[i]);
					}
				}

				organizationName.setText(mDetail.getName());
				// The address text is the "info" entry of the location map.
				organizationAddress.setText(mDetail.getLocationMap().get("info"));
				// A null or empty description hides its section; the text is still set below.
				if(mDetail.getDescription()==null || mDetail.getDescription().equals("")){
					contentLayout.setVisibility(View.GONE);
				}
				
				contentTextView.setText(mDetail.getDescription());
				// These go onto the same queue, so they run after this case returns, in the order
				// 3, 4, 5.
				handler.sendEmptyMessage(3);
				// The comment summary appears only for organizations whose isAdmit is true.
				if (mDetail.isAdmit()) {
					handler.sendEmptyMessage(4);
				}
				handler.sendEmptyMessage(5);
				title.setText(mDetail.getName());
				break;

			case 100:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String state = bundle.getString("state");
					// Any state other than "success" is ignored without telling the user.
					if (state.equals("success")) {
						try {
							JSONObject jsonObject = new JSONObject(bundle.getString("req_result"));
							// A false result flag shows the raw JSON in a toast; a malformed reply
							// or missing key lands in the catch, which shows the exception
							// message.
							if (jsonObject.getBoolean("result")) {
								// Parsing runs off the main thread; the parser posts message 2
								// once it has a result.
								new ParseOrganizationDetail("GET_MECHANISM", bundle.getString("req_result")).start();
							} else {
								Shared.showToast(jsonObject.toString(), OrganizationDetailActivity.this);
							}
						} catch (Exception e) {
							Shared.showToast(e.getMessage(), OrganizationDetailActivity.this);
						}
					}
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoodStudentsApplication.getInstance().addActivity(this);
		super.setContentView(R.layout.organization_detail_activity);
		other.setVisibility(View.INVISIBLE);
		title.setText("好老师");
		// The launching intent must carry extras with a userId; getExtras() returns null when
		// there are none.
		userId = this.getIntent().getExtras().getString("userId");
		map = new HashMap<String, String>();
		// The message is queued before the image loader and listeners are set, but it is handled
		// only after onCreate returns, since handler runs on this thread's queue.
		handler.sendEmptyMessage(1);
		mImageLoader = BitmapTools.initImageLoader();
		options = BitmapTools.initImageOptions(R.drawable.def_organization, R.drawable.def_organization, R.drawable.def_organization);
		allClass.setOnItemClickListener(itemClickListener);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Pauses auto-advance while a finger is down or moving and resumes on release or any other
		// action; returning false leaves the event to the pager, so swiping still works.
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});

	}

	/**
	 * The address and comment cases do nothing until mDetail has been parsed.
	 */
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			finish();
			break;
		case R.id.organization_detail_activity_address_layout:
			if (null != mDetail) {
				Intent intent = new Intent();
				// Coordinates come from the location map's X and Y entries; the name is passed
				// empty.
				intent.putExtra("longitude", mDetail.getLocationMap().get("X"));
				intent.putExtra("latitude", mDetail.getLocationMap().get("Y"));
				intent.putExtra("name", "");
				intent.setClass(OrganizationDetailActivity.this, AddressLocationSearchActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.treacher_inrtoduce_activity_more_evaluate:
			if (null != mDetail) {
				Intent intent = new Intent();
				// Clearing drops the request keys from message 1 before the comment paging
				// parameters go in: the first page, 20 per page.
				map.clear();
				map.put("commentsId", userId);
				map.put("starTotal", mDetail.getStar());
				map.put("commentTotal", mDetail.getCommentsCount());
				map.put("page", "1");
				map.put("count", "20");
				map.put("sessionKey", ((GoodStudentsApplication) getApplication()).sessionKey);
				// The map travels wrapped in SerializableMap under "map", with isReq true and the
				// organization's name and user id.
				SerializableMap myMap = new SerializableMap();
				Bundle bundle = new Bundle();
				myMap.setMap(map);
				bundle.putSerializable("map", myMap);
				bundle.putString("teacherName", mDetail.getName());
				bundle.putBoolean("isReq", true);
				bundle.putString("teacherUserId", userId);
				intent.putExtras(bundle);
				intent.setClass(OrganizationDetailActivity.this, TeacherCommentActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 改变当前图标
	 */
	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Records the page shown, so the slideshow continues from a page the user swiped to.
			what.getAndSet(position);
			if (null != imageViews) {
				// Marks the selected dot page_witch_1 and every other dot page_witch_2.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[position].setBackgroundResource(R.drawable.page_witch_1);
					if (position != i) {
						imageViews[i].setBackgroundResource(R.drawable.page_witch_2);
					}
				}
			}
		}
	}

	/**
	 * Advances the auto-scroll page index and waits 1.5 s between pages. With 3 images the index
	 * runs 0, 1, 2. On reaching 3 it wraps to 0, the next page number sent to viewHandler.
	 */
	private void whatOption() {
		try {
			what.incrementAndGet();
			Log.d("eee", what.get() + "");
			if (what.get() > imageViews.length - 1) {
				what.getAndSet(0);
			}
			// The sleep runs on the slideshow thread, so it paces pages without blocking the UI;
			// the catch ignores an interrupt and the loop carries on.
			Thread.sleep(1500);
		} catch (Exception e) {

		}
	}

	/**
	 * Parses con off the main thread and, on a non-null result, posts message 2 and takes the user
	 * id from the parsed detail.
	 */
	class ParseOrganizationDetail extends Thread {
		String type, con;

		public ParseOrganizationDetail(String type, String con) {
			super();
			this.type = type;
			this.con = con;
		}

		@Override
		public void run() {
			mDetail = JsonParse.getInstance().parseOrganizationDetails(con);
			if (mDetail != null) {
				handler.sendEmptyMessage(2);
				// From here on userId holds the id from the reply, which the class list and
				// comment screens pass on.
				userId = mDetail.getUserId();
			}
		}

	};

	/**
	 * Lists the organization's classes from mDetail's category list; each row shows lessonName
	 * plus group and coupon badges.
	 */
	class EstablishClassAdapter extends BaseAdapter {
		private List<Map<String, String>> mList = null;

		public EstablishClassAdapter(List<Map<String, String>> mList) {
			super();
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused: only a null convertView is inflated, and every field is reset
			// below, so a reused row keeps no stale badge.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.establish_class_item, null);
			}
			TextView couponTextView = (TextView) convertView.findViewById(R.id.organization_item_Coupon);
			TextView groupTextView = (TextView) convertView.findViewById(R.id.establish_class_item_group);
			TextView textView = (TextView) convertView.findViewById(R.id.establish_class_item_className);
			textView.setText(mList.get(position).get("lessonName"));
			// Boolean.valueOf is true only for "true" in any letter case, so a missing or other
			// value hides the badge.
			boolean isGroup = Boolean.valueOf(mList.get(position).get("isGroupon"));
			if (isGroup) {
				groupTextView.setVisibility(View.VISIBLE);
			} else {
				groupTextView.setVisibility(View.GONE);
			}

			boolean isReturnCoupon = Boolean.valueOf(mList.get(position).get("isReturnCoupon"));
			if (isReturnCoupon) {
				couponTextView.setVisibility(View.VISIBLE);
			} else {
				couponTextView.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Opens the class list for the tapped category, passing isAdmit and userId as
			// mechanismId.
			Intent intent = new Intent();
			intent.setClass(OrganizationDetailActivity.this, ClassClassifyListActivity.class);
			// The clicked position indexes the same category list the adapter
			// shows.
			intent.putExtra("categoryId", mDetail.getCategoryList().get(position).get("categoryId"));
			intent.putExtra("lessonName", mDetail.getCategoryList().get(position).get("lessonName"));
			intent.putExtra("isAdmit", mDetail.isAdmit());
			intent.putExtra("mechanismId", userId);
			startActivity(intent);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes directly; any other key returns false without calling super, so it is
		// reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Clearing isRunGallery ends the slideshow thread's loop. Messages 2 to 5 still queued
		// would read the cleared mDetail, so they are dropped.
		handler.removeCallbacksAndMessages(null);
		mDetail = null;
		isRunGallery = false;
		super.onDestroy();
	}

}
