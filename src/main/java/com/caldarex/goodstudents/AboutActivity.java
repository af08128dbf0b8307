/*
 * Shows the about screen with a title bar whose title comes from a string resource, and closes it
 * when either the title bar's back control or the hardware back key is pressed.
 */
package com.caldarex.goodstudents;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.caldarex.goodstudents.base.BaseActivity;

public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// noLabel runs before super.onCreate and setContentView, so whatever window setup it does
		// is in place before the layout is attached.
		noLabel() ;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity) ;
		getTopTitleOrGoneRight();
		setGoodTeacherTitle(getString(R.string.aboutMy)) ;
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back: //返回
			finish() ;
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish() ;
			return true ;
		}
		// Any key other than back reports the event as not handled here.
		return false;
	}
	
	
}
