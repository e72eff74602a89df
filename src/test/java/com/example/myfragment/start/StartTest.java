/*
 * Drives the app's start-up screens in Robolectric: the splash, the first-run guide, the ad
 * screen, the main window with its exit prompt, and StartActivity. Each test builds the activity
 * it needs, moves the paused main looper on to run delayed work, and reads the intents the screens
 * start from their shadows. splash() builds the splash and lets 1.5 s pass; next() then waits
 * until the server's answer has made the splash start another screen. The first-run flag lives in
 * the "first" preferences under "firstin", and tests set or read it to pick the path.
 */
package com.example.myfragment.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.example.myfragment.R;
import com.example.myfragment.ShopTestCase;
import com.example.myfragment.activity.GuanggaoActivity;
import com.example.myfragment.activity.GuideActivity;
import com.example.myfragment.activity.MainActivity;
import com.example.myfragment.activity.WelComeActivity;
import com.example.myfragment.fragment.Content1Fragment;
import com.fenrilio.helper.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

public class StartTest extends ShopTestCase {

	/** The screen that the activity started, after the server's answer arrived. */
	private static Intent next(Activity activity) {
		// The one-slot array lets the lambda store the intent, since a captured local must be
		// effectively final. getNextStartedActivity removes the intent it returns, so each start
		// is seen once and a second next() waits for a later one.
		Intent[] started = new Intent[1];
		await("the next screen", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	private static Activity splash() {
		Activity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		// setup() has run create through resume; the main looper is then moved on 1.5 s so work
		// the splash posted within that time runs before a caller looks for its next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return welcome;
	}

	@Test
	public void firstRunGoesFromSplashThroughGuideToHomeTab() {
		// With the ads table empty, the guide is reached on the first-run flag alone.
		server.store.table("ads").clear();

		Activity welcome = splash();
		Intent guide = next(welcome);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		// The splash finishes itself as it starts the guide, and the first-run flag is written
		// false so a later launch takes the ad path.
		assertTrue(welcome.isFinishing());
		assertFalse(context.getSharedPreferences("first", Context.MODE_PRIVATE).getBoolean("firstin", true));

		// The guide is built from the very intent the splash sent, so whatever extras it carries
		// reach it.
		GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		guideActivity.findViewById(R.id.guide_btn).performClick();
		Intent main = shadowOf(guideActivity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// The cast fails if the fragment in R.id.id_content is not Content1Fragment, so this also
		// checks which tab MainActivity shows first.
		Content1Fragment home = (Content1Fragment) mainActivity.getFragmentManager().findFragmentById(R.id.id_content);
		assertTrue(home.isVisible());
		// getCreatedFromResId reports which drawable resource the first tab image was loaded from.
		assertEquals(R.drawable.bot01, shadowOf(((android.widget.ImageView) mainActivity.findViewById(R.id.image1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void laterRunShowsTheAdOnceThenTheMainWindow() {
		// commit() writes synchronously, so the splash reads false as soon as it starts.
		context.getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("firstin", false).commit();

		Intent ad = next(splash());
		assertEquals(GuanggaoActivity.class.getName(), ad.getComponent().getClassName());

		GuanggaoActivity adActivity = Robolectric.buildActivity(GuanggaoActivity.class, ad).setup().get();
		adActivity.findViewById(R.id.gg_image).performClick();
		// The click on the ad image starts the main window at once, without the looper moving.
		assertEquals(MainActivity.class.getName(), shadowOf(adActivity).getNextStartedActivity().getComponent().getClassName());
		// The 3 s timer does not open the main window a second time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// The earlier start was already taken off the queue, so null here means nothing started
		// during the 4 s.
		assertNull(shadowOf(adActivity).getNextStartedActivity());
	}

	@Test
	public void splashGoesToTheMainWindowWhenTheAdRequestFails() {
		// Listing the ad script in server.failing makes the ad request fail; the splash must still
		// fall through to the main window.
		server.failing.add("imgurl.php");
		Activity welcome = splash();
		assertEquals(MainActivity.class.getName(), next(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void splashGoesToTheMainWindowWhenTheAdAnswerIsNoJson() throws Exception {
		// the ad script answers a web page, as a server's error page does
		Field field = server.getClass().getDeclaredField("endpoints");
		// endpoints is read by reflection; the ad script's handler is swapped for the page
		// script's, and put returns the old handler, kept in ad.
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<String, Object> endpoints = (Map<String, Object>) field.get(server);
		Object ad = endpoints.put("imgurl.php", endpoints.get("page.php"));
		try {
			Activity welcome = splash();
			assertEquals(MainActivity.class.getName(), next(welcome).getComponent().getClassName());
			assertTrue(welcome.isFinishing());
		} finally {
			// Restored in finally so a failed assertion does not leave the server answering the ad
			// script with a page.
			endpoints.put("imgurl.php", ad);
		}
	}

	@Test
	public void backDuringTheSplashOpensNoScreenLater() {
		offline();
		// The splash is built after offline(), gets a back press, then goes through pause, stop
		// and destroy before any time passes.
		ActivityController<WelComeActivity> welcome = Robolectric.buildActivity(WelComeActivity.class).setup();
		welcome.get().onBackPressed();
		welcome.pause().stop().destroy();
		// Two seconds of looper time would run any start the splash had posted; none may appear
		// once it is destroyed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(welcome.get()).getNextStartedActivity());
	}

	@Test
	public void backDuringTheAdOpensNoScreenLater() {
		context.getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("firstin", false).commit();
		ActivityController<GuanggaoActivity> ad = Robolectric.buildActivity(GuanggaoActivity.class).setup();
		ad.get().onBackPressed();
		ad.pause().stop().destroy();
		// Four seconds is longer than the ad screen's 3 s timer, so a start left pending by that
		// timer would show up here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(ad.get()).getNextStartedActivity());
	}

	@Test
	public void backOnTheHomeTabAsksBeforeExiting() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// onKeyDown is called directly with a back key-down event; the exit prompt is a
		// PopupWindow, found as the latest one the application shadow recorded.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());

		// Cancel hides the prompt and leaves the activity running.
		popup.getContentView().findViewById(R.id.cancel_btn).performClick();
		assertFalse(popup.isShowing());
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Looked up again, since the second back press shows its own prompt; its ok button
		// finishes the activity.
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok_btn).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void startActivityReturnsToTheCurrentScreen() {
		// A MainActivity is built and left resumed first, so StartActivity has a current screen to
		// go back to.
		Robolectric.buildActivity(MainActivity.class).setup();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

		Intent back = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// Comparing the whole of getFlags checks that FLAG_ACTIVITY_SINGLE_TOP is the only flag
		// set, not just one of them.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
		assertTrue(start.isFinishing());
	}
}
