/*
 * Shows the user's points balance and points history. onCreate reads the saved uid and cached
 * points, binds views, and, when the network check passes, takes one timestamp and fires two
 * independent requests: getMoney refreshes the balance and writes it back to SharedPreferences,
 * while get_Data fills the history list shared with the adapter. The two responses can arrive in
 * either order, and both success callbacks call dismissDialog.
 */
package com.example.myfragment.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.adapter.JiFenChaXunAdapter;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.JifenEntity;
import com.example.myfragment.network.NetInterface;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiFenChaXunActivity extends BaseActivity implements View.OnClickListener {

	private ImageView title_left;
	private ImageView title_right;
	private TextView title_text;
	
	private TextView jf_money;
	private ListView listView;
	private List<JifenEntity> list = new ArrayList<JifenEntity>();
	private JiFenChaXunAdapter adapter;
	
	/**
	 * preferences and editor both point to the "tanghu" file, the same one jifen is read from in
	 * onCreate, so a committed balance becomes the default on the next visit.
	 */
	private SharedPreferences preferences; 
	private SharedPreferences.Editor editor;
	private String uid = "";
	private String jifen = "";
	private String time;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_jifen_chaxun);
		
		preferences = getSharedPreferences("tanghu", Context.MODE_PRIVATE); 
        editor = preferences.edit();
        
        uid = MyApplication.myshaShareprefence.readUid();
		// Cached balance, defaulting to "0"; it is only put on screen once getMoney succeeds.
		jifen = getSharedPreferences("tanghu", Context.MODE_PRIVATE).getString("integral", "0");
		
		FindById();
		init_listener();
		if (MyApplication.networkStatusOK(this)) {
			// time is taken once so the ctime parameter and the md5 input in get_Data refer to the
			// same value.
			time = MyApplication.getSystemTime();
			getMoney();
			get_Data();
		}else {
			Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private void getMoney() {
		FinalHttp fh = new FinalHttp();
		Log.v("TAG", NetInterface.GetMoneyAndIntegar+"?uid="+uid);
		fh.get(NetInterface.GetMoneyAndIntegar+"?uid="+uid, new AjaxCallBack<String>() {


			@Override
			public void onStart() {
				MyApplication.showProgressDialog(JiFenChaXunActivity.this,"正在与后台同步", "请稍候...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject object = new JSONObject(t);
					String message = object.optString("message");
					
					if (message.equals("1")) {
						// The balance is stored in the field, committed to preferences and shown;
						// commit writes synchronously on the UI thread.
						jifen = object.optString("integral");
						
						editor.putString("integral", object.optString("integral"));
						editor.commit();
						jf_money.setText(jifen);
					}else {
						Toast.makeText(JiFenChaXunActivity.this, "金额同步失败，请重新登录同步金额", Toast.LENGTH_LONG).show();
					}
					
					
				} catch (Exception e) {
					// Any parsing error is only logged, leaving the displayed balance unchanged.
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(JiFenChaXunActivity.this, "请检查您的网络连接", Toast.LENGTH_LONG).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	
	private void FindById() {
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("积分查询");
		
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);
		
		jf_money = (TextView) findViewById(R.id.jf_money);
		
		listView = (ListView) findViewById(R.id.jf_list);
		adapter = new JiFenChaXunAdapter(this, list);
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
		FinalHttp fh = new FinalHttp();
		
		// For a timestamp T the query carries ctime=T and md5=getMD5Str("th"+T), both built from
		// the time captured in onCreate.
		fh.get(NetInterface.getJiFen+"?uid="+uid+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				// This callback has no onStart, so it shows no dialog itself but still calls
				// dismissDialog, as getMoney's callbacks do.
				MyApplication.dismissDialog();
				try {
					JSONObject object = new JSONObject(t);
					String message = object.optString("message");
					if (message.equals("1")) {
						JSONArray array = object.optJSONArray("infos");
						
						if (array.length()==0) {
							Toast.makeText(JiFenChaXunActivity.this, "暂无积分记录", Toast.LENGTH_SHORT).show();
						}else {
							// 表头行
							JifenEntity entity1 = new JifenEntity();
							// The header row is a JifenEntity with id "-1" and column labels,
							// added first so n records give n+1 list entries.
							entity1.id = "-1";
							entity1.time = "日期";
							entity1.huode = "获得";
							entity1.shiyong = "使用";
							list.add(entity1);
							
							for (int i = 0; i < array.length(); i++) {
								JifenEntity entity = new JifenEntity();
								JSONObject object2 = array.getJSONObject(i);
								entity.id = object2.optString("id");
								entity.time = object2.optString("time");
								entity.huode = object2.optString("get");
								entity.shiyong = object2.optString("out");
								
								list.add(entity);
							}
						}
						
						// Called even when the array is empty, in which case no rows, not even the
						// header, were added.
						adapter.notifyDataSetChanged();
					}else {
						Toast.makeText(JiFenChaXunActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
					}
					
					
				} catch (JSONException e) {
					// Parsing errors are only logged; rows appended before the failing index stay
					// in the list, but notifyDataSetChanged is skipped.
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});
	}
}
