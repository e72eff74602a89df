/*
 * Tests ShangPinInfo, the goods page opened with a "shopid" extra. It checks the details, paged
 * comments, quantity and cart, favourites, buy-now, the flash-sale countdown, sharing and the
 * browsing history. page() builds the screen while holding the lock on server.store and then waits
 * for the name to appear, so every test begins after the first answers. Login state comes from
 * loginAs, and rows are seeded or read back through server.store to check what the page sent.
 */
package com.example.myfragment.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.myfragment.R;
import com.example.myfragment.ShopTestCase;
import com.example.myfragment.activity.HistoryRecordActivity;
import com.example.myfragment.activity.LoadingActivity;
import com.example.myfragment.activity.MainActivity;
import com.example.myfragment.activity.ShangPinInfo;
import com.example.myfragment.activity.SureOrder;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.ShopCarEntity;
import com.example.myfragment.entity.YouHui;
import com.example.myfragment.network.NetInterface;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The goods page (goods 1: 碧根果, ￥29.90, two pictures). */
public class GoodsPageTest extends ShopTestCase {

	/** The page for a goods, its answers arriving once it is on screen (as over a network). */
	private static ActivityController<ShangPinInfo> page(String shopid) {
		ActivityController<ShangPinInfo> page;
		synchronized (server.store) {
			// Building the page inside the lock means setup finishes before any answer is handled.
			page = Robolectric.buildActivity(ShangPinInfo.class, new Intent().putExtra("shopid", shopid)).setup();
		}
		// An empty sp_name means the goods answer has not yet been shown.
		await("goods " + shopid, () -> !text(page.get(), R.id.sp_name).isEmpty());
		return page;
	}

	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsTheGoodsAndItsCommentsAPageAtATime() {
		for (int i = 1; i <= 5; i++) { // 7 comments: pages of 5 and 2
			// These five rows are added to goods 1's comments so that paging has a second page to
			// load.
			server.store.table("comments").add(Map.of("id", "80" + i, "shopid", "1", "uid", "2", "username", "小红",
					"content", "第" + i + "次买", "imgurl", "", "time", "2026-11-0" + i, "glycontent", "", "allstar", "5", "order_num", ""));
		}
		Activity a = page("1").get();
		assertEquals("碧根果", text(a, R.id.sp_name));
		assertEquals("￥29.90", text(a, R.id.sp_new_money));
		assertEquals("SP0001", text(a, R.id.sp_bianhao_text));
		// shangpin_dian holds one dot per picture, and goods 1 has two pictures.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.shangpin_dian)).getChildCount());
		// The flash-sale bar stays hidden for goods that are not on flash sale.
		assertEquals(View.GONE, a.findViewById(R.id.shangpin_info_miaosha_lay).getVisibility());
		assertEquals(NetInterface.imghead2 + "/app/goods_web.php?id=1", shadowOf((WebView) a.findViewById(R.id.sp_webView)).getLastLoadedUrl());

		a.findViewById(R.id.sp_rb2).performClick();
		ListView comments = a.findViewById(R.id.sp_pinglun);
		// sp_rb2 opens the comments tab, and the first page of comments is loaded on demand.
		await("comments", () -> comments.getAdapter().getCount() == 5);
		a.findViewById(R.id.add_more).performClick();
		await("more comments", () -> comments.getAdapter().getCount() == 7);
		a.findViewById(R.id.add_more).performClick();
		// A third add_more finds no more comments. It only toasts and adds no rows.
		assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quantityAndCartAsAGuestThenAMemberWithTheBadgeAndTheCartTab() {
		// Guests are told apart by the "flag" kept in the "tanghu" preferences. Seeding a cart row
		// with that flag and an empty uid gives the guest 4 goods already.
		String guest = context.getSharedPreferences("tanghu", Context.MODE_PRIVATE).getString("flag", "");
		server.store.table("carts").add(Map.of("id", "90", "uid", "", "flag", guest, "shopid", "4", "num", "4",
				"price", "15.90", "type", "1", "checked", "1"));
		ActivityController<ShangPinInfo> page = page("1");
		Activity a = page.get();
		await("badge", () -> text(a, R.id.shop_count).equals("4"));
		a.findViewById(R.id.sp_add).performClick();
		a.findViewById(R.id.sp_add).performClick();
		a.findViewById(R.id.sp_jian).performClick();
		// The quantity starts at 1, so two adds and one subtract leave 2.
		assertEquals("2", text(a, R.id.sp_num));
		a.findViewById(R.id.sure_add_gouwuche).performClick();
		// The badge adds the 2 new goods to the 4 already there: 6.
		await("guest's badge", () -> text(a, R.id.shop_count).equals("6"));
		assertEquals("添加购物车成功", ShadowToast.getTextOfLatestToast());
		// The guest's row is kept under the guest's flag, and its num is the quantity chosen.
		assertEquals("2", server.store.first("carts", "flag", guest, "shopid", "1").get("num"));

		loginAs("1"); // back from the login screen
		// Pausing and resuming stands for returning from the login screen, so the page picks up
		// the member's uid.
		page.pause().resume();
		a.findViewById(R.id.sp_add).performClick();
		a.findViewById(R.id.sure_add_gouwuche).performClick();
		await("member's badge", () -> text(a, R.id.shop_count).equals("3"));
		// A member's cart row is stored with an empty flag and is found by uid instead.
		assertEquals("", server.store.first("carts", "uid", "1").get("flag"));

		int[] tab = { -1 };
		// ToHome receives the tab index MainActivity should show. Capturing it proves that the
		// cart button asks for tab 3.
		MyApplication.ToHome = index -> tab[0] = index;
		a.findViewById(R.id.sure_gouwuche).performClick();
		assertEquals(MainActivity.class.getName(), started(a));
		assertEquals(3, tab[0]);
	}

	@Test
	public void favouritesNeedALoginAndAreKeptOnce() throws Exception {
		Activity guest = page("2").get();
		guest.findViewById(R.id.sp_star).performClick();
		// A guest tapping the star is sent to LoadingActivity instead of saving anything.
		assertEquals(LoadingActivity.class.getName(), started(guest));

		loginAs("1");
		Activity a = page("2").get();
		Thread.sleep(1100); // looked at for a while: the tap comes in a later second
		a.findViewById(R.id.sp_shoucang).performClick();
		// The first tap adds the row. The second tap, on sp_star, must find it and only report
		// that it is already saved.
		awaitToast("收藏成功！");
		assertNotNull(server.store.first("favourites", "uid", "1", "shopid", "2"));
		a.findViewById(R.id.sp_star).performClick();
		awaitToast("已收藏！");
	}

	@SuppressWarnings("unchecked")
	@Test
	public void buyNowNeedsALoginThenOpensTheOrderWithFreightAndCoupons() {
		Activity guest = page("1").get();
		guest.findViewById(R.id.sp_buy_now).performClick();
		assertEquals(LoadingActivity.class.getName(), started(guest));

		loginAs("1");
		Activity a = page("6").get();
		// A copy is kept because the page clears the same list after starting the order screen.
		List<ShopCarEntity> sent = new ArrayList<ShopCarEntity>(); // as the order screen gets it, before the page empties its list
		ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Intent intent) {
				sent.addAll((List<ShopCarEntity>) intent.getSerializableExtra("list_shops"));
				// Returning null leaves the start uninterrupted, so the intent is still recorded
				// for getNextStartedActivity.
				return null;
			}
		});
		a.findViewById(R.id.sp_add).performClick();
		// Two adds take the quantity from 1 to 3.
		a.findViewById(R.id.sp_add).performClick();
		a.findViewById(R.id.sp_buy_now).performClick();
		await("order screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(SureOrder.class.getName(), order.getComponent().getClassName());
		Bundle extras = order.getExtras();
		// paymoney is 3 × 9.90 = 29.7, written without trailing zeros, while yf is the freight
		// with two decimals.
		assertEquals("29.7", extras.getString("paymoney")); // 3 x 9.90, in cents
		assertEquals("10.00", extras.getString("yf"));
		// num is the number of goods lines in the order, 1 here, not the quantity, which travels
		// in the list.
		assertEquals("1", extras.getString("num"));
		assertTrue(extras.getBoolean("buy_now"));
		assertEquals("3", ((YouHui) extras.getSerializable("list")).list.get(0).id);
		assertEquals(1, sent.size());
		assertEquals("6", sent.get(0).shopid);
		assertEquals("9.90", sent.get(0).money);
		assertEquals("3", sent.get(0).num);
		// The order screen, built from the same intent, must show the amount it was given.
		assertEquals("￥29.7", text(Robolectric.buildActivity(SureOrder.class, order).setup().get(), R.id.sure_money1));
	}

	@Test
	public void aFlashSaleCountsDownAndClosesAtItsEnd() {
		// The sale end is set to the current time plus 3 seconds, cut to whole seconds, so it lies
		// 2 to 3 seconds ahead.
		server.store.first("goods", "id", "3").put("msend", LocalTime.now().plusSeconds(3).withNano(0).toString());
		Activity a = page("3").get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.shangpin_info_miaosha_lay).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		// With under ten seconds left, the countdown shows 00:00:0 followed by a single digit.
		assertTrue(text(a, R.id.shangpininfo_miaosha_text).startsWith("秒杀  (还剩00:00:0"));
		// Five seconds passes the end, so the page must toast and finish itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(a.isFinishing());
		assertEquals("该商品秒杀时间已结束", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesThroughTheSharePanel() {
		Activity a = page("1").get();
		a.findViewById(R.id.title1_right).performClick();
		View panel = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		// shareSucceeds makes the next share report success, so the success toast can be awaited.
		UMSocialService.shareSucceeds();
		panel.findViewById(R.id.weixinhaoyou).performClick();
		awaitToast("分享成功.");
		assertSame(SHARE_MEDIA.WEIXIN, UMSocialService.lastSharedPlatform);
		WeiXinShareContent shared = (WeiXinShareContent) UMSocialService.lastSharedMedia;
		assertEquals("碧根果", shared.title);
		// The shared link is built from the running server's port, so it points at the same goods
		// page the page itself loads.
		assertEquals("http://127.0.0.1:" + server.port() + "/app/goods_web.php?id=1", shared.targetUrl);
	}

	@Test
	public void theHistoryListsTheGoodsOpenedNewestFirstOnceEach() {
		page("1");
		page("2");
		// Opening goods 1 again must move it to the top rather than add a second row.
		page("1");
		Activity history = Robolectric.buildActivity(HistoryRecordActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) history.findViewById(R.id.his_listView)).getRefreshableView();
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(2, rows.getCount());
		View top = rows.getView(0, null, list), next = rows.getView(1, null, list);
		assertEquals("碧根果 奶油味 200克 ￥29.90", text(top, R.id.his_name) + " " + text(top, R.id.his_name2) + " " + text(top, R.id.his_money));
		assertEquals("夏威夷果 原味 250克 ￥35.00", text(next, R.id.his_name) + " " + text(next, R.id.his_name2) + " " + text(next, R.id.his_money));
	}
}
