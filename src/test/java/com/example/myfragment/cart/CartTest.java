/*
 * Drives the cart tab of MainActivity and the SureOrder confirmation screen through Robolectric,
 * checking both what the screens show and the rows left in server.store. Cart tests put lines in
 * place with cartLine, open the tab with cartTab and wait with awaitTotal, because loading and
 * every change go through asynchronous requests. Totals can only be trusted once the shown total
 * has caught up. Checkout extras are read from started, the copies taken at start time. Order
 * tests build SureOrder from checkout() and drive its coupon, promo-code and invoice dialogs
 * through the helpers at the bottom.
 */
package com.example.myfragment.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.myfragment.R;
import com.example.myfragment.activity.AddressListActivity;
import com.example.myfragment.activity.HorizontalListView;
import com.example.myfragment.activity.LoadingActivity;
import com.example.myfragment.activity.MainActivity;
import com.example.myfragment.activity.OrderInfosActivity;
import com.example.myfragment.activity.ShangPinInfo;
import com.example.myfragment.activity.SureOrder;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.MaybeLikeEntity;
import com.example.myfragment.entity.ShopCarEntity;
import com.example.myfragment.entity.YouHui;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class CartTest extends CartTestCase {

	/** The cart's own rows, without the pull-to-refresh header. */
	private static ListAdapter rows(MainActivity main) {
		// The cast relies on the inner ListView's adapter being a HeaderViewListAdapter.
		// Unwrapping it keeps the pull-to-refresh header out of the positions, so position 0 is
		// the first cart line.
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.gouwu_listView)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View row(MainActivity main, int position) {
		// A null convertView makes the adapter build a fresh row from its current data, so each
		// call shows the latest state. Clicks on the returned view run the listeners the adapter
		// attached while building it.
		return rows(main).getView(position, null, null);
	}

	/** The count the cart last sent to the badges. */
	private int badge() {
		// Walks the recorded broadcasts from newest to oldest so the latest shopcount wins.
		// Returns -1 when none was sent or it has no num extra.
		List<Intent> sent = shadowOf((Application) context).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ("shopcount".equals(sent.get(i).getAction())) {
				return sent.get(i).getIntExtra("num", -1);
			}
		}
		return -1;
	}

	@Test
	public void cartFailingAfterTheAppClosedOnlySaysSo() {
		// The tab tap and executePendingTransactions both happen before the destroy. That way the
		// cart fragment is attached and its failing list request is under way when the activity
		// goes away. The network toast is the only outcome expected.
		loginAs("1");
		server.failing.add("shopcart_list.php");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.image4).performClick();
		main.get().getFragmentManager().executePendingTransactions();
		main.pause().stop().destroy();
		awaitToast("请检查你的网络");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aPullDownWhoseGoodsStripFailsLeavesNoneOfTheOldGoodsToTap() throws Exception {
		loginAs("1");
		// Member 1, goods 1, quantity 2 at 29.90, ticked: 2 x 29.90 = 59.80.
		cartLine("1", "1", "", "1", "2", "29.90", "1");
		MainActivity main = cartTab();
		awaitTotal(main, "59.80");
		HorizontalListView strip = (HorizontalListView) main.findViewById(R.id.horizon_listview);
		await("the strip", () -> strip.getChildCount() > 0);
		server.failing.add("shopcar_goodslist.php");
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.gouwu_listView);
		// No gesture is simulated. The listener is read from PullToRefreshBase's private
		// mOnRefreshListener2 field and its pull-down callback is invoked directly.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(pull)).onPullDownToRefresh(pull);
		// With the strip request failing, the refresh must clear the old items rather than leave
		// the previous goods tappable.
		await("the emptied strip", () -> strip.getChildCount() == 0);
	}

	@Test
	public void memberCartChangesTicksDeletesAndChecksOut() {
		loginAs("1");
		cartLine("1", "1", "", "1", "2", "29.90", "1");
		cartLine("2", "1", "", "4", "1", "15.90", "0");
		cartLine("3", "2", "", "6", "1", "9.90", "1");
		MainActivity main = cartTab();
		awaitTotal(main, "59.80");
		assertEquals("结算(2)", text(main, R.id.shopcar_jiesuan));
		assertEquals("苏打饼干", text(row(main, 1), R.id.shopitem_title1));
		assertEquals("￥15.90", text(row(main, 1), R.id.shopitem_money));
		assertEquals(3, badge());
		// The login prompt stays hidden for a logged-in member.
		assertEquals(View.GONE, main.findViewById(R.id.shopping_load_lin).getVisibility());

		// 加一件（这一行随之勾选），减一件
		row(main, 1).findViewById(R.id.shopitem_add).performClick();
		awaitTotal(main, "91.60");
		assertEquals("2", first("carts", "id", "2").get("num"));
		assertEquals("1", first("carts", "id", "2").get("checked"));
		row(main, 1).findViewById(R.id.shopitem_reduction).performClick();
		// Back to one: 59.80 + 15.90 = 75.70, and the badge is back to 2 + 1 = 3.
		awaitTotal(main, "75.70");
		assertEquals(3, badge());

		// 取消勾选一行，再全选
		row(main, 0).findViewById(R.id.shopitem_box).performClick();
		awaitTotal(main, "15.90");
		assertEquals("0", first("carts", "id", "1").get("checked"));
		main.findViewById(R.id.shopcar_box).performClick();
		awaitTotal(main, "75.70");
		assertEquals("1", first("carts", "id", "1").get("checked"));
		// 商品页又加进一件没有勾选的：回到这个标签，“全选”仍是全部勾选
		cartLine("4", "1", "", "2", "1", "35.00", "0");
		main.findViewById(R.id.image4).performClick();
		// Tapping the tab again reloads from the store. Waiting for three rows ensures the new
		// unticked line is shown before select-all is tapped.
		await("the new line", () -> rows(main).getCount() == 3);
		main.findViewById(R.id.shopcar_box).performClick();
		// One tap must tick everything: 75.70 + 35.00 = 110.70. So after the reload the box must
		// not still count as ticked, or this tap would untick all.
		awaitTotal(main, "110.70");
		assertEquals("1", first("carts", "id", "4").get("checked"));

		// 删除一行：“是”是对话框的 negative 按钮
		row(main, 1).findViewById(R.id.shopitem_delete_img).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		awaitTotal(main, "94.80");
		assertNull(first("carts", "id", "2"));
		assertEquals(3, badge());

		// 大家都在看：不在购物车里的商品，销量高的在前；点一个打开商品页
		HorizontalListView strip = (HorizontalListView) main.findViewById(R.id.horizon_listview);
		// The adapter may still change after the first children appear. So the wait checks child
		// count, adapter count and the last item together before positions are read.
		await("the strip without the cart's goods", () -> strip.getChildCount() == 6
				&& strip.getAdapter().getCount() == 6 && likeId(strip, 5).equals("9"));
		assertEquals("3", likeId(strip, 0));
		strip.performItemClick(strip.getChildAt(0), 0, 0);
		// getNextStartedActivity consumes the queued start, so the later awaitNext sees only the
		// checkout's start.
		Intent goods = shadowOf(main).getNextStartedActivity();
		assertEquals(ShangPinInfo.class.getName(), goods.getComponent().getClassName());
		assertEquals("3", goods.getStringExtra("shopid"));

		// 结算：运费和可用的优惠券，然后是确认订单
		main.findViewById(R.id.shopcar_jiesuan).performClick();
		assertEquals(SureOrder.class.getName(), awaitNext(main).getComponent().getClassName());
		Intent sure = started.get(started.size() - 1);
		// 94.80 is the ticked goods alone; freight travels separately in yf.
		assertEquals("94.80", sure.getStringExtra("paymoney"));
		assertEquals("10.00", sure.getStringExtra("yf"));
		assertEquals("1", sure.getStringExtra("num"));
		assertEquals("无门槛5元", ((YouHui) sure.getSerializableExtra("list")).list.get(0).name);
		@SuppressWarnings("unchecked")
		List<ShopCarEntity> shops = (List<ShopCarEntity>) sure.getSerializableExtra("list_shops");
		assertEquals(2, shops.size());
		assertEquals("2", shops.get(0).num);
	}

	private static String likeId(HorizontalListView strip, int position) {
		return ((MaybeLikeEntity) strip.getAdapter().getItem(position)).shopid;
	}

	@Test
	public void guestCartUnderTheGuestIdLogsInToCheckOutAndEmpties() {
		// Without loginAs the cart lines are matched by the guest flag stored in the prefs, so a
		// non-empty flag must exist before lines are created under it.
		String flag = prefs().getString("flag", "");
		assertTrue(flag.length() > 0);
		cartLine("1", "", flag, "2", "1", "35.00", "0");
		cartLine("2", "", flag, "5", "2", "19.90", "0");
		cartLine("3", "", "another-guest", "6", "1", "9.90", "1");
		MainActivity main = cartTab();
		// Nothing of this guest is ticked yet, so the total is zero and the login prompt is
		// visible.
		awaitTotal(main, "0.00");
		assertEquals(View.VISIBLE, main.findViewById(R.id.shopping_load_lin).getVisibility());
		main.findViewById(R.id.gouwu_loading).performClick();
		assertEquals(LoadingActivity.class.getName(), next(main));

		main.findViewById(R.id.shopcar_jiesuan).performClick();
		assertEquals("请勾选您要结算的商品", ShadowToast.getTextOfLatestToast());
		// With nothing ticked, checkout only toasts and starts nothing.
		assertNull(next(main));
		main.findViewById(R.id.shopcar_box).performClick();
		// Select-all ticks both lines: 35.00 + 2 x 19.90 = 74.80, with a checkout count of 1 + 2 =
		// 3.
		awaitTotal(main, "74.80");
		assertEquals("结算(3)", text(main, R.id.shopcar_jiesuan));
		main.findViewById(R.id.shopcar_jiesuan).performClick();
		// A guest's checkout leads to the login screen instead of the order confirmation.
		assertEquals(LoadingActivity.class.getName(), next(main));

		// 删除勾选的商品（标题栏右边）
		main.findViewById(R.id.title1_right).performClick();
		await("the empty cart", () -> main.findViewById(R.id.shopping_rela).getVisibility() == View.VISIBLE);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		// Only the other guest's line is left in the store, and the badge drops to 0.
		assertEquals(1, server.store.table("carts").size());
		assertEquals(View.GONE, main.findViewById(R.id.shopcar_jiesuan_lay).getVisibility());
		assertEquals(0, badge());
		main.findViewById(R.id.gouwu_go).performClick();
		// The button in the empty view must leave a visible fragment in the content area.
		assertTrue(main.getFragmentManager().findFragmentById(R.id.id_content).isVisible());
	}

	@Test
	public void confirmOnDeliveryWithCouponPromoCodeAndInvoice() {
		loginAs("1");
		ActivityController<SureOrder> controller = Robolectric.buildActivity(SureOrder.class, checkout()).setup();
		SureOrder sure = controller.get();
		// One line of 2 x 29.90 = 59.80 plus 10.00 freight gives 69.8.
		assertEquals("￥69.8", text(sure, R.id.sure_sum_money));
		// 没有收货地址：不能提交，去地址列表
		assertEquals(View.VISIBLE, sure.findViewById(R.id.order_sure_add_address).getVisibility());
		sure.findViewById(R.id.sure_tijiao).performClick();
		assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());
		sure.findViewById(R.id.order_sure_add_address_btn).performClick();
		assertEquals(AddressListActivity.class.getName(), next(sure));
		defaultAddress();
		// Pausing and resuming is what makes SureOrder show the address the prefs now hold.
		controller.pause().resume();
		assertEquals("山西省忻州市忻府区和平街1号", text(sure, R.id.sure_address));

		// 优惠券，然后一个过期的和一个有效的优惠码：两样优惠都算进总价
		sure.findViewById(R.id.sure_order_youhuiquan).performClick();
		ListView coupons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.can_use_list);
		coupons.performItemClick(coupons.getAdapter().getView(0, null, coupons), 0, 0);
		assertEquals("已使用1张优惠券，优惠5元", text(sure, R.id.sure_num));
		// A coupon worth 5: 69.8 - 5 = 64.8.
		assertEquals("￥64.8", text(sure, R.id.sure_sum_money));
		// This code must be rejected as expired and leave the discount unchanged.
		promoCode(sure, "OLD10");
		await("the expired code", () -> "此优惠码已过期".equals(ShadowToast.getTextOfLatestToast()));
		promoCode(sure, "TH2026");
		await("the code", () -> text(sure, R.id.sure_edit2).equals("抵8元现金"));
		// The discount line sums coupon and code, 5 + 8 = 13, and the total is 69.8 - 13 = 56.8.
		assertEquals("-￥13.0", text(sure, R.id.sure_money4));
		assertEquals("￥56.8", text(sure, R.id.sure_sum_money));

		sure.findViewById(R.id.sure_order_need).performClick();
		Dialog invoice = ShadowDialog.getLatestDialog();
		((EditText) invoice.findViewById(R.id.invoice_edit)).setText(" 示例公司 ");
		invoice.findViewById(R.id.invoice_yes).performClick();
		// The invoice title is kept without its surrounding spaces.
		assertEquals("示例公司", text(sure, R.id.sure_order_invoice_info));
		((EditText) sure.findViewById(R.id.sure_edit)).setText("请周末送货");

		// 货到付款：提交后打开订单详情
		sure.findViewById(R.id.sure_tijiao).performClick();
		// Nothing ticked online payment, so submitting places a pay-on-delivery order and goes
		// straight to its details.
		Intent details = awaitNext(sure);
		assertEquals(OrderInfosActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1, MyApplication.order_state);
		// The order row holds state 1, paymode 2 and the money in two decimals. Placing it empties
		// the cart and marks both the coupon and the code state 2.
		Map<String, String> order = first("orders", "id", details.getStringExtra("id"));
		assertEquals("1", order.get("state"));
		assertEquals("2", order.get("paymode"));
		assertEquals("56.80", order.get("money"));
		assertEquals("小明", order.get("name"));
		assertEquals("示例公司", order.get("invoice_info"));
		assertEquals("请周末送货", order.get("note"));
		assertEquals("碧根果", first("orderitems", "order_id", order.get("id")).get("name"));
		assertTrue(server.store.table("carts").isEmpty());
		assertEquals("2", first("user_coupons", "id", "1").get("state"));
		assertEquals("2", first("promocodes", "code", "TH2026").get("state"));
	}

	@Test
	public void aCheckoutTriedOfflineDoesNotRepeatTheGoodsInTheOrder() {
		loginAs("1");
		cartLine("1", "1", "", "1", "2", "29.90", "1");
		MainActivity main = cartTab();
		awaitTotal(main, "59.80");
		// The active network is saved before offline() so the shadow can restore it afterwards.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		offline();
		// This checkout attempt runs with no network.
		main.findViewById(R.id.shopcar_jiesuan).performClick();
		shadowOf(connectivity).setActiveNetworkInfo(network);
		main.findViewById(R.id.shopcar_jiesuan).performClick();
		awaitNext(main);
		@SuppressWarnings("unchecked")
		List<ShopCarEntity> shops = (List<ShopCarEntity>) started.get(started.size() - 1).getSerializableExtra("list_shops");
		// The single cart line must reach SureOrder once, so the failed attempt must not have left
		// its goods in the list the second attempt sends.
		assertEquals(1, shops.size());
	}

	private static void coupon(SureOrder sure, int position) {
		// Opens the coupon dialog and taps the given item, building its row with getView so the
		// click carries a real view.
		sure.findViewById(R.id.sure_order_youhuiquan).performClick();
		ListView coupons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.can_use_list);
		coupons.performItemClick(coupons.getAdapter().getView(position, null, coupons), position, 0);
	}

	@Test
	public void aCouponPickedAfterThePromoCodeKeepsBothDiscounts() {
		loginAs("1");
		SureOrder sure = Robolectric.buildActivity(SureOrder.class, checkout()).setup().get();
		promoCode(sure, "TH2026");
		await("the code", () -> text(sure, R.id.sure_edit2).equals("抵8元现金"));
		// Code first: 69.8 - 8 = 61.8. The coupon picked afterwards must add to it, not replace
		// it, giving 13 off and 56.8.
		assertEquals("￥61.8", text(sure, R.id.sure_sum_money));
		coupon(sure, 0);
		assertEquals("-￥13.0", text(sure, R.id.sure_money4));
		assertEquals("￥56.8", text(sure, R.id.sure_sum_money));
	}

	@Test
	public void aCouponTakenBackLeavesTheTotalAndTheOrderWithoutIt() {
		loginAs("1");
		defaultAddress();
		SureOrder sure = Robolectric.buildActivity(SureOrder.class, checkout()).setup().get();
		coupon(sure, 0);
		assertEquals("￥64.8", text(sure, R.id.sure_sum_money));
		sure.findViewById(R.id.sure_order_youhuiquan).performClick();
		// The dialog's no-coupon button must bring back the count label and the undiscounted 69.8.
		ShadowDialog.getLatestDialog().findViewById(R.id.can_use_no).performClick();
		assertEquals("1张可用", text(sure, R.id.sure_num));
		assertEquals("￥69.8", text(sure, R.id.sure_sum_money));

		sure.findViewById(R.id.sure_tijiao).performClick();
		Map<String, String> order = first("orders", "id", awaitNext(sure).getStringExtra("id"));
		// The order goes out without the coupon, and the coupon stays usable (state 1).
		assertEquals("69.80", order.get("money"));
		assertEquals("", order.get("coupon"));
		assertEquals("1", first("user_coupons", "id", "1").get("state"));
	}

	@Test
	public void aCouponCountsAtExactlyItsLeastAmount() {
		loginAs("1");
		first("user_coupons", "id", "2").put("state", "1"); // 满100减10
		// Coupon 2 needs 100, and this line makes the goods exactly 2 x 50.00 = 100.00. The shown
		// sum is 100.0, so the coupon at position 1 must apply: 100.0 - 10 = 90.0.
		SureOrder sure = Robolectric.buildActivity(SureOrder.class, checkout("1", "2", "50.00", "100.00")).setup().get();
		assertEquals("￥100.0", text(sure, R.id.sure_sum_money));
		coupon(sure, 1);
		assertEquals("已使用1张优惠券，优惠10元", text(sure, R.id.sure_num));
		assertEquals("￥90.0", text(sure, R.id.sure_sum_money));
	}

	@Test
	public void aWrongCodeAfterAGoodOneLeavesNoDiscountForIt() {
		loginAs("1");
		SureOrder sure = Robolectric.buildActivity(SureOrder.class, checkout()).setup().get();
		promoCode(sure, "TH2026");
		await("the code", () -> text(sure, R.id.sure_edit2).equals("抵8元现金"));
		promoCode(sure, "NOSUCH");
		awaitToast("此优惠码不存在");
		// A rejected code clears the previous one and its 8 off, returning the total to 69.8.
		assertEquals("", text(sure, R.id.sure_edit2));
		assertEquals("￥69.8", text(sure, R.id.sure_sum_money));
	}

	private static void promoCode(SureOrder sure, String code) {
		// Opens the promo-code dialog from the code field, types the code and confirms. The check
		// is asynchronous, so callers wait on the field or a toast.
		sure.findViewById(R.id.sure_edit2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_promocode_name)).setText(code);
		dialog.findViewById(R.id.edit_promocode_yes).performClick();
	}
}
