/*
 * Shared helpers for the member-screen tests, built on the shop test case. row lays a list out
 * tall enough that every row exists as a child view, while tapRow and pullUp fire the same
 * callbacks a finger would.
 */
package com.example.myfragment.member;

import android.view.View;
import android.widget.ListView;

import com.example.myfragment.ShopTestCase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;

/** Helpers of the member-centre tests: list rows as the list lays them out, and a pull-up. */
abstract class MemberCase extends ShopTestCase {

	/** The row view a list shows at an adapter position (a pull list counts its header as 0). */
	static View row(ListView list, int position) {
		// An 8000 px height makes the list create a child for every row, so any position can be
		// looked up. Children are indexed from the first visible position, hence the subtraction.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps a row as the list does. */
	static void tapRow(ListView list, int position) {
		// Passes the position as the item id as well as the position.
		list.performItemClick(row(list, position), position, position);
	}

	/** What a pull up to the list's end tells the screen. */
	@SuppressWarnings("unchecked")
	static void pullUp(PullToRefreshListView list) throws Exception {
		// Reads the private listener field and calls its pull-up callback directly, as a release
		// at the list's end would.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullUpToRefresh(list);
	}
}
