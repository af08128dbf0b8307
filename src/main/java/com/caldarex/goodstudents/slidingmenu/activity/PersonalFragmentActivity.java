/*
 * Personal page screen: a SlidingFragmentActivity that puts GoodStudentsPersonalActivity in the
 * content area and PersonalFragment in a left menu that can be swiped open from anywhere. It
 * registers itself with the application before creation, and back finishes it.
 */
package com.caldarex.goodstudents.slidingmenu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.caldarex.goodstudents.GoodStudentsPersonalActivity;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.slidingmenu.fragment.PersonalFragment;

public class PersonalFragmentActivity extends SlidingFragmentActivity {

	private SlidingMenu mSlidingMenu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Added to the application's activity list before super.onCreate runs.
		GoodStudentsApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.frame_content);
		this.initSlidingMenu();
	}

	public void initSlidingMenu() {
		this.setBehindContentView(R.layout.right_frame);
		mSlidingMenu = getSlidingMenu();
		// Left mode with a secondary menu set; the shadow width comes from a personal-page
		// dimension.
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setSecondaryMenu(R.layout.right_frame);
		mSlidingMenu.setSecondaryShadowDrawable(R.drawable.drawer_shadow);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_personal_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		// Content and menu fragments are replaced in a single transaction so both appear together.
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		Fragment contentFragment = new GoodStudentsPersonalActivity();
		Fragment menuFragment = new PersonalFragment();
		t.replace(R.id.content, contentFragment);
		t.replace(R.id.menu_frame, menuFragment);
		t.commit();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes directly; other keys go to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    finish();
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
