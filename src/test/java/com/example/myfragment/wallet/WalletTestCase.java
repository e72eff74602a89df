/*
 * Shared helpers for the wallet tests. They start activities through Robolectric, follow the
 * intent that one activity started, click views, wait for toasts, and read the app's preferences
 * and the test server's users.
 */
package com.example.myfragment.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.myfragment.ShopTestCase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Helpers of the VIP card, wallet and address tests. */
abstract class WalletTestCase extends ShopTestCase {
	/** The app's preferences, as login and the screens leave them. */
	SharedPreferences prefs() {
		// The file name and mode must match the ones the app writes with; any other name gives a
		// separate, empty store.
		return context.getSharedPreferences("tanghu", Context.MODE_PRIVATE);
	}

	static <T extends Activity> T start(Class<T> screen) {
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// and any loading begun in those steps has started.
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Starts the screen that the given one asked for, with its intent. */
	static Activity next(Activity from) {
		// This takes the intent off Robolectric's queue. If nothing was started it is null, and
		// getComponent then throws a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** Waits until any toast since the test began said this (a later one may follow). */
	protected static void awaitToast(String text) {
		await("toast " + text, () -> ShadowToast.showedToast(text));
	}

	Map<String, String> user(String id) {
		return server.store.first("users", "id", id);
	}
}
