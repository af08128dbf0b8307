/*
 * Shows the user's coupons in one of two modes, chosen by the "title" extra: a read-only wallet
 * list, or a pick-one list for an order whose choice goes back to the caller. Loading runs through
 * the handler. Message 1 or 2 sends a GET, and the reply is handled as message 100. A
 * parseCouponThread then fills list off the UI thread, and message 5 attaches a CouponAdapter and
 * resets isSelected to one false entry per row. The title's finish button returns the first
 * checked row's id and price with RESULT_OK.
 */
package com.caldarex.goodstudents;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.entity.CouponItem;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 优惠劵页面
 * 
 */
public class MyCouponActivity extends BaseActivity
{
	private ListView listView = null;
	private LinearLayout couponLayout;
	private ImageView iconImageView;
	private TextView msgTextView;
	private String title;

	/**
	 * True when a coupon is being chosen for an order; it turns on the row check boxes in getView.
	 */
	private boolean isPay = false;// true:购买时使用优惠劵，默认是false为我的钱包

	private Map<String, String> map = null;
	private List<CouponItem> list = null;
	/**
	 * Starts empty; if no row is checked when finishing, the caller gets "" and a price of 0.
	 */
	private String couponId = "";
	private int couponPrice;
	/**
	 * Maps row index to checked flag. It is rebuilt all false on every message 5, and the row
	 * listeners keep at most one entry true.
	 */
	private Map<Integer, Boolean> isSelected;
	/**
	 * Read from the starting intent only in pay mode.
	 */
	private String orderId;// 订单号

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.coupon_activity);
		findViews();
	}

	@Override
	public void onClick(View v)
	{
		// One intent serves either as the result or as the help page launcher.
		Intent intent = new Intent();
		switch (v.getId())
		{
		case R.id.all_title_back:
			finish();
			break;
		case R.id.all_title_other:
		{// 完成，返回选中的优惠劵
			// isSelected stays null until the list has been bound by message 5, so finishing
			// earlier returns the empty id.
			if (isSelected != null)
			{
				// Keys 0..size-1 match list positions because message 5 adds one key per row; the
				// first true entry wins.
				for (int i = 0; i < isSelected.size(); i++)
				{
					if (isSelected.get(i))
					{
						couponId = list.get(i).getId();
						couponPrice = list.get(i).getPrice();
						break;
					}
				}
			}
			
			intent.putExtra("couponId", couponId);
			intent.putExtra("couponPrice", couponPrice);
			setResult(RESULT_OK, intent);
			finish();

		}
			break;
		case R.id.coupon_activity_tools_layout:
		{// 弹出使用帮助
			intent.setClass(this, WebActivity.class);
			intent.putExtra("url", "https://service.example/advertisement/coupon-help.html");
			intent.putExtra("titleName", "优惠劵使用帮助");
			startActivity(intent);
		}
			break;
		}
	}

	private void findViews()
	{
		// The starting intent must carry extras with a "title" string, or this call fails.
		title = getIntent().getExtras().getString("title");
		listView = (ListView) findViewById(R.id.pullDownListView1);
		couponLayout = (LinearLayout) findViewById(R.id.coupon_activity_tools_layout);
		iconImageView = (ImageView) findViewById(R.id.coupon_activity_icon);
		msgTextView = (TextView) findViewById(R.id.coupon_activity_msg);
		super.getTopTitle();
		super.setGoodTeacherTitle(title);
		// Only this exact title gives wallet mode; any other title means pay mode, which also
		// needs an "orderId" extra.
		if (title.equals("我的钱包"))
		{// 我的钱包
			couponLayout.setOnClickListener(this);
			iconImageView.setVisibility(View.VISIBLE);
			// Queuing the request on the handler lets it run after onCreate returns, on the main
			// thread.
			handler.sendEmptyMessage(1);
			otherButton.setVisibility(View.INVISIBLE);
		}
		else
		{// 购买使用优惠劵
			isPay = true;
			msgTextView.setText("您可以使用的优惠劵");
			orderId = getIntent().getExtras().getString("orderId");
			handler.sendEmptyMessage(2);
			otherButton.setText("完成");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back just finishes without setting a result; other keys return false and are not
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	protected void onDestroy()
	{
		if (list != null)
		{
			list.clear();
		}
		list = null;
		if (map != null)
		{
			map.clear();
		}
		map = null;
		super.onDestroy();
	}

	/**
	 * 优惠劵列表Adapter
	 * 
	 */
	class CouponAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent)
		{
			// Recycled views are reused; every field below is rewritten so values from another row
			// don't linger.
			if (view == null)
			{
				view = getLayoutInflater().inflate(R.layout.coupon_item, null);
			}
			TextView useLocation = (TextView) view.findViewById(R.id.coupon_item_use_location);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.coupon_item_check);
			TextView couponRule = (TextView) view.findViewById(R.id.coupon_item_coupon_rule);
			TextView period = (TextView) view.findViewById(R.id.coupon_item_period);
			TextView priceTextView = (TextView) view.findViewById(R.id.coupon_item_price);

			if (isPay)
			{// 使用优惠劵
				checkBox.setVisibility(View.VISIBLE);
				// Tapping the box toggles this row and clears all others, giving a single choice.
				// For example, with row 0 checked, tapping row 2 gives {0:false, 1:false, 2:true};
				// tapping row 2 again leaves all rows false.
				checkBox.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (isSelected.get(position))
						{
							isSelected.put(position, false);
						}
						else
						{
							isSelected.put(position, true);
						}

						for (int i = 0; i < isSelected.size(); i++)
						{
							if (i != position)
							{
								isSelected.put(i, false);
							}
						}
						notifyDataSetChanged();
					}
				});

				// A tap anywhere on the row performs the same toggle as the check box.
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (isSelected.get(position))
						{
							isSelected.put(position, false);
						}
						else
						{
							isSelected.put(position, true);
						}

						for (int i = 0; i < isSelected.size(); i++)
						{
							if (i != position)
							{
								isSelected.put(i, false);
							}
						}
						notifyDataSetChanged();
					}
				});
				// Syncs the box with isSelected because a recycled view may still show another
				// row's state.
				checkBox.setChecked(isSelected.get(position));
			}

			useLocation.setText(list.get(position).getUseSellerName());
			couponRule.setText(list.get(position).getName());
			period.setText(list.get(position).getDateString());
			// The price is shown as the sign plus the integer, e.g. 20 becomes "¥20". The span
			// sizes only the first character, the sign, at 15dp.
			SpannableString msp = new SpannableString("¥" + list.get(position).getPrice());
			msp.setSpan(new AbsoluteSizeSpan(15, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceTextView.setText(msp);
			return view;
		}
	}

	/**
	 * 发消息
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Codes: 1 loads the wallet list, 2 loads coupons usable for orderId, 3 marks a coupon
			// as used, 5 binds the parsed list, and 100 carries an HTTP reply.
			switch (msg.what)
			{
			case 1:
			{// 我的优惠劵列表
				// With no network nothing is sent and no message is shown, so the list stays
				// empty.
				if (NetworkUtil.isNetworkConnected(MyCouponActivity.this))
				{
					map = new HashMap<String, String>();
					map.put("sessionKey", ((GoodStudentsApplication) getApplication()).sessionKey);
					HttpReq.httpGetRequest("https://service.example/gtapi/app/get_user_coupon_list", map, handler, MyCouponActivity.this);
				}
			}
				break;
			case 2:
			{// 订单优惠劵列表
				if (NetworkUtil.isNetworkConnected(MyCouponActivity.this))
				{
					map = new HashMap<String, String>();
					map.put("orderId", orderId);
					map.put("sessionKey", ((GoodStudentsApplication) getApplication()).sessionKey);
					HttpReq.httpGetRequest("https://service.example/gtapi/app/choose_use_coupon", map, handler, MyCouponActivity.this);
				}
			}
				break;
			case 3:
			{// 标记优惠劵
				// Sends the chosen couponId as "ids" along with the order; unlike 1 and 2, this
				// case does no network check.
				map = new HashMap<String, String>();
				map.put("sessionKey", ((GoodStudentsApplication) getApplication()).sessionKey);
				map.put("orderId", orderId);
				map.put("ids", couponId);
				HttpReq.httpPostRequest("https://service.example/gtapi/app/user_use_coupon", map, handler, MyCouponActivity.this);
			}
				break;
			case 5:
			{// 更新我的优惠劵列表
				// Runs on the UI thread after the parse thread has replaced list.
				listView.setAdapter(new CouponAdapter());
				// A fresh map on each load discards any earlier choice.
				isSelected = new HashMap<Integer, Boolean>();
				for (int i = 0; i < list.size(); i++)
				{
					isSelected.put(i, false);
				}
			}
				break;

			case 100:
			{// 获取返回数据
				Bundle bundle = msg.getData();
				if (bundle != null)
				{
					// The request URL tells which call this reply answers, since all requests
					// share this handler.
					String reqUrl = bundle.getString("req_url");
					// Only replies in the "success" state are read; others are dropped without
					// notice.
					if (bundle.getString("state").equals("success"))
					{
						try
						{
							JSONObject jsonObject = new JSONObject(bundle.getString("req_result"));
							boolean res = jsonObject.getBoolean("result");
							if (res)
							{
								// A reply from any other URL is treated as a coupon list and
								// parsed on a background thread.
								if (reqUrl.equals("https://service.example/gtapi/app/user_use_coupon"))
								{
									JSONObject data = new JSONObject(jsonObject.getString("data"));
									boolean status = data.getBoolean("status");
								}
								else
								{
									new parseCouponThread(bundle.getString("req_result")).start();
								}
							}
							else
							{
								// A false result shows the whole JSON reply as a toast.
								Shared.showToast(jsonObject.toString(), MyCouponActivity.this);
							}
						}
						catch (Exception e)
						{
							// Malformed JSON or missing keys show the exception message as a
							// toast.
							Shared.showToast(e.getMessage(), MyCouponActivity.this);
						}
					}
				}
			}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 线程解析数据
	 * 
	 */
	private class parseCouponThread extends Thread
	{
		private String con;

		public parseCouponThread(String con)
		{
			this.con = con;
		}

		public void run()
		{
			try
			{
				// Replaces the shared list from a background thread. Only a non-empty result posts
				// message 5, which binds the adapter on the UI thread.
				list = JsonParse.getInstance().parseCouponItems(con);
				if (list != null && list.size() > 0)
				{
					handler.sendEmptyMessage(5);
				}
			}
			catch (Exception e)
			{
				// Parse failures are only printed, so the screen stays as it was.
				System.out.println(e);
			}
		}
	}
}
