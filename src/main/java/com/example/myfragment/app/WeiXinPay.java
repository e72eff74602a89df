/*
 * Gives the parent WXPay class its payment settings: app id, merchant id, API key, notify URL and
 * client IP, one override each.
 */
package com.example.myfragment.app;

import android.content.Context;

import com.fenrilio.weixin.WXPay;

public class WeiXinPay extends WXPay {

	public WeiXinPay(Context context) {
		super(context);
	}

	@Override
	protected String appId() {
		return "YOUR_WX_APP_ID";
	}

	@Override
	protected String mchId() {
		return "YOUR_MCH_ID";
	}

	@Override
	protected String apiKey() {
		return "YOUR_API_KEY";
	}

	@Override
	protected String notifyUrl() {
		return "http://wxpay.weixin.qq.com/pub_v2/pay/notify.v2.php";
	}

	@Override
	protected String spbillCreateIp() {
		// The parent class reads this as the client IP for the payment request.
		return "127.0.0.1";
	}
}
