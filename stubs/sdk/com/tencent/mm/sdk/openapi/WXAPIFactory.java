// Stand-in for the WeChat open SDK (not served): it never pays. It plays WeChat's part: a PayReq is
// answered as a payment the user cancelled (PayResp errCode -2), by starting the calling app's
// <package>.wxapi.WXPayEntryActivity, whose handleIntent then delivers that answer to onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final String EXTRA_TYPE = "wxstub_resp_type";
	private static final String EXTRA_ERR_CODE = "wxstub_resp_errcode";
	private static final String EXTRA_ERR_STR = "wxstub_resp_errstr";
	private static final String EXTRA_TRANSACTION = "wxstub_resp_transaction";
	private static final String EXTRA_PREPAY_ID = "wxstub_resp_prepayid";

	/**
	 * Both overloads ignore appId and checkSignature, so no WeChat signature is ever checked here,
	 * unlike the SDK when checkSignature is true.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {

		private final Context mContext;

		Api(Context context) {
			mContext = context;
		}

		@Override
		public boolean registerApp(String appId) {
			// Always true here; the SDK returns false when WeChat is not installed or its check
			// fails.
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			String pkg = mContext.getPackageName();
			Intent intent = new Intent()
					.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
					.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX)
					.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL)
					.putExtra(EXTRA_ERR_STR, "user cancelled")
					.putExtra(EXTRA_TRANSACTION, req.transaction)
					.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
			if (!(mContext instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try {
				mContext.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}

		/** Delivers a payment answer carried by the intent; false for any other intent. */
		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
			handler.onResp(resp);
			return true;
		}
	}
}
