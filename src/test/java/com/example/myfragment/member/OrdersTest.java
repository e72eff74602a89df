/*
 * Exercises my orders, the order details and the review screen against the test server. openOrders
 * logs in, starts the orders screen on a tab given as its default extra, and waits for the rows.
 * tab switches tabs the same way, and details taps a row and builds the details screen from the
 * intent the tap started. The controller, screen, pull list and inner list are fields, so these
 * helpers and each test share them. Tests read order states back from the server store to check
 * what their clicks changed, and adapter counts are rows plus 2 for the pull list's header and
 * footer.
 */
package com.example.myfragment.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.myfragment.R;
import com.example.myfragment.activity.MainActivity;
import com.example.myfragment.activity.MyOrderActivity;
import com.example.myfragment.activity.OrderInfosActivity;
import com.example.myfragment.activity.PingjiaActivity;
import com.example.myfragment.activity.ShouYinActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** My orders by state, the order details, and reviewing a purchase. */
public class OrdersTest extends MemberCase {

	/**
	 * Kept so tests can pause and resume the same screen, after which it fetches its list again.
	 */
	private ActivityController<MyOrderActivity> controller;
	private Activity orders;
	private PullToRefreshListView pull;
	private ListView list;

	/** Opens my orders as the member centre does, on the given tab, and waits for its rows. */
	private void openOrders(String tab, int rows) {
		loginAs("1");
		// The tab is passed as a string extra, the same default extra the member centre's entries
		// carry.
		controller = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("default", tab)).setup();
		orders = controller.get();
		pull = (PullToRefreshListView) orders.findViewById(R.id.myorder_list);
		list = pull.getRefreshableView();
		// The count includes the pull header and footer, so one order waits for a count of 3.
		await(rows + " orders", () -> list.getAdapter().getCount() == rows + 2);
	}

	private void tab(int button, int rows) {
		orders.findViewById(button).performClick();
		await(rows + " orders", () -> list.getAdapter().getCount() == rows + 2);
	}

	/**
	 * Returns the stored state of an order. Tests compare it with codes such as 5 after a cancel
	 * and 3 after receipt.
	 */
	private String state(String id) {
		return server.store.first("orders", "id", id).get("state");
	}

	@Test
	public void eachTabShowsItsOrdersWithItsButtons() {
		openOrders("1", 1);
		// On the first tab an order row shows name, unit price, quantity, total and a pay button,
		// and its cancel link is visible.
		View r = row(list, 1);
		assertEquals("碧根果 ￥29.90 x2 ￥59.80 付款", text(r, R.id.myorder_item_title1) + " " + text(r, R.id.myorder_item_price)
				+ " " + text(r, R.id.myorder_item_num) + " " + text(r, R.id.myorder_item_allmoney) + " "
				+ text(r, R.id.myorder_item_btntext));
		assertEquals(View.VISIBLE, r.findViewById(R.id.myorder_item_qxdd).getVisibility());

		// The second tab hides the main button but keeps cancel. The third tab shows confirm
		// receipt and removes cancel entirely with GONE.
		tab(R.id.btn2, 1);
		r = row(list, 1);
		assertEquals("苏打饼干", text(r, R.id.myorder_item_title1));
		assertEquals(View.INVISIBLE, r.findViewById(R.id.myorder_item_btntext).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.myorder_item_qxdd).getVisibility());

		tab(R.id.btn3, 1);
		r = row(list, 1);
		assertEquals("橙汁 确认收货", text(r, R.id.myorder_item_title1) + " " + text(r, R.id.myorder_item_btntext));
		assertEquals(View.GONE, r.findViewById(R.id.myorder_item_qxdd).getVisibility());

		// 待评价和已完成，新的在前
		tab(R.id.btn4, 2);
		assertEquals("夹心饼干 已评价", text(row(list, 1), R.id.myorder_item_title1) + " " + text(row(list, 1), R.id.myorder_item_btntext));
		assertEquals("夏威夷果 评价", text(row(list, 2), R.id.myorder_item_title1) + " " + text(row(list, 2), R.id.myorder_item_btntext));
	}

	@Test
	public void pagesOnPullUp() throws Exception {
		// Twelve more unpaid orders plus the one from the start make 13 on the first tab, and the
		// first page holds 10.
		for (int i = 1; i <= 12; i++) {
			server.store.table("orders").add(new HashMap<String, String>(Map.of("id", String.valueOf(1000 + i),
					"order_num", "P" + i, "uid", "1", "state", "0", "money", "1.00", "addtime", "2027-02-01")));
		}
		openOrders("1", 10);
		// The first pull-up loads the last 3. The second finds none and says so by toast.
		pullUp(pull);
		await("the second page", () -> list.getAdapter().getCount() == 13 + 2);
		pullUp(pull);
		assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payCancelAndConfirmFromTheList() {
		openOrders("1", 1);
		// Pay opens the checkout with the order number, price and id as string extras.
		row(list, 1).findViewById(R.id.myorder_item_btntext).performClick();
		Intent pay = shadowOf(orders).getNextStartedActivity();
		assertEquals(ShouYinActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("202701010901 59.80 901", pay.getStringExtra("ordernum") + " " + pay.getStringExtra("orderprice") + " "
				+ pay.getStringExtra("id"));

		// Cancelling reloads the list, which is then empty, and sets the stored state to 5.
		row(list, 1).findViewById(R.id.myorder_item_qxdd).performClick();
		await("the cancel", () -> list.getAdapter().getCount() == 2);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals("5", state("901"));

		// 会员卡付过款的订单取消后钱退回余额
		tab(R.id.btn2, 1);
		// The refund is checked in member 1's stored balance, not on screen.
		row(list, 1).findViewById(R.id.myorder_item_qxdd).performClick();
		await("the refund", () -> list.getAdapter().getCount() == 2);
		assertEquals("5", state("902"));
		assertEquals("215.90", server.store.first("users", "id", "1").get("money"));

		tab(R.id.btn3, 1);
		// On the third tab the main button confirms receipt, which moves order 903 to state 3 and
		// off this tab.
		row(list, 1).findViewById(R.id.myorder_item_btntext).performClick();
		await("the receipt", () -> list.getAdapter().getCount() == 2);
		assertEquals("3", state("903"));
	}

	@Test
	public void reviewFromTheListShowsOnTheGoodsComments() {
		openOrders("1", 1);
		tab(R.id.btn4, 2);
		// Row 2 is the order not yet reviewed. Its button starts the review screen, which is then
		// built from that intent.
		row(list, 2).findViewById(R.id.myorder_item_btntext).performClick();
		Intent started = shadowOf(orders).getNextStartedActivity();
		Activity review = Robolectric.buildActivity(PingjiaActivity.class, started).setup().get();
		assertEquals("夏威夷果 ￥35.00", text(review, R.id.pingjia_name) + " " + text(review, R.id.pingjia_price));
		review.findViewById(R.id.pingjia_tijiao).performClick();
		// An empty review is refused with a toast.
		assertEquals("对不起，评论不能为空！", ShadowToast.getTextOfLatestToast());

		((EditText) review.findViewById(R.id.pingjia_advice)).setText("果仁饱满 & 新鲜");
		review.findViewById(R.id.pingjia_tijiao).performClick();
		// The screen finishes once the server accepts the review.
		await("the review", review::isFinishing);
		// The comment is stored under the goods' shopid, with the member's id, name and avatar
		// path, a rating of 5.0 and the order number.
		Map<String, String> c = server.store.first("comments", "shopid", "2");
		assertEquals("1 小明 果仁饱满 & 新鲜 img/head1.png 5.0 202701040904", c.get("uid") + " " + c.get("username") + " "
				+ c.get("content") + " " + c.get("imgurl") + " " + c.get("allstar") + " " + c.get("order_num"));
		// 另一件还没评，订单仍待评价；列表重新取回时先显示没评的那件
		assertEquals("3", state("904"));
		// Pausing and resuming refetches the list. A count of 4 means two rows, and row 2 now
		// offers the review for the other item of order 904.
		controller.pause().resume();
		await("the list again", () -> list.getAdapter().getCount() == 4);
		assertEquals("苹果汁 评价", text(row(list, 2), R.id.myorder_item_title1) + " " + text(row(list, 2), R.id.myorder_item_btntext));
	}

	@Test
	public void aTabOpenedOfflineShowsNoneOfTheLastTabsOrders() {
		openOrders("1", 1);
		// Laying the list out first gives it a child view for the order, so a stale row would show
		// if the failed tab switch kept it.
		row(list, 1); // the list as it shows its order
		offline();
		// Switching tab while offline shows the network toast.
		orders.findViewById(R.id.btn2).performClick();
		assertEquals("请检查你的网络", ShadowToast.getTextOfLatestToast());
		// The drag makes the list lay itself out again from its adapter. Two children, only the
		// header and footer, means no row of the previous tab survives.
		fingerDragUp(list);
		assertEquals(2, list.getChildCount()); // the pull header and footer, no order
	}

	@Test
	public void theTabMarkStaysUnderTheChosenTabWhenTheListLoads() {
		openOrders("1", 1);
		View mark = orders.findViewById(R.id.img1);
		orders.findViewById(R.id.btn3).performClick();
		// Idling the main looper for 500 ms lets the mark finish its slide before its position is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the mark slides to the third tab
		int left = mark.getLeft();
		assertTrue(left > 0);
		await("1 orders", () -> list.getAdapter().getCount() == 3);
		// A fresh measure and layout of the mark's parent acts as the next layout pass after the
		// list loads. The mark must keep the left it slid to.
		View bar = (View) mark.getParent(); // its next layout pass
		bar.forceLayout();
		bar.measure(View.MeasureSpec.makeMeasureSpec(bar.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(bar.getHeight(), View.MeasureSpec.EXACTLY));
		bar.layout(bar.getLeft(), bar.getTop(), bar.getRight(), bar.getBottom());
		assertEquals(left, mark.getLeft());
	}

	@Test
	public void aReviewThatFailsToSendSaysSoAndUnblocksTheScreen() {
		openOrders("1", 1);
		tab(R.id.btn4, 2);
		row(list, 2).findViewById(R.id.myorder_item_btntext).performClick();
		Activity review = Robolectric.buildActivity(PingjiaActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
		// Only the review endpoint fails, so the screen opens and loads normally first.
		server.failing.add("user_pjsp.php");
		((EditText) review.findViewById(R.id.pingjia_advice)).setText("很好");
		review.findViewById(R.id.pingjia_tijiao).performClick();
		awaitToast("请检查你的网络");
		// After the failure the latest dialog must be hidden and the review screen left open.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing() && !review.isFinishing());
	}

	/** A finger dragging the list up by 200 px. */
	private static void fingerDragUp(View view) {
		// All events share one down time, and each later event is 20 ms on, at x 100.
		long t = SystemClock.uptimeMillis();
		// Each pair is an action and a y value. y runs from 250 down to 50, a 200 px drag upward.
		int[][] events = { { MotionEvent.ACTION_DOWN, 250 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 120 }, { MotionEvent.ACTION_MOVE, 50 }, { MotionEvent.ACTION_UP, 50 } };
		for (int i = 0; i < events.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, events[i][0], 100, events[i][1], 0));
		}
	}

	/** Opens the details of a row of the current tab as a tap does, and waits for them. */
	private Activity details(int position) {
		// Consumes the intent the tap started and builds the details screen from it. Waiting for
		// the order number makes sure the details from the server have arrived.
		tapRow(list, position);
		Intent started = shadowOf(orders).getNextStartedActivity();
		Activity details = Robolectric.buildActivity(OrderInfosActivity.class, started).setup().get();
		await("the details", () -> !text(details, R.id.orderinfo_ordernum).isEmpty());
		return details;
	}

	@Test
	public void detailsOfAnOrderToPay() {
		openOrders("1", 1);
		Activity details = details(1);
		// An order awaiting payment shows its state, consignee, phone, address, order number, time
		// and amount due.
		assertEquals("等待付款 小明 13800000001 山西省忻州市忻府区和平街1号 202701010901 2027-01-01 09:01:00 ￥59.80",
				text(details, R.id.ddxq_state_text) + " " + text(details, R.id.orderinfo_name) + " "
						+ text(details, R.id.orderinfo_tel) + " " + text(details, R.id.orderinfo_address) + " "
						+ text(details, R.id.orderinfo_ordernum) + " " + text(details, R.id.orderinfo_dealtime) + " "
						+ text(details, R.id.oderinfo_ssk_money));
		// Position 0 is the order's first item. For an unpaid order its per-item review button is
		// hidden.
		View item = row((ListView) details.findViewById(R.id.ddxq_list), 0);
		assertEquals("碧根果 ￥ 29.90 x 2", text(item, R.id.ddxq_item_title) + " " + text(item, R.id.ddxq_item_price) + " "
				+ text(item, R.id.ddxq_item_num));
		assertEquals(View.GONE, item.findViewById(R.id.ddxq_item_btn).getVisibility());

		// The pay button in the details sends the same extras as the list's pay button.
		details.findViewById(R.id.oderinfo_btn).performClick();
		Intent pay = shadowOf(details).getNextStartedActivity();
		assertEquals(ShouYinActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("202701010901 59.80 901", pay.getStringExtra("ordernum") + " " + pay.getStringExtra("orderprice") + " "
				+ pay.getStringExtra("id"));

		// Cancelling from the details finishes the screen and sets state 5, as the list's cancel
		// does.
		details.findViewById(R.id.orderinfo_delete_btn).performClick();
		await("the cancel", details::isFinishing);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals("5", state("901"));
	}

	@Test
	public void detailsFollowTheTabsState() {
		// Opened on tab 2, the details hide the main button but keep cancel visible.
		openOrders("2", 1);
		Activity details = details(1);
		assertEquals("等待发货", text(details, R.id.ddxq_state_text));
		assertEquals(View.INVISIBLE, details.findViewById(R.id.oderinfo_btn).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.orderinfo_delete_btn).getVisibility());

		// On tab 3 the main button confirms receipt and cancel is gone. Confirming moves 903 to
		// state 3, which puts it on tab 4.
		tab(R.id.btn3, 1);
		details = details(1);
		assertEquals("等待签收 确认收货", text(details, R.id.ddxq_state_text) + " " + text(details, R.id.oderinfo_btn));
		assertEquals(View.GONE, details.findViewById(R.id.orderinfo_delete_btn).getVisibility());
		details.findViewById(R.id.oderinfo_btn).performClick();
		await("the receipt", details::isFinishing);
		assertEquals("签收成功", ShadowToast.getTextOfLatestToast());
		assertEquals("3", state("903"));

		// Tab 4 now holds three orders including 903. Position 2 is order 904, whose items can be
		// reviewed.
		tab(R.id.btn4, 3);
		details = details(2);
		assertEquals("交易成功", text(details, R.id.ddxq_state_text));
		assertEquals(View.INVISIBLE, details.findViewById(R.id.oderinfo_btn).getVisibility());
		ListView items = (ListView) details.findViewById(R.id.ddxq_list);
		assertEquals("评价", text(row(items, 1), R.id.ddxq_item_btn));
		// Reviewing an item passes its shopid and the order number, and tapping the item itself
		// starts a screen with the same shopid.
		row(items, 1).findViewById(R.id.ddxq_item_btn).performClick();
		Intent review = shadowOf(details).getNextStartedActivity();
		assertEquals(PingjiaActivity.class.getName(), review.getComponent().getClassName());
		assertEquals("7 202701040904", review.getStringExtra("shopid") + " " + review.getStringExtra("order_num"));
		tapRow(items, 1);
		assertEquals("7", shadowOf(details).getNextStartedActivity().getStringExtra("shopid"));
	}

	@Test
	public void backToTheHomeTabClosesTheShoppingScreens() {
		loginAs("1");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Switches main to the member tab, so the test can check that going home switches it back.
		main.findViewById(R.id.image5).performClick();
		openOrders("1", 1);
		Activity details = details(1);
		// The back-home button finishes both the details and the orders screens but leaves main
		// open, with its first tab icon set to bot01.
		details.findViewById(R.id.orderinfo_bacy_shouye).performClick();
		assertTrue(details.isFinishing() && orders.isFinishing() && !main.isFinishing());
		assertEquals(R.drawable.bot01, shadowOf(((ImageView) main.findViewById(R.id.image1)).getDrawable()).getCreatedFromResId());
	}
}
