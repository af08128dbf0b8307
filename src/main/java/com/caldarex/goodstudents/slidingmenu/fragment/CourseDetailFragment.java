package com.caldarex.goodstudents.slidingmenu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.slidingmenu.activity.CourseDetailActivity;

/**
 * Left sliding menu on the course detail screen. Each of the four rows picks a sort order,
 * broadcasts it and closes the menu.
 */
public class CourseDetailFragment extends Fragment implements OnClickListener{
	
	private Button closeButton = null;
	private RelativeLayout distanceLayout = null;
	private RelativeLayout gradeLayout = null;
	private RelativeLayout collectLayout = null;
	private RelativeLayout commentLayout = null;
	/**
	 * Index of the selected row: 0 distance, 1 grade, 2 collect, 3 comment. It starts at 0 to
	 * match the row pre-selected in onCreateView.
	 */
	private int order = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.left,null);
		distanceLayout = (RelativeLayout) view.findViewById(R.id.left_distance_layout);
		gradeLayout=(RelativeLayout) view.findViewById(R.id.left_grade_layout);
		collectLayout=(RelativeLayout) view.findViewById(R.id.left_collect_layout);
		commentLayout=(RelativeLayout) view.findViewById(R.id.left_comment_layout);
		distanceLayout.setOnClickListener(this);
		gradeLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		// Keeps the first highlight in step with order = 0.
		distanceLayout.setSelected(true);
		closeButton = (Button) view.findViewById(R.id.left_close);
		// The host must be a CourseDetailActivity, or the cast in the listener fails.
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((CourseDetailActivity) getActivity()).toggle();
			}
		});
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onClick(View v) {
		// Each case selects exactly one row, so only one row is highlighted at a time.
		switch (v.getId()) {
		case R.id.left_distance_layout:
			distanceLayout.setSelected(true);
			gradeLayout.setSelected(false);
			collectLayout.setSelected(false);
			commentLayout.setSelected(false);
			order=0;
			break;
		case R.id.left_grade_layout:
			distanceLayout.setSelected(false);
			gradeLayout.setSelected(true);
			collectLayout.setSelected(false);
			commentLayout.setSelected(false);
			order=1;
			break;
		case R.id.left_collect_layout:
			distanceLayout.setSelected(false);
			gradeLayout.setSelected(false);
			collectLayout.setSelected(true);
			commentLayout.setSelected(false);
			order=2;
			break;
		case R.id.left_comment_layout:
			distanceLayout.setSelected(false);
			gradeLayout.setSelected(false);
			collectLayout.setSelected(false);
			commentLayout.setSelected(true);
			order=3;
			break;
		default:
			break;
		}
		// This runs for every click, so an unmatched id sends the previous order again. Receivers
		// get the value as a string, for example "2", not as an int.
		Intent intent = new Intent(BroadcastActionConfig.ORDER_SLIDING_MENU);
		intent.putExtra("orderValue", String.valueOf(order));
		getActivity().sendBroadcast(intent);
		((CourseDetailActivity) getActivity()).toggle();
	}
}
