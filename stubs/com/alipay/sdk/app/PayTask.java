package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask, a billing service that can't be had here. Like the SDK it
 * answers on the calling (worker) thread with "resultStatus={..};memo={..};result={..}"; the
 * answer is 6001 (cancelled, not paid), and only a test's own call to payNextPaid makes the next
 * one 9000 (paid).
 */
public class PayTask {
	private static boolean nextPaid;

	/** For tests: the next payment is answered as paid. */
	public static void payNextPaid() {
		nextPaid = true;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		boolean paid = nextPaid;
		nextPaid = false;
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}"
				: "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
