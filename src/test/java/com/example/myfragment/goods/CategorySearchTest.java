/*
 * Drives the category and search tabs of MainActivity through their views and checks which
 * ClassifyListActivity intent each choice starts. The helpers first open a tab and idle the main
 * looper so that the fragment transaction runs. Each test then waits on adapter counts filled from
 * the test server. A "flag" extra of "0" carries a category id, and "1" carries a typed search
 * word.
 */
package com.example.myfragment.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.example.myfragment.R;
import com.example.myfragment.ShopTestCase;
import com.example.myfragment.activity.ClassifyListActivity;
import com.example.myfragment.activity.MainActivity;
import com.example.myfragment.entity.ClassifyThree;
import com.example.myfragment.entity.ClassifyTwo;
import com.example.myfragment.entity.SearchInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The category and search tabs, opened from the main screen's bottom bar. */
public class CategorySearchTest extends ShopTestCase {

	/**
	 * The row view is built straight from the adapter rather than taken from the list's children,
	 * so a list that was never laid out can still be tapped. The position also serves as the row
	 * id.
	 */
	static void tap(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The main screen after its bottom-bar button was tapped; the tab's fragment is the last one added. */
	private static Activity tab(int image) {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(image).performClick();
		// Idling the main looper runs the pending fragment transaction the button click queued, so
		// the tab's views exist by the time the helper returns.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static View shown(Activity main) {
		List<Fragment> tabs = main.getFragmentManager().getFragments();
		// Relies on the tapped tab being added last. A second fragment opened later would become
		// the one returned.
		return tabs.get(tabs.size() - 1).getView();
	}

	private static Intent opened(Activity main) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ClassifyListActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void categoriesFailingAfterTheAppClosedOnlySaySo() {
		// goods_first.php is made to fail, and the activity is destroyed before the answer comes
		// back. The error toast must still appear without the dead screen being touched.
		server.failing.add("goods_first.php");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.image2).performClick();
		// Running the transaction at once attaches the category fragment, so its request goes out
		// before the activity is torn down.
		main.get().getFragmentManager().executePendingTransactions();
		main.pause().stop().destroy();
		awaitToast("请检查你的网络");
	}

	@Test
	public void threeLinkedLevelsOpenTheGoodsOfAThirdLevel() {
		Activity main = tab(R.id.image2);
		ListView first = main.findViewById(R.id.classify_list0);
		ListView second = main.findViewById(R.id.classify_list1);
		ListView third = main.findViewById(R.id.classify_list2);
		// Before any tap, the second and third levels already show the children of the first
		// top-level entry.
		await("categories", () -> first.getAdapter().getCount() == 2);
		assertEquals(2, second.getAdapter().getCount());
		assertEquals("坚果", ((ClassifyThree) third.getAdapter().getItem(0)).title);

		// Tapping the second top-level entry must refill both lower lists: the second level starts
		// with 厨具 and the third with 锅具.
		tap(first, 1);
		assertEquals("厨具", ((ClassifyTwo) second.getAdapter().getItem(0)).title);
		assertEquals("锅具", ((ClassifyThree) third.getAdapter().getItem(0)).title);
		tap(first, 0);
		tap(second, 1);
		// Within the first top-level entry, its second child holds exactly one third-level entry.
		// That entry's id, 121, is the one the opened list receives.
		assertEquals(1, third.getAdapter().getCount());
		tap(third, 0);

		Intent intent = opened(main);
		assertEquals("0", intent.getStringExtra("flag"));
		assertEquals("121", intent.getStringExtra("id"));
	}

	@Test
	public void hotWordsPageAndWrapATappedOrTypedWordIsSearchedAndKept() {
		Activity main = tab(R.id.image3);
		View tab = shown(main);
		AdapterView<?> grid = tab.findViewById(R.id.search_gridview);
		// The hot words arrive in batches. The first batch has 6 words and the second has 2, and a
		// third tap on hyp_text wraps back to the first batch.
		await("hot words", () -> grid.getAdapter().getCount() == 6);
		main.findViewById(R.id.hyp_text).performClick();
		await("second batch", () -> grid.getAdapter().getCount() == 2);
		assertEquals("橙汁", ((SearchInfo) grid.getAdapter().getItem(1)).name);
		main.findViewById(R.id.hyp_text).performClick();
		await("first batch again", () -> grid.getAdapter().getCount() == 6);

		tap(grid, 1);
		assertEquals("饼干", opened(main).getStringExtra("word"));

		// With the box still empty, the search button must only toast and must start nothing.
		tab.findViewById(R.id.title2_right).performClick();
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		EditText box = main.findViewById(R.id.title2_left);
		// The surrounding spaces must be trimmed before the word is sent, since the intent carries
		// 坚果 without them.
		box.setText(" 坚果 ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent intent = opened(main);
		assertEquals("1", intent.getStringExtra("flag"));
		assertEquals("坚果", intent.getStringExtra("word"));

		// zjss switches the grid to recent searches, newest first. 坚果 was typed after 饼干 was
		// tapped, so it is listed first.
		main.findViewById(R.id.zjss).performClick();
		assertEquals("坚果", ((SearchInfo) grid.getAdapter().getItem(0)).name);
		assertEquals("饼干", ((SearchInfo) grid.getAdapter().getItem(1)).name);
	}
}
