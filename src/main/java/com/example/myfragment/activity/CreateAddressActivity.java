/*
 * Lets the user fill in a new delivery address and submits it to the server. Province, city and
 * district choices come from three linked spinners backed by a local SQLite database, where each
 * level's items carry a code that becomes the query key for the next level. The submit click
 * checks the network and the input fields, then sends everything as one GET request. When the
 * server reports success and the default box was ticked, the same values are also stored in shared
 * preferences.
 */
package com.example.myfragment.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.db.DBManager;
import com.example.myfragment.entity.MyListItem;
import com.example.myfragment.mywidget.AddressSpinner;
import com.example.myfragment.mywidget.CustomSpinner;
import com.example.myfragment.network.NetInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAddressActivity extends BaseActivity implements View.OnClickListener {

	private ImageView title_left, title_right;
	private TextView title_text, address_btn;
	/**
	 * Each item's pcode holds its own row code, so choosing an item here reloads the level below
	 * from that code.
	 */
	private AddressSpinner spinner_province, spinner_city, spinner_area;// 省 市 县
	private SQLiteDatabase db;
	private DBManager dbm;
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	/**
	 * These fields are shared between onClick and the HTTP callback. default1 is "1" when the
	 * default box is ticked and "2" otherwise.
	 */
	private String uid, default1 = "2", persion_name, phone, province, city,
			area, address, time;
	private LinearLayout address_lay;
	private EditText createaddress_sjr_edit, createaddress_sjh_edit,
			createaddress_xxdz_edit;
	private CheckBox add_address_box;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_createaddress);

		preferences = getSharedPreferences("tanghu", Context.MODE_PRIVATE);
		editor = preferences.edit();

		// The uid is read only once, so it is sent with every request made while this activity
		// lives.
		uid = MyApplication.myshaShareprefence.readUid();

		// FindById must run first because the other two steps use the views it binds. It also
		// fills the city and district lists before init_data fills the province list.
		FindById();
		init_listener();
		init_data();
	}

	// 初始化view
	private void FindById() {
		add_address_box = (CheckBox) findViewById(R.id.add_address_box);

		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("新建收货地址");
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);

		address_btn = (TextView) findViewById(R.id.address_btn);

		spinner_province = (AddressSpinner) findViewById(R.id.address_province_spinner);
		spinner_city = (AddressSpinner) findViewById(R.id.address_city_spinner);
		spinner_area = (AddressSpinner) findViewById(R.id.address_area_spinner);
		// Preloads the city list for a fixed code. init_data1 also loads the districts of its
		// first city, and init_data2 then loads them again for the fixed code below.
		init_data1("140000");// 填充市
		spinner_area.ClearSpinner();
		init_data2("140900");// 填充县
		// These labels are set apart from the codes passed above, so nothing in the code ties a
		// label to its list.
		spinner_province.setString("山西省");
		spinner_city.setString("忻州市");
		spinner_area.setString("忻府区");

		createaddress_sjr_edit = (EditText) findViewById(R.id.createaddress_sjr_edit);
		createaddress_sjh_edit = (EditText) findViewById(R.id.createaddress_sjh_edit);
		createaddress_xxdz_edit = (EditText) findViewById(R.id.createaddress_xxdz_edit);
		address_lay = (LinearLayout) findViewById(R.id.address_lay);

	}

	private void init_listener() {
		title_left.setOnClickListener(this);
		address_btn.setOnClickListener(this);
		address_lay.setOnClickListener(this);
	}

	// 填充省份
	private void init_data() {
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		// The loop below reads every row except the last, and the block after the loop reads the
		// last row. Together they add each row once.
		List<MyListItem> list = new ArrayList<MyListItem>();
		try {
			String sql = "select * from province";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				// Column 2 holds the name as GBK-encoded bytes. The code column is read by name.
				byte[] name_byte = cursor.getBlob(2);
				String name = new String(name_byte, "gbk");
				MyListItem item = new MyListItem();
				item.setName(name);
				item.setPcode(code);
				list.add(item);
				cursor.moveToNext();
			}

			String code = cursor.getString(cursor.getColumnIndex("code"));
			byte[] name_byte = cursor.getBlob(2);
			String name = new String(name_byte, "gbk");
			MyListItem item = new MyListItem();
			item.setName(name);
			item.setPcode(code);
			list.add(item);
		} catch (Exception e) {
		}
		dbm.closeDatabase();
		db.close();

		spinner_province.createItem(list);
		// Choosing a province empties both lower spinners, then rebuilds the cities. That rebuild
		// also fills the districts of the first city.
		spinner_province
				.setOnItemClickListener(new CustomSpinner.OnSpinnerClickListener<MyListItem>() {

					@Override
					public void onShow() {
						dismissSpinner();
					}

					@Override
					public void onItemClick(MyListItem t) {
						spinner_city.ClearSpinner();
						spinner_area.ClearSpinner();
						init_data1(t.getPcode());
					}
				});
	}

	// city
	private void init_data1(String pcode) {
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		List<MyListItem> list = new ArrayList<MyListItem>();
		try {
			String sql = "select * from city where pcode=?";
			Cursor cursor = db.rawQuery(sql, new String[] { pcode });
			cursor.moveToFirst();
			while (!cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				byte[] name_byte = cursor.getBlob(2);
				String name = new String(name_byte, "gbk");
				MyListItem item = new MyListItem();
				item.setName(name);
				item.setPcode(code);
				list.add(item);
				cursor.moveToNext();
			}

			String code = cursor.getString(cursor.getColumnIndex("code"));
			byte[] name_byte = cursor.getBlob(2);
			String name = new String(name_byte, "gbk");
			MyListItem item = new MyListItem();
			item.setName(name);
			item.setPcode(code);
			list.add(item);
		} catch (Exception e) {
		}
		dbm.closeDatabase();
		db.close();

		spinner_city.createItem(list);
		// An empty city list blanks both labels, so getString later returns "" and that empty
		// value is sent to the server as it is.
		if (list.isEmpty()) {
			// 该省没有市：市、县不留上一个省的
			spinner_city.setString("");
			spinner_area.setString("");
		} else {
			spinner_city.setDefault(0);

			// Cascades to the districts of the first city, keeping the district list in step with
			// the city shown by setDefault(0).
			init_data2(list.get(0).getPcode());
		}

		// The listener is registered again on every call. Choosing a city refreshes only the
		// districts.
		spinner_city.setOnItemClickListener(new CustomSpinner.OnSpinnerClickListener<MyListItem>() {

			@Override
			public void onShow() {
				dismissSpinner();

			}

			@Override
			public void onItemClick(MyListItem t) {
				spinner_area.ClearSpinner();
				init_data2(t.getPcode());
			}
		});
	}

	// area
	private void init_data2(String pcode) {
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		List<MyListItem> list = new ArrayList<MyListItem>();
		try {
			String sql = "select * from district where pcode=?";
			Cursor cursor = db.rawQuery(sql, new String[] { pcode });
			cursor.moveToFirst();
			while (!cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				byte[] name_byte = cursor.getBlob(2);
				String name = new String(name_byte, "gbk");
				MyListItem item = new MyListItem();
				item.setName(name);
				item.setPcode(code);
				list.add(item);
				cursor.moveToNext();
			}

			String code = cursor.getString(cursor.getColumnIndex("code"));
			byte[] name_byte = cursor.getBlob(2);
			String name = new String(name_byte, "gbk");
			MyListItem item = new MyListItem();
			item.setName(name);
			item.setPcode(code);
			list.add(item);
		} catch (Exception e) {
		}
		dbm.closeDatabase();
		db.close();

		spinner_area.createItem(list);
		// Same rule as for cities: with no districts the label is blanked rather than left over
		// from the previous city.
		if (list.isEmpty()) {
			// 该市没有县：县不留上一个市的
			spinner_area.setString("");
		} else {
			spinner_area.setDefault(0);
		}

		spinner_area.setOnItemClickListener(new CustomSpinner.OnSpinnerClickListener<MyListItem>() {

			@Override
			public void onShow() {
				dismissSpinner();

			}

			@Override
			public void onItemClick(MyListItem t) {

			}
		});
	}

	/**
	 * Called from every spinner's onShow, so opening any one of them first closes the popups of
	 * all three.
	 */
	private void dismissSpinner() {
		spinner_province.dismiss();
		spinner_city.dismiss();
		spinner_area.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1_back:
			finish();
			break;
		case R.id.address_btn:
			// Text fields are trimmed, but the spinner values are taken exactly as displayed.
			persion_name = createaddress_sjr_edit.getText().toString().trim();
			phone = createaddress_sjh_edit.getText().toString().trim();
			province = spinner_province.getString();
			city = spinner_city.getString();
			area = spinner_area.getString();
			address = createaddress_xxdz_edit.getText().toString().trim();

			if (add_address_box.isChecked()) {
				// 默认地址
				default1 = "1";
			} else {
				default1 = "2";
			}

			// The checks run in a fixed order: network, name, phone, detail address. Only the
			// first failure is shown, and nothing is sent unless all of them pass.
			if (MyApplication.networkStatusOK(this)) {
				if (persion_name.equals("")) {
					Toast.makeText(this, "收件人不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// An empty phone goes straight to isMobile. No separate empty check is made
					// for it.
					if (!MyApplication.isMobile(phone)) {
						Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT)
								.show();
					} else {
						if (address.equals("")) {
							Toast.makeText(this, "详细地址不能为空",
									Toast.LENGTH_SHORT).show();
						} else {
							// The same timestamp fills both ctime and the md5 parameter, so it is
							// captured just before the request is built.
							time = MyApplication.getSystemTime();
							add_address();
						}
					}
				}
			} else {
				Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.address_lay:
			// Tapping anywhere in the address row moves focus to the detail field and forces the
			// soft keyboard open.
			createaddress_xxdz_edit.setFocusable(true);
			createaddress_xxdz_edit.setFocusableInTouchMode(true);
			createaddress_xxdz_edit.requestFocus();
			InputMethodManager imm3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm3.showSoftInput(createaddress_xxdz_edit,
					InputMethodManager.SHOW_FORCED);
			break;
		}
	}

	private void add_address() {
		FinalHttp http = new FinalHttp();

		// The empty defaults are only used if UTF-8 encoding throws. In that case the empty
		// strings are sent in place of the text values.
		String persion_name1 = "", province1 = "", city1 = "", area1 = "", address1 = "";
		try {
			persion_name1 = URLEncoder.encode(persion_name, "UTF-8");
			province1 = URLEncoder.encode(province, "UTF-8");
			city1 = URLEncoder.encode(city, "UTF-8");
			area1 = URLEncoder.encode(area, "UTF-8");
			address1 = URLEncoder.encode(address, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Only the free-text fields are URL-encoded. The uid, phone, default1 and time are
		// concatenated raw. The md5 value is the hash of "th" followed by the ctime value.
		http.get(NetInterface.AddAddress + "?uid=" + uid + "&receivepersion="
				+ persion_name1 + "&telephone=" + phone + "&province="
				+ province1 + "&city=" + city1 + "&area=" + area1
				+ "&detailedaddress=" + address1 + "&default=" + default1
				+ "&ctime=" + time + "&md5="
				+ MyApplication.getMD5Str("th" + time),
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						MyApplication.showProgressDialog(
								CreateAddressActivity.this, "正在添加新地址",
								"请稍候...");
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						MyApplication.dismissDialog();

						try {
							JSONObject json = new JSONObject(t);
							// Success is signalled only by a "message" field equal to "1". A
							// missing field gives "" and leads to the failure toast.
							if (json.optString("message").equals("1")) {
								// Only a default address is mirrored into preferences. The values
								// are the plain ones from onClick, not the URL-encoded copies.
								if (default1.equals("1")) {
									// 保存为默认地址
									editor.putString("receivepersion",
											persion_name);
									editor.putString("telephone", phone);
									editor.putString("province", province);
									editor.putString("city", city);
									editor.putString("area", area);
									editor.putString("detailedaddress", address);
									editor.commit();
								}
								Toast.makeText(CreateAddressActivity.this,
										"添加成功", Toast.LENGTH_SHORT).show();
								// The activity closes only on success. On a failure reply it stays
								// open so the user can resubmit.
								finish();
							} else {
								Toast.makeText(CreateAddressActivity.this,
										"添加失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}

					// Transport failures show the same network message as the offline check in
					// onClick.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						MyApplication.dismissDialog();
						Toast.makeText(CreateAddressActivity.this, "请检查你的网络",
								Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
}
