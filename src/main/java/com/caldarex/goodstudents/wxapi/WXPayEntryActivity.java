/*
 * Receives the result intent from the payment SDK. onCreate broadcasts QUERY_WX_PAY_STATE so a
 * receiver can ask the server for the outcome, marks the activity to finish, then lets
 * IWXAPI.handleIntent dispatch the intent to onReq or onResp. onNewIntent reuses the api created
 * in onCreate for later intents. Both handlers only log, so the broadcast is the only effect on
 * app state.
 */
package com.caldarex.goodstudents.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.pay.wx.WXKEY;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "iii";

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// 查询服务器微信支付结果
		getApplicationContext().sendBroadcast(
				new Intent(BroadcastActionConfig.QUERY_WX_PAY_STATE));
		super.onCreate(savedInstanceState);
		// finish only schedules the close, so the api is still created and the intent still
		// handled during this call.
		finish();
		Log.i(TAG, "进入回调");
		api = WXAPIFactory.createWXAPI(this, WXKEY.APP_ID);

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d(TAG, "回调" + req.transaction);
		System.out.println("");

	}

	@Override
	public void onResp(BaseResp resp) {

		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5: pay response type
		if (resp.getType() == 5) {
			Log.d(TAG, "回调出错" + resp.errStr + "/" + resp.errCode);
			System.out.println("");
		}

	}
}
