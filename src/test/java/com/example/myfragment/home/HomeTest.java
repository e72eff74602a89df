/*
 * Tests the home tab of MainActivity and the screens it opens, against the test server's data.
 * home() waits for the banner carousel's adapter. page() picks a carousel page by its laid-out
 * position. started() and follow() check and then build the next screen from the intent that was
 * actually sent. Each test follows one route: a banner or button, the intent it starts, and that
 * screen's loaded content, coupon claims or countdown. Coupon and favourite steps switch users
 * with loginAs and check rows in server.store.
 */
package com.example.myfragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.myfragment.R;
import com.example.myfragment.ShopTestCase;
import com.example.myfragment.activity.AdWebViewActivity;
import com.example.myfragment.activity.LoadingActivity;
import com.example.myfragment.activity.MainActivity;
import com.example.myfragment.activity.MiaoShaActivity;
import com.example.myfragment.activity.ShangPinInfo;
import com.example.myfragment.activity.TodaySaleActivity;
import com.example.myfragment.activity.YouHuiHDActivity;
import com.example.myfragment.activity.YouhuiquanActivity;
import com.example.myfragment.activity.ZhuanTiHDActivity;
import com.example.myfragment.activity.ZhuanTiJJActivity;
import com.example.myfragment.network.NetInterface;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home tab and the screens it opens, against the shop server replacement. */
public class HomeTest extends ShopTestCase {

	/** The app with its home tab shown and filled from index.php. */
	private MainActivity home() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
		// The adapter is set only once index.php has answered, so a null adapter means the home
		// data is not in yet.
		await("home page", () -> pager.getAdapter() != null);
		return main;
	}

	/** The carousel's page at a pager position (0 and the last are loop copies). */
	private static View page(ViewPager pager, int position) {
		// Paging without smooth scrolling, followed by an idle, lays the chosen page and its
		// neighbours out in one step.
		pager.setCurrentItem(position, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// ViewPager does not keep its children in position order. A page is found by its left
			// edge, which is position × pager width, e.g. position 2 in a 480 px pager starts at
			// 960.
			if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		// Reached when the page was not laid out, for example when the pager has no width or the
		// position is beyond the neighbours kept.
		throw new AssertionError("no page " + position);
	}

	/** The intent of the screen the last one started, checked to be that screen's. */
	private static Intent started(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The screen the last one started, started with its intent. */
	private static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// Building the screen from the started intent means it receives exactly the extras the
		// source sent.
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	@Test
	public void homeTabShowsBannersAndModulesAndOpensWhatTheirTypeNames() {
		MainActivity main = home();
		ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
		// Four banners plus one loop copy at each end make 6 pages, while the dots count only the
		// real four.
		assertEquals(4 + 2, pager.getAdapter().getCount());
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.ll_dian)).getChildCount());

		// Position 2 is the second real banner, whose type opens a topic intro for topic 1.
		page(pager, 2).performClick();
		assertEquals("1", started(main, ZhuanTiJJActivity.class).getStringExtra("t_id"));

		main.findViewById(R.id.home_youhui).performClick();
		started(main, YouHuiHDActivity.class);
		main.findViewById(R.id.home_miaosha).performClick();
		started(main, MiaoShaActivity.class);
		main.findViewById(R.id.home_tejia).performClick();
		started(main, TodaySaleActivity.class);
		List<Integer> tabs = new ArrayList<Integer>();
		// ON_CHANG_FRAGMENT receives the tab index requested. Recording every call checks all
		// three buttons in order: search 2, category 1, search box 2.
		MainActivity.ON_CHANG_FRAGMENT = tabs::add;
		main.findViewById(R.id.home_sousuo).performClick();
		main.findViewById(R.id.home_fenlei).performClick();
		main.findViewById(R.id.homepage_search_lay).performClick();
		assertEquals(List.of(2, 1, 2), tabs);

		main.findViewById(R.id.title2_right).performClick();
		// title2_right starts a dial intent and not a screen, so only its action and data are
		// checked.
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void claimingACouponFromTheHomeTabNeedsALoginAndWorksOnce() {
		MainActivity main = home();
		// Position 3 is the third real banner, which claims coupon 1.
		View coupon = page((ViewPager) main.findViewById(R.id.mViewPager), 3);
		coupon.performClick();
		// As a guest the claim only toasts and sends nothing.
		assertEquals("请登录后再领取优惠券", ShadowToast.getTextOfLatestToast());

		loginAs("2");
		coupon.performClick();
		awaitToast("领取成功");
		// A claimed coupon is stored for the user with state "1". A second claim must be refused
		// with the already-claimed toast.
		assertNotNull(server.store.first("user_coupons", "uid", "2", "cid", "1", "state", "1"));
		coupon.performClick();
		awaitToast("您已领取过该优惠券");
	}

	@Test
	public void webPageShowsItsTitleGoesBackSharesAndItsScriptOpensScreens() throws Exception {
		MainActivity main = home();
		// 大转盘 (type 2)
		page((ViewPager) main.findViewById(R.id.mViewPager), 4).performClick();
		AdWebViewActivity web = follow(main, AdWebViewActivity.class);
		assertEquals("大转盘", text(web.getWindow().getDecorView(), R.id.title1_text));
		WebView webView = (WebView) web.findViewById(R.id.myWebView);
		String first = NetInterface.imghead + "app/page.php?id=2";
		assertEquals(first, shadowOf(webView).getLastLoadedUrl());

		// a link opens inside; Back goes back to the first page (pages load here without fetching)
		shadowOf(webView).pushEntryToHistory(first);
		// A relative link is treated as the shop's own and is loaded in this WebView rather than
		// handed elsewhere.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "/app/page.php?id=5");
		assertEquals("/app/page.php?id=5", shadowOf(webView).getLastLoadedUrl());
		shadowOf(webView).pushEntryToHistory("/app/page.php?id=5");
		// Back must be used to go back a page, so onKeyDown returns true and the screen stays
		// open.
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(first, webView.getOriginalUrl());

		// the share panel hands the page to WeChat
		web.findViewById(R.id.title1_right).performClick();
		PopupWindow panel = shadowOf(web.getApplication()).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		UMSocialService.shareSucceeds();
		panel.getContentView().findViewById(R.id.weixinhaoyou).performClick();
		awaitToast("分享成功.");
		// The share panel closes once the share is made.
		assertFalse(panel.isShowing());
		assertEquals(SHARE_MEDIA.WEIXIN, UMSocialService.lastSharedPlatform);
		WeiXinShareContent shared = (WeiXinShareContent) UMSocialService.lastSharedMedia;
		assertEquals("大转盘", shared.title);
		// The shared link is the page's first address, not the link visited later.
		assertEquals(first, shared.targetUrl);

		// the page's script: visible to pages, and it follows the jump table
		AdWebViewActivity.JavaScriptinterface js = (AdWebViewActivity.JavaScriptinterface) shadowOf(webView).getJavascriptInterface("android");
		// Android only lets page scripts call methods that carry @JavascriptInterface, so the
		// annotation is checked as well as the method itself.
		assertNotNull(js.getClass().getMethod("showToast", String.class, String.class, String.class, String.class)
				.getAnnotation(JavascriptInterface.class));
		// The first argument is the jump type. Type 1 opens another web page, titled 刮刮卡, with the
		// third argument as its address.
		js.showToast("1", "", "/app/page.php?id=6", "");
		Intent card = started(web, AdWebViewActivity.class);
		assertEquals("刮刮卡", card.getStringExtra("title"));
		assertEquals("/app/page.php?id=6", card.getStringExtra("linkurl"));
		// Type 3 opens a topic by id, type 19 opens a goods page, and type 15, after login, claims
		// the coupon with that id.
		js.showToast("3", "1", "", "");
		assertEquals("1", started(web, ZhuanTiHDActivity.class).getStringExtra("t_id"));
		js.showToast("19", "5", "", "");
		assertEquals("5", started(web, ShangPinInfo.class).getStringExtra("shopid"));
		loginAs("2");
		js.showToast("15", "2", "", "");
		awaitToast("领取成功");
	}

	@Test
	public void topicIntroShowsPictureCouponsAndTextAndOpensTheTopic() {
		loginAs("1");
		MainActivity main = home();
		page((ViewPager) main.findViewById(R.id.mViewPager), 2).performClick();
		ZhuanTiJJActivity intro = follow(main, ZhuanTiJJActivity.class);
		View root = intro.getWindow().getDecorView();
		// The title is filled from the topic answer, so it is awaited rather than read at once.
		await("topic", () -> text(root, R.id.title1_text).equals("春季专题"));
		assertEquals(NetInterface.imghead2 + "/app/page.php?id=4",
				shadowOf((WebView) intro.findViewById(R.id.ztjj_content)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, intro.findViewById(R.id.yhq_lay).getVisibility());
		assertEquals(View.VISIBLE, intro.findViewById(R.id.ztjj_two_img).getVisibility());
		// the second picture shows the server's, which the loader keeps under its address
		ImageView second = (ImageView) intro.findViewById(R.id.ztjj_two_img);
		await("the second picture", () -> {
			// The image loader's memory cache keys start with the image address followed by a size
			// suffix, so keys are matched by prefix. The drawable must hold that very bitmap,
			// compared by identity.
			for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
				if (key.startsWith(NetInterface.imghead + "img/topic1b.png")
						&& ((BitmapDrawable) second.getDrawable()).getBitmap() == ImageLoader.getInstance().getMemoryCache().get(key)) {
					return true;
				}
			}
			return false;
		});

		intro.findViewById(R.id.one_yhq).performClick();
		// User 1 already holds the first coupon, so only the second claim succeeds.
		awaitToast("您已领取过该优惠券");
		intro.findViewById(R.id.two_yhq).performClick();
		awaitToast("领取成功");

		intro.findViewById(R.id.ztjj_tijiao).performClick();
		assertEquals("1", started(intro, ZhuanTiHDActivity.class).getStringExtra("t_id"));
	}

	@Test
	public void homePageFailingAfterTheAppClosedOnlySaysSo() {
		server.failing.add("index.php");
		// The screen is created and started but never resumed, then destroyed before index.php's
		// failure arrives. The toast must still appear.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start();
		main.stop().destroy();
		awaitToast("请检查你的网络");
	}

	@Test
	public void hotWordsFailingClosesTheProgressDialog() {
		server.failing.add("rs_log.php");
		MainActivity main = home();
		main.findViewById(R.id.image3).performClick();
		awaitToast("请检查你的网络");
		// The progress dialog opened for the hot words must be dismissed on failure, not left
		// showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void hotWordsFailingAfterTheAppClosedOnlySaysSo() {
		server.failing.add("rs_log.php");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.image3).performClick();
		// Running the transaction attaches the search fragment, so rs_log.php is requested before
		// the activity is destroyed.
		main.get().getFragmentManager().executePendingTransactions();
		main.pause().stop().destroy();
		awaitToast("请检查你的网络");
	}

	@Test
	public void keysOtherThanBackReachTheDefaultHandling() {
		MainActivity main = home();
		// Volume up must fall through to default handling, which returns false here, while back is
		// consumed.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void webPageOpensOnlyTheShopsOwnLinksInside() {
		MainActivity main = home();
		page((ViewPager) main.findViewById(R.id.mViewPager), 4).performClick();
		AdWebViewActivity web = follow(main, AdWebViewActivity.class);
		WebView webView = (WebView) web.findViewById(R.id.myWebView);
		String own = NetInterface.imghead + "app/page.php?id=5";
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, own);
		assertEquals(own, shadowOf(webView).getLastLoadedUrl());
		// A link to another host must not be loaded inside, so the last loaded address stays the
		// shop's own page.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/page.html");
		assertEquals(own, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void topicIntroWithOneCouponShowsTheTopic() {
		// With the topic cleared from coupons 2 and 3, the intro has a single coupon, and it must
		// still show the topic and let it be claimed.
		server.store.first("coupons", "id", "2").put("topic", "");
		server.store.first("coupons", "id", "3").put("topic", "");
		loginAs("2");
		Intent intent = new Intent(context, ZhuanTiJJActivity.class).putExtra("t_id", "1");
		ZhuanTiJJActivity intro = Robolectric.buildActivity(ZhuanTiJJActivity.class, intent).setup().get();
		View root = intro.getWindow().getDecorView();
		await("topic", () -> text(root, R.id.title1_text).equals("春季专题"));
		assertEquals(NetInterface.imghead2 + "/app/page.php?id=4",
				shadowOf((WebView) intro.findViewById(R.id.ztjj_content)).getLastLoadedUrl());
		intro.findViewById(R.id.one_yhq).performClick();
		awaitToast("领取成功");
	}

	@Test
	public void topicShowsItsCarouselCouponsAndGoodsByGroup() {
		loginAs("2");
		Intent intent = new Intent(context, ZhuanTiHDActivity.class).putExtra("t_id", "1");
		ZhuanTiHDActivity topic = Robolectric.buildActivity(ZhuanTiHDActivity.class, intent).setup().get();
		// The ListView inside the pull-to-refresh view is reached through its android.R.id.list
		// id, and its adapter is wrapped for the header.
		ListView list = (ListView) topic.findViewById(R.id.pull_refresh_list).findViewById(android.R.id.list);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		await("topic goods", () -> adapter.getWrappedAdapter().getCount() == 2);
		await("topic pictures", () -> ((ViewPager) topic.findViewById(R.id.zthd_viewpager)).getAdapter() != null);
		assertEquals(2, ((ViewPager) topic.findViewById(R.id.zthd_viewpager)).getAdapter().getCount());
		// zthd_three_yhq is shown only while the topic has a third coupon.
		assertEquals(View.VISIBLE, topic.findViewById(R.id.zthd_three_yhq).getVisibility());

		topic.findViewById(R.id.zthd_three_yhq).performClick();
		awaitToast("领取成功");

		// second group: goods 6 and 7, left and right
		View row = adapter.getWrappedAdapter().getView(1, null, list);
		ViewGroup right = (ViewGroup) row.findViewById(R.id.zthd_item_right);
		assertEquals("苹果汁", text(right, R.id.shop_one_text));
		right.getChildAt(0).performClick();
		assertEquals("7", started(topic, ShangPinInfo.class).getStringExtra("shopid"));
	}

	@Test
	public void specialsListTheSpecialOffersAsListOrGrid() {
		TodaySaleActivity sale = Robolectric.buildActivity(TodaySaleActivity.class).setup().get();
		ListView list = (ListView) sale.findViewById(R.id.today_listView);
		await("specials", () -> list.getAdapter().getCount() == 2);
		// Each special shows its new price and its old price.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("夹心饼干", text(first, R.id.name));
		assertEquals("￥19.90", text(first, R.id.newMoney));
		assertEquals("￥22.00", text(first, R.id.oldMoney));

		sale.findViewById(R.id.today1_right).performClick();
		// today1_right swaps the list for the grid.
		assertEquals(View.GONE, list.getVisibility());
		GridView grid = (GridView) sale.findViewById(R.id.today_gridView);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The idle lays the grid out, so that getChildAt(1) has a view to pass with the click.
		shadowOf(Looper.getMainLooper()).idle();
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("7", started(sale, ShangPinInfo.class).getStringExtra("shopid"));
	}

	@Test
	public void flashSaleShowsSessionsWithACountdownAndTheirGoods() {
		// session 2 starts in the last second of the day: soon
		server.store.first("flashsales", "id", "2").put("start", "23:59:59");
		MiaoShaActivity sale = Robolectric.buildActivity(MiaoShaActivity.class).setup().get();
		View root = sale.getWindow().getDecorView();
		ListView list = (ListView) sale.findViewById(R.id.miaosha_listView);
		await("flash sale goods", () -> list.getAdapter().getCount() == 2);
		assertEquals("全天场", text(root, R.id.btn11));
		// btn33 is hidden because there are only two sessions to show.
		assertEquals(View.GONE, sale.findViewById(R.id.btn33).getVisibility());
		assertEquals("抢购中", text(root, R.id.miaosha_qiang));
		// The countdown must fall by about 3 seconds over 3 seconds of idling. A one-second margin
		// allows for the tick boundary.
		long left = secondsLeft(root);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(left - 3, secondsLeft(root), 1);

		sale.findViewById(R.id.btn22).performClick();
		assertEquals("即将开始", text(root, R.id.miaosha_qiang));
		await("session 2 goods", () -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Session 2's single goods opens goods 8.
		assertEquals("8", started(sale, ShangPinInfo.class).getStringExtra("shopid"));
	}

	private static long secondsLeft(View root) {
		// Reads the hours, minutes and seconds fields as one total, e.g. 01:02:03 gives 3600 + 120
		// + 3 = 3723.
		return Long.parseLong(text(root, R.id.miaosha_time1)) * 3600 + Long.parseLong(text(root, R.id.miaosha_time2)) * 60
				+ Long.parseLong(text(root, R.id.miaosha_time3));
	}

	@Test
	public void promotionsFollowTheJumpTable() {
		YouHuiHDActivity promo = Robolectric.buildActivity(YouHuiHDActivity.class).setup().get();
		ListView list = (ListView) promo.findViewById(R.id.yhhd_list);
		// The list holds one row more than the three promotions, and rows 1 and 2 are the first
		// two promotions.
		await("promotions", () -> list.getAdapter().getCount() == 1 + 3);
		ViewPager pager = (ViewPager) promo.findViewById(R.id.m_ViewPager);
		// One promotion picture, whose click opens topic 1.
		assertEquals(1, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		assertEquals("1", started(promo, ZhuanTiHDActivity.class).getStringExtra("t_id"));
		list.performItemClick(null, 1, 1);
		started(promo, YouhuiquanActivity.class);
		list.performItemClick(null, 2, 2);
		assertEquals("1", started(promo, ZhuanTiJJActivity.class).getStringExtra("t_id"));
	}

	@Test
	public void myCouponsNeedALoginAndShowUnusedThenUsedAndExpired() {
		YouhuiquanActivity guest = Robolectric.buildActivity(YouhuiquanActivity.class).setup().get();
		started(guest, LoadingActivity.class);
		// A guest is sent to LoadingActivity, and the coupon screen closes itself.
		assertTrue(guest.isFinishing());

		loginAs("1");
		YouhuiquanActivity mine = Robolectric.buildActivity(YouhuiquanActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.listView);
		await("coupons", () -> list.getAdapter().getCount() == 1);
		View unused = list.getAdapter().getView(0, null, list);
		assertEquals("无门槛5元", text(unused, R.id.youhui_name));
		assertEquals("￥5", text(unused, R.id.youhui_money));
		// btn3 switches to used and expired coupons, which are already loaded, so the count
		// changes at once without waiting.
		mine.findViewById(R.id.btn3).performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("满100减10", text(list.getAdapter().getView(0, null, list), R.id.youhui_name));
	}
}
