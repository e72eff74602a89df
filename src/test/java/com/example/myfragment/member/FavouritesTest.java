/*
 * Drives the favourites screen against the in-process test server. open logs in as member 1,
 * starts the screen and waits until the pull list holds the expected rows. Each test then taps,
 * ticks, pulls or makes a server endpoint fail. It checks what the list and the toasts show, and
 * how many rows the server's favourites table still holds. The row counts assume three favourites
 * for member 1 at the start, plus any rows a test adds before opening.
 */
package com.example.myfragment.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.myfragment.R;
import com.example.myfragment.activity.MyCollectionActivity;
import com.example.myfragment.activity.ShangPinInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** My favourites: the list, paging, deleting one, the ticked or all. */
public class FavouritesTest extends MemberCase {

	private Activity favourites;
	private PullToRefreshListView pull;
	private ListView list;

	/**
	 * The adapter count is rows plus 2 because the pull list wraps the data rows in its header and
	 * footer, so open(3) waits for a count of 5.
	 */
	private void open(int rows) {
		loginAs("1");
		favourites = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		pull = (PullToRefreshListView) favourites.findViewById(R.id.coll_listView);
		list = pull.getRefreshableView();
		await(rows + " favourites", () -> list.getAdapter().getCount() == rows + 2);
	}

	/**
	 * Reads the server's table directly, so the asserts check what was really deleted and not just
	 * what the list shows. It counts every row of the table, whatever its member.
	 */
	private int stored() {
		return server.store.table("favourites").size();
	}

	@Test
	public void deletesOneTheTickedAndAll() {
		open(3);
		assertEquals("橙汁 1升 ￥9.90", text(row(list, 1), R.id.coll_shopname) + " " + text(row(list, 1), R.id.coll_shopjj) + " "
				+ text(row(list, 1), R.id.coll_price));
		// Position 2 is the second data row, since the pull header takes position 0. The started
		// intent carries that goods' shopid as a string extra.
		tapRow(list, 2);
		Intent goods = shadowOf(favourites).getNextStartedActivity();
		assertEquals(ShangPinInfo.class.getName() + " 3", goods.getComponent().getClassName() + " " + goods.getStringExtra("shopid"));

		// Pressing delete with nothing ticked only prompts by toast.
		favourites.findViewById(R.id.mycoll_delete).performClick();
		assertEquals("请勾选您要删除的商品", ShadowToast.getTextOfLatestToast());

		// Ticking the first row and then deleting removes just that row: 3 rows become 2, the
		// adapter count falls from 5 to 4, and the store keeps 2.
		row(list, 1).findViewById(R.id.coll_duigou).performClick();
		favourites.findViewById(R.id.mycoll_delete).performClick();
		await("the ticked deleted", () -> list.getAdapter().getCount() == 2 + 2);
		assertEquals("开心果", text(row(list, 1), R.id.coll_shopname));
		assertEquals(2, stored());

		// coll_box deletes its own row straight away, with no tick and no delete button, so 2 rows
		// become 1.
		row(list, 1).findViewById(R.id.coll_box).performClick();
		await("one deleted", () -> list.getAdapter().getCount() == 1 + 2);
		assertEquals("碧根果", text(row(list, 1), R.id.coll_shopname));

		// The select-all toggle swaps its image to the ticked drawable. The next delete then
		// removes every remaining favourite, and the empty list is reported by a toast.
		favourites.findViewById(R.id.mycoll_all_duigou).performClick();
		assertEquals(R.drawable.shop_box_yes,
				shadowOf(((ImageView) favourites.findViewById(R.id.mycoll_all_duigou)).getDrawable()).getCreatedFromResId());
		favourites.findViewById(R.id.mycoll_delete).performClick();
		await("all deleted", () -> "您还没有收藏商品".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, stored());
	}

	/** A pull down released: the list shows it refreshes and tells the screen. */
	@SuppressWarnings("unchecked")
	private void pullDown() throws Exception {
		// setRefreshing(false) puts the list into its refreshing state without scrolling to the
		// header, so the test can check that the screen's reply ends it.
		pull.setRefreshing(false);
		// Reads the screen's registered two-way listener from the library's private field and
		// calls it directly, as the library does when a pull-down is released.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(pull)).onPullDownToRefresh(pull);
	}

	@Test
	public void scrollsWhilePullDownWaits() throws Exception {
		open(3);
		// a short screen: the last rows lie below its edge
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
		// At 150 px high only the first rows fit on screen, which leaves the scroll below rows to
		// move past.
		list.layout(0, 0, 480, 150);
		pullDown();
		// The pull-down empties the list before the reply arrives, so only the header and footer
		// remain.
		assertEquals(0 + 2, list.getAdapter().getCount());
		list.scrollListBy(280); // a finger scrolls on before the answer comes
		// Scrolling the emptied list must not upset the reload. Once the reply comes, the three
		// rows are back in order and the refreshing state has ended.
		await("the list again", () -> list.getAdapter().getCount() == 3 + 2);
		assertEquals("橙汁", text(row(list, 1), R.id.coll_shopname));
		assertFalse(pull.isRefreshing());
	}

	@Test
	public void aFailedPullDownEndsTheRefreshing() throws Exception {
		open(3);
		// With the list endpoint failing, the list is still refreshing right after the pull. It
		// must stop refreshing once the network toast appears.
		server.failing.add("user_collect_list.php");
		pullDown();
		assertTrue(pull.isRefreshing());
		await("the failure", () -> "请检查你的网络".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pull.isRefreshing());
	}

	@Test
	public void aFailedDeleteLeavesNoIdsForTheNextOne() {
		// Two extra favourites make five rows. The one with shopid 12 shows in the first data row.
		server.store.table("favourites").add(new HashMap<String, String>(Map.of("id", "904", "uid", "1", "shopid", "2", "time", "")));
		server.store.table("favourites").add(new HashMap<String, String>(Map.of("id", "905", "uid", "1", "shopid", "12", "time", "")));
		open(5);
		server.failing.add("user_collect_del.php");
		row(list, 1).findViewById(R.id.coll_duigou).performClick(); // 12
		// The first delete fails on the server, so the store still holds all five.
		favourites.findViewById(R.id.mycoll_delete).performClick();
		await("the failure", () -> "请检查你的网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, stored());

		server.failing.clear();
		// The second delete runs with the same row still ticked. Exactly one row goes, the shopid
		// 12 one, which shows the failed attempt left no ids to be sent again.
		favourites.findViewById(R.id.mycoll_delete).performClick();
		await("the ticked deleted", () -> stored() < 5);
		assertEquals(4, stored());
		assertEquals(null, server.store.first("favourites", "shopid", "12"));
	}

	@Test
	public void pagesOnPullUp() throws Exception {
		// Twelve more favourites plus the three from the start make 15. shopid cycles through 1 to
		// 8 (i = 8 gives 1, i = 12 gives 5), so several rows share goods.
		for (int i = 1; i <= 12; i++) {
			server.store.table("favourites").add(new HashMap<String, String>(
					Map.of("id", String.valueOf(1000 + i), "uid", "1", "shopid", String.valueOf(1 + i % 8), "time", "")));
		}
		// The first page holds 10 rows and the first pull-up brings the other 5. A second pull-up
		// finds nothing more and says so in a toast.
		open(10);
		pullUp(pull);
		await("the second page", () -> list.getAdapter().getCount() == 15 + 2);
		pullUp(pull);
		assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
	}
}
