package com.caldarex.goodstudents.slidemenu.anim;

import android.os.Bundle;
import android.view.View;

import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.slidingmenu.activity.BaseActivity;
import com.caldarex.goodstudents.slidingmenu.fragment.ViewPageFragment;

/**
 * The main screen: the home (ViewPageFragment) as content, the city menu (RightFragment, set up by
 * BaseActivity) behind it, opened by the title's city button.
 */
public class CustomZoomAnimation extends BaseActivity {
	private ViewPageFragment mContent;

	public CustomZoomAnimation() {
		super(R.string.anim_zoom);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		mContent = new ViewPageFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The fragment's view exists from here on; its city button opens the city menu.
		mContent.otherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}
}
