/*
 * Exercises ClassifyListActivity, the goods list that opens with a category id (flag "0") or a
 * search word (flag "1"). It covers sorting, paging, pull-to-refresh, the list/grid switch and the
 * filter screen. Helpers build the screen from an intent and read the goods names through the
 * adapter wrapped inside the pull-to-refresh ListView. They also fake finger gestures with raw
 * MotionEvents, so the widget's own touch handling starts each load. Several tests hold the lock
 * on server.store so that an answer is still pending while the user acts. Others mark a script as
 * failing to check that the error path ends the refresh and toasts.
 */
package com.example.myfragment.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.myfragment.R;
import com.example.myfragment.ShopTestCase;
import com.example.myfragment.activity.ClassifyListActivity;
import com.example.myfragment.activity.ScreeningActivity;
import com.example.myfragment.activity.ShangPinInfo;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.ScreenChildInfo;
import com.example.myfragment.entity.ShopsInfo;
import com.example.myfragment.pullrefresh.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The goods list (category 111 holds 7 goods: two pages of 6) and its filters. */
public class GoodsListTest extends ShopTestCase {

	/**
	 * The flag picks how the second extra is read: "id" goes with "0" and "word" goes with "1".
	 */
	private static Activity list(String flag, String key, String value) {
		Intent intent = new Intent().putExtra("flag", flag).putExtra(key, value);
		return Robolectric.buildActivity(ClassifyListActivity.class, intent).setup().get();
	}

	private static PullToRefreshListView refresh(Activity a) {
		return a.findViewById(R.id.classify_list);
	}

	/** The names the list shows. */
	private static List<String> names(Activity a) {
		// The ListView's adapter is a HeaderViewListAdapter because of the refresh header and
		// loading footer. Unwrapping it means only goods are counted, so 6 means one full page.
		ListAdapter adapter = ((HeaderViewListAdapter) refresh(a).getRefreshableView().getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((ShopsInfo) adapter.getItem(i)).name);
		}
		return names;
	}

	private static void awaitFirst(Activity a, String name) {
		// The emptiness check comes first because the list is briefly empty while a new sort
		// loads.
		await(name, () -> !names(a).isEmpty() && names(a).get(0).equals(name));
	}

	/** Scrolls the list to its end, as a fling that stops there does. */
	private static void scrollToEnd(Activity a) {
		ListView view = refresh(a).getRefreshableView();
		// With 6 goods plus the footer, getCount() is 7, so count-2 selects index 5, the last
		// goods row.
		view.setSelection(view.getCount() - 2); // the last goods, above the loading footer
		// The 50 ms idle lets the selection lay out before the idle scroll state is reported.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// The scroll-state callback is called by hand because it is what starts loading the next
		// page once the end is visible.
		refresh(a).onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A finger dragging the list down from its top and letting go. */
	private static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		// The drag runs from y 10 down to y 370, a pull of 360 px. All events share one timestamp,
		// and ACTION_UP at the bottom releases the pull so the refresh starts.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 40 },
				{ MotionEvent.ACTION_MOVE, 50 }, { MotionEvent.ACTION_MOVE, 370 }, { MotionEvent.ACTION_UP, 370 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
	}

	@Test
	public void fourSortsAndATapOpensTheGoodsPage() {
		// Category 111 opens on the default sort with 杏仁 first. Each sort button must reload the
		// list with a different first goods.
		Activity a = list("0", "id", "111");
		awaitFirst(a, "杏仁");
		a.findViewById(R.id.btn2).performClick();
		awaitFirst(a, "碧根果");
		a.findViewById(R.id.btn3).performClick();
		awaitFirst(a, "开心果");
		a.findViewById(R.id.btn4).performClick();
		awaitFirst(a, "核桃");
		// Tapping btn4 a second time reverses its order, so 松子 comes first instead of 核桃.
		a.findViewById(R.id.btn4).performClick();
		awaitFirst(a, "松子");
		a.findViewById(R.id.title_lb).performClick();
		// title_lb switches to the grid. The grid's second cell must open goods 3.
		CategorySearchTest.tap(a.<PullToRefreshGridView> findViewById(R.id.classify_gridview).getRefreshableView(), 1);

		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(ShangPinInfo.class.getName(), intent.getComponent().getClassName());
		assertEquals("3", intent.getStringExtra("shopid"));
	}

	@Test
	public void searchPagesToTheLastThenSaysNoMoreAndPullDownStartsAgain() {
		Activity a = list("1", "word", "坚果");
		await("first page", () -> names(a).size() == 6);
		scrollToEnd(a);
		// The second page holds just the seventh goods, 松子, which is appended after the first six.
		await("second page", () -> names(a).size() == 7);
		assertEquals("松子", names(a).get(6));
		// A third page request finds nothing and only toasts, leaving the seven rows as they are.
		scrollToEnd(a);
		assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.to_top).performClick();
		// to_top scrolls back first, because the pull-to-refresh only reacts to a drag that starts
		// with the list at its top.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // laid out at the top
		pullDown(refresh(a));
		// A pull down must replace the seven rows with the first page again, not add to them, and
		// must end the refreshing state.
		await("first page again", () -> names(a).size() == 6 && !refresh(a).isRefreshing());
	}

	@Test
	public void aSlowFirstAnswerIsNotShownTwice() throws Exception {
		Activity a;
		synchronized (server.store) { // the server answers once the screen's first second has passed
			a = list("0", "id", "111");
			// A full second passes on the main looper while the first request is still held back,
			// and inside that second the screen may ask again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		await("first page", () -> names(a).size() >= 6);
		// The 300 ms sleep and the idle give any duplicate answer time to arrive. The count must
		// still be 6, not 12.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, names(a).size());
	}

	private static ActivityController<ScreeningActivity> filters(Activity list) {
		list.findViewById(R.id.title_sx).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		// isfenlei true is how the filter screen learns it was opened from a category list. The
		// helper then builds that screen from the very intent the list started.
		assertTrue(intent.getBooleanExtra("isfenlei", false));
		return Robolectric.buildActivity(ScreeningActivity.class, intent).setup();
	}

	/** Taps a group open (if closed) and one of its values. */
	private static void pick(ExpandableListView groups, int group, int child) {
		if (!groups.isGroupExpanded(group)) {
			// Groups and children are clicked by their flat list position, which changes once a
			// group is expanded. That is why the group click comes first and the child position is
			// computed afterwards.
			groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
		}
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	private static void confirm(ActivityController<ScreeningActivity> screen) {
		screen.get().findViewById(R.id.sx_queding).performClick();
		assertTrue(screen.get().isFinishing());
		// The screen is taken through pause, stop and destroy, as a real finish would, so that the
		// list screen gets the chosen filters back.
		screen.pause().stop().destroy();
	}

	@Test
	public void filtersReloadTheListAreKeptForTheCategoryAndClearAll() {
		// screen_id is a static field that lives beyond a single test. Clearing it stops filters
		// chosen earlier from carrying over.
		MyApplication.screen_id = "";
		Activity a = list("0", "id", "111");
		await("list", () -> names(a).size() == 6);
		ActivityController<ScreeningActivity> screen = filters(a);
		ExpandableListView groups = screen.get().findViewById(R.id.screening_expandblelistview);
		await("filters", () -> groups.getExpandableListAdapter().getGroupCount() == 3);
		pick(groups, 0, 1); // 海岛果园
		pick(groups, 1, 1); // 20-50
		pick(groups, 2, 1); // 澳洲
		confirm(screen);
		// One brand, one price range and one origin leave only two goods, 夏威夷果 and 腰果.
		await("filtered", () -> names(a).size() == 2);
		assertEquals("[夏威夷果, 腰果]", names(a).toString());

		screen = filters(a);
		ExpandableListAdapter kept = screen.get().<ExpandableListView> findViewById(R.id.screening_expandblelistview).getExpandableListAdapter();
		// Reopening the screen for the same category must show the chosen values still marked with
		// state "1".
		assertEquals("1", ((ScreenChildInfo) kept.getChild(0, 1)).state);
		assertEquals("1", ((ScreenChildInfo) kept.getChild(2, 1)).state);
		confirm(screen);
		await("filtered again", () -> names(a).size() == 2);

		screen = filters(a);
		// screening_eliminate clears every choice, so confirming brings back the unfiltered first
		// page of 6.
		screen.get().findViewById(R.id.screening_eliminate).performClick();
		confirm(screen);
		await("all goods", () -> names(a).size() == 6);
	}

	/** Lays a list or grid out as a 480 px wide screen shows it, this high. */
	private static void layOut(View view, int height) {
		// Without a layout the list has no child rows, and there would be nothing for a touch to
		// land on.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, height);
	}

	/** A finger dragging a list or grid up by 200 px, to see what lies below. */
	private static void fingerDragUp(View view) {
		long t = SystemClock.uptimeMillis();
		// y goes from 250 to 50, a drag of 200 px, with each event 20 ms after the previous one so
		// that the motion reads as a scroll.
		int[][] events = { { MotionEvent.ACTION_DOWN, 250 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 120 }, { MotionEvent.ACTION_MOVE, 50 }, { MotionEvent.ACTION_UP, 50 } };
		for (int i = 0; i < events.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, events[i][0], 100, events[i][1], 0));
		}
	}

	/** A finger tapping a list or grid at a row it shows, and the tap's click. */
	private static void fingerTap(AbsListView view, int child) {
		View row = view.getChildAt(child);
		// The touch lands at the centre of the row the list currently shows at that child index.
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The 500 ms idle lets the list run the click it posts after the ACTION_UP.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void aRowTappedWhileAnotherSortLoads() {
		Activity a = list("0", "id", "111");
		await("first page", () -> names(a).size() == 6);
		layOut(refresh(a).getRefreshableView(), 800);
		// btn2's reload is held back, so the tapped row belongs to goods the list is about to
		// replace. The test passes if the sorted page still arrives with 碧根果 first and nothing
		// fails.
		synchronized (server.store) { // the new sort's goods are on the way
			a.findViewById(R.id.btn2).performClick();
			fingerTap(refresh(a).getRefreshableView(), 3);
		}
		awaitFirst(a, "碧根果");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theGridDraggedWhileItsPullLoads() throws Exception {
		Activity a = list("0", "id", "111");
		await("first page", () -> names(a).size() == 6);
		a.findViewById(R.id.title_lb).performClick();
		PullToRefreshGridView grid = a.findViewById(R.id.classify_gridview);
		layOut(grid.getRefreshableView(), 300);
		// The refresh listener is private to PullToRefreshBase, so it is read by reflection and
		// called directly to start a reload without a pull gesture.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		synchronized (server.store) { // the first page is on the way again
			((PullToRefreshBase.OnRefreshListener2<GridView>) f.get(grid)).onPullDownToRefresh(grid);
			fingerDragUp(grid.getRefreshableView());
		}
		// While the reload is pending the grid must show no rows for goods it no longer holds,
		// even after being dragged. It is then refilled with 6.
		assertEquals(0, grid.getRefreshableView().getChildCount()); // none of the goods it no longer holds
		await("first page again", () -> grid.getRefreshableView().getAdapter().getCount() == 6);
	}

	@Test
	public void aPullDownOfflineEnds() {
		Activity a = list("0", "id", "111");
		await("first page", () -> names(a).size() == 6);
		// With no network the pull must still end: a toast, and the refreshing state switched off
		// again.
		offline();
		pullDown(refresh(a));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("请检查你的网络", ShadowToast.getTextOfLatestToast());
		assertFalse(refresh(a).isRefreshing());
	}

	@Test
	public void aPullDownTheServerFailsEndsWithAWord() {
		Activity a = list("0", "id", "111");
		await("first page", () -> names(a).size() == 6);
		// Here the request reaches the server, which fails goods.php, so the same toast comes back
		// by a different path.
		server.failing.add("goods.php");
		pullDown(refresh(a));
		awaitToast("请检查你的网络");
		assertFalse(refresh(a).isRefreshing());
	}

	@Test
	public void filtersThatFailedToLoadAreAskedForAgain() {
		MyApplication.screen_id = "";
		Activity a = list("0", "id", "111");
		await("list", () -> names(a).size() == 6);
		// goods_select.php fails on the first opening. Cancelling with sx_quxiao and clearing the
		// failures must let a second opening fetch the three groups again rather than reuse the
		// empty result.
		server.failing.add("goods_select.php");
		ActivityController<ScreeningActivity> screen = filters(a);
		awaitToast("请检查你的网络");
		screen.get().findViewById(R.id.sx_quxiao).performClick();
		screen.pause().stop().destroy();
		server.failing.clear();
		screen = filters(a);
		ExpandableListView groups = screen.get().findViewById(R.id.screening_expandblelistview);
		await("filters", () -> groups.getExpandableListAdapter().getGroupCount() == 3);
	}
}
