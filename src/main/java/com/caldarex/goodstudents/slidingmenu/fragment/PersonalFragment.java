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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldarex.goodstudents.AboutActivity;
import com.caldarex.goodstudents.GoodStudentsMessageActivity;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.SetingsActivity;
import com.caldarex.goodstudents.TaskPersonalActivity;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.pay.tabui.PayPersonalActivity;
import com.caldarex.goodstudents.slidingmenu.activity.PersonalFragmentActivity;

/**
 * Personal-page sliding menu. A row either closes the menu, finishes the host, or opens another
 * screen and then closes the menu a moment later.
 */
public class PersonalFragment extends Fragment implements OnClickListener {
	private Button aboutButton;
	private RelativeLayout payLayout;
	private RelativeLayout distanceLayout = null;
	private RelativeLayout gradeLayout = null;
	private RelativeLayout collectLayout = null;
	private RelativeLayout commentLayout = null;
	private RelativeLayout settingLayout = null;
	private TextView unreadCountTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personal_fragment, null);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastActionConfig.XMPP_MESSAGE_COUNT);
		// Registered here and unregistered in onDestroyView. Keep the two in this pair so each new
		// view registers once and nothing stays registered after its view is gone.
		getActivity().registerReceiver(receiver, intentFilter);
		unreadCountTextView = (TextView) view
				.findViewById(R.id.personal_fragment_message);
		payLayout = (RelativeLayout) view
				.findViewById(R.id.left_comment_payPersonal_layout);
		distanceLayout = (RelativeLayout) view
				.findViewById(R.id.left_distance_layout);
		gradeLayout = (RelativeLayout) view.findViewById(R.id.left_grade_layout);
		collectLayout = (RelativeLayout) view
				.findViewById(R.id.left_collect_layout);
		commentLayout = (RelativeLayout) view
				.findViewById(R.id.left_comment_layout);
		settingLayout = (RelativeLayout) view
				.findViewById(R.id.left_comment_setting_layout);
		aboutButton = (Button) view
				.findViewById(R.id.personal_fragment_about);
		aboutButton.setOnClickListener(this);
		distanceLayout.setOnClickListener(this);
		gradeLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		payLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);

		return view;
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
					BroadcastActionConfig.XMPP_MESSAGE_COUNT)) {
				// The "count" extra is shown as received. Any update makes the badge visible, and
				// this fragment never hides it again.
				String count = intent.getExtras().getString("count");
				unreadCountTextView.setText(count);
				unreadCountTextView.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Message 1 toggles the host's sliding menu. The host must be a PersonalFragmentActivity for
	 * the cast.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				((PersonalFragmentActivity) getActivity()).toggle();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Posted 1000 ms after another screen is started, so the menu closes behind the new activity
	 * instead of before it opens.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			handler.sendEmptyMessage(1);
			handler.removeCallbacks(runnable);

		}
	};

	public void onPause() {
		super.onPause();
	};

	public void onResume() {
		super.onResume();
	};

	public void onStart() {
		super.onStart();
	};

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.left_distance_layout:
			// Closes the menu at once without leaving this screen.
			handler.sendEmptyMessage(1);
			break;
		case R.id.left_grade_layout:
			// Finishes the whole host activity, not just the menu.
			getActivity().finish();
			break;
			case R.id.left_collect_layout:
			handler.postDelayed(runnable, 1000);
			intent.setClass(getActivity(), TaskPersonalActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.left_comment_layout:
			handler.postDelayed(runnable, 1000);
			intent.setClass(getActivity(), GoodStudentsMessageActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.left_comment_payPersonal_layout:
			handler.postDelayed(runnable, 1000);
			intent.setClass(getActivity(), PayPersonalActivity.class);
			getActivity().startActivity(intent);
			break;
			case R.id.left_comment_setting_layout:
			handler.postDelayed(runnable, 1000);
			intent.setClass(getActivity(), SetingsActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.personal_fragment_about:
			handler.postDelayed(runnable, 1000);
			intent.setClass(getActivity(), AboutActivity.class);
			getActivity().startActivity(intent);
			break;

		default:
			break;
		}
	}
}
