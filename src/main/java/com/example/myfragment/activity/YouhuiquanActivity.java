/*
 * Shows the logged-in user's coupons in one list split across two tabs. onCreate checks for a
 * stored uid, builds the views, then fetches every coupon once into list_all. show_list copies the
 * coupons that match the checked radio button into list, and the inline adapter reads only that
 * list. Switching tabs refilters list_all and never refetches, so list is always a filtered copy
 * of list_all.
 */
package com.example.myfragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.YouhuiquanListEntity;
import com.example.myfragment.network.NetInterface;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券：按状态分两页，未使用的，和已使用或已过期的。未登录时先去登录。
 */
public class YouhuiquanActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private TextView title_text;
	private ImageView title_left, title_right;
	private RadioGroup mRadioGroup;
	private ListView listView;
	private BaseAdapter adapter;
	/** 全部优惠券 */
	private List<YouhuiquanListEntity> list_all = new ArrayList<YouhuiquanListEntity>();
	/** 当前一页显示的优惠券 */
	private List<YouhuiquanListEntity> list = new ArrayList<YouhuiquanListEntity>();
	/**
	 * uid is read from shared preferences; time is the request timestamp, taken once in onCreate
	 * and also fed into the md5 signature.
	 */
	private String uid, time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = MyApplication.myshaShareprefence.readUid();
		// If no uid is stored, the page opens LoadingActivity and finishes at once; the return
		// skips setContentView and FindById, so no view field is set on that path.
		if (uid.equals("")) {
			startActivity(new Intent(this, LoadingActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_youhuiquan);
		FindById();
		if (MyApplication.networkStatusOK(this)) {
			time = MyApplication.getSystemTime();
			get_data();
		} else {
			Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
		}
	}

	private void FindById() {
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("我的优惠券");
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);
		title_left.setOnClickListener(this);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioGroup.setOnCheckedChangeListener(this);
		listView = (ListView) findViewById(R.id.listView);
		// The adapter reads list, not list_all, so it shows only what show_list last copied in; it
		// has no view holder and looks up each child view on every bind.
		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(YouhuiquanActivity.this).inflate(R.layout.youhuiquan_list_item, parent, false);
				}
				YouhuiquanListEntity entity = list.get(position);
				// 底色：未使用、已使用、已过期各不相同
				if (entity.type.equals("1")) {
					convertView.findViewById(R.id.yh_bg1).setBackgroundResource(R.drawable.youhui1);
				} else if (entity.type.equals("2")) {
					convertView.findViewById(R.id.yh_bg1).setBackgroundResource(R.drawable.youhui2);
				} else {
					// Any type other than "1" or "2", including a missing type that optString
					// returns as empty, gets the third background.
					convertView.findViewById(R.id.yh_bg1).setBackgroundResource(R.drawable.youhui3);
				}
				((TextView) convertView.findViewById(R.id.youhui_name)).setText(entity.name);
				((TextView) convertView.findViewById(R.id.youhui_date)).setText("有效期至" + entity.date);
				((TextView) convertView.findViewById(R.id.youhui_money)).setText("￥" + entity.money);
				((TextView) convertView.findViewById(R.id.youhui_use)).setText("满" + entity.use + "元可用");
				return convertView;
			}
		};
		listView.setAdapter(adapter);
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

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		show_list();
	}

	/** btn2 未使用（type 1），btn3 已使用和已过期 */
	private void show_list() {
		// Two booleans are compared: on btn2 it keeps type "1" coupons, and on any other button,
		// or with none checked, it keeps all the rest. Example: types [1,2,3] give [1] on btn2 and
		// [2,3] otherwise.
		boolean weishiyong = mRadioGroup.getCheckedRadioButtonId() == R.id.btn2;
		// list is cleared in place because the adapter holds this same list object; assigning a
		// new list would leave the adapter showing the old one.
		list.clear();
		for (int i = 0; i < list_all.size(); i++) {
			if (list_all.get(i).type.equals("1") == weishiyong) {
				list.add(list_all.get(i));
			}
		}
		adapter.notifyDataSetChanged();
		// Also fires right after loading if the current tab has nothing in it.
		if (list.size() == 0) {
			Toast.makeText(this, "暂无优惠券", Toast.LENGTH_SHORT).show();
		}
	}

	private void get_data() {
		FinalHttp http = new FinalHttp();
		// uid, the timestamp and the md5 of a fixed prefix plus that timestamp are joined into the
		// query string without URL encoding.
		http.get(NetInterface.MyCoupon + "?uid=" + uid + "&ctime=" + time + "&md5=" + MyApplication.getMD5Str("th" + time), new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				MyApplication.showProgressDialog(YouhuiquanActivity.this, "正在获取数据", "请稍候...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject object = new JSONObject(t);
					// Only message "1" counts as success; each coupon is appended to list_all
					// without clearing it first.
					if (object.optString("message").equals("1")) {
						JSONArray array = object.getJSONArray("coupons");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							YouhuiquanListEntity entity = new YouhuiquanListEntity();
							entity.name = obj.optString("name");
							entity.money = obj.optString("money");
							entity.use = obj.optString("use");
							entity.date = obj.optString("date");
							entity.type = obj.optString("type");
							list_all.add(entity);
						}
						// After the data arrives, nothing else fills list until the user switches
						// tabs, so the filter has to run here.
						show_list();
					} else {
						Toast.makeText(YouhuiquanActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A parse error is only printed; the dialog is already dismissed and list
					// keeps its previous contents.
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(YouhuiquanActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
