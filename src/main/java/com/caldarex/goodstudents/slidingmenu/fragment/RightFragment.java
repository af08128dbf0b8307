package com.caldarex.goodstudents.slidingmenu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.TextView;

import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.adapter.CityListAdapter;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.slidingmenu.activity.BaseActivity;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Right sliding menu that lists cities in groups. It shows the current location and broadcasts the
 * area the user picks.
 */
public class RightFragment extends Fragment implements OnClickListener,
		OnChildClickListener {

	private String cityList = "";
	/**
	 * Parallel to cityNames: cityAreas.get(g) holds the area rows of the city titled cityNames.get(g).
	 */
	private List<List<Map<String, String>>> cityAreas = null;
	private List<String> cityNames = null;
	private String myLocation = "";
	private ExpandableListView mListView = null;
	private CityListAdapter adapter = null;
	private TextView textView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_rigth_fragment, null);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastActionConfig.LOCATION_UPDATE);
		getActivity().registerReceiver(receiver, intentFilter);
		textView = (TextView) view
				.findViewById(R.id.main_rigth_fragment_gpsLocation);
		Button cancelButton = (Button) view
				.findViewById(R.id.main_rigth_fragment_cancel);
		mListView = (ExpandableListView) view
				.findViewById(R.id.main_rigth_fragment_cityListView);
		mListView.setGroupIndicator(getResources().getDrawable(
				R.drawable.expandablelistviewselector));
		cancelButton.setOnClickListener(this);
		mListView.setOnChildClickListener(this);
		cityList();
		// Shows the city stored on the application until a location-update broadcast replaces it.
		textView
				.setText(((GoodStudentsApplication) this.getActivity()
						.getApplication()).curSelectCityName);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_rigth_fragment_cancel:
			((BaseActivity) getActivity()).toggle();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					BroadcastActionConfig.LOCATION_UPDATE)) {
				String cityName = intent.getExtras().getString("curCityName");
				textView.setText(cityName);
			}
		}
	};

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter = new CityListAdapter(getActivity(), cityAreas, cityNames);
				mListView.setAdapter(adapter);
				break;
			// Network reply for the city list. A reply whose "result" is not "false" is cached for
			// later starts. It is parsed now only when no cached copy was found, so a list already
			// shown from cache stays until the next start. Parse errors are dropped silently.
			case 100: // 缓存结果
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String msgContent = bundle.getString("state");
					if (msgContent.equals("success")) {
						try {
							JSONObject tempObj = new JSONObject(
									bundle.getString("req_result"));
							if (!tempObj.getString("result").equals("false")) {
								Shared.saveCityList(getActivity(),
										bundle.getString("req_result"));
								if (cityList.equals("")) {
									new JsonParseTherad(
											bundle.getString("req_result"))
											.start();
								}
							}
						} catch (Exception e) {
						}

					} else if (msgContent.equals("error")) {
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Shows the cached list first, if there is one, then fetches a fresh copy when online. With no
	 * cache and no network the list stays empty.
	 */
	public void cityList() {
		cityList = Shared.queryCityList(getActivity());
		if (!cityList.equals("")) {
			new JsonParseTherad(cityList).start();
		}
		if (NetworkUtil.isNetworkConnected(getActivity())) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("format", "json");
			HttpReq.httpGetRequest("https://api.example/gtapi/app/get_city_all_list",
					params, handler, getActivity());
		}

	}

	/**
	 * Parses away from the UI thread. Message 1 then builds the adapter on the handler's thread,
	 * since views must only be touched there.
	 */
	class JsonParseTherad extends Thread {
		public String con;

		public JsonParseTherad(String con) {
			this.con = con;
		}

		@Override
		public void run() {
			Object[] objects = JsonParse.getInstance().parseCityList(con);
			cityAreas = (List<List<Map<String, String>>>) objects[0];
			cityNames = (List<String>) objects[1];
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// "cityName" is the group title. "code" and "cityArea" come from the child's "i" and
		// "name" keys.
		Intent intent = new Intent(BroadcastActionConfig.CITY_SELECT);
		intent.putExtra("cityName", cityNames.get(groupPosition));
		intent.putExtra("code",
				cityAreas.get(groupPosition).get(childPosition).get("i"));
		intent.putExtra("cityArea",
				cityAreas.get(groupPosition).get(childPosition).get("name"));
		getActivity().sendBroadcast(intent);
		((BaseActivity) getActivity()).toggle();

		// Returning false reports the click as not consumed by this listener.
		return false;
	}
}
