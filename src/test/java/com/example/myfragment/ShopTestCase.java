/*
 * Gives the app tests one in-process shop server, started from the seed file, and shared helpers.
 * Before each test the server's data is reset. After each test the app's dialog is dismissed and
 * every screen is closed. await drives the main looper until a condition holds. The smaller
 * helpers read and type text, watch toasts, cut the network and store a member's uid.
 */
package com.example.myfragment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.myfragment.app.AppManager;
import com.example.myfragment.app.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Base of the tests that run the app against the shop server replacement. The server starts
 * in-process before NetInterface is loaded (its address is fixed at class load), and each test
 * begins with the server's seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {
	/** The server replacement; tests may change its data (server.store). */
	protected static final ShopServer server;

	static {
		// Each Robolectric sandbox loads this class, and NetInterface, afresh: its server is set
		// as the app's address before NetInterface is loaded there.
		try {
			// Port 0 lets the server choose its port; the property below uses the port it reports.
			server = ShopServer.start(0, Paths.get("stubs/shopserver/shop-data.txt"));
		} catch (Exception e) {
			// A failed start fails class initialisation, so every test that extends this class
			// errors.
			throw new ExceptionInInitializerError(e);
		}
		// The trailing slash matters: the app appends paths to this address.
		System.setProperty("shop.server", "http://127.0.0.1:" + server.port() + "/");
	}

	protected final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void resetServer() throws Exception {
		server.reset();
	}

	@After
	public void closeScreens() {
		MyApplication.dismissDialog();
		AppManager.getAppManager().finishAllActivity();
	}

	/** Runs the main thread's tasks until the condition holds (answers arrive from the server). */
	protected static void await(String what, BooleanSupplier condition) {
		// Ten-second deadline. It is checked only after the condition fails, so a condition that
		// is already true still returns.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each pass first runs everything queued on the main looper, such as delivered server
			// answers.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException e) {
				// not there yet (e.g. a list without its adapter until the answer arrives)
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// The short real sleep gives the server's threads time to answer between idles.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected static String text(View root, int id) {
		// Throws ClassCastException for a view that is not a TextView, and NullPointerException
		// when the id is missing.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Waits until the latest toast says this. */
	protected static void awaitToast(String text) {
		await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Takes the device off the network, as MyApplication.networkStatusOK sees it. */
	protected void offline() {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Logs the app in as a member of the seed data, as a login leaves it. */
	protected void loginAs(String uid) {
		MyApplication.myshaShareprefence.saveUid(uid);
	}
}
