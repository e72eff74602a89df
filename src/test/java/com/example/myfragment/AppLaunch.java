/*
 * Walks the app's screens in Robolectric, starting from the launcher intent. Each screen is built
 * with its intent, and the main looper is idled until it starts another activity or about five
 * seconds pass. Its visible view tree is then printed, and the intent it started becomes the next
 * screen. The loop ends when a screen starts nothing. print recurses through view groups, showing
 * text views and views that have ids.
 */
package com.example.myfragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app in Robolectric from the manifest's launcher, against the server that the
 * "shop.server" property names (see README), and prints each screen it reaches with what it holds.
 * Not one of the tests: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			// setup() drives the screen to resumed, and the class comes from the intent's
			// component name.
			Activity screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// Waits up to 5 s for the screen to move on by itself (timers, the server's answers).
			for (int i = 0; i < 50 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
				// Idling advances the simulated clock and runs posted tasks, while the real sleep
				// lets server answers on other threads arrive.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
			}
			System.out.println("== " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView(), "  ");
			// getNextStartedActivity consumes the intent, whereas the peek above did not; null
			// ends the walk.
			intent = shadowOf(screen).getNextStartedActivity();
		}
	}

	private static void print(View view, String indent) {
		// An invisible view hides its whole subtree from the output.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without a positive id get an empty name and print only if they are text views.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView || !id.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id
					+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
