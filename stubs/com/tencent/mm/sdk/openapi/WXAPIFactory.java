/*
 * Stand-in for WXAPIFactory of the WeChat SDK (package com.tencent.mm.sdk), which no registry
 * serves (Maven Central only has the later SDK, renamed to com.tencent.mm.opensdk, as an AAR).
 * There is no WeChat app here, so nothing is ever paid: sendReq(PayReq) starts the app's
 * <package>.wxapi.WXPayEntryActivity at once with an unpaid answer (ERR_COMM) in its extras,
 * and handleIntent reads that answer back and hands it to onResp as a PayResp (type 5). Only a
 * test's own call to setNextPayAnswerForTest changes the answer, for the next pay request only.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final String EXTRA_TYPE = "wxapi_stub_type";
	private static final String EXTRA_ERR_CODE = "wxapi_stub_err_code";
	private static final String EXTRA_ERR_STR = "wxapi_stub_err_str";
	private static final String EXTRA_PREPAY_ID = "wxapi_stub_prepay_id";

	private static Integer nextPayAnswer;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StubWXAPI(context);
	}

	/**
	 * For tests only: the errCode the next pay request is answered with (BaseResp.ErrCode.ERR_OK
	 * for a paid order).
	 */
	public static void setNextPayAnswerForTest(int errCode) {
		nextPayAnswer = errCode;
	}

	private static class StubWXAPI implements IWXAPI {

		private final Context mContext;

		StubWXAPI(Context context) {
			mContext = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			int errCode = BaseResp.ErrCode.ERR_COMM;
			String errStr = "no WeChat here (stand-in), nothing was paid";
			if (nextPayAnswer != null) {
				errCode = nextPayAnswer;
				errStr = null;
				nextPayAnswer = null;
			}
			Intent intent = new Intent();
			intent.setClassName(mContext.getPackageName(),
					mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
			if (!(mContext instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra(EXTRA_TYPE, req.getType());
			intent.putExtra(EXTRA_ERR_CODE, errCode);
			intent.putExtra(EXTRA_ERR_STR, errStr);
			intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
			mContext.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent.getIntExtra(EXTRA_TYPE, 0) != PayReq.TYPE) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
			handler.onResp(resp);
			return true;
		}
	}
}
