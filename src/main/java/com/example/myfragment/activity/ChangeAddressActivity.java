/*
 * Edits an existing delivery address by prefilling the form from the launching intent and sending
 * every field back in a signed GET request. The province, city and district pickers are filled
 * from a local SQLite database and cascade. Choosing a province reloads its cities, selects the
 * first city and loads that city's districts; choosing a city reloads only districts. Each loader
 * opens the database through DBManager, reads one table into MyListItem entries and closes it
 * again before filling its picker. The aid value received from the intent identifies which record
 * the server updates.
 */
package com.example.myfragment.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ChangeAddressActivity extends BaseActivity implements View.OnClickListener {

	private ImageView title_left, title_right;
	private TextView title_text, address_btn;
	private EditText createaddress_sjr_edit, createaddress_sjh_edit,
			createaddress_xxdz_edit;
	private CheckBox add_address_box;
	private AddressSpinner spinner_province, spinner_city, spinner_area;
	private String persion_name, phone, province, city, area, address,
			time, uid, default1 = "2",aid="";
	private SQLiteDatabase db;
	private DBManager dbm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_createaddress);
		uid = MyApplication.myshaShareprefence.readUid();
		FindById();
		init_listener();
		init_data();
		// getBundle runs after init_data, so the received names are set on pickers that already
		// exist. The city and district lists stay unloaded until a province is picked.
		getBundle();

	}

	private void FindById() {
		add_address_box = (CheckBox) findViewById(R.id.add_address_box);
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("修改收货地址");
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);
		address_btn = (TextView) findViewById(R.id.address_btn);
		spinner_province = (AddressSpinner) findViewById(R.id.address_province_spinner);
		spinner_city = (AddressSpinner) findViewById(R.id.address_city_spinner);
		spinner_area = (AddressSpinner) findViewById(R.id.address_area_spinner);
		createaddress_sjr_edit = (EditText) findViewById(R.id.createaddress_sjr_edit);
		createaddress_sjh_edit = (EditText) findViewById(R.id.createaddress_sjh_edit);
		createaddress_xxdz_edit = (EditText) findViewById(R.id.createaddress_xxdz_edit);
	}
	// 接收Bundle
		private void getBundle() {
			// The launching intent must carry extras with the keys read below; getExtras returns
			// null when none were passed.
			Intent intent = this.getIntent();
			Bundle bundle = intent.getExtras();
			aid = bundle.getString("aid");
			persion_name = bundle.getString("username");
			phone = bundle.getString("phone");
			province = bundle.getString("province");
			city = bundle.getString("city");
			area = bundle.getString("area");
			address = bundle.getString("address");
			createaddress_sjr_edit.setText(persion_name);
			createaddress_sjh_edit.setText(phone);
			createaddress_xxdz_edit.setText(address);
			spinner_province.setString(province);
			spinner_city.setString(city);
			spinner_area.setString(area);
		}
	private void init_listener() {
		title_left.setOnClickListener(this);
		address_btn.setOnClickListener(this);
	}

	/**
	 * Reads every province row. Column "code" becomes the item's pcode, which is the key later
	 * used to look up that province's cities.
	 */
	private void init_data() {
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		Cursor cursor = null;
		String sql = null;
		List<MyListItem> lic = new ArrayList<MyListItem>();
		try {
			sql = "select * from province";
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();
				// With no rows, isLast is false, so the loop body runs and its first getString
				// throws. The empty catch swallows this and the list stays empty.
				while (!cursor.isLast()) {
					String code = cursor.getString(cursor
							.getColumnIndex("code"));
					// The name is read by position as GBK bytes, so the table must keep the name
					// in its third column.
					byte[] name_byte = cursor.getBlob(2);
					String name = new String(name_byte, "gbk");
					MyListItem listItem = new MyListItem();
					listItem.setName(name);
					listItem.setPcode(code);
					lic.add(listItem);
					cursor.moveToNext();
				}
				// the loop stops before the last row, which is read here
				String code = cursor.getString(cursor.getColumnIndex("code"));
				byte[] name_byte = cursor.getBlob(2);
				String name = new String(name_byte, "gbk");
				MyListItem listItem = new MyListItem();
				listItem.setName(name);
				listItem.setPcode(code);
				lic.add(listItem);
			}
		} catch (Exception e) {
		}
		// Each loader opens and closes its own connection, so no database handle is held between
		// picker selections.
		dbm.closeDatabase();
		db.close();
		spinner_province.createItem(lic);
		spinner_province
				.setOnItemClickListener(new CustomSpinner.OnSpinnerClickListener<MyListItem>() {

					@Override
					public void onShow() {
						dismissSpinner();
					}

					@Override
					public void onItemClick(MyListItem t) {
						// City and district are cleared before reloading, so none from the
						// previous province remain.
						spinner_city.ClearSpinner();
						spinner_area.ClearSpinner();
						init_data1(t.getPcode());
					}
				});
	}

	/**
	 * Loads the cities whose pcode equals the chosen province's code. Each city's own code is
	 * stored as its item pcode, so it becomes the key for its districts.
	 */
	private void init_data1(String procode) {
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		Cursor cursor = null;
		String sql = null;
		List<MyListItem> lic = new ArrayList<MyListItem>();
		try {
			sql = "select * from city where pcode=?";
			cursor = db.rawQuery(sql, new String[] { procode });
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isLast()) {
					String code = cursor.getString(cursor
							.getColumnIndex("code"));
					byte[] name_byte = cursor.getBlob(2);
					String name = new String(name_byte, "gbk");
					MyListItem listItem = new MyListItem();
					listItem.setName(name);
					listItem.setPcode(code);
					lic.add(listItem);
					cursor.moveToNext();
				}
				// the loop stops before the last row, which is read here
				String code = cursor.getString(cursor.getColumnIndex("code"));
				byte[] name_byte = cursor.getBlob(2);
				String name = new String(name_byte, "gbk");
				MyListItem listItem = new MyListItem();
				listItem.setName(name);
				listItem.setPcode(code);
				lic.add(listItem);
			}
		} catch (Exception e) {
		}
		dbm.closeDatabase();
		db.close();
		spinner_city.createItem(lic);
		if (lic.isEmpty()) {
			// 该省没有市：市、县不留上一个省的
			spinner_city.setString("");
			spinner_area.setString("");
		} else {
			// Selects the first city and loads its districts at once, so the district picker
			// always belongs to the city shown.
			spinner_city.setDefault(0);
			init_data2(lic.get(0).getPcode());
		}
		// The listener is set again on each reload; it reloads only districts and leaves the
		// province untouched.
		spinner_city
				.setOnItemClickListener(new CustomSpinner.OnSpinnerClickListener<MyListItem>() {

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

	/**
	 * District loader, the last level of the cascade. Its item click does nothing, because no
	 * further list depends on it.
	 */
	private void init_data2(String pcode) {
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		Cursor cursor = null;
		String sql = null;
		List<MyListItem> lic = new ArrayList<MyListItem>();
		try {
			sql = "select * from district where pcode=?";
			cursor = db.rawQuery(sql, new String[] { pcode });
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isLast()) {
					String code = cursor.getString(cursor
							.getColumnIndex("code"));
					byte[] name_byte = cursor.getBlob(2);
					String name = new String(name_byte, "gbk");
					MyListItem listItem = new MyListItem();
					listItem.setName(name);
					listItem.setPcode(code);
					lic.add(listItem);
					cursor.moveToNext();
				}
				// the loop stops before the last row, which is read here
				String code = cursor.getString(cursor.getColumnIndex("code"));
				byte[] name_byte = cursor.getBlob(2);
				String name = new String(name_byte, "gbk");
				MyListItem listItem = new MyListItem();
				listItem.setName(name);
				listItem.setPcode(code);
				lic.add(listItem);
			}
		} catch (Exception e) {
		}
		dbm.closeDatabase();
		db.close();
		spinner_area.createItem(lic);
		if (lic.isEmpty()) {
			// 该市没有县：县不留上一个市的
			spinner_area.setString("");
		} else {
			// Shows the first district so the picker never keeps a value from an earlier city.
			spinner_area.setDefault(0);
		}
		spinner_area
				.setOnItemClickListener(new CustomSpinner.OnSpinnerClickListener<MyListItem>() {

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
	 * Called from every picker's onShow, so opening any picker asks all three to dismiss.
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
			// Everything is re-read at submit time. Picker text comes from getString, so a
			// prefilled value the user never changed is sent as received.
			persion_name = createaddress_sjr_edit.getText().toString().trim();
			phone = createaddress_sjh_edit.getText().toString().trim();
			province = spinner_province.getString();
			city = spinner_city.getString();
			area = spinner_area.getString();
			address = createaddress_xxdz_edit.getText().toString().trim();
			if (add_address_box.isChecked()) {
				default1 = "1";
			}else {
				default1 = "2";
			}
			// Checks run in the order name, phone, address, and only the first failing one is
			// shown. Phone is checked only for emptiness, and the picker values are not checked.
			if (MyApplication.networkStatusOK(this)) {
				if (persion_name.equals("")) {
					Toast.makeText(this, "收件人不能为空", Toast.LENGTH_SHORT).show();
				} else if (phone.equals("")) {
					Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				} else if (address.equals("")) {
					Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// Taken just before the URL is built, because ctime and md5 must share it.
					time = MyApplication.getSystemTime();
					change_address();
				}
			} else {
				Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}
	}

	private void change_address() {
		FinalHttp http = new FinalHttp();
		// Defaults to empty strings so the URL can still be built if encoding throws. UTF-8 is a
		// charset every Java platform must support.
		String receivepersion = "",province1="",city1="",area1="",detailedaddress="";
		try {
			// Name, place and address text are percent-encoded because they can hold Chinese
			// characters and spaces. uid, aid and phone are appended as they are.
			receivepersion = URLEncoder.encode(persion_name, "UTF-8");
			province1 = URLEncoder.encode(province, "UTF-8");
			city1 = URLEncoder.encode(city, "UTF-8");
			area1 = URLEncoder.encode(area, "UTF-8");
			detailedaddress = URLEncoder.encode(address, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// md5 is computed from "th" joined with the same time that is sent as ctime.
		String addressurl = NetInterface.ChangeAddress
				+ "?uid=" + uid 
				+"&aid="+aid
				+ "&receivepersion="
				+ receivepersion 
				+ "&telephone="
				+ phone
				+ "&province=" 
				+ province1 
				+ "&city=" 
				+ city1
				+ "&area="
				+ area1
				+ "&detailedaddress="
				+ detailedaddress
				+ "&default=" 
				+default1
				+"&ctime="
				+time
				+"&md5="+MyApplication.getMD5Str("th" + time);
		http.get(addressurl, new AjaxCallBack<String>() {			
			@Override
			public void onStart() {
				MyApplication.showProgressDialog(ChangeAddressActivity.this, "正在修改地址", "请稍候...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject jsonObject = new JSONObject(t);
					String message = jsonObject.optString("message");
					// Only "1" closes the screen. Any other message, including a missing one,
					// shows failure and keeps the form open for another try.
					if (message.equals("1")) {
						Toast.makeText(ChangeAddressActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(ChangeAddressActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				super.onSuccess(t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// The dialog opened in onStart is dismissed on both the success path and the
				// failure path.
				MyApplication.dismissDialog();
				Toast.makeText(ChangeAddressActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
