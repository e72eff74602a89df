package com.example.myfragment.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.myfragment.R;
import com.example.myfragment.activity.MyCollectionActivity;
import com.example.myfragment.activity.ShangPinInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** My favourites: the list, paging, deleting one, the ticked or all. */
public class FavouritesTest extends MemberCase {

	private Activity favourites;
	private PullToRefreshListView pull;
	private ListView list;

	private void open(int rows) {
		loginAs("1");
		favourites = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		pull = (PullToRefreshListView) favourites.findViewById(R.id.coll_listView);
		list = pull.getRefreshableView();
		await(rows + " favourites", () -> list.getAdapter().getCount() == rows + 2);
	}

	private int stored() {
		return server.store.table("favourites").size();
	}

	@Test
	public void deletesOneTheTickedAndAll() {
		open(3);
		assertEquals("橙汁 1升 ￥9.90", text(row(list, 1), R.id.coll_shopname) + " " + text(row(list, 1), R.id.coll_shopjj) + " "
				+ text(row(list, 1), R.id.coll_price));
		tapRow(list, 2);
		Intent goods = shadowOf(favourites).getNextStartedActivity();
		assertEquals(ShangPinInfo.class.getName() + " 3", goods.getComponent().getClassName() + " " + goods.getStringExtra("shopid"));

		favourites.findViewById(R.id.mycoll_delete).performClick();
		assertEquals("请勾选您要删除的商品", ShadowToast.getTextOfLatestToast());

		row(list, 1).findViewById(R.id.coll_duigou).performClick();
		favourites.findViewById(R.id.mycoll_delete).performClick();
		await("the ticked deleted", () -> list.getAdapter().getCount() == 2 + 2);
		assertEquals("开心果", text(row(list, 1), R.id.coll_shopname));
		assertEquals(2, stored());

		row(list, 1).findViewById(R.id.coll_box).performClick();
		await("one deleted", () -> list.getAdapter().getCount() == 1 + 2);
		assertEquals("碧根果", text(row(list, 1), R.id.coll_shopname));

		favourites.findViewById(R.id.mycoll_all_duigou).performClick();
		assertEquals(R.drawable.shop_box_yes,
				shadowOf(((ImageView) favourites.findViewById(R.id.mycoll_all_duigou)).getDrawable()).getCreatedFromResId());
		favourites.findViewById(R.id.mycoll_delete).performClick();
		await("all deleted", () -> "您还没有收藏商品".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, stored());
	}

	@Test
	public void pagesOnPullUp() throws Exception {
		for (int i = 1; i <= 12; i++) {
			server.store.table("favourites").add(new HashMap<String, String>(
					Map.of("id", String.valueOf(1000 + i), "uid", "1", "shopid", String.valueOf(1 + i % 8), "time", "")));
		}
		open(10);
		pullUp(pull);
		await("the second page", () -> list.getAdapter().getCount() == 15 + 2);
		pullUp(pull);
		assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
	}
}
