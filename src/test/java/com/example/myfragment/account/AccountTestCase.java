/*
 * Helpers the account tests share for driving screens and waiting on the server. toastAfter counts
 * toasts before a step and waits for a new one; click and refuses build on it. code asks for an
 * SMS code and reads back the newest row of the server's smscodes table. open and next build
 * screens through Robolectric, and next uses the intent a click started.
 */
package com.example.myfragment.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.myfragment.ShopTestCase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** What the account tests share: typing, clicking and waiting for the answer a screen shows. */
abstract class AccountTestCase extends ShopTestCase {
	static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** Does the step and waits for the next toast: a refusal or the server's answer. */
	static String toastAfter(Runnable step) {
		// Counting toasts, rather than comparing their text, also catches a toast that repeats the
		// previous one.
		int shown = ShadowToast.shownToastCount();
		step.run();
		await("a toast", () -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	static String click(View root, int id) {
		return toastAfter(() -> root.findViewById(id).performClick());
	}

	static String click(Activity a, int id) {
		return click(a.getWindow().getDecorView(), id);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Asks for an SMS code (the button) and waits until the screen holds the code sent to the number. */
	static String code(Activity a, int button, String mobile) {
		int sent = server.store.table("smscodes").size();
		a.findViewById(button).performClick();
		// Waits both for a new smscodes row and for the screen's own code field to equal it, so
		// the code is known to have reached the screen.
		await("the code", () -> server.store.table("smscodes").size() > sent && sms(mobile).equals(held(a)));
		return sms(mobile);
	}

	private static String sms(String mobile) {
		List<Map<String, String>> sent = server.store.table("smscodes");
		// Takes the newest row; its mobile must match, so a code sent to another number fails the
		// assertion.
		Map<String, String> last = sent.get(sent.size() - 1);
		assertEquals(mobile, last.get("mobile"));
		return last.get("code");
	}

	private static Object held(Activity a) {
		try {
			// getDeclaredField sees only the screen's own class, so a screen without its own code
			// field throws IllegalStateException.
			java.lang.reflect.Field code = a.getClass().getDeclaredField("code");
			code.setAccessible(true);
			return code.get(a);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Checks each refusal: the fields to fill ("id", text, ...), then the toast the button gives. */
	static void refuses(Activity a, int button, String toast, Object... idsAndTexts) {
		// Reads id and text in pairs. An odd count throws ArrayIndexOutOfBoundsException, and no
		// pairs means the button is just clicked.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			type(a, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
		}
		assertEquals(toast, click(a, button));
	}

	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The screen that the view's click starts, started with its intent. */
	static <T extends Activity> T next(Activity from, int id, Class<T> screen) {
		from.findViewById(id).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Throws if the click started nothing, and fails if it started a different screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	SharedPreferences prefs() {
		return context.getSharedPreferences("tanghu", Context.MODE_PRIVATE);
	}

	static Map<String, String> user(String id) {
		return server.store.first("users", "id", id);
	}
}
