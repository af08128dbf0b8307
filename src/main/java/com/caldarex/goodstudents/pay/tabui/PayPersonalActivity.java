/*
 * Hosts three child activities in a TabHost inside an ActivityGroup, tagged "1", "2" and "3", and
 * switches between them from a RadioGroup. The checked button is coloured color_009999 and the
 * others color_FFFFFF. Creation registers a receiver for BroadcastActionConfig.UPDATE_PAY_STATE
 * and starts one PayManage load, and each such broadcast starts another. onDestroy unregisters the
 * receiver and destroys PayManage; back, by button or by key, finishes the activity.
 */
package com.caldarex.goodstudents.pay.tabui;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.pay.message.PayManage;

public class PayPersonalActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener
{
	private Button backButton;
	
	/**
	 * addTab and the setCurrentTabByTag cases both use these tags, so the two must stay equal.
	 */
	public static final String TAB_PAY_UNFINISHED = "1";
	public static final String TAB_PAY_COMPLETE = "2";
	public static final String TAB_PAY_REFUND = "3";
	
	private RadioGroup mGroup = null;
	private RadioButton unfinishedButton;
	private RadioButton completeButton;
	private RadioButton refundButton;
	
	/**
	 * Because this is static, it holds the host of the most recently created instance.
	 */
	public static TabHost tabHost = null;
	
	private PayManage payManage;
	
	/**
	 * Each UPDATE_PAY_STATE broadcast starts another load through PayManage.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//更新数据
			payManage.startLoading();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		GoodStudentsApplication.getInstance().addActivity(this);
		
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.pay_tab_activity);
		
		findViews();
	}
	
	/**
	 * Besides finding views, this registers the receiver and starts loading. onDestroy unregisters
	 * once, so this must run once per instance.
	 */
	private void findViews()
	{
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(BroadcastActionConfig.UPDATE_PAY_STATE);
		super.registerReceiver(receiver, mFilter);
		
		mGroup = (RadioGroup)findViewById(R.id.radioGroup1);
		unfinishedButton = (RadioButton)findViewById(R.id.radio_unfinished);
		completeButton = (RadioButton)findViewById(R.id.radio_payment_complete);
		refundButton = (RadioButton)findViewById(R.id.radio_refund);
		backButton = (Button)findViewById(R.id.all_title_back);
		tabHost = (TabHost)findViewById(R.id.tabhost);
		// Tabs whose content is an Intent need the LocalActivityManager set up before the addTab
		// calls below.
		tabHost.setup(getLocalActivityManager());
		// The listener is set before the first button is checked. If that check changes the
		// selection, onCheckedChanged runs, colours the buttons and shows tab "1".
		mGroup.setOnCheckedChangeListener(this);
		
		payManage = PayManage.getInstance(this);
		
		//TABHOST
		tabHost.addTab(tabHost.newTabSpec(TAB_PAY_UNFINISHED).setIndicator("").setContent(new Intent(this, PayUnfinishedActivity.class)));
		// The indicators are empty strings; the RadioGroup is the visible switch.
		tabHost.addTab(tabHost.newTabSpec(TAB_PAY_COMPLETE).setIndicator("").setContent(new Intent(this, PayCompleteActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_PAY_REFUND).setIndicator("").setContent(new Intent(this, PayRefundActivity.class)));
		unfinishedButton.setChecked(true);
		
		// This is the first load at creation; later loads come from UPDATE_PAY_STATE broadcasts.
		payManage.startLoading();
		
		//返回按钮点击事件处理
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
	}

	/**
	 * Each case shows the tab for the checked button, colours that button color_009999 and the
	 * other two color_FFFFFF; an unknown id changes nothing.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) 
		{
			case R.id.radio_unfinished:
				unfinishedButton.setTextColor(Color.parseColor(getString(R.color.color_009999)));
				completeButton.setTextColor(Color.parseColor(getString(R.color.color_FFFFFF)));
				refundButton.setTextColor(Color.parseColor(getString(R.color.color_FFFFFF)));
				tabHost.setCurrentTabByTag(TAB_PAY_UNFINISHED);
				break;
			case R.id.radio_payment_complete:
				tabHost.setCurrentTabByTag(TAB_PAY_COMPLETE);
				unfinishedButton.setTextColor(Color.parseColor(getString(R.color.color_FFFFFF)));
				completeButton.setTextColor(Color.parseColor(getString(R.color.color_009999)));
				refundButton.setTextColor(Color.parseColor(getString(R.color.color_FFFFFF)));
				break;
			case R.id.radio_refund:
				tabHost.setCurrentTabByTag(TAB_PAY_REFUND);
				unfinishedButton.setTextColor(Color.parseColor(getString(R.color.color_FFFFFF)));
				completeButton.setTextColor(Color.parseColor(getString(R.color.color_FFFFFF)));
				refundButton.setTextColor(Color.parseColor(getString(R.color.color_009999)));
				break;
			default:
				break;
		}
		
	}
	//销毁
	@Override
	protected void onDestroy() {
		//注销监听器
		unregisterReceiver(receiver);
		// Runs after the receiver is unregistered, so no later broadcast calls startLoading on it.
		payManage.destroy();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		else {
			return false;
		}
	}
}
