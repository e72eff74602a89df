/*
 * Exercises the address screens: the address list with its default mark, delete and reload on
 * failure, the create and edit forms with their input checks, and the three-level region picker.
 * Tests log in a seeded user, start screens through the base class, and read results from the
 * server's store and the app preferences. Helpers turn the list adapter and the region spinners'
 * popups into plain values: addresses() waits for a row count, open() reads a popup's rows, and
 * choices() and region() join names into one string to compare. regionRow() writes straight into
 * the app's city.db, so a test can add regions that have no children.
 */
package com.example.myfragment.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.activity.AddressListActivity;
import com.example.myfragment.activity.CreateAddressActivity;
import com.example.myfragment.db.DBManager;
import com.example.myfragment.mywidget.AddressSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddressTest extends WalletTestCase {
	/**
	 * Spinner ids in province, city, district order; region() joins their names in this order.
	 */
	private static final int[] REGION = { R.id.address_province_spinner, R.id.address_city_spinner, R.id.address_area_spinner };

	private static ListView addresses(Activity list, int count) {
		ListView view = (ListView) list.findViewById(R.id.address_list);
		// Waits for an exact count, not a minimum, so a test can also wait for the list to shrink
		// after a delete.
		await("addresses", () -> view.getAdapter() != null && view.getAdapter().getCount() == count);
		return view;
	}

	private static View row(ListView view, int i) {
		// Passing null as convertView makes the adapter build a new row on every call, so a row is
		// fetched again whenever the data may have changed.
		return view.getAdapter().getView(i, null, view);
	}

	/** Confirms the delete dialog (its "确定" button). */
	private static void confirmDelete() {
		// The confirming button is looked up as BUTTON_NEGATIVE; checking its text first keeps the
		// test from pressing the other button if the dialog's buttons are swapped.
		Button ok = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("确定", ok.getText().toString());
		ok.performClick();
		// idle() runs the work the click posted before the caller checks the toast or the list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a region picker and gives its rows. */
	private static List<TextView> open(Activity form, int spinner) {
		form.findViewById(spinner).performClick();
		// The picker's popup is taken as the latest PopupWindow the application shadow recorded,
		// so this lookup must come right after the click that shows it.
		ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.widget_spinner_popup_list);
		List<TextView> found = new ArrayList<TextView>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			found.add((TextView) rows.getChildAt(i));
		}
		return found;
	}

	private static String choices(Activity form, int spinner) {
		StringBuilder sb = new StringBuilder();
		for (TextView row : open(form, spinner)) {
			// Names are joined with commas and no spaces, e.g. "太原市,忻州市"; a picker with no rows
			// gives "".
			sb.append(sb.length() == 0 ? "" : ",").append(row.getText());
		}
		// A second click on the spinner follows the read; pick() has no such click, because
		// clicking a row ends its use of the popup.
		form.findViewById(spinner).performClick();
		return sb.toString();
	}

	private static void pick(Activity form, int spinner, String name) {
		for (TextView row : open(form, spinner)) {
			// Only the first row whose text equals the name is clicked.
			if (row.getText().toString().equals(name)) {
				row.performClick();
				return;
			}
		}
		// Reaching here means no row matched; the error carries the missing name.
		throw new AssertionError(name);
	}

	private static String region(Activity form) {
		StringBuilder sb = new StringBuilder();
		for (int spinner : REGION) {
			// Each spinner adds its separator even when its text is empty, so "台湾省" with an empty
			// city and district ends in two spaces, which is why callers trim.
			sb.append(sb.length() == 0 ? "" : " ").append(((AddressSpinner) form.findViewById(spinner)).getString());
		}
		return sb.toString();
	}

	private static String columns(Map<String, String> row, String... names) {
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			// A column missing from the row appends "null", as StringBuilder does for a null
			// String, so the compared string shows which column is absent.
			sb.append(sb.length() == 0 ? "" : " ").append(row.get(name));
		}
		return sb.toString();
	}

	/** Adds a row to the app's copy of the region database (as a fuller one has: a province without cities, ...). */
	private void regionRow(String table, String code, String name, String pcode) {
		DBManager dbm = new DBManager(context);
		// The DBManager open and close come first because OPEN_READWRITE without
		// CREATE_IF_NECESSARY needs city.db to exist at that path already.
		dbm.openDatabase();
		dbm.closeDatabase();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("city.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues row = new ContentValues();
		row.put("code", code);
		// The name is stored as GBK-encoded bytes rather than as a Java string.
		row.put("name", name.getBytes(Charset.forName("GBK")));
		// Province rows pass null and get no pcode; city rows name the code of their province.
		if (pcode != null) {
			row.put("pcode", pcode);
		}
		db.insert(table, null, row);
		db.close();
	}

	/** Picks a province without cities, then a city without districts: the form shows no stale names. */
	private static void picksRegionsWithoutRows(Activity form) {
		pick(form, R.id.address_province_spinner, "台湾省");
		assertEquals("台湾省", region(form).trim());
		// A province with no cities leaves the city picker empty and the region showing the
		// province alone.
		assertEquals("", choices(form, R.id.address_city_spinner));
		pick(form, R.id.address_province_spinner, "广东省");
		// 东莞市 now appears beside the seeded cities, listed under 广东省 through the pcode regionRow
		// gave it.
		assertEquals("广州市,深圳市,东莞市", choices(form, R.id.address_city_spinner));
		pick(form, R.id.address_city_spinner, "东莞市");
		assertEquals("广东省 东莞市", region(form).trim());
		assertEquals("", choices(form, R.id.address_area_spinner));
		pick(form, R.id.address_city_spinner, "深圳市");
		// A city that has districts fills all three spinners again, so this value needs no trim.
		assertEquals("广东省 深圳市 罗湖区", region(form));
	}

	@Test
	public void listsDeletesAndMakesTheDefaultForTheOrder() {
		loginAs("1");
		Activity list = start(AddressListActivity.class);
		// User 1 has two addresses; the default one's detailed part is also held in the
		// preferences.
		ListView view = addresses(list, 2);
		assertEquals("山西省忻州市忻府区和平街1号", ((TextView) row(view, 0).findViewById(R.id.address_list_address)).getText().toString());
		assertEquals("和平街1号", prefs().getString("detailedaddress", ""));

		// Deleting the default address is refused with a toast, and the list keeps both rows.
		row(view, 0).findViewById(R.id.address_list_delete).performClick();
		confirmDelete();
		assertEquals("默认地址不可以删除", ShadowToast.getTextOfLatestToast());

		// The check box on the second row makes address 2 the default; its fields are then copied
		// into the preferences, giving the joined string below.
		row(view, 1).findViewById(R.id.address_list_box_img).performClick();
		await("new default", () -> prefs().getString("aid", "").equals("2"));
		assertEquals("小明 北京市 北京市 海淀区 中关村大街2号", prefs().getString("receivepersion", "") + " " + prefs().getString("province", "")
				+ " " + prefs().getString("city", "") + " " + prefs().getString("area", "") + " " + prefs().getString("detailedaddress", ""));

		// Row 0 is still address 1, no longer the default, so this delete goes through: the list
		// drops to one row, the server loses id 1, and id 2 keeps isdefault "1".
		row(view, 0).findViewById(R.id.address_list_delete).performClick();
		confirmDelete();
		addresses(list, 1);
		assertNull(server.store.first("addresses", "id", "1"));
		assertEquals("1", server.store.first("addresses", "id", "2").get("isdefault"));
	}

	@Test
	public void listComesBackFromAnotherScreenWhenTheServerFails() {
		loginAs("1");
		ActivityController<AddressListActivity> controller = Robolectric.buildActivity(AddressListActivity.class).setup();
		ListView view = addresses(controller.get(), 2);
		// Once the list has loaded, the address script is set to fail and the activity is taken
		// back through restart to resume, which asks the server again.
		server.failing.add("user_adder.php");
		controller.pause().stop().restart().start().resume();
		awaitToast("请检查你的网络");
		shadowOf(Looper.getMainLooper()).idle();
		// the addresses it dropped to ask again are no longer shown
		assertEquals(0, view.getChildCount());
	}

	@Test
	public void addsAnAddressAfterTheFormsChecks() {
		loginAs("1");
		Activity list = start(AddressListActivity.class);
		click(list, R.id.address_list_add);
		Activity form = next(list);
		// The checks run in order and stop at the first one that fails: empty recipient, bad phone
		// format ("123"), then empty detailed address, each click showing only that one message.
		click(form, R.id.address_btn);
		assertEquals("收件人不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.createaddress_sjr_edit, "小王");
		type(form, R.id.createaddress_sjh_edit, "123");
		click(form, R.id.address_btn);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		type(form, R.id.createaddress_sjh_edit, "13900000009");
		click(form, R.id.address_btn);
		assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());

		pick(form, R.id.address_province_spinner, "广东省");
		pick(form, R.id.address_city_spinner, "深圳市");
		pick(form, R.id.address_area_spinner, "南山区");
		type(form, R.id.createaddress_xxdz_edit, "科技园1号");
		// Ticking add_address_box makes the new address the default: it is stored with isdefault
		// "1", address 1 drops to "2", and the preferences take the new detailed address.
		click(form, R.id.add_address_box);
		click(form, R.id.address_btn);
		awaitToast("添加成功");
		Map<String, String> added = server.store.first("addresses", "receivepersion", "小王");
		assertEquals("1 13900000009 广东省 深圳市 南山区 科技园1号 1",
				columns(added, "uid", "telephone", "province", "city", "area", "detailedaddress", "isdefault"));
		assertEquals("2", server.store.first("addresses", "id", "1").get("isdefault"));
		assertEquals("科技园1号", prefs().getString("detailedaddress", ""));
	}

	@Test
	public void regionPickerChainsProvinceCityAndDistrict() {
		loginAs("1");
		Activity form = start(CreateAddressActivity.class);
		// The form opens at the user's stored region; reading each picker's choices leaves that
		// region as it is.
		assertEquals("山西省 忻州市 忻府区", region(form));
		assertEquals("北京市,天津市,山西省,上海市,广东省", choices(form, R.id.address_province_spinner));
		assertEquals("太原市,忻州市", choices(form, R.id.address_city_spinner));
		String xinzhou = "忻府区,定襄县,五台县,代县,繁峙县,宁武县,静乐县,神池县,五寨县,岢岚县,河曲县,保德县,偏关县,原平市";
		assertEquals(xinzhou, choices(form, R.id.address_area_spinner));

		// Picking a province resets city and district to the first entries under it: 北京市 gives 北京市
		// 东城区, and 山西省 later gives 太原市 小店区 rather than the earlier 忻州市.
		pick(form, R.id.address_province_spinner, "北京市");
		assertEquals("北京市 北京市 东城区", region(form));
		assertEquals("北京市", choices(form, R.id.address_city_spinner));
		assertEquals("东城区,西城区,朝阳区,丰台区,石景山区,海淀区", choices(form, R.id.address_area_spinner));

		pick(form, R.id.address_province_spinner, "山西省");
		assertEquals("山西省 太原市 小店区", region(form));
		pick(form, R.id.address_city_spinner, "忻州市");
		assertEquals(xinzhou, choices(form, R.id.address_area_spinner));
		pick(form, R.id.address_area_spinner, "原平市");
		assertEquals("山西省 忻州市 原平市", region(form));
	}

	@Test
	public void newAddressFormTakesAProvinceWithoutCitiesAndACityWithoutDistricts() {
		// The added rows give a province with no cities and, under 广东省, a city with no districts.
		regionRow("province", "710000", "台湾省", null);
		regionRow("city", "441900", "东莞市", "440000");
		loginAs("1");
		picksRegionsWithoutRows(start(CreateAddressActivity.class));
	}

	@Test
	public void editFormTakesAProvinceWithoutCitiesAndACityWithoutDistricts() {
		regionRow("province", "710000", "台湾省", null);
		regionRow("city", "441900", "东莞市", "440000");
		loginAs("1");
		Activity list = start(AddressListActivity.class);
		// Editing address 1 from the list opens the same form prefilled; next(list) is the screen
		// that click started.
		row(addresses(list, 2), 0).findViewById(R.id.address_edit).performClick();
		picksRegionsWithoutRows(next(list));
	}

	@Test
	public void editsAnAddressAfterTheFormsChecks() {
		loginAs("1");
		Activity list = start(AddressListActivity.class);
		row(addresses(list, 2), 0).findViewById(R.id.address_edit).performClick();
		Activity form = next(list);
		assertEquals("小明 13800000001 和平街1号", text(form, R.id.createaddress_sjr_edit) + " "
				+ text(form, R.id.createaddress_sjh_edit) + " " + text(form, R.id.createaddress_xxdz_edit));
		assertEquals("山西省 忻州市 忻府区", region(form));
		// On edit the checks are: empty recipient, then empty phone (a different message from the
		// bad-format one seen on create), then empty detailed address.
		type(form, R.id.createaddress_sjr_edit, "");
		click(form, R.id.address_btn);
		assertEquals("收件人不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.createaddress_sjr_edit, "小明明");
		type(form, R.id.createaddress_sjh_edit, "");
		click(form, R.id.address_btn);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.createaddress_sjh_edit, "13800000011");
		type(form, R.id.createaddress_xxdz_edit, "");
		click(form, R.id.address_btn);
		assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());

		type(form, R.id.createaddress_xxdz_edit, "和平街9号");
		click(form, R.id.address_btn);
		awaitToast("修改成功");
		// The saved row keeps the region the form opened with and its isdefault "1".
		assertEquals("小明明 13800000011 山西省 忻州市 忻府区 和平街9号 1", columns(server.store.first("addresses", "id", "1"),
				"receivepersion", "telephone", "province", "city", "area", "detailedaddress", "isdefault"));
	}
}
