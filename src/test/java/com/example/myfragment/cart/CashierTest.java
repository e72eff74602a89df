/*
 * Drives ShouYinActivity, the cashier, through card, Alipay and WeChat payments, checking both the
 * screen and the stored user, order and spending rows. Orders reach it either through a real
 * SureOrder submission or through unpaidOrder. member copies the card settings into the prefs
 * beforehand. tickCard, password and confirm perform the taps in the order the screen expects.
 * WeChat answers show up as recorded starts and are handed to the pay screen through newIntent, as
 * for a singleTop activity on top.
 */
package com.example.myfragment.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.example.myfragment.R;
import com.example.myfragment.activity.OrderInfosActivity;
import com.example.myfragment.activity.SetPayPasswordActivity;
import com.example.myfragment.activity.ShouYinActivity;
import com.example.myfragment.activity.SureOrder;
import com.example.myfragment.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class CashierTest extends CartTestCase {

	private static ShouYinActivity cashier(Intent intent) {
		return Robolectric.buildActivity(ShouYinActivity.class, intent).setup().get();
	}

	/** Ticks "pay from the card"; the pay password popup, if it opened. */
	private PopupWindow tickCard(ShouYinActivity cashier) {
		cashier.findViewById(R.id.image_vip_check).performClick();
		// The latest popup in the app; it may be null, or an older one, when ticking opens none.
		return shadowOf((Application) context).getLatestPopupWindow();
	}

	private static void password(PopupWindow popup, String password) {
		((EditText) popup.getContentView().findViewById(R.id.shouyin_edit_pwd)).setText(password);
		popup.getContentView().findViewById(R.id.ok_btn).performClick();
	}

	private static void confirm(ShouYinActivity cashier) {
		cashier.findViewById(R.id.queren_zhifu_text).performClick();
	}

	private static String orderState(String id) {
		return first("orders", "id", id).get("state");
	}

	@Test
	public void onlineOrderIsPaidFromTheCardWithThePayPassword() {
		member("1");
		defaultAddress();
		SureOrder sure = Robolectric.buildActivity(SureOrder.class, checkout("6", "1", "9.90", "9.90")).setup().get();
		// 9.90 + freight 10 - coupon 5, in cents
		sure.findViewById(R.id.sure_order_youhuiquan).performClick();
		ListView coupons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.can_use_list);
		coupons.performItemClick(coupons.getAdapter().getView(0, null, coupons), 0, 0);
		// 9.90 goods + 10 freight - 5 coupon = 14.9.
		assertEquals("￥14.9", text(sure, R.id.sure_sum_money));
		// Ticks online payment, so submitting opens the cashier instead of placing a
		// pay-on-delivery order.
		sure.findViewById(R.id.sure_zaixian).performClick();
		sure.findViewById(R.id.sure_tijiao).performClick();
		assertEquals(ShouYinActivity.class.getName(), awaitNext(sure).getComponent().getClassName());
		Intent pay = started.get(started.size() - 1);
		Map<String, String> order = first("orders", "order_num", pay.getStringExtra("ordernum"));
		assertEquals(order.get("id"), pay.getStringExtra("id"));
		assertEquals("0", order.get("state"));
		assertEquals("14.90", order.get("money"));

		ShouYinActivity cashier = cashier(pay);
		assertEquals("14.9", text(cashier, R.id.shouyin_order_money));
		// The balance comes from the prefs member wrote. 200.00 against 14.9 means ticking the
		// card leaves 0.00 to pay elsewhere.
		assertEquals("200.00", text(cashier, R.id.shouyin_vip_yu));
		PopupWindow popup = tickCard(cashier);
		assertTrue(popup.isShowing());
		assertEquals("0.00元", text(cashier, R.id.shouyin_need_pay));
		password(popup, "111111");
		// A wrong password keeps the popup open for another try.
		awaitToast("支付密码不正确");
		assertTrue(popup.isShowing());
		password(popup, "123456");
		await("the password accepted", () -> !popup.isShowing());

		confirm(cashier);
		Intent details = awaitNext(cashier);
		assertEquals(OrderInfosActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(order.get("id"), details.getStringExtra("id"));
		assertEquals("1", order.get("state"));
		// 200.00 - 14.90 = 185.10, in both the store and the prefs, with a spending row for the
		// order.
		assertEquals("185.10", first("users", "id", "1").get("money"));
		assertEquals("185.10", prefs().getString("money", ""));
		assertEquals("14.90", first("spendings", "order_num", order.get("order_num")).get("money"));
	}

	@Test
	public void noPasswordIsAskedOnlyWithinTheLimit() {
		// Set before member so the no-password flag is copied into the prefs.
		first("users", "id", "1").put("isopen", "1");
		member("1");
		// 59.90 is within the limit: no popup, and paying leaves 200.00 - 59.90 = 140.10.
		ShouYinActivity cashier = cashier(unpaidOrder("7", "59.90", "59.9"));
		PopupWindow popup = tickCard(cashier);
		assertEquals("您已开启免密支付，金额小于您的免密金额，无需输入密码！", ShadowToast.getTextOfLatestToast());
		assertTrue(popup == null || !popup.isShowing());
		confirm(cashier);
		assertEquals(OrderInfosActivity.class.getName(), awaitNext(cashier).getComponent().getClassName());
		assertEquals("1", orderState("7"));
		assertEquals("140.10", first("users", "id", "1").get("money"));

		// 250.00 exceeds the limit, so the password popup opens and confirming without one is
		// refused.
		ShouYinActivity over = cashier(unpaidOrder("8", "250.00", "250.0"));
		popup = tickCard(over);
		assertEquals("您已开启免密支付，金额超出您的免密金额，需要输入密码！", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());
		confirm(over);
		assertEquals("支付密码不能为空", ShadowToast.getTextOfLatestToast());
		popup.getContentView().findViewById(R.id.cancel_btn).performClick();
		// Cancelling the popup puts the full amount back to pay.
		assertEquals("250.0元", text(over, R.id.shouyin_need_pay));
	}

	@Test
	public void frozenCardOrNoPayPasswordCannotPay() {
		first("users", "id", "1").put("frozen", "1");
		member("1");
		ShouYinActivity cashier = cashier(unpaidOrder("7", "59.90", "59.9"));
		password(tickCard(cashier), "123456");
		awaitToast("此会员卡余额被冻结");
		// Cleared so the wait after confirm sees a new toast, not the one already shown.
		ShadowToast.reset();
		confirm(cashier);
		awaitToast("此会员卡余额被冻结");
		assertEquals("0", orderState("7"));
		// A frozen card pays nothing: the order stays unpaid and the balance untouched.
		assertEquals("200.00", first("users", "id", "1").get("money"));

		// Member 2 has no pay password, so ticking the card asks to set one.
		member("2");
		ShouYinActivity second = cashier(unpaidOrder("8", "59.90", "59.9"));
		second.findViewById(R.id.image_vip_check).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你还没有设置支付密码", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so anything the button queued runs before the start is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SetPayPasswordActivity.class.getName(), next(second));
	}

	@Test
	public void cardShortOfTheAmountPaysTheRestByAlipay() {
		first("users", "id", "1").put("money", "20.00");
		member("1");
		ShouYinActivity cashier = cashier(unpaidOrder("7", "59.90", "59.9"));
		PopupWindow popup = tickCard(cashier);
		password(popup, "123456");
		await("the password accepted", () -> !popup.isShowing());
		// 59.9 - 20.00 = 39.9 is left for Alipay.
		assertEquals("39.9元", text(cashier, R.id.shouyin_need_pay));

		// 支付宝没有付：报给后台，会员卡扣的部分退回，余额重新同步
		confirm(cashier);
		// Integral 50 in the prefs is waited on as the sign the resync finished; only then are
		// balance and order checked.
		await("the balance synced", () -> "50".equals(prefs().getString("integral", "")));
		assertEquals("20.00", first("users", "id", "1").get("money"));
		assertEquals("20.00", prefs().getString("money", ""));
		assertEquals("0", orderState("7"));
		assertEquals(null, first("spendings", "order_num", "202612010007"));
		assertFalse(cashier.isFinishing());

		// Makes the next Alipay payment succeed.
		PayTask.payNextPaid();
		confirm(cashier);
		Intent details = awaitNext(cashier);
		assertEquals(OrderInfosActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		// The card's 20.00 is taken and recorded as cardpaid, leaving 0.00.
		assertEquals("0.00", first("users", "id", "1").get("money"));
		assertEquals("20.00", first("orders", "id", "7").get("cardpaid"));
		// Alipay's notice moved the order to paid.
		assertEquals("1", orderState("7"));
	}

	@Test
	public void restAfterTheCardIsShownAndPaidInCents() {
		first("users", "id", "1").put("money", "20.01");
		member("1");
		ShouYinActivity cashier = cashier(unpaidOrder("7", "49.90", "49.9"));
		PopupWindow popup = tickCard(cashier);
		password(popup, "123456");
		await("the password accepted", () -> !popup.isShowing());
		// 20.01 on the card against 49.90 leaves 29.89, shown to the cent.
		assertEquals("29.89元", text(cashier, R.id.shouyin_need_pay));

		cashier.findViewById(R.id.sy_linear_weixin_pay).performClick();
		confirm(cashier);
		Intent[] wechat = new Intent[1];
		await("the WeChat pay screen", () -> {
			// Keeps the last start carrying order_id, the pay screen's intent.
			for (Intent intent : started) {
				if (intent.hasExtra("order_id")) {
					wechat[0] = intent;
				}
			}
			return wechat[0] != null;
		});
		assertEquals("29.89", wechat[0].getStringExtra("money"));
	}

	/** The WeChat stand-in's answer to the app's pay request. */
	private Intent wechatAnswer() {
		Intent[] answer = new Intent[1];
		await("WeChat's answer", () -> {
			for (Intent intent : started) {
				if (intent.hasExtra("_wxapi_payresp_extdata")) {
					answer[0] = intent;
				}
			}
			return answer[0] != null;
		});
		// Removed so the next call waits for a new answer instead of finding this one again.
		started.remove(answer[0]);
		return answer[0];
	}

	/**
	 * WeChat's answer, delivered as the system delivers it to the pay screen that the cashier opened
	 * (singleTop, on top): that one screen takes it and closes. The answer it took.
	 */
	private Intent wechatAnswersThePayScreen() throws Exception {
		// Ties the newIntent delivery below to the manifest: a singleTop screen on top receives
		// the answer as a new intent.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, context.getPackageManager()
				.getActivityInfo(new ComponentName(context, WXPayEntryActivity.class), 0).launchMode);
		Intent opened = null;
		for (Intent intent : started) {
			if (intent.hasExtra("order_id")) {
				opened = intent;
			}
		}
		// Removed so a later call picks the next pay screen.
		started.remove(opened);
		ActivityController<WXPayEntryActivity> screen = Robolectric.buildActivity(WXPayEntryActivity.class, opened).setup();
		// The answer is looked for only after the screen is set up with the cashier's intent.
		Intent answer = wechatAnswer();
		screen.newIntent(answer);
		assertTrue(screen.get().isFinishing());
		return answer;
	}

	@Test
	public void wechatIsAskedForTheAmountInFenAndOnlyAPaidAnswerPays() throws Exception {
		member("1");
		ShouYinActivity cashier = cashier(unpaidOrder("7", "40.10", "40.1"));
		cashier.findViewById(R.id.sy_linear_weixin_pay).performClick();
		confirm(cashier);
		assertEquals("正在进入微信支付...", ShadowToast.getTextOfLatestToast());
		// 40.10 is sent in fen as 4010. This first answer is not a paid one, so the toast reports
		// failure and the order stays 0.
		assertEquals("4010", wechatAnswersThePayScreen().getStringExtra("_wxapi_payresp_extdata"));
		assertEquals("微信支付失败", ShadowToast.getTextOfLatestToast());
		await("the balance synced", () -> "50".equals(prefs().getString("integral", "")));
		assertEquals("0", orderState("7"));

		// Makes the next WeChat answer a paid one.
		WXAPIFactory.payNextPaid();
		confirm(cashier);
		wechatAnswersThePayScreen();
		await("the order paid", () -> "1".equals(orderState("7")));
		assertTrue(cashier.isFinishing());
		Intent details = null;
		// The last OrderInfosActivity start recorded must carry order 7.
		for (Intent intent : started) {
			if (intent.getComponent().getClassName().equals(OrderInfosActivity.class.getName())) {
				details = intent;
			}
		}
		assertEquals("7", details.getStringExtra("id"));
	}
}
