package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), a billing service that can't be had here.
 * A pay request comes straight back to the app's wxapi.WXPayEntryActivity, as WeChat would send
 * it, answered "not paid" (user cancel); only a test's own call to payNextPaid makes the next one
 * paid.
 */
public class WXAPIFactory {
	private static final String COMMAND = "_wxapi_command_type";
	private static final String ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String PREPAY_ID = "_wxapi_payresp_prepayid";
	private static final String EXT_DATA = "_wxapi_payresp_extdata";
	private static boolean nextPaid;

	/** For tests: the next pay request is answered as paid. */
	public static void payNextPaid() {
		nextPaid = true;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				PayReq pay = (PayReq) req;
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(COMMAND, PayResp.TYPE);
				intent.putExtra(ERR_CODE, nextPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
				intent.putExtra(PREPAY_ID, pay.prepayId);
				intent.putExtra(EXT_DATA, pay.extData);
				nextPaid = false;
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(COMMAND, 0) != PayResp.TYPE) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				resp.prepayId = intent.getStringExtra(PREPAY_ID);
				resp.extData = intent.getStringExtra(EXT_DATA);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
