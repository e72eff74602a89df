/*
 * Shows the user's top-up history as a list, with the locally cached balance above it. On create
 * it reads uid and balance, wires the views, then, if the network is up, requests the records
 * using the current time and a hash built from it. Returned rows are appended after a header row
 * to the list shared with ChongZhiJLAdapter, and the adapter is notified to redraw.
 */
package com.example.myfragment.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.adapter.ChongZhiJLAdapter;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.ChongZhiJLInfo;
import com.example.myfragment.network.NetInterface;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChongZhiJLActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView title_text;
	private ImageView title_left, title_right;
	private ListView listView;
	/**
	 * The same list instance is handed to the adapter, so rows added here appear once
	 * notifyDataSetChanged runs; nothing here ever clears it.
	 */
	private List<ChongZhiJLInfo> list = new ArrayList<ChongZhiJLInfo>();
	// 充值记录余额
	private TextView cz_money;
	private String uid = "";
	/**
	 * Set just before the request; the same value is sent as ctime and is also hashed into md5, so
	 * both come from a single read.
	 */
	private String time;
	private String money = "";
	private ChongZhiJLAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chongzhi);
		uid = MyApplication.myshaShareprefence.readUid();
		SharedPreferences preferences = getSharedPreferences("tanghu", MODE_PRIVATE);
		// The balance is read once from the cache, and this screen never refreshes it.
		money = preferences.getString("money", "0");
		FindById();
		init_listener();
		// With no network no request is made and the list stays empty.
		if (MyApplication.networkStatusOK(this)) {
			time = MyApplication.getSystemTime();
			get_Data();
		}else {
			Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
		}

	}

	private void FindById() {
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("充值记录");
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);
		cz_money = (TextView) findViewById(R.id.cz_money);
		cz_money.setText(money+"元");
		listView = (ListView) findViewById(R.id.cz_list);
		adapter = new ChongZhiJLAdapter(this, list);
		listView.setAdapter(adapter);
	}

	private void init_listener() {
		title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void get_Data() {
		FinalHttp finalHttp = new FinalHttp();
		// The md5 parameter is getMD5Str applied to "th" followed by the same time sent as ctime.
		finalHttp.get(NetInterface.RechargeRecord+"?uid="+uid+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time), new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				MyApplication.showProgressDialog(ChongZhiJLActivity.this, "正在加载", "请稍后...");
				super.onStart();
			}
			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					  JSONObject object = new JSONObject(t);
					  if (object.optString("message").equals("1")) {
						JSONArray jArray = object.optJSONArray("Infos");
						// An empty array shows a toast and adds no header row.
						if (jArray.length() == 0) {
							Toast.makeText(ChongZhiJLActivity.this, "暂无充值记录", Toast.LENGTH_SHORT).show();
						}else {
							// A header row with id "-1" holds the column titles and becomes the
							// first row, so two records give three rows.
							ChongZhiJLInfo titleInfo = new ChongZhiJLInfo();
							titleInfo.id = "-1";
							titleInfo.time = "充值时间";
							titleInfo.money = "充值金额";
							titleInfo.state = "充值状态";
							list.add(titleInfo);
							for (int i = 0; i < jArray.length(); i++) {
								ChongZhiJLInfo info = new ChongZhiJLInfo();
								JSONObject object2 = jArray.getJSONObject(i);
								info.id = object2.optString("id");
								info.time = object2.optString("time");
								// The yuan unit is appended to the amount here, and the adapter
								// receives it ready for display.
								info.money = object2.optString("money")+"元";
								info.state = object2.optString("state");
								list.add(info);
							}
						}
						// Runs even when the array was empty, which redraws the unchanged list.
						adapter.notifyDataSetChanged();
					}else {
						Toast.makeText(ChongZhiJLActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// The dialog is closed on failure too, so it never stays open after a failed
				// request.
				MyApplication.dismissDialog();
				Toast.makeText(ChongZhiJLActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

}
