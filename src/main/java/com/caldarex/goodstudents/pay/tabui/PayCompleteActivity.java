/*
 * Lists the orders that PayManage.getPayList("1") returns, one row each, through an inner adapter
 * that holds the same list object as the activity. A reload starts from onResume or from
 * PayManage's success() callback: either one clears the list and posts message 2 to the handler.
 * Message 2 fetches on a new thread and posts message 1 back, so the list is refilled and redrawn
 * on the UI thread. A row's button opens TeacherWriteCommentActivity for the first seller, and a
 * tap elsewhere on the row opens PaySubmitDetailActivity with the order.
 */
package com.caldarex.goodstudents.pay.tabui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.PaySubmitDetailActivity;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.TeacherWriteCommentActivity;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.entity.MessageItem;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.pay.message.PayManage;
import com.caldarex.goodstudents.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayCompleteActivity extends BaseActivity implements PayManage.OnPayDetailLoadingListener, AdapterView.OnItemClickListener{
	private ListView mListView;
	/**
	 * The adapter reads this same object as mList, so every change here needs notifyDataSetChanged
	 * before it shows.
	 */
	private List<MessageItem> list;
	private PayCompleteAdapter adapter = null;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	private PayManage payManage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payManage = PayManage.getInstance(this);
		// Registers this activity for PayManage's callbacks, so success() below triggers a reload.
		payManage.setOnPayDetailLoadingListener(this);
		
		super.setContentView(R.layout.pay_detail_tab);
		
		list = new ArrayList<MessageItem>();
		mListView = (ListView) findViewById(R.id.listview);
		
		adapter = new PayCompleteAdapter(list, this);
		mListView.setAdapter(adapter);
	}
	/**线程*/
		Handler handler = new Handler()
		{
			// The handler was built with the no-argument constructor while the activity was
			// constructed, so it runs on that thread's looper, which is the UI thread for an
			// activity. Message 1 relies on this because it changes the adapter's list.
			@Override
			public void handleMessage(Message msg) {
				// what 1 puts the fetched orders (msg.obj) in place of the list's and redraws it. What 2
				// fetches on a new thread, then sends 1 with the result.
				switch(msg.what)
				{
					case 1:
						if (list != null) 
						{
							@SuppressWarnings("unchecked")
							List<MessageItem> mlist = (List<MessageItem>) msg.obj;
							// A null or empty result adds nothing, but the list still redraws, so an
							// already-cleared list shows as empty.
							if (mlist != null)
							{
								// A later reload replaces the rows of an earlier one.
								list.clear();
								list.addAll(mlist);
							}
							adapter.notifyDataSetChanged();
						}
						break;
					case 2:
						// Each message 2 starts its own thread; if two fetches overlap, whichever
						// posts message 1 last decides the rows shown.
						Thread thread = new Thread(new Runnable() 
						{
							@Override
							public void run() 
							{
								// The argument picks which order list PayManage returns;
								// PayRefundActivity passes "2".
								List<MessageItem> mlist = payManage.getPayList("1");
								// The adapter's list changes on the UI thread only (message 1).
								handler.obtainMessage(1, mlist).sendToTarget();
							}
						});
						thread.start();
						break;
					default:
						break;
				}
				
				super.handleMessage(msg);
			}
		};
	//回调
	@Override
	public void success() {
		// Message 1 goes first with no object, so it only redraws the just-cleared list as empty;
		// message 2 then fetches the new rows.
		Log.d("ddd", "来了完成订单");
		list.clear();
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessage(2);
	}
	@Override
	public void complete() {
	}
	@Override
	public void error() {
	}
	@Override
	public void onClick(View v) {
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
	class PayCompleteAdapter extends BaseAdapter
	{
		private List<MessageItem> mList;
		private Activity activity;
		
		public PayCompleteAdapter(List<MessageItem> mList, Activity activity) {
			this.mList = mList;
			this.activity = activity;
			// Fills the activity's options and mImageLoader fields as a side effect, which getView
			// needs. All three images passed are empty_2.
			options = BitmapTools.initImageOptions(R.drawable.empty_2, R.drawable.empty_2, R.drawable.empty_2);
			mImageLoader = BitmapTools.initImageLoader();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, so each view below is found again and every shown
			// field is reset on each bind.
			if(convertView == null)
			{
				convertView = activity.getLayoutInflater().inflate(R.layout.pay_unfinished_item, null);
			}
			
			TextView nameTextView = (TextView)convertView.findViewById(R.id.pay_unfinished_pay_name);
			TextView title = (TextView)convertView.findViewById(R.id.pay_unfinished_pay_title);
			Button commentButton = (Button)convertView.findViewById(R.id.pay_unfinished_pay);
			TextView payCodeText = (TextView)convertView.findViewById(R.id.pay_unfinished_pay_code);
			TextView payTotalPrice = (TextView)convertView.findViewById(R.id.pay_unfinished_payTotal);
			RoundImageView photo = (RoundImageView)convertView.findViewById(R.id.pay_unfinished_item_image);
			
			// The row needs a non-empty sellerList whose first entry is an array with a
			// Map<String,String> at index 1. Otherwise get(0), the index or the cast throws and
			// the row can't be drawn.
			final MessageItem item = mList.get(position);
			//数据
			
			@SuppressWarnings("unchecked")
			final Map<String, String> userMap = (Map<String, String>)item.sellerList.get(0)[1];
			// The URL is the fixed prefix plus the map's "photo" value; a missing key puts the
			// text "null" after the prefix.
			mImageLoader.displayImage("https://photos.example/gtapi/"+userMap.get("photo"), photo, options);
			nameTextView.setText(userMap.get("name"));
			payCodeText.setText("订单号:\t"+item.orderId);
			title.setText(item.courseName);
			payTotalPrice.setText("￥"+item.totalPrice);
			// The colour resource is read as a string and parsed, so it must hold a form
			// Color.parseColor accepts, such as "#RRGGBB".
			commentButton.setTextColor(Color.parseColor(getString(R.color.color_009999)));
			commentButton.setBackgroundResource(R.drawable.order_frame);
			commentButton.setText("评价");
			
			//评论
			commentButton.setOnClickListener(new View.OnClickListener() 
			{
				// Passes the map's "name" and "sellerId" to the comment screen as teacherName and
				// teacherUserId.
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("teacherName", userMap.get("name"));
					bundle.putString("teacherUserId", userMap.get("sellerId"));
					intent.putExtras(bundle);
					intent.setClass(PayCompleteActivity.this, TeacherWriteCommentActivity.class);
					PayCompleteActivity.this.startActivity(intent);
				}
			});
			
			//跳转详情
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Reads the item at tap time from list, which is the same object as mList.
					// curPay is cleared on that shared item before it is serialized and stays
					// cleared until a reload replaces the item.
					MessageItem mItem = list.get(position);
					mItem.curPay = false;
					bundle.putSerializable("payList", mItem);
					intent.putExtras(bundle);
					intent.setClass(PayCompleteActivity.this, PaySubmitDetailActivity.class);
					PayCompleteActivity.this.startActivity(intent);
				}
			});
			
			return convertView;
		}
		
		class ViewHolder 
		{
			public TextView nameTextView;
			public TextView title;
			public Button commentButton;
			public TextView payCodeText;
			public TextView payTotalPrice;
			public RoundImageView photo;
			public ViewGroup deleteHolder;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	@Override
	protected void onResume() {
		// Unlike success(), this sends no empty redraw first; the view is notified only when the
		// fetch's message 1 arrives.
		list.clear();
		handler.sendEmptyMessage(2);
		super.onResume();
	}
}
