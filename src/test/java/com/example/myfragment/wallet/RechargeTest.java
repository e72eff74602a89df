/*
 * Checks that topping up the balance through Alipay or WeChat credits money only for a payment
 * that went through. Both tests make one unpaid try and then a paid one, with PayTask.payNextPaid
 * or WXAPIFactory.payNextPaid making the next payment succeed. Alipay's result reaches the screen
 * through the listener held by AliPayAction.INSTANCE. WeChat's answer arrives as an intent
 * starting WXPayEntryActivity, which the test takes from the application, builds itself, and reads
 * again to find the paid order.
 */
package com.example.myfragment.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.example.myfragment.R;
import com.example.myfragment.activity.ChongZhiActivity;
import com.example.myfragment.activity.ShouYinActivity;
import com.example.myfragment.pay.alipay.AliPayAction;
import com.example.myfragment.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class RechargeTest extends WalletTestCase {
	@Test
	public void alipayRechargeSyncsTheBalanceOnlyWhenPaid() {
		loginAs("1");
		// The stored balance of 200.00 is what the screen shows, followed by 元.
		prefs().edit().putString("money", "200.00").commit();
		Activity screen = start(ChongZhiActivity.class);
		assertEquals("200.00元", text(screen, R.id.chongzhi_money));
		type(screen, R.id.edit_money, "50");

		click(screen, R.id.liji_chongzhi_text);
		// Alipay's answer goes to the screen's listener; this one notes that it came.
		AliPayAction.AlipayResult listener = ReflectionHelpers.getField(AliPayAction.INSTANCE, "alipayResult");
		boolean[] answered = new boolean[1];
		AliPayAction.INSTANCE.setAlipayResult(paid -> {
			answered[0] = true;
			listener.onResult(paid);
		});
		await("Alipay's answer", () -> answered[0]);
		// The unpaid answer changes the balance neither on screen nor in the success toast.
		assertEquals("200.00元", text(screen, R.id.chongzhi_money));
		assertFalse(ShadowToast.showedToast("充值成功"));

		PayTask.payNextPaid();
		click(screen, R.id.liji_chongzhi_text);
		awaitToast("充值成功");
		// The paid try adds 50 to 200.00, giving 250.00 on screen and in the preferences.
		assertEquals("250.00元", text(screen, R.id.chongzhi_money));
		assertEquals("250.00", prefs().getString("money", ""));
	}

	@Test
	public void wechatRechargeIsCreditedForTheOrderItPaid() {
		// Only this screen waits for WeChat's answer.
		ShouYinActivity.RESP_LISTENER = null;
		loginAs("1");
		Activity screen = start(ChongZhiActivity.class);
		// Chooses WeChat as the way to pay before the amount is typed.
		click(screen, R.id.chongzhi_wx_image);
		type(screen, R.id.edit_money, "30");

		click(screen, R.id.liji_chongzhi_text);
		// Building WXPayEntryActivity with the started intent delivers WeChat's answer; unpaid,
		// the server balance stays 200.00 while the recharges table holds two rows.
		Robolectric.buildActivity(WXPayEntryActivity.class, wechatAnswer()).setup();
		assertEquals("200.00", user("1").get("money"));
		assertEquals(2, server.store.table("recharges").size());

		WXAPIFactory.payNextPaid();
		click(screen, R.id.liji_chongzhi_text);
		Intent paid = wechatAnswer();
		Robolectric.buildActivity(WXPayEntryActivity.class, paid).setup();
		awaitToast("充值成功");
		// Paid, 30 is credited: 200.00 + 30 = 230.00.
		assertEquals("230.00元", text(screen, R.id.chongzhi_money));
		assertEquals("230.00", user("1").get("money"));
		// The server records the order that WeChat was asked to pay.
		assertNotNull(server.store.first("recharges", "order_num", paidOrder(paid), "money", "30.00"));
	}

	/** WeChat's answer to the app: the screen it starts. */
	private Intent wechatAnswer() {
		// The answer is started from the application, not the screen, so it is taken from the
		// application shadow, which removes it from the queue.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The order number in WeChat's answer. */
	private String paidOrder(Intent answer) {
		final String[] order = new String[1];
		// order[0] is set only if handleIntent calls onResp before it returns; the answer is cast
		// to PayResp, and its prepayId is the order number looked up in the recharges table.
		WXAPIFactory.createWXAPI(context, "").handleIntent(answer, new IWXAPIEventHandler() {
			@Override
			public void onReq(BaseReq req) {
			}

			@Override
			public void onResp(BaseResp resp) {
				order[0] = ((PayResp) resp).prepayId;
			}
		});
		return order[0];
	}
}
