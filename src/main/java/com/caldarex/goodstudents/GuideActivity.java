/*
 * Shows a swipeable first-run guide: two full-screen picture pages and a last inflated page, all
 * built once in onCreate and handed to a ViewPager. Only the start button on the last page goes on
 * to the main screen; the back key closes the guide without opening it.
 */
package com.caldarex.goodstudents;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.slidemenu.anim.CustomZoomAnimation;
import com.caldarex.goodstudents.slidingmenu.fragment.ViewPageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide: picture pages, then a last page whose button opens the main screen.
 */
public class GuideActivity extends BaseActivity {
	/**
	 * Page views in swipe order; the inflated last page is appended after the pictures, so it is
	 * always the final page.
	 */
	private List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		for (int image : new int[] { R.drawable.guide_page1, R.drawable.guide_page2 }) {
			ImageView imageView = new ImageView(this);
			// FIT_XY stretches each picture to fill the page and ignores its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(image);
			views.add(imageView);
		}
		View last = getLayoutInflater().inflate(R.layout.last_guide, null);
		last.findViewById(R.id.last_guide_start).setOnClickListener(this);
		views.add(last);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new ViewPageFragment.ViewPagerAdapter(views));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.last_guide_start) {
			startActivity(new Intent(this, CustomZoomAnimation.class));
			// Finishing after the start keeps the guide off the back stack, so back from the main
			// screen does not return here.
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and closes the guide without starting the main screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}
}
