/*
 * Checks the member-centre tab of the main screen and the screens it links to. The first test logs
 * in and waits for the profile and balance the server returns. It then clicks each entry and
 * compares the started activity and its default extra. It also checks that the phone entry changes
 * target once a mobile number is stored in preferences. The other tests open the history screen
 * before any browsing, and the help list, whose chosen title opens a details screen and whose
 * empty answer is reported by a toast.
 */
package com.example.myfragment.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.activity.AddressListActivity;
import com.example.myfragment.activity.BindPhoneActivity;
import com.example.myfragment.activity.ChangePhoneActivity;
import com.example.myfragment.activity.ChangePwdActivity;
import com.example.myfragment.activity.EditPersionInfoActivity;
import com.example.myfragment.activity.HelpActivity;
import com.example.myfragment.activity.HelpInfoActivity;
import com.example.myfragment.activity.HistoryRecordActivity;
import com.example.myfragment.activity.JiFenChaXunActivity;
import com.example.myfragment.activity.MainActivity;
import com.example.myfragment.activity.MyCollectionActivity;
import com.example.myfragment.activity.MyOrderActivity;
import com.example.myfragment.activity.SetUpActivity;
import com.example.myfragment.activity.VipCardManagerActivity;
import com.example.myfragment.activity.YouhuiquanActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The member-centre tab with the entries it opens, the browsing history and the help centre. */
public class MemberCentreTest extends MemberCase {

	@Test
	public void showsTheMemberAndOpensEachEntry() {
		loginAs("1");
		// Clearing the member's mobile makes the phone entry open the bind screen. The change
		// screen is checked at the end, after a number is stored.
		server.store.first("users", "id", "1").put("mobile", "");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Activity main = controller.get();
		// The profile is awaited in the shared preferences, where the stored balance is also
		// checked later, before the member tab is shown.
		await("the profile", () -> "小明".equals(prefs().getString("nickname", "")));
		// image5 switches to the member tab. text_dfk can still be absent at first, hence the null
		// check before its text is read.
		main.findViewById(R.id.image5).performClick();
		await("the balance and counts", () -> main.findViewById(R.id.text_dfk) != null
				&& text(main, R.id.text_dfk).equals("待付款（1）") && text(main, R.id.money_text).equals("余额：200.00元"));
		assertEquals("待发货（1）", text(main, R.id.text_dfh));
		assertEquals("待收货（1）", text(main, R.id.text_dsh));
		assertEquals("积分：50分", text(main, R.id.jifen_text));
		assertEquals("小明", text(main, R.id.user_nicheng));
		assertEquals("普通会员", text(main, R.id.vip_text));
		assertEquals("200.00", prefs().getString("money", ""));

		// Each entry is the view to click, the activity it must start, and the expected default
		// extra, or null where none is passed. The three order-state rows and the first item row
		// all open my orders on a given tab.
		Object[][] entries = { { R.id.title1_right, SetUpActivity.class, null },
				{ R.id.title_layout, EditPersionInfoActivity.class, null }, { R.id.vip_dfk_rea, MyOrderActivity.class, "1" },
				{ R.id.vip_dfh_rea, MyOrderActivity.class, "2" }, { R.id.vip_dsh_rea, MyOrderActivity.class, "3" },
				{ R.id.item_lay1, MyOrderActivity.class, "1" }, { R.id.item_lay2, YouhuiquanActivity.class, null },
				{ R.id.item_lay3, JiFenChaXunActivity.class, null }, { R.id.item_lay5, VipCardManagerActivity.class, null },
				{ R.id.item_lay4, MyCollectionActivity.class, null }, { R.id.item_lay8, AddressListActivity.class, null },
				{ R.id.item_lay9, ChangePwdActivity.class, null }, { R.id.item_lay01, BindPhoneActivity.class, null },
				{ R.id.item_lay11, HistoryRecordActivity.class, null } };
		for (Object[] e : entries) {
			main.findViewById((Integer) e[0]).performClick();
			// getNextStartedActivity consumes the intent, so each click is compared with exactly
			// the intent it caused.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), started.getComponent().getClassName());
			assertEquals(e[2], started.getStringExtra("default"));
		}
		// The service entry dials instead of starting a screen, using an ACTION_DIAL intent with a
		// tel: number.
		main.findViewById(R.id.item_lay12).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:4000000000", dial.getAction() + " " + dial.getData());

		// 绑定了手机的会员换手机
		prefs().edit().putString("mobile", "13800000001").commit();
		// After the pause and resume the same entry opens the change-phone screen, which shows the
		// tab has picked up the stored mobile.
		controller.pause().resume();
		main.findViewById(R.id.item_lay01).performClick();
		assertEquals(ChangePhoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void historyShowsItsRows() {
		Activity history = Robolectric.buildActivity(HistoryRecordActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) history.findViewById(R.id.his_listView)).getRefreshableView();
		assertEquals("历史记录", text(history, R.id.his_text));
		// The header and footer the pull list adds are subtracted, so zero means no data rows at
		// all.
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount()); // 还没看过商品
		history.findViewById(R.id.his_back).performClick();
		// The back button finishes the history screen.
		assertTrue(history.isFinishing());
	}

	@Test
	public void helpOpensTheChosenEntry() {
		Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ListView list = (ListView) help.findViewById(R.id.list_help);
		// Waits for the titles the server returns before reading the first one.
		await("the help titles", () -> list.getAdapter().getCount() == 3);
		assertEquals("如何取消订单", ((TextView) row(list, 1)).getText().toString());
		tapRow(list, 1);
		Intent started = shadowOf(help).getNextStartedActivity();
		// Building the details screen from the started intent checks that the tap passes what the
		// screen needs to show the chosen entry.
		Activity info = Robolectric.buildActivity(HelpInfoActivity.class, started).setup().get();
		assertEquals("如何取消订单", text(info, R.id.helpinfo_title));
		assertTrue(text(info, R.id.helpinfo_text).startsWith("在我的订单里"));

		// With the help table emptied, a fresh help screen must report the empty answer by toast.
		server.store.table("helps").clear();
		Robolectric.buildActivity(HelpActivity.class).setup();
		await("the empty answer", () -> "暂无帮助信息".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Opens the private preferences file under the name the app uses.
	 */
	private SharedPreferences prefs() {
		return context.getSharedPreferences("tanghu", Context.MODE_PRIVATE);
	}

}
