/*
 * Lists the orders that PayManage.getPayList("2") returns, with the same reload path as
 * PayCompleteActivity. onResume or PayManage's success() clears the list and posts message 2,
 * whose thread fetches and posts message 1 to refill and redraw on the UI thread. Rows cache their
 * views in a ViewHolder and also show the item's statusName. The "查看" button and a tap on the row
 * both open PaySubmitDetailActivity with the order under "payList".
 */
package com.caldarex.goodstudents.pay.tabui;

import android.app.Activity;
import android.content.Intent;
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
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.entity.MessageItem;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.pay.message.PayManage;
import com.caldarex.goodstudents.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayRefundActivity extends BaseActivity implements PayManage.OnPayDetailLoadingListener
{
	private ListView mListView;
	/**
	 * The adapter reads this same object as mList, so changes here need notifyDataSetChanged
	 * before they show.
	 */
	private List<MessageItem> list;
	private PayRefundAdapter adapter = null;
	
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	private PayManage payManage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		list = new ArrayList<MessageItem>();
		payManage = PayManage.getInstance(this);
		// Registers this activity so PayManage's success() callback reloads the list.
		payManage.setOnPayDetailLoadingListener(this);
		
		super.setContentView(R.layout.pay_detail_tab);
		
		mListView = (ListView) findViewById(R.id.listview);
		// The constructor also fills mImageLoader and options, which getView needs.
		adapter = new PayRefundAdapter(list, this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(itemClickListener);
	}
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
		}
	};
	/***回调**/
	@Override
	public void success() {
		// The empty message 1 redraws the cleared list at once; message 2 then fetches the rows.
		Log.d("ddd", "来了微付款");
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
	/**
	 * Back finishes the activity and consumes the key; other keys return false without the
	 * superclass handling them.
	 */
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
	@Override
	protected void onResume() {
		// No redraw is sent first here; the view updates when the fetch's message 1 arrives.
		list.clear();
		handler.sendEmptyMessage(2);
		super.onResume();
	}
	class PayRefundAdapter extends BaseAdapter
	{
		private List<MessageItem> mList;
		private Activity activity;
		
		/**
		 * Fills the activity's mImageLoader and options fields; all three images passed are
		 * empty_2.
		 */
		public PayRefundAdapter(List<MessageItem> mList, Activity activity) {
			this.mList = mList;
			this.activity = activity;
			mImageLoader = BitmapTools.initImageLoader();
			options = BitmapTools.initImageOptions(R.drawable.empty_2, R.drawable.empty_2, R.drawable.empty_2);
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
			ViewHolder holder = null;
			// Views are looked up once per inflated row and kept in its tag, and a recycled row
			// gets them back from getTag. Every field below is set again on each bind, so no value
			// from the previous row is left.
			if(convertView == null)
			{
				convertView = activity.getLayoutInflater().inflate(R.layout.pay_unfinished_item, null);
				holder = new ViewHolder();
				
				holder.title= (TextView)convertView.findViewById(R.id.pay_unfinished_pay_title);
				holder.examineButton = (Button)convertView.findViewById(R.id.pay_unfinished_pay);
				holder.payCodeText = (TextView)convertView.findViewById(R.id.pay_unfinished_pay_code);
				holder.nameTextView = (TextView)convertView.findViewById(R.id.pay_unfinished_pay_name);
				holder.payTotalPrice = (TextView)convertView.findViewById(R.id.pay_unfinished_payTotal);
				holder.state = (TextView)convertView.findViewById(R.id.pay_unfinished_state);
				holder.photo = (RoundImageView)convertView.findViewById(R.id.pay_unfinished_item_image);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			//数据
			holder.state.setVisibility(View.VISIBLE);
			MessageItem item = mList.get(position);
			// The row needs a non-empty sellerList whose first entry is an array with a
			// Map<String,String> at index 1, or binding the row throws.
			@SuppressWarnings("unchecked")
			Map<String, String> userMap = (Map<String, String>)item.sellerList.get(0)[1];
			// A missing "photo" key puts the text "null" after the fixed prefix.
			mImageLoader.displayImage("https://photos.example/gtapi/"+userMap.get("photo"), holder.photo, options);
			// A null statusName is shown as the text "null" after the separator.
			holder.state.setText("\t·\t"+item.statusName);
			holder.payCodeText.setText("订单号:\t"+item.orderId);
			holder.nameTextView.setText(userMap.get("name"));
			holder.title.setText(item.courseName);
			holder.payTotalPrice.setText("￥"+item.totalPrice);
			// The text and both listeners are set on every bind, so a recycled row's handlers use
			// the current position.
			holder.examineButton.setText("查看");
			//查看
			holder.examineButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					//详情
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Reads the item from list at tap time; list and mList are the same object.
					// Unlike PayCompleteActivity, this leaves curPay as it is.
					bundle.putSerializable("payList", list.get(position));
					intent.putExtras(bundle);
					intent.setClass(PayRefundActivity.this, PaySubmitDetailActivity.class);
					PayRefundActivity.this.startActivity(intent);
				}
			});
			//跳转详情
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("payList", list.get(position));
					intent.putExtras(bundle);
					intent.setClass(PayRefundActivity.this, PaySubmitDetailActivity.class);
					PayRefundActivity.this.startActivity(intent);
				}
			});
			
			return convertView;
		}
		
		class ViewHolder 
		{
			public TextView state;
			public TextView title;
			public Button examineButton;
			public TextView payCodeText;
			public TextView nameTextView;
			public TextView payTotalPrice;
			public RoundImageView photo;
			public ViewGroup deleteHolder;
		}
	}
		/**线程*/
		Handler handler = new Handler()
		{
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
						// Each message 2 starts its own thread; if fetches overlap, whichever
						// posts message 1 last sets the rows.
						Thread thread = new Thread(new Runnable() 
						{
							@Override
							public void run() 
							{
								// Passes "2" where PayCompleteActivity passes "1", which picks the
								// order list PayManage returns.
								List<MessageItem> mlist = payManage.getPayList("2");
								// Sent even when nothing was fetched, so an already-cleared list
								// redraws as empty. The adapter's list changes on the UI thread only.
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
}
