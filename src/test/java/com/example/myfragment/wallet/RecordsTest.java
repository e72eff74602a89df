/*
 * Checks the three wallet record screens, recharges, spendings and points, against the test
 * server's data for the account logged in as "1", and the empty-list toast for the account "2".
 * Each test logs in, puts a balance in the preferences where the screen shows one, and starts the
 * screen. It then reads the list through its adapter once the server's answer has filled it.
 */
package com.example.myfragment.wallet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.activity.ChongZhiJLActivity;
import com.example.myfragment.activity.JiFenChaXunActivity;
import com.example.myfragment.activity.XiaoFeiJLActivity;

import org.junit.Test;

public class RecordsTest extends WalletTestCase {
	/** The list's rows as their cells' texts, "a|b|c", after the server's answer. */
	private static String rows(Activity screen, int list, int count) {
		ListView view = (ListView) screen.findViewById(list);
		// Waits until the adapter holds exactly count rows, and the header counts as one of them:
		// count 3 here means one header row and two records.
		await("rows", () -> view.getAdapter().getCount() == count);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// A null convertView makes the adapter build a fresh row on each call. Every child is
			// cast to TextView, so a cell of any other kind fails the test with a
			// ClassCastException.
			ViewGroup row = (ViewGroup) view.getAdapter().getView(i, null, view);
			for (int c = 0; c < row.getChildCount(); c++) {
				View cell = row.getChildAt(c);
				// Cells are joined with "|" and rows with "\n". Only the first cell of the first
				// row gets no separator, so three rows give "a|b|c\nd|e|f\ng|h|i".
				sb.append(c == 0 ? (i == 0 ? "" : "\n") : "|").append(((TextView) cell).getText());
			}
		}
		return sb.toString();
	}

	@Test
	public void rechargesNewestFirstOrNone() {
		loginAs("1");
		// The screen shows the balance from the preferences, not from the server, so it must be
		// written before the start: "200.00" is shown as "200.00元".
		prefs().edit().putString("money", "200.00").commit();
		Activity screen = start(ChongZhiJLActivity.class);
		assertEquals("200.00元", text(screen, R.id.cz_money));
		// Newest first: the December recharge comes before the November one.
		assertEquals("充值时间|充值金额|充值状态\n2026-12-01 09:15:00|50.00元|充值成功\n2026-11-02 10:20:30|100.00元|充值成功",
				rows(screen, R.id.cz_list, 3));

		loginAs("2");
		screen = start(ChongZhiJLActivity.class);
		// Account "2" has no recharges: a toast says so, and the adapter count of 0 shows that not
		// even the header row is added.
		awaitToast("暂无充值记录");
		assertEquals(0, ((ListView) screen.findViewById(R.id.cz_list)).getAdapter().getCount());
	}

	@Test
	public void spendingFromTheCardOrNone() {
		loginAs("1");
		prefs().edit().putString("money", "200.00").commit();
		Activity screen = start(XiaoFeiJLActivity.class);
		assertEquals("200.00元", text(screen, R.id.sf_money));
		assertEquals("订单号|消费时间|消费金额\n202701020902|2027-01-02 09:02:00|15.90元\n201611050001|2026-11-05 18:00:00|49.00元",
				rows(screen, R.id.sf_list, 3));

		loginAs("2");
		start(XiaoFeiJLActivity.class);
		awaitToast("暂无消费记录");
	}

	@Test
	public void spendingWithoutAnOrderNumberIsListedWithTheRest() {
		loginAs("1");
		// Taking order_num off spending 901 must not drop that row: its first cell is empty, which
		// the expected text shows as "\n|2027-01-02…".
		server.store.first("spendings", "id", "901").remove("order_num");
		Activity screen = start(XiaoFeiJLActivity.class);
		assertEquals("订单号|消费时间|消费金额\n|2027-01-02 09:02:00|15.90元\n201611050001|2026-11-05 18:00:00|49.00元",
				rows(screen, R.id.sf_list, 3));
	}

	@Test
	public void pointsWithTheirBalanceOrNone() {
		loginAs("1");
		Activity screen = start(JiFenChaXunActivity.class);
		assertEquals("日期|获得|使用\n2026-11-20 12:00:00|1|0\n2026-11-05 18:00:00|49|0", rows(screen, R.id.jf_list, 3));
		// The balance is awaited on its own because it may arrive after the list. Here 50 matches
		// the 1 + 49 points gained with none used, and the next line checks that the screen also
		// saved it as integral.
		await("balance", () -> text(screen, R.id.jf_money).equals("50"));
		assertEquals("50", prefs().getString("integral", ""));

		loginAs("2");
		start(JiFenChaXunActivity.class);
		awaitToast("暂无积分记录");
	}
}
