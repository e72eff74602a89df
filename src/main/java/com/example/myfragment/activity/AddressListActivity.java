/*
 * Shows the signed-in user's delivery addresses fetched from the server, and lets the user add
 * one, delete one or pick the default. Each onResume clears the shared list and calls
 * get_addresslist, which fills the list from the JSON reply and binds a new AddressListAdapter.
 * The adapter reports user actions back through setdefault and delete_addrss. All three requests
 * send the current ctime plus an MD5 of "th" joined to that ctime, and whichever entry is marked
 * default is also copied field by field into the "tanghu" preferences. A progress dialog opens in
 * each onStart and is dismissed first in every success or failure callback.
 */
package com.example.myfragment.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.adapter.AddressListAdapter;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.AddressListEntity;
import com.example.myfragment.network.NetInterface;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends BaseActivity implements View.OnClickListener,
		AddressListAdapter.ChangeDefault {

	private ImageView title_left, title_right;
	private TextView title_text;
	private TextView add;// 添加
	private ListView listview;
	/**
	 * Backing list shared with the adapter; every request callback changes it in place and then
	 * notifies the adapter or rebuilds it.
	 */
	private List<AddressListEntity> list = new ArrayList<AddressListEntity>();
	private AddressListAdapter adapter;
	/**
	 * The ctime of the latest list load, set in onResume; delete_address and set_Default reuse it
	 * rather than reading the clock again.
	 */
	private String time;
	private String uid;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addresslist_layout);
		// Same preferences file that BindPhoneActivity writes the bound mobile into; here it
		// receives the default address fields.
		preferences = getSharedPreferences("tanghu", MODE_PRIVATE);
		editor = preferences.edit();
		uid = MyApplication.myshaShareprefence.readUid();
		FindById();
		init_listener();
	}

	@Override
	protected void onResume() {

		// Reloading on every resume makes an address saved in CreateAddressActivity appear when
		// the user comes back. With no network the rows already shown stay on screen.
		if (MyApplication.networkStatusOK(AddressListActivity.this)) {
			// Emptying the list and notifying before the request keeps old rows from showing
			// during the reload. It also stops the new reply from being appended to them.
			list.clear();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			time = MyApplication.getSystemTime();
			get_addresslist();
		} else {
			Toast.makeText(AddressListActivity.this, "请检查你的网络",
					Toast.LENGTH_SHORT).show();
		}
		super.onResume();

	}

	private void FindById() {
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("收货地址管理");
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);
		add = (TextView) findViewById(R.id.address_list_add);
		listview = (ListView) findViewById(R.id.address_list);
	}

	private void init_listener() {
		title_left.setOnClickListener(this);
		add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1_back:
			finish();
			break;
		case R.id.address_list_add:
			Intent intent = new Intent(AddressListActivity.this,
					CreateAddressActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void get_addresslist() {
		FinalHttp fh = new FinalHttp();
		Log.v("TAG", "111" + NetInterface.AddressList + "?uid=" + uid
				+ "&ctime=" + time + "&md5="
				+ MyApplication.getMD5Str("th" + time));
		// The md5 parameter is derived only from ctime, so the same ctime always produces the same
		// value.
		fh.get(NetInterface.AddressList + "?uid=" + uid + "&ctime=" + time
				+ "&md5=" + MyApplication.getMD5Str("th" + time),
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						MyApplication.showProgressDialog(
								AddressListActivity.this, "正在获取地址列表", "请稍候...");
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						MyApplication.dismissDialog();
						try {
							JSONObject json = new JSONObject(t);

							// Only a message of "1" counts as success; any other value shows a
							// failure toast and leaves the list empty. An empty "addresses" array
							// still binds an empty adapter after its toast.
							if (json.optString("message").equals("1")) {
								JSONArray j = json.getJSONArray("addresses");
								if (j.length() == 0) {
									Toast.makeText(AddressListActivity.this,
											"您还没有添加收货地址",
											Toast.LENGTH_SHORT).show();
								}
								// optString returns an empty string for a missing key, so an entry
								// lacking a field is still added, with blank text.
								for (int i = 0; i < j.length(); i++) {
									JSONObject sing = j.optJSONObject(i);
									AddressListEntity entity = new AddressListEntity();

									entity.id = sing.optString("aid");
									entity.username = sing
											.optString("receivepersion");
									entity.telphone = sing.optString("telephone");
									entity.province = sing
											.optString("province");
									entity.city = sing.optString("city");
									entity.area = sing.optString("area");
									entity.address_xx = sing
											.optString("detailedaddress");
									// Each field is committed separately, so preferences are
									// written seven times per default entry. If several entries
									// carry default "1", the last one wins; if none does, the
									// previously stored default stays untouched.
									if (sing.optString("default").equals("1")) {
										editor.putString("aid",
												sing.optString("aid")).commit();
										editor.putString("receivepersion",
												sing.optString("receivepersion"))
												.commit();
										editor.putString("telephone",
												sing.optString("telephone"))
												.commit();
										editor.putString("province",
												sing.optString("province"))
												.commit();
										editor.putString("city",
												sing.optString("city"))
												.commit();
										editor.putString("area",
												sing.optString("area"))
												.commit();
										editor.putString("detailedaddress",
												sing.optString("detailedaddress"))
												.commit();
										Log.v("aaaaaaaaaaaaaaaaa",
												preferences.getString(
														"telephone", ""));
										entity.isdefault = true;
									} else {
										entity.isdefault = false;
									}
									list.add(entity);
								}
								// A new adapter is created on every load, so later notifications
								// from delete_address and set_Default go to the one from the
								// latest successful load.
								adapter = new AddressListAdapter(
										AddressListActivity.this, list, AddressListActivity.this);
								listview.setAdapter(adapter);
							} else {
								Toast.makeText(AddressListActivity.this,
										"获取地址列表失败", Toast.LENGTH_SHORT)
										.show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						MyApplication.dismissDialog();
						Toast.makeText(AddressListActivity.this, "请检查你的网络",
								Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}

				});
	}

	/**
	 * Deletes one address by id. index is the entry's position in list when the user asked, and on
	 * server success that row is removed locally without refetching.
	 */
	private void delete_address(String address_id, final int index) {
		FinalHttp fh = new FinalHttp();

		fh.get(NetInterface.DeleteAddress + "?id=" + address_id + "&ctime="
				+ time + "&md5=" + MyApplication.getMD5Str("th" + time),
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						MyApplication.showProgressDialog(
								AddressListActivity.this, "正在删除", "请稍候");

						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						MyApplication.dismissDialog();
						try {
							JSONObject json = new JSONObject(t);
							if (json.optString("message").equals("1")) {
								// Relies on index still pointing at the same entry it did when the
								// delete was requested.
								list.remove(index);
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(AddressListActivity.this,
										"删除失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						MyApplication.dismissDialog();
						Toast.makeText(AddressListActivity.this, "请检查你的网络",
								Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}

				});

	}

	/**
	 * Asks the server to make address_id the default. The reply carries the whole updated address
	 * list, which replaces the contents of list in place.
	 */
	private void set_Default(final String address_id) {
		final FinalHttp fh = new FinalHttp();
		Log.v("TAG", NetInterface.SetDefault + "?uid=" + uid + "&id="
				+ address_id + "&ctime=" + time + "&md5="
				+ MyApplication.getMD5Str("th" + time));

		fh.get(NetInterface.SetDefault + "?uid=" + uid + "&id=" + address_id
				+ "&ctime=" + time + "&md5="
				+ MyApplication.getMD5Str("th" + time),
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						MyApplication.showProgressDialog(
								AddressListActivity.this, "正在修改", "请稍候...");
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						MyApplication.dismissDialog();
						try {
							JSONObject json = new JSONObject(t);
							if (json.optString("message").equals("1")) {
								// Cleared only after a "1" reply, so a failed change keeps the
								// current rows visible.
								list.clear();
								JSONArray j = json.getJSONArray("addresses");
								if (j.length() == 0) {
									Toast.makeText(AddressListActivity.this,
											"您还没有添加收货地址",
											Toast.LENGTH_SHORT).show();
								}
								for (int i = 0; i < j.length(); i++) {
									JSONObject sing = j.optJSONObject(i);
									AddressListEntity entity = new AddressListEntity();

									entity.id = sing.optString("aid");
									entity.username = sing
											.optString("receivepersion");
									entity.telphone = sing.optString("telephone");
									entity.province = sing
											.optString("province");
									entity.city = sing.optString("city");
									entity.area = sing.optString("area");
									entity.address_xx = sing
											.optString("detailedaddress");
									if (sing.optString("default").equals("1")) {
										// The stored aid comes from the requested address_id
										// rather than the reply's "aid", unlike in
										// get_addresslist.
										editor.putString("aid", address_id)
												.commit();
										editor.putString("receivepersion",
												sing.optString("receivepersion"))
												.commit();
										editor.putString("telephone",
												sing.optString("telephone"))
												.commit();
										editor.putString("province",
												sing.optString("province"))
												.commit();
										editor.putString("city",
												sing.optString("city"))
												.commit();
										editor.putString("area",
												sing.optString("area"))
												.commit();
										editor.putString("detailedaddress",
												sing.optString("detailedaddress"))
												.commit();
										Log.v("aaaaaaaaaaaaaaaaa",
												preferences.getString(
														"telephone", ""));
										entity.isdefault = true;
									} else {
										entity.isdefault = false;
									}
									list.add(entity);
								}

								// Notifies the existing adapter instead of creating one, so this
								// path needs get_addresslist to have bound an adapter first.
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(AddressListActivity.this,
										"修改默认地址失败", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						MyApplication.dismissDialog();
						Toast.makeText(AddressListActivity.this, "请检查你的网络",
								Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}

				});
	}

	/**
	 * Adapter callback that forwards straight to the request.
	 */
	@Override
	public void setdefault(String address_id) {
		set_Default(address_id);
	}

	@Override
	public void delete_addrss(String address_id, int index) {
		// Uses the local isdefault flag, so the default row is refused without any request being
		// sent. Example: with the default entry at index 0, tapping delete on it only shows the
		// toast.
		if (!list.get(index).isdefault)
			delete_address(address_id, index);
		else {

			Toast.makeText(AddressListActivity.this, "默认地址不可以删除",
					Toast.LENGTH_SHORT).show();
		}
	}

}
