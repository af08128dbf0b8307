/*
 * Lists every teacher the user follows, fetched page by page from get_collect_user_list and sorted
 * by initial letter, with a side bar of letters that jumps to the first teacher under each one.
 * All the work passes through the handler. Message 1 resets the load and asks for page 1, and each
 * response (101) is parsed on a thread that posts the page back as message 5. Message 5 then
 * either asks for the next page (3) or sorts and shows the whole list. Tapping a row opens
 * TeacherIntroduceActivity when the network is up.
 */
package com.caldarex.goodstudents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.sort.util.SortModel;
import com.caldarex.goodstudents.utils.GetAsyncReq;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.view.RoundImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我关注的全部老师：一页页取完 get_collect_user_list，按拼音首字母排序，右侧 A–Z 字母栏定位；点一行打开老师介绍
 */
public class GoodStudentsAllCollectTeacherActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Sets the order of both the side bar and the sort, with # last. A letter that is not in this
	 * string gets index -1 and sorts ahead of A.
	 */
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

	private ListView mListView = null;
	private LinearLayout sideBar = null; // 字母栏
	private TextView letterDialog = null; // 当前字母提示
	private List<SortModel> collectList = new ArrayList<SortModel>();
	/**
	 * Pages accumulate here and replace collectList only once the last page is in, so the screen
	 * never shows a partial load.
	 */
	private List<SortModel> loadList = new ArrayList<SortModel>(); // 正在一页页取的列表
	private CollectAdapter adapter = null;
	private int page = 1;
	/**
	 * Page size asked of the server; pages are counted from 1.
	 */
	private int count = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GoodStudentsApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.collect_all_activity);
		findViews();
	}

	public void findViews() {
		getTopTitleOrGoneRight();
		setGoodTeacherTitle(getString(R.string.myAttentionTeacher));
		mListView = (ListView) findViewById(R.id.country_lvcountry);
		sideBar = (LinearLayout) findViewById(R.id.sidrbar);
		letterDialog = (TextView) findViewById(R.id.dialog);
		adapter = new CollectAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		// One equal-weight TextView per letter, so the 27 letters share the bar's height.
		for (int i = 0; i < LETTERS.length(); i++) {
			final String letter = LETTERS.substring(i, i + 1);
			TextView letterView = new TextView(this);
			letterView.setText(letter);
			letterView.setGravity(Gravity.CENTER);
			letterView.setTextColor(0xFF666666);
			letterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectLetter(letter);
				}
			});
			sideBar.addView(letterView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		handler.sendEmptyMessage(1);
	}

	/**
	 * 字母栏选中一个字母：提示该字母，列表跳到该字母的第一位老师
	 */
	public void selectLetter(String letter) {
		letterDialog.setText(letter);
		letterDialog.setVisibility(View.VISIBLE);
		// Removing the pending 7 first restarts the 800 ms timer, so the hint hides 800 ms after
		// the last tap, not the first.
		handler.removeMessages(7);
		handler.sendEmptyMessageDelayed(7, 800);
		int position = adapter.getPositionForSection(letter);
		// With no teacher under the letter, the list stays where it is.
		if (position != -1) {
			mListView.setSelection(position);
		}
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backFinish();
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		if (NetworkUtil.isNetworkConnected(this)) {
			Intent intent = new Intent();
			String teacherType = collectList.get(position).getTeacherType();
			// Type codes 1, 2 and 3 become their labels; any other value is passed on unchanged.
			if (teacherType.equals("1")) {
				teacherType = "机构";
			} else if (teacherType.equals("2")) {
				teacherType = "大学生";
			} else if (teacherType.equals("3")) {
				teacherType = "老师";
			}
			intent.setClass(this, TeacherIntroduceActivity.class);
			intent.putExtra("name", collectList.get(position).getName());
			intent.putExtra("teacherType", teacherType);
			intent.putExtra("userId", collectList.get(position).getCollectid());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		} else {
			Shared.showToast(getResources().getString(R.string.networdError), this);
		}
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// No break here: after the reset, control falls into case 3 to request page 1.
			case 1: // 从第一页开始取
				page = 1;
				// A new list rather than clear(), because collectList may be the very object the
				// last load filled.
				loadList = new ArrayList<SortModel>();
			case 3: // 取下一页
				if (NetworkUtil.isNetworkConnected(GoodStudentsAllCollectTeacherActivity.this)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("type", "3");
					map.put("count", String.valueOf(count));
					map.put("page", String.valueOf(page));
					map.put("sessionKey", ((GoodStudentsApplication) getApplication()).sessionKey);
					new GetAsyncReq(handler, map, "https://api.example/gtapi/app/get_collect_user_list",
							"get_collect_user_list", "GET").execute("");
				} else {
					Shared.showToast(getResources().getString(R.string.networdError),
							GoodStudentsAllCollectTeacherActivity.this);
				}
				break;
			case 101:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					try {
						JSONObject jsonObject = new JSONObject(bundle.getString("req_result"));
						// A result of false ends the load. A reply without data makes getString
						// throw; that exception is ignored, so nothing is parsed.
						if (!jsonObject.getString("result").equals("false")) {
							jsonObject.getString("data");
							new ParseCollectTeacher(bundle.getString("req_result")).start();
						}
					} catch (Exception e) {
					}
				}
				break;
			case 5: // 一页解析完
				@SuppressWarnings("unchecked")
				List<SortModel> list = (List<SortModel>) msg.obj;
				loadList.addAll(list);
				int allCount = 0;
				try {
					// The total comes from the first model of each page; a bad number leaves 0,
					// which ends the load.
					allCount = list.size() > 0 ? Integer.parseInt(list.get(0).getAllCount()) : 0;
				} catch (NumberFormatException e) {
				}
				// Example: 45 teachers in pages of 20 load page 1 (20), page 2 (40) and page 3
				// (45), then stop. An empty page also stops the load.
				if (list.size() > 0 && loadList.size() < allCount) {
					page++;
					handler.sendEmptyMessage(3);
				} else {
					// Collections.sort is stable, so teachers under one letter keep the server's
					// order.
					Collections.sort(loadList, new Comparator<SortModel>() {
						@Override
						public int compare(SortModel o1, SortModel o2) {
							return LETTERS.indexOf(o1.getSortLetters()) - LETTERS.indexOf(o2.getSortLetters());
						}
					});
					collectList = loadList;
					adapter.notifyDataSetChanged();
				}
				break;
			case 7:
				letterDialog.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	class ParseCollectTeacher extends Thread {
		private String con;

		public ParseCollectTeacher(String con) {
			this.con = con;
		}

		@Override
		public void run() {
			List<SortModel> list = JsonParse.getInstance().parseCollect(con, true);
			// A null parse posts nothing, so the load stops and the screen shows nothing new.
			if (list != null) {
				handler.obtainMessage(5, list).sendToTarget();
			}
		}
	}

	/**
	 * 老师列表：每个字母的第一行显示字母标题
	 */
	class CollectAdapter extends BaseAdapter {
		private ImageLoader mImageLoader = BitmapTools.initImageLoader();
		private DisplayImageOptions options = BitmapTools.initImageOptions(R.drawable.empty_2,
				R.drawable.empty_2, R.drawable.empty_2);

		@Override
		public int getCount() {
			return collectList.size();
		}

		@Override
		public Object getItem(int position) {
			return collectList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Linear scan for the first row under the letter; returns -1 if there is none.
		 */
		public int getPositionForSection(String letter) {
			for (int i = 0; i < collectList.size(); i++) {
				if (letter.equals(collectList.get(i).getSortLetters())) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.collct_adapter_item, null);
			}
			SortModel model = collectList.get(position);
			TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			RoundImageView image = (RoundImageView) convertView.findViewById(R.id.collect_adapter_image);
			// A row shows the letter header only when it is the first row under its letter.
			// Because views are reused, the header is hidden explicitly otherwise.
			if (position == getPositionForSection(model.getSortLetters())) {
				catalog.setVisibility(View.VISIBLE);
				catalog.setText(model.getSortLetters());
			} else {
				catalog.setVisibility(View.GONE);
			}
			title.setText(model.getName());
			// Photo paths from the server are relative, so they get the API base as a prefix.
			mImageLoader.displayImage("https://api.example/gtapi/" + model.getPhoto(), image, options);
			return convertView;
		}
	}
}
