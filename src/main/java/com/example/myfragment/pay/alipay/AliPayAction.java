/*
 * Single-instance payment entry built on the Alipay SDK. pay joins uid and type into the order
 * body and builds the quoted key=value order string. It then runs PayTask.pay on a new thread,
 * because that call blocks until the payment screen returns. The resultStatus in the reply is
 * parsed, and a true or false outcome is posted to the main looper. There the listener last passed
 * to setAlipayResult receives it; with no listener the outcome is dropped.
 */
package com.example.myfragment.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.example.myfragment.network.NetInterface;

/**
 * 支付宝支付：pay 在子线程里调起支付宝，结果（resultStatus 为 9000 即支付成功）
 * 在主线程交给 setAlipayResult 设置的 AlipayResult。
 */
public enum AliPayAction {
	/**
	 * The single enum constant is the instance, so alipayResult is shared and a later
	 * setAlipayResult also replaces the listener for payments still in progress.
	 */
	INSTANCE;

	// 商户设置
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String SELLER = "YOUR_ALIPAY_SELLER";
	private static final String NOTIFY_URL = NetInterface.imghead + "app/alipay_notify.php";

	private AlipayResult alipayResult;

	public interface AlipayResult {
		void onResult(boolean isSuccess);
	}

	public void setAlipayResult(AlipayResult alipayResult) {
		this.alipayResult = alipayResult;
	}

	/**
	 * @param totalFee 金额（元）
	 * @param type "1" 充值，"2" 订单付款；和 uid 一起放在 body 里，回调时后台据此处理
	 */
	public void pay(final Activity activity, String outTradeNo, String subject,
			String totalFee, String uid, String type) {
		// Example: uid "42" and type "2" give the body "42_2".
		final String orderInfo = getOrderInfo(outTradeNo, subject, uid + "_" + type, totalFee);
		// Bound to the main looper, so the callback runs on the UI thread whichever thread calls
		// pay.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				final boolean success = "9000".equals(getResultStatus(result));
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (alipayResult != null) {
							alipayResult.onResult(success);
						}
					}
				});
			}
		}).start();
	}

	// 订单信息（未签名）
	private String getOrderInfo(String outTradeNo, String subject, String body, String totalFee) {
		return "partner=\"" + PARTNER + "\""
				+ "&seller_id=\"" + SELLER + "\""
				+ "&out_trade_no=\"" + outTradeNo + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + totalFee + "\""
				+ "&notify_url=\"" + NOTIFY_URL + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\"";
	}

	// 结果形如 resultStatus={9000};memo={...};result={...}
	private static String getResultStatus(String result) {
		String key = "resultStatus={";
		int start = result.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		// Returns the text between "resultStatus={" and the next "}":
		// "resultStatus={9000};memo={}" gives "9000", and a reply without the key gives "", which
		// counts as failure.
		return result.substring(start, result.indexOf("}", start));
	}
}
