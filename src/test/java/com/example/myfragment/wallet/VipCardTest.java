/*
 * Checks the VIP card hub screen. It shows the member's name, phone, balance, level and
 * pay-password state from the preferences, and each item opens its screen, dials the service
 * number or loads the card's terms. A second start with no pay password covers the fallbacks: an
 * unnamed member, an empty state, both password items leading to setting a password, and a refused
 * reset with a toast. Robolectric only records a started activity, so each click is checked
 * through the next recorded intent.
 */
package com.example.myfragment.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.example.myfragment.R;
import com.example.myfragment.activity.ChangePayPwdActivity;
import com.example.myfragment.activity.ChongZhiActivity;
import com.example.myfragment.activity.ChongZhiJLActivity;
import com.example.myfragment.activity.FindPayPwdActivity;
import com.example.myfragment.activity.SetPayPasswordActivity;
import com.example.myfragment.activity.SmallMoneyPwdActivity;
import com.example.myfragment.activity.VipCardManagerActivity;
import com.example.myfragment.activity.XiaoFeiJLActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VipCardTest extends WalletTestCase {
	/**
	 * Clicks the item and compares the class named by the hub's next recorded intent. Each call
	 * takes that intent off Robolectric's queue, so every click is checked before the next one.
	 */
	private static void assertOpens(Activity hub, int item, Class<?> screen) {
		click(hub, item);
		assertEquals(screen.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cardShowsTheMemberAndItsEntriesFollowThePayPassword() {
		// As the login leaves them.
		prefs().edit().putString("nickname", "小明").putString("mobile", "13800000001").putString("money", "200.00")
				.putString("Viplevelname", "普通会员").putString("havepwd", "1").putString("isopen", "1").commit();
		// With havepwd "1" and isopen "1" the state line reads 已开启.
		Activity hub = start(VipCardManagerActivity.class);
		assertEquals("小明", text(hub, R.id.card_nicheng));
		assertEquals("13800000001", text(hub, R.id.card_tel));
		assertEquals("200.00元", text(hub, R.id.vip_money_text));
		assertEquals("普通会员", text(hub, R.id.card_vip));
		assertEquals("已开启", text(hub, R.id.mimashow_text_state));
		assertOpens(hub, R.id.vip_item3, ChongZhiActivity.class);
		assertOpens(hub, R.id.vip_item4, ChongZhiJLActivity.class);
		assertOpens(hub, R.id.vip_item5, XiaoFeiJLActivity.class);
		assertOpens(hub, R.id.vip_item7, ChangePayPwdActivity.class);
		assertOpens(hub, R.id.vip_item6, SmallMoneyPwdActivity.class);
		assertOpens(hub, R.id.vip_item00, FindPayPwdActivity.class);
		click(hub, R.id.vip_item8);
		Intent dial = shadowOf(hub).getNextStartedActivity();
		// ACTION_DIAL with a tel: URI opens the dialer with the number filled in and does not
		// place the call.
		assertEquals(Intent.ACTION_DIAL + " tel:4000000000", dial.getAction() + " " + dial.getData());

		// The card's terms: the page it names, in the web view.
		click(hub, R.id.vip_item1);
		// next builds the terms screen from the hub's own intent, so the page the intent names is
		// the one the web view loads.
		Activity terms = next(hub);
		String url = shadowOf((WebView) terms.findViewById(R.id.vip_web)).getLastLoadedUrl();
		// Only the end of the path is checked, so the host in front of it may be anything.
		assertTrue(url, url.endsWith("/app/danyeshow.php?id=56"));

		// No pay password yet: both password entries set one, and a reset is refused.
		prefs().edit().putString("nickname", "").putString("havepwd", "2").commit();
		hub = start(VipCardManagerActivity.class);
		// An empty nickname is shown as 未命名.
		assertEquals("未命名", text(hub, R.id.card_nicheng));
		assertEquals("", text(hub, R.id.mimashow_text_state));
		assertOpens(hub, R.id.vip_item7, SetPayPasswordActivity.class);
		assertOpens(hub, R.id.vip_item6, SetPayPasswordActivity.class);
		click(hub, R.id.vip_item00);
		// Null means no screen was started for the reset; the toast below is the only reaction.
		assertNull(shadowOf(hub).getNextStartedActivity());
		assertEquals("您还没有设置支付密码", ShadowToast.getTextOfLatestToast());
	}
}
