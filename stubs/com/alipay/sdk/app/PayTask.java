package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask, a billing service that can't be had here. Like the SDK it
 * answers on the calling (worker) thread with "resultStatus={..};memo={..};result={..}"; the
 * answer is 6001 (cancelled, not paid), and only a test's own call to payNextPaid makes the next
 * one 9000 (paid). A paid order is then reported to the order's notify_url, as Alipay's server
 * does (form POST: out_trade_no, total_fee, body, trade_status=TRADE_SUCCESS).
 */
public class PayTask {
	private static boolean nextPaid;

	/** For tests: the next payment is answered as paid. */
	public static void payNextPaid() {
		nextPaid = true;
	}

	/**
	 * The activity is ignored here, so no cashier screen opens; the SDK uses the activity to show
	 * its own payment screens.
	 */
	public PayTask(Activity activity) {
	}

	/**
	 * isShowPayLoading is ignored here and no loading indicator is shown.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		boolean paid = nextPaid;
		nextPaid = false;
		if (paid) {
			notifyPaid(orderInfo);
		}
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}"
				: "resultStatus={6001};memo={操作已经取消。};result={}";
	}

	/**
	 * Alipay's real notice also carries sign and sign_type; this form has neither, and it is
	 * posted before pay returns.
	 */
	private static void notifyPaid(String orderInfo) {
		Map<String, String> order = new HashMap<String, String>();
		for (String pair : orderInfo.split("&")) {
			int eq = pair.indexOf('=');
			order.put(pair.substring(0, eq), pair.substring(eq + 1).replace("\"", ""));
		}
		try {
			String form = "out_trade_no=" + URLEncoder.encode(order.get("out_trade_no"), "UTF-8")
					+ "&total_fee=" + URLEncoder.encode(order.get("total_fee"), "UTF-8")
					+ "&body=" + URLEncoder.encode(order.get("body"), "UTF-8") + "&trade_status=TRADE_SUCCESS";
			HttpURLConnection conn = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes(StandardCharsets.UTF_8));
			out.close();
			conn.getResponseCode();
			conn.disconnect();
		} catch (Exception e) {
			// Alipay tries again later; here the notice is lost.
		}
	}
}
