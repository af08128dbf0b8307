/*
 * Shows the courses of one category for one mechanism in a pull-down list, each row opening a
 * course detail screen. onCreate calls findViews, which reads the launch extras and queues message
 * 1 on the handler. Message 1 sends a GET through HttpReq with the handler as callback, and the
 * reply comes back as message 100. A successful reply is parsed on a ParseClassClassify thread,
 * which writes the list field and posts message 2. Message 2 sets a ClassClassifyAdapter that
 * reads that same list field for every row.
 */
package com.caldarex.goodstudents;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.view.PullDownListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity registers itself with GoodStudentsApplication before the base onCreate runs; back,
 * from the title button or the key, goes through backFinish.
 */
public class ClassClassifyListActivity extends BaseActivity {

	private PullDownListView listView = null;
	private Map<String, String> map = null;
	private List<Map<String, Object>> list = null;
	private String categoryId;
	private String lessonName;
	private String mechanismId;
	/**
	 * Read from the launch extras and passed unchanged to every detail screen this list opens.
	 */
	private boolean isAdmit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		GoodStudentsApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.class_classify_list);
		findViews();

	}

	private void findViews() {
		map = new HashMap<String, String>();
		// The launching intent must carry extras; getExtras() is dereferenced directly for all
		// four values.
		isAdmit = getIntent().getExtras().getBoolean("isAdmit");
		categoryId = getIntent().getExtras().getString("categoryId");
		mechanismId = getIntent().getExtras().getString("mechanismId");
		lessonName = getIntent().getExtras().getString("lessonName");
		listView = (PullDownListView) findViewById(R.id.pullDownListView1);
		getTopTitle();
		otherButton.setVisibility(View.INVISIBLE);
		setGoodTeacherTitle(lessonName);
		// The message is only queued here and is handled after onCreate returns, so mImageLoader
		// and options below are set before any row is drawn.
		handler.sendEmptyMessage(1);
		mImageLoader = BitmapTools.initImageLoader();
		options = BitmapTools.initImageOptions(R.drawable.def_organization,
				R.drawable.def_organization, R.drawable.def_organization);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			backFinish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backFinish();
			flag = true;
			break;

		}
		return flag;
	}

	/**
	 * Builds each row from the map at the same position in the list field; counts and items always
	 * come from the list as it is when the adapter is asked.
	 */
	class ClassClassifyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled convertView keeps the previous row's state, so each branch below sets the
			// visibility of the coupon and group views both ways.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.class_classify_item, null);
			}
			TextView couponPriceTextView = (TextView) convertView
					.findViewById(R.id.organization_item_couponPrice);
			TextView couponTextView = (TextView) convertView
					.findViewById(R.id.organization_item_Coupon);
			TextView noGroupTextView = (TextView) convertView
					.findViewById(R.id.class_classify_item_price);
			TextView groupTextView = (TextView) convertView
					.findViewById(R.id.organization_item_group);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.class_classify_item_image);
			TextView titleTextView = (TextView) convertView
					.findViewById(R.id.class_classify_item_title);
			TextView priceTextView = (TextView) convertView
					.findViewById(R.id.class_classify_item_GroupPrice);
			TextView timeTextView = (TextView) convertView
					.findViewById(R.id.class_classify_item_time);
			RelativeLayout mLayout = (RelativeLayout)convertView.findViewById(R.id.class_classify_item_layout);
			
			mImageLoader.displayImage(
					(String) list.get(position).get("image"), imageView,
					options);
			// The parsed map must hold Boolean values under isReturnCoupon and isGroupon; unboxing
			// a missing value throws.
			boolean isReturnCoupon = (Boolean) list.get(position).get(
					"isReturnCoupon");
			if (isReturnCoupon) {
				couponPriceTextView.setVisibility(View.VISIBLE);
				couponTextView.setVisibility(View.VISIBLE);
				// couponPrice "20" is shown as "返20元劵".
				couponPriceTextView.setText("返"
						+ (String) list.get(position).get("couponPrice") + "元劵");
			} else {
				couponPriceTextView.setVisibility(View.GONE);
				couponTextView.setVisibility(View.GONE);
			}
			boolean isGroupon = (Boolean) list.get(position).get("isGroupon");
			// With a group deal, the normal price is struck through and the group price goes in
			// the main price view; without one, the main price view shows the normal price.
			if (isGroupon) {
				noGroupTextView.setVisibility(View.VISIBLE);
				groupTextView.setVisibility(View.VISIBLE);
				noGroupTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				noGroupTextView.setText("¥"
						+ (String) list.get(position).get("price"));
				priceTextView.setText("¥"
						+ (String) list.get(position).get("groupPrice"));
			} else {
				groupTextView.setVisibility(View.GONE);
				noGroupTextView.setVisibility(View.GONE);
				priceTextView.setText("¥"
						+ (String) list.get(position).get("price"));
			}
			String timeText = "时间:\t"
					+ (String) list.get(position).get("teachdurationtime");
			SpannableStringBuilder builder = new SpannableStringBuilder(timeText);
			ForegroundColorSpan greySpan = new ForegroundColorSpan(0xFF787881);
			// The span starts at 4, after the four characters of "时间:\t", so only the value is
			// grey; for "时间:\t2h" (length 6) it covers 4 to 6.
			builder.setSpan(greySpan, 4, timeText.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			timeTextView.setText(builder);
			titleTextView.setText((String) list.get(position).get("name"));
			// A new listener is attached on each bind and captures this call's position, so a
			// recycled row opens the course it currently shows.
			mLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("isAdmit", isAdmit);
					intent.putExtra("courseId", (String) list.get(position).get(
							"id"));
					intent.setClass(ClassClassifyListActivity.this,
							OrganizationCourseDetailActivity.class);
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}

	/**
	 * Runs on the UI thread; message 1 starts the request, 100 carries the reply from HttpReq, and
	 * 2 shows the parsed list.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Offline, only a toast is shown and nothing is retried.
				if (NetworkUtil.isNetworkConnected(ClassClassifyListActivity.this)) {
					// Only the first page of up to 30 courses is requested; no further pages are
					// fetched.
					map.put("count", "30");
					map.put("page", "1");
					map.put("mechanismId", mechanismId);
					map.put("categoryId", categoryId);
					HttpReq.httpGetRequest("https://api.example/gtapi/app/get_mechanism_course_list",
							map, handler, ClassClassifyListActivity.this);
				} else {
					Shared.showToast(
							ClassClassifyListActivity.this
									.getString(R.string.networdError),
							ClassClassifyListActivity.this);
				}
				break;
			case 100:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					// The reply must carry a "state" string. Errors while parsing the JSON are
					// swallowed, and a false "result" leaves the list as it was.
					if (bundle.getString("state").equals("success")) {
						try {
							JSONObject jsonObject = new JSONObject(
									bundle.getString("req_result"));
							boolean res = jsonObject.getBoolean("result");
							if (res) {
								// The JSON is parsed here only to read "result"; the raw reply
								// string is handed to the thread and parsed again there.
								ParseClassClassify parseClassClassify = new ParseClassClassify(
										"GET_MECHANISM_COURSE_LIST",
										bundle.getString("req_result"));
								parseClassClassify.start();
							}
						} catch (Exception e) {
						}
					}
				}
				break;
			case 2:
				// A new adapter is set each time, so the rows rebuild from whatever list now
				// holds.
				listView.setAdapter(new ClassClassifyAdapter());
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Parses the reply off the UI thread and stores the result straight into the activity's list
	 * field.
	 */
	class ParseClassClassify extends Thread {
		String type;
		String con;

		public ParseClassClassify(String type, String con) {
			this.type = type;
			this.con = con;
		}

		@Override
		public void run() {
			Log.d("eee", con);
			list = JsonParse.getInstance().parseClassClassifyList(con);
			// Message 2 is sent only for a non-empty list, so an empty result leaves the list view
			// without an adapter.
			if (list != null && list.size() > 0) {
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Unlike the row click in the adapter, this opens the detail screen with the course's HTML
	 * url, name and userId as well as its id.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			Intent intent = new Intent();
			intent.putExtra("courseId", (String) list.get(position).get("id"));
			intent.putExtra("url", (String) list.get(position).get("HTMLurl"));
			intent.putExtra("title", (String) list.get(position).get("name"));
			intent.putExtra("userId", (String) list.get(position).get("userId"));
			intent.putExtra("isAdmit", isAdmit);
			intent.setClass(ClassClassifyListActivity.this,
					OrganizationCourseDetailActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * Both are set in findViews and used by the adapter for the row images, with def_organization
	 * as the image for loading, empty and failed loads.
	 */
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

}
