/*
 * Shows the user's saved shops in a pull-to-refresh list, loads them page by page from the server
 * and deletes the ones the user picks. onCreate wires the views and makes the first get_data call.
 * Pulling down resets pager to 1 and reloads; pulling up asks for the page in pager while it does
 * not pass allpage. Each reply sets pager and allpage and appends rows to shopList before the
 * adapter is told to redraw. Deleting, either the checked rows or one row through the adapter's
 * deleteshop callback, stores the ids in shopid and calls delete_collection, whose reply replaces
 * the list.
 */
package com.example.myfragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.adapter.MyCollectionAdapter;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.ShopsEntity;
import com.example.myfragment.network.NetInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionActivity extends Activity implements View.OnClickListener,
		MyCollectionAdapter.delete_collection {

	private TextView title1_text, mycoll_delete;

	private ImageView title1_back, title1_right, mycoll_all_duigou;

	private PullToRefreshListView coll_listView;

	private MyCollectionAdapter adapter;

	/**
	 * Mirrors the select-all checkbox; it is updated both by taps on it and by the adapter through
	 * isSelectAll.
	 */
	private boolean duigou = false;

	private List<ShopsEntity> shopList = new ArrayList<ShopsEntity>();

	/**
	 * pager is the next page to request and allpage is the page count, both taken from each server
	 * reply; both start at 1 so the first request asks for page 1.
	 */
	private int pager = 1, allpage = 1;

	/**
	 * Every refresh ending goes through this handler: sending an empty message runs
	 * onRefreshComplete on the thread that built the handler, which is the main thread here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			coll_listView.onRefreshComplete();
		}
	};

	/**
	 * time is the ctime sent with each request; it is set in onCreate and before each delete, and
	 * pulls reuse the last value.
	 */
	private String uid, time;

	/**
	 * Holds the comma-separated shop ids for the next delete request, or a single id from
	 * deleteshop.
	 */
	private String shopid = "";

	/**
	 * Set while scanning for checked rows; true means at least one checked row was found.
	 */
	private boolean isnotnull = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mycollection);

		FindById();

		uid = MyApplication.myshaShareprefence.readUid();

		// Without a network the first load is skipped, and the list stays empty until a pull
		// succeeds.
		if (MyApplication.networkStatusOK(MyCollectionActivity.this)) {
			time = MyApplication.getSystemTime();
			MyApplication.showProgressDialog(this, "正在获取数据", "请稍候...");
			get_data();
		} else {
			Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
		}

	}

	private void FindById() {

		title1_text = (TextView) findViewById(R.id.title1_text);
		title1_back = (ImageView) findViewById(R.id.title1_back);
		title1_right = (ImageView) findViewById(R.id.title1_right);

		mycoll_all_duigou = (ImageView) findViewById(R.id.mycoll_all_duigou);
		mycoll_delete = (TextView) findViewById(R.id.mycoll_delete);

		title1_back.setOnClickListener(this);
		title1_right.setOnClickListener(this);
		mycoll_all_duigou.setOnClickListener(this);
		mycoll_delete.setOnClickListener(this);

		// The label beside the right icon is found as the view tagged title1_word inside the same
		// parent, and it is given the phone caption.
		title1_right.setImageResource(R.drawable.telephone_img);
		((TextView) ((View) title1_right.getParent()).findViewWithTag("title1_word")).setText("电话");

		title1_text.setText("我的收藏");

		coll_listView = (PullToRefreshListView) findViewById(R.id.coll_listView);
		coll_listView.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter gets shopList and this activity as its delete callback; the anonymous
		// override keeps the select-all icon and duigou in step whenever the adapter reports
		// whether every row is selected.
		adapter = new MyCollectionAdapter(this, shopList,this) {

			@Override
			protected void isSelectAll(boolean isSelectAll) {
				mycoll_all_duigou.setImageResource(isSelectAll ? R.drawable.shop_box_yes
						: R.drawable.shop_box_no);
				duigou = isSelectAll;
			}

		};
		coll_listView.setAdapter(adapter);

		coll_listView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (MyApplication
								.networkStatusOK(MyCollectionActivity.this)) {
							// Clearing first means the reply for page 1 fills an empty list
							// instead of being appended after the old rows.
							shopList.clear();
							adapter.notifyDataSetChanged();

							pager = 1;
							get_data();

						} else {
							Toast.makeText(MyCollectionActivity.this, "请检查你的网络",
									Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessage(0);
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						if (MyApplication
								.networkStatusOK(MyCollectionActivity.this)) {
							// Example: a reply of nextpage 4 with allpage 3 makes pager 4, so the
							// next pull-up only shows a toast and ends the refresh.
							if (pager <= allpage) {

								get_data();

							} else {
								Toast.makeText(MyCollectionActivity.this,
										"暂无更多数据", Toast.LENGTH_SHORT)
										.show();
								handler.sendEmptyMessage(0);
							}
						} else {
							Toast.makeText(MyCollectionActivity.this,
									"请检查您的网络", Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessage(0);
						}
					}
				});
		coll_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MyCollectionActivity.this,
						ShangPinInfo.class);
				Bundle bundle =new Bundle();
				
				// position counts one row before the first shop, so tapping position 1 opens
				// shopList.get(0); the chosen id goes to ShangPinInfo under the key shopid.
				bundle.putString("shopid", shopList.get(position-1).getShopid());
				
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1_back:
			finish();
			break;
		case R.id.title1_right:

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + "4000000000"));
			startActivity(intent);

			break;

		case R.id.mycoll_all_duigou:

			// The else-if branch runs whenever duigou is false, so each tap flips the flag, the
			// icon and every row's selection through setSelectAll.
			if (duigou) {
				duigou = false;
				mycoll_all_duigou.setImageResource(R.drawable.shop_box_no);

				adapter.setSelectAll(false);
			} else if (!duigou) {
				duigou = true;
				mycoll_all_duigou.setImageResource(R.drawable.shop_box_yes);
				adapter.setSelectAll(true);
			}
			break;

		case R.id.mycoll_delete:
			// 删除
			shopid = "";
			isnotnull = false;
			// Each checked row adds a comma and then its id, so ids 5 and 9 give ,5,9 before the
			// first character is dropped.
			for (int i = 0; i < shopList.size(); i++) {
				if (shopList.get(i).isSelcet) {
					isnotnull = true;
					shopid = shopid + "," + shopList.get(i).getShopid();

				}
			}
			if (isnotnull) {
				time = MyApplication.getSystemTime();
				// strip the leading comma
				shopid = shopid.substring(1);
				delete_collection();
			} else {
				Toast.makeText(this, "请勾选您要删除的商品", Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 获取数据
	 */
	private void get_data() {
		FinalHttp finalHttp = new FinalHttp();
		// The query sends uid, the page in pager, ctime, and an md5 of th followed by that same
		// time, so ctime and md5 must come from one value.
		finalHttp.get(NetInterface.MyCollection + "?uid=" + uid + "&page="
				+ pager + "&ctime=" + time + "&md5="
				+ MyApplication.getMD5Str("th" + time),
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						// The refresh is ended and the dialog dismissed before parsing, so both
						// still happen when bad JSON sends control to the catch.
						handler.sendEmptyMessage(0);
						MyApplication.dismissDialog();

						try {
							JSONObject jsonObject = new JSONObject(t);

							// getString throws when message is missing, which lands in the catch;
							// any value other than 1 or 2 leaves the list unchanged.
							String message = jsonObject.getString("message");

							if (message.equals("1")) {
								pager = Integer.parseInt(jsonObject
										.getString("nextpage"));

								allpage = Integer.parseInt(jsonObject
										.getString("allpage"));

								JSONArray array = jsonObject
										.getJSONArray("shops");

								// An empty shops array on any page, not only the first, shows the
								// no-favourites toast.
								if (array.length() > 0) {

									for (int i = 0; i < array.length(); i++) {

										JSONObject jsonObject2 = array
												.getJSONObject(i);
										ShopsEntity shopsEntity = new ShopsEntity();
										shopsEntity.setShopid(jsonObject2
												.getString("shopid"));
										shopsEntity.setShopname(jsonObject2
												.getString("shopname"));
										shopsEntity.setShopjj(jsonObject2
												.getString("shopjj"));
										shopsEntity.setPrive(jsonObject2
												.getString("price"));
										shopsEntity.setPicurl(jsonObject2
												.getString("picurl"));

										// Rows are appended rather than replaced, so pull-up pages
										// build up in shopList; only a pull-down or a delete reply
										// clears it.
										shopList.add(shopsEntity);

									}
								} else {
									Toast.makeText(MyCollectionActivity.this,
											"您还没有收藏商品", Toast.LENGTH_SHORT)
											.show();
								}

								adapter.notifyDataSetChanged();

							} else if (message.equals("2")) {
								Toast.makeText(MyCollectionActivity.this,
										"获取列表失败", Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A failed request also ends the refresh and closes the dialog, and it
						// leaves pager and the list unchanged.
						handler.sendEmptyMessage(0);
						MyApplication.dismissDialog();
						Toast.makeText(MyCollectionActivity.this, "请检查你的网络",
								Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * 删除收藏
	 */
	private void delete_collection() {
		FinalHttp finalHttp = new FinalHttp();
		Log.v("TAG", NetInterface.DeleteCollect + "?uid=" + uid + "&shopid="
				+ shopid + "&ctime=" + time + "&md5="
				+ MyApplication.getMD5Str("th" + time));
		finalHttp.get(NetInterface.DeleteCollect + "?uid=" + uid + "&shopid="
				+ shopid + "&ctime=" + time + "&md5="
				+ MyApplication.getMD5Str("th" + time),
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						// The dialog is shown here rather than by the caller, so both delete paths
						// get it.
						MyApplication.showProgressDialog(
								MyCollectionActivity.this, "正在删除", "请稍候...");
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						MyApplication.dismissDialog();

						try {
							JSONObject jsonObject = new JSONObject(t);

							// optString does not throw when message is absent; any value but 1
							// shows the failure toast.
							String message = jsonObject.optString("message");

							if (message.equals("1")) {
								// The selection flag and id list are cleared here when the server
								// answers "1", and again at each tap on delete.
								isnotnull = false;
								shopid = "";
								// The reply to a delete carries a fresh list and fresh paging
								// values, so shopList is cleared and refilled from it instead of
								// rows being removed locally.
								shopList.clear();
								pager = Integer.parseInt(jsonObject
										.getString("nextpage"));

								allpage = Integer.parseInt(jsonObject
										.getString("allpage"));

								JSONArray array = jsonObject
										.getJSONArray("shops");

								if (array.length() > 0) {

									for (int i = 0; i < array.length(); i++) {

										JSONObject jsonObject2 = array
												.getJSONObject(i);
										ShopsEntity shopsEntity = new ShopsEntity();
										shopsEntity.setShopid(jsonObject2
												.getString("shopid"));
										shopsEntity.setShopname(jsonObject2
												.getString("shopname"));
										shopsEntity.setShopjj(jsonObject2
												.getString("shopjj"));
										shopsEntity.setPrive(jsonObject2
												.getString("price"));
										shopsEntity.setPicurl(jsonObject2
												.getString("picurl"));

										shopList.add(shopsEntity);

									}
								} else {
									Toast.makeText(MyCollectionActivity.this,
											"您还没有收藏商品", Toast.LENGTH_SHORT)
											.show();
								}

								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(MyCollectionActivity.this,
										"获取列表失败", Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// After a failure, shopid and the list stay as they were, so tapping
						// delete again rebuilds the same id list.
						MyApplication.dismissDialog();
						Toast.makeText(MyCollectionActivity.this, "请检查你的网络",
								Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	@Override
	public void deleteshop(String shopid) {
		// Without a network this returns quietly, with no toast, and nothing is sent.
		if (MyApplication.networkStatusOK(MyCollectionActivity.this)) {

			time = MyApplication.getSystemTime();
			// delete_collection reads the field, not this parameter, so the field must be set
			// before the call.
			this.shopid = shopid;
			delete_collection();
		}

	}

}
