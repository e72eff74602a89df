/*
 * Shared set-up for the cart and cashier tests. Rows go straight into server.store, and member and
 * address settings are written into the prefs. Every activity start is recorded as a parcel copy
 * for the whole test. The waiting helpers poll through await, because the screens load and change
 * through asynchronous requests.
 */
package com.example.myfragment.cart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;

import com.example.myfragment.R;
import com.example.myfragment.ShopTestCase;
import com.example.myfragment.activity.MainActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.junit.Before;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Arranging carts, orders and the member's stored profile for the cart, order and cashier tests. */
abstract class CartTestCase extends ShopTestCase {
	/**
	 * What each start carried, copied when it was started as the system copies it (the cart empties
	 * the list it hands to the order confirmation right after starting it).
	 */
	final List<Intent> started = new ArrayList<Intent>();
	/**
	 * Round-trips each starting intent through a Parcel to get an independent copy. Returning null
	 * lets the start go ahead unblocked.
	 */
	private final Instrumentation.ActivityMonitor monitor = new Instrumentation.ActivityMonitor() {
		@Override
		public Instrumentation.ActivityResult onStartActivity(Intent intent) {
			Parcel parcel = Parcel.obtain();
			intent.writeToParcel(parcel, 0);
			// Rewinds so createFromParcel reads what was just written.
			parcel.setDataPosition(0);
			started.add(Intent.CREATOR.createFromParcel(parcel));
			parcel.recycle();
			return null;
		}
	};

	@Before
	public void watchStarts() {
		// Added before each test and removed after it, so only this instance's starts land in its
		// list.
		ActivityThread.currentActivityThread().getInstrumentation().addMonitor(monitor);
	}

	@After
	public void stopWatching() {
		ActivityThread.currentActivityThread().getInstrumentation().removeMonitor(monitor);
	}

	/**
	 * Builds MainActivity through setup and taps the cart tab. The cart loads asynchronously, so
	 * callers follow with awaitTotal.
	 */
	static MainActivity cartTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.image4).performClick();
		return main;
	}

	static void awaitTotal(MainActivity main, String total) {
		// total is the two-decimal amount, for example "59.80".
		await(total, () -> text(main, R.id.shopcar_allmoney_text).equals("总计：￥" + total));
	}

	static Intent awaitNext(Activity activity) {
		Intent[] next = new Intent[1];
		// Each poll consumes one queued start. The array lets the lambda hand back the one found.
		await("the next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The cart's checkout as member 1, with one ticked line of goods 1 (2 x 29.90). */
	Intent checkout() {
		return checkout("1", "2", "29.90", "59.80");
	}

	/** The cart's checkout as member 1, with one ticked line of these goods. */
	Intent checkout(String shopid, String num, String price, String total) {
		// total must equal num x price as the cart shows it, or the wait never ends; for example 2
		// x 29.90 gives "59.80".
		cartLine("1", "1", "", shopid, num, price, "1");
		MainActivity main = cartTab();
		awaitTotal(main, total);
		main.findViewById(R.id.shopcar_jiesuan).performClick();
		awaitNext(main);
		// Returns the recorded copy, whose shop list is intact.
		return started.get(started.size() - 1);
	}

	static Map<String, String> row(String... namesAndValues) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		// Pairs are read in order. An odd count throws, and a repeated name keeps the later value.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			row.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return row;
	}

	static Map<String, String> first(String table, String column, String value) {
		return server.store.first(table, column, value);
	}

	static void cartLine(String id, String uid, String flag, String shopid, String num, String price, String checked) {
		// Every line is stored with type 1.
		server.store.table("carts").add(row("id", id, "uid", uid, "flag", flag, "shopid", shopid, "num", num,
				"price", price, "type", "1", "checked", checked));
	}

	/** An unpaid order of member 1, and the cashier's intent as the order confirmation gives it. */
	Intent unpaidOrder(String id, String money, String orderprice) {
		// The order starts unpaid (state 0) with nothing paid from the card. orderprice comes
		// separately in the form the confirmation passes, for example "59.9" for 59.90.
		server.store.table("orders").add(row("id", id, "order_num", "20261201000" + id, "uid", "1", "state", "0",
				"paymode", "1", "money", money, "cardpaid", "0.00"));
		return new Intent(context, com.example.myfragment.activity.ShouYinActivity.class)
				.putExtra("id", id).putExtra("ordernum", "20261201000" + id).putExtra("orderprice", orderprice);
	}

	SharedPreferences prefs() {
		return context.getSharedPreferences("tanghu", Context.MODE_PRIVATE);
	}

	/** Member uid logged in, with the card settings a login stores from the profile. */
	void member(String uid) {
		loginAs(uid);
		Map<String, String> user = first("users", "id", uid);
		// havepwd is 2 when the member has no pay password and 1 otherwise. commit writes
		// synchronously, so an activity built right after reads these values.
		prefs().edit().putString("money", user.get("money")).putString("havepwd", user.get("paypwd").isEmpty() ? "2" : "1")
				.putString("isopen", user.get("isopen")).putString("pwdmoney", user.get("pwdmoney")).commit();
	}

	/** The member's default delivery address, as the login stores it. */
	void defaultAddress() {
		Map<String, String> a = first("addresses", "id", "1");
		SharedPreferences.Editor editor = prefs().edit().putString("aid", a.get("id"));
		// Copies address 1 under the keys the order confirmation reads.
		for (String key : new String[] { "receivepersion", "telephone", "province", "city", "area", "detailedaddress" }) {
			editor.putString(key, a.get(key));
		}
		editor.commit();
	}

	/** The class of the next screen the app started. */
	static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Consumes the next queued start; returns null when nothing was started.
		return intent == null ? null : intent.getComponent().getClassName();
	}
}
