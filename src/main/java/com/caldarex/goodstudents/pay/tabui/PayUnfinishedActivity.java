/*
 * Shows the user's unfinished payment orders, loading them from PayManage on a worker thread and
 * applying them on the UI thread through one Handler. Tapping a row or its pay button opens
 * SubmitPayActivity. The slide-out delete action sends the order id and session key to the server,
 * and the reply comes back through the same Handler. On a confirmed delete, the row is removed
 * from both PayManage and the local list. The activity is also PayManage's loading listener, so
 * its success callback starts a full reload.
 */
package com.caldarex.goodstudents.pay.tabui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.SubmitPayActivity;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.dialog.LoadingDialog;
import com.caldarex.goodstudents.entity.MessageItem;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.pay.message.PayManage;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.view.RoundImageView;
import com.caldarex.goodstudents.view.SlidingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayUnfinishedActivity extends BaseActivity implements PayManage.OnPayDetailLoadingListener {

	private PayManage payManage;
	/**
	 * Backing list, shared with the adapter by reference; it is only changed on the UI thread, and
	 * each change needs notifyDataSetChanged to show.
	 */
	private List<MessageItem> list;

	private SlidingListView mListView;

	private PayUnfinishedAdapter adapter = null;
	/**
	 * Parameters of the pending delete request; case 100 reads order_id back from it, so it must
	 * stay unchanged until the reply arrives.
	 */
	private Map<String, String> map = null;
	/**
	 * Row position captured when delete was tapped, used to remove the matching list entry once
	 * the server confirms the delete.
	 */
	private int delPosition=0;
	int delID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		map = new HashMap<String, String>();
		payManage = PayManage.getInstance(this);
		payManage.setOnPayDetailLoadingListener(this);

		super.setContentView(R.layout.pay_unfinished_tab);

		list = new ArrayList<MessageItem>();

		mListView = (SlidingListView) findViewById(R.id.listv);

		adapter = new PayUnfinishedAdapter(list, this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void onResume() {
		// Clearing here and sending message 2 reloads the whole list each time the activity comes
		// to the foreground, including on return from SubmitPayActivity.
		list.clear();
		handler.sendEmptyMessage(2);
		super.onResume();
	}

	/**
	 * Binds MessageItem rows and reuses inflated views through ViewHolder tags; it holds the
	 * activity's own list, so changes made there appear after notifyDataSetChanged.
	 */
	class PayUnfinishedAdapter extends BaseAdapter {

		class ViewHolder {
			public TextView delete_action;
			public TextView title; // 标题
			public Button payButton; // 付款按钮
			public TextView payCodeText; // 支付订单号
			public RoundImageView photo; // 老师头像
			public TextView payTotalPrice; // 支付价格
			public TextView nameTextView;
		}

		private List<MessageItem> mList;
		private Activity activity;

		public PayUnfinishedAdapter(List<MessageItem> mList, Activity activity) {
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
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				view = activity.getLayoutInflater().inflate(R.layout.pay_unfinished_item, null);

				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.pay_unfinished_pay_title);
				holder.payCodeText = (TextView) view.findViewById(R.id.pay_unfinished_pay_code);
				holder.payTotalPrice = (TextView) view.findViewById(R.id.pay_unfinished_payTotal);
				holder.photo = (RoundImageView) view.findViewById(R.id.pay_unfinished_item_image);
				holder.payButton = (Button) view.findViewById(R.id.pay_unfinished_pay);
				holder.nameTextView = (TextView) view.findViewById(R.id.pay_unfinished_pay_name);
				holder.delete_action = (TextView) view.findViewById(R.id.button);
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			final MessageItem item = mList.get(position);

			// Assumes every item has at least one sellerList entry whose second element is a map
			// with photo and name; an empty sellerList throws here.
			@SuppressWarnings("unchecked")
			Map<String, String> userMap = (Map<String, String>) item.sellerList.get(0)[1];

			// The photo value is appended to the server base path, and options uses the same
			// placeholder for loading, empty and failed images.
			mImageLoader.displayImage("https://app-server.example/gtapi/" + userMap.get("photo"), holder.photo, options);

			holder.payCodeText.setText("订单号:\t" + item.orderId);
			holder.nameTextView.setText(userMap.get("name"));
			holder.title.setText(item.courseName);
			holder.payTotalPrice.setText("￥" + item.totalPrice);

			// Only records what the delete needs and leaves the network work to message 3 on the
			// handler.
			holder.delete_action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hintMsg = "订单删除中...";
					// position is the final parameter of this getView call, and recycled views get
					// a fresh listener, so the saved position matches the row shown.
					delPosition=position;
					map.clear();
					map.put("order_id", item.orderId);
					map.put("sessionKey", ((GoodStudentsApplication) getApplication()).sessionKey);
					handler.sendEmptyMessage(3);
				}
			});

			// 付款
			holder.payButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Sends the whole MessageItem as the payList extra, which is the same payload
					// the row click sends.
					bundle.putSerializable("payList", mList.get(position));
					intent.putExtras(bundle);
					intent.putExtra("type", "bundle");
					intent.setClass(PayUnfinishedActivity.this, SubmitPayActivity.class);
					startActivity(intent);
				}
			});
			return view;
		}
	}

	@Override
	public void onClick(View v) {
	}

	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("payList", list.get(position));
			intent.putExtras(bundle);
			intent.putExtra("type", "bundle");
			intent.setClass(PayUnfinishedActivity.this, SubmitPayActivity.class);
			startActivity(intent);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and reports the key as handled; every other key returns false
		// without reaching super.
		boolean flag = false;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			flag = true;
			finish();
			break;

		default:
			break;
		}
		return flag;
	}

	@Override
	public void success() {
		// Message 1 carries no list here, so it only refreshes the adapter over the emptied list;
		// message 2 then fetches fresh data.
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

	/**
	 * Single dispatch point: 1 applies a loaded list, 2 starts a background load, 3 starts a
	 * delete, 4 and 5 show and dismiss the loading dialog, and 100 handles a request reply.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (list != null) {
					@SuppressWarnings("unchecked")
					List<MessageItem> mlist = (List<MessageItem>) msg.obj;
					// A null result leaves the current rows in place but still refreshes the
					// adapter.
					if (mlist != null) {
						// 后一次加载替换前一次的数据
						list.clear();
						list.addAll(mlist);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs off the UI thread so the fetch does not block it; the result goes
						// back as msg.obj of message 1.
						List<MessageItem> mlist= payManage.getPayList("0");						
						// 列表只在UI线程修改（消息1）
						handler.obtainMessage(1, mlist).sendToTarget();
					}
				}).start();

				break;
			case 3:
				if (NetworkUtil.isNetworkConnected(PayUnfinishedActivity.this)) {
					// The dialog is created here but shown through message 4, and message 5 later
					// dismisses it and clears the field.
					dialog = new LoadingDialog(PayUnfinishedActivity.this, hintMsg);
					handler.sendEmptyMessage(4);
					// The reply is handled in case 100, which expects req_url, state and
					// req_result in the message data.
					HttpReq.httpPostRequest("https://app-server.example/gtapi/app/delete_user_order", map, handler, PayUnfinishedActivity.this);
				} else {
					Shared.showToast(getString(R.string.networdError), PayUnfinishedActivity.this);
				}
				break;
			case 4:
				dialog.ladingShow(3.0F);
				break;
			case 5:
				if (dialog != null) {
					dialog.ladingDismess();
				}
				dialog = null;
				break;
			case 100:
				// The loading dialog is dismissed first, whatever the outcome.
				handler.sendEmptyMessage(5);
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String reqURL = bundle.getString("req_url");
					String state = bundle.getString("state");
					if (state.equals("success")) {
						try {
							JSONObject jsonObject = new JSONObject(bundle.getString("req_result"));
							boolean res = jsonObject.getBoolean("result");
							if (res) {
								// Only the delete URL is acted on; a successful reply to any other
								// request is ignored.
								if (reqURL.equals("https://app-server.example/gtapi/app/delete_user_order")) {
									// data arrives as a JSON string, so it is parsed a second time
									// to reach status.
									JSONObject json = new JSONObject(jsonObject.getString("data"));
									boolean delStatus = json.getBoolean("status");
									if (delStatus) {
										mListView.cancelSlidingDel();
										Shared.showToast("删除订单成功!", PayUnfinishedActivity.this);
										// Removes the order from PayManage as well as from the
										// visible list, using the id and position saved when
										// delete was tapped.
										payManage.removeOrder(map.get("order_id"));
										list.remove(delPosition);
									} else {
										Shared.showToast("删除订单出错!", PayUnfinishedActivity.this);
									}
									// Sent with no object, this only tells the adapter about the
									// removal.
									handler.sendEmptyMessage(1);
								}
							} else {
								Shared.showToast(bundle.getString("req_result"), PayUnfinishedActivity.this);
							}
						} catch (Exception e) {
							Shared.showToast(bundle.getString("req_result"), PayUnfinishedActivity.this);
						}

					} else if (state.equals("error")) {

					}
				}

				break;
			}
			super.handleMessage(msg);
		};
	};

	private String hintMsg;
	private LoadingDialog dialog;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

}
