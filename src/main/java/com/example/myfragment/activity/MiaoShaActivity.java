/*
 * Shows up to four ChangCi entries as radio tabs, with a countdown and the goods for the selected
 * one. get_changci fetches the entries, rebuilds changci, shows or hides the tabs and selects
 * position. A check change maps the checked id back to an index and calls select_changci, which
 * restarts the CountDownTimer, clears the goods and calls get_shops. When the countdown ends the
 * entries are fetched again, which closes the loop. timer, position, time and list are shared by
 * these steps; the goods adapter and the row parser are borrowed from TodaySaleActivity.
 */
package com.example.myfragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.TodaySaleEntity;
import com.example.myfragment.network.NetInterface;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日秒杀：上方最多四个场次，选中一个场次显示它的状态、倒计时和商品。
 * 倒计时结束后重新获取场次（场次的状态已变）。点击商品进入商品详情。
 */
public class MiaoShaActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private TextView title_text;
	private ImageView title_left, title_right;
	private RadioGroup mRadioGroup;
	/**
	 * get_changci keeps at most tabs.length entries, so every index in changci has a tab.
	 */
	private RadioButton[] tabs = new RadioButton[4];
	private TextView miaosha_qiang, miaosha_text, miaosha_time1, miaosha_time2, miaosha_time3;
	private ListView listView;
	private TodaySaleActivity.SaleAdapter adapter;
	private List<TodaySaleEntity> list = new ArrayList<TodaySaleEntity>();
	private List<ChangCi> changci = new ArrayList<ChangCi>();
	/** 选中的场次 */
	private int position = 0;
	private CountDownTimer timer;
	/**
	 * Taken fresh from MyApplication.getSystemTime before each request and used both as the ctime
	 * parameter and as the md5 input.
	 */
	private String time;

	/** 一个秒杀场次 */
	private static class ChangCi {
		String id;
		String title;
		/** 1 抢购中，2 即将开始，其他 已结束 */
		String state;
		/** 抢购中时是结束的时刻，即将开始时是开始的时刻（SystemClock.elapsedRealtime） */
		long endAt;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_miaosha);
		FindById();
		if (MyApplication.networkStatusOK(this)) {
			time = MyApplication.getSystemTime();
			get_changci();
		} else {
			Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			// Cancelling stops onTick and onFinish from reaching a destroyed activity, where
			// onFinish would still start a new request.
			timer.cancel();
		}
		super.onDestroy();
	}

	private void FindById() {
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("今日秒杀");
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);
		title_left.setOnClickListener(this);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		tabs[0] = (RadioButton) findViewById(R.id.btn11);
		tabs[1] = (RadioButton) findViewById(R.id.btn22);
		tabs[2] = (RadioButton) findViewById(R.id.btn33);
		tabs[3] = (RadioButton) findViewById(R.id.btn44);
		mRadioGroup.setOnCheckedChangeListener(this);
		miaosha_qiang = (TextView) findViewById(R.id.miaosha_qiang);
		miaosha_text = (TextView) findViewById(R.id.miaosha_text);
		miaosha_time1 = (TextView) findViewById(R.id.miaosha_time1);
		miaosha_time2 = (TextView) findViewById(R.id.miaosha_time2);
		miaosha_time3 = (TextView) findViewById(R.id.miaosha_time3);
		listView = (ListView) findViewById(R.id.miaosha_listView);
		adapter = new TodaySaleActivity.SaleAdapter(this, list, R.layout.today_sale_list_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int rowPosition, long id) {
				Intent intent = new Intent(MiaoShaActivity.this, ShangPinInfo.class);
				Bundle bundle = new Bundle();
				// rowPosition indexes list directly because this ListView has no header.
				bundle.putString("shopid", list.get(rowPosition).id);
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
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < tabs.length; i++) {
			// If checkedId matches none of the four tabs, position keeps its previous value.
			if (tabs[i].getId() == checkedId) {
				position = i;
			}
		}
		select_changci();
	}

	/** 显示选中场次的状态和倒计时，并获取它的商品 */
	private void select_changci() {
		// Cancelling first means only one timer writes the time fields; a leftover one would keep
		// overwriting them and start its own refetch when it ended.
		if (timer != null) {
			timer.cancel();
		}
		ChangCi c = changci.get(position);
		// Remaining time comes from the stored deadline, so time spent since the fetch is counted.
		// If the deadline has passed this is negative; set_time shows it as zero and no timer
		// starts.
		long left = c.endAt - SystemClock.elapsedRealtime();
		if (c.state.equals("1")) {
			miaosha_qiang.setText("抢购中");
			miaosha_text.setText("距结束");
		} else if (c.state.equals("2")) {
			miaosha_qiang.setText("即将开始");
			miaosha_text.setText("距开始");
		} else {
			miaosha_qiang.setText("已结束");
			miaosha_text.setText("");
			left = 0;
		}
		set_time(left);
		if (left > 0) {
			// Example: left = 3,725,000 ms starts a timer ticking every second, whose first tick
			// reads 01:02:05.
			timer = new CountDownTimer(left, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					set_time(millisUntilFinished);
				}

				@Override
				public void onFinish() {
					set_time(0);
					if (MyApplication.networkStatusOK(MiaoShaActivity.this)) {
						time = MyApplication.getSystemTime();
						// The refetch selects position again, which leads back to select_changci
						// and so to a new timer and a new goods request.
						get_changci();
					}
				}
			}.start();
		}
		// Clearing before the request keeps the previous entry's goods off screen while the new
		// ones load.
		list.clear();
		adapter.notifyDataSetChanged();
		if (MyApplication.networkStatusOK(this)) {
			time = MyApplication.getSystemTime();
			get_shops(c.id);
		} else {
			Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
		}
	}

	/** 倒计时的时、分、秒 */
	private void set_time(long millis) {
		// Example: 3,725,000 ms becomes 3725 s, shown as "01", "02", "05". Hours are not wrapped,
		// so 100 hours show as "100".
		long seconds = Math.max(0, millis) / 1000;
		miaosha_time1.setText(String.format("%02d", seconds / 3600));
		miaosha_time2.setText(String.format("%02d", seconds / 60 % 60));
		miaosha_time3.setText(String.format("%02d", seconds % 60));
	}

	/** 今天的秒杀场次 */
	private void get_changci() {
		FinalHttp http = new FinalHttp();
		// The query carries ctime and an md5 from MyApplication.getMD5Str over a literal prefix
		// joined with the same ctime.
		http.get(NetInterface.TodaySeckill + "?ctime=" + time + "&md5=" + MyApplication.getMD5Str("th" + time), new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				MyApplication.showProgressDialog(MiaoShaActivity.this, "正在获取数据", "请稍候...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject object = new JSONObject(t);
					if (object.optString("message").equals("1")) {
						JSONArray array = object.getJSONArray("changci");
						changci.clear();
						// Entries beyond the fourth are dropped.
						for (int i = 0; i < array.length() && i < tabs.length; i++) {
							JSONObject obj = array.getJSONObject(i);
							ChangCi c = new ChangCi();
							c.id = obj.optString("id");
							c.title = obj.optString("title");
							c.state = obj.optString("state");
							// time：距结束（抢购中）或距开始（即将开始）的秒数
							c.endAt = SystemClock.elapsedRealtime() + obj.optLong("time") * 1000;
							changci.add(c);
						}
						for (int i = 0; i < tabs.length; i++) {
							if (i < changci.size()) {
								tabs[i].setText(changci.get(i).title);
								tabs[i].setVisibility(View.VISIBLE);
							} else {
								tabs[i].setVisibility(View.GONE);
							}
						}
						// With no entries every tab is hidden and nothing is selected.
						if (changci.size() == 0) {
							Toast.makeText(MiaoShaActivity.this, "今天没有秒杀", Toast.LENGTH_SHORT).show();
						} else {
							if (position >= changci.size()) {
								position = 0;
							}
							// 选中的场次不变时不会回调onCheckedChanged
							if (tabs[position].isChecked()) {
								select_changci();
							} else {
								// setChecked fires onCheckedChanged, which sets position and calls
								// select_changci.
								tabs[position].setChecked(true);
							}
						}
					} else {
						Toast.makeText(MiaoShaActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(MiaoShaActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/** 一个场次的秒杀商品 */
	private void get_shops(String id) {
		FinalHttp http = new FinalHttp();
		http.get(NetInterface.TodaySeckill1 + "?id=" + id + "&ctime=" + time + "&md5=" + MyApplication.getMD5Str("th" + time), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				try {
					JSONObject object = new JSONObject(t);
					if (object.optString("message").equals("1")) {
						JSONArray array = object.getJSONArray("shops");
						// An empty array still runs the clear below, so the previous goods
						// disappear.
						if (array.length() == 0) {
							Toast.makeText(MiaoShaActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						}
						// 快速切换场次时只留最后到的一次
						list.clear();
						for (int i = 0; i < array.length(); i++) {
							// Each shop is parsed by TodaySaleActivity.sale_entity, the same
							// parser the sale page uses.
							list.add(TodaySaleActivity.sale_entity(array.getJSONObject(i)));
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(MiaoShaActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// get_shops shows no progress dialog, so a failure only raises the toast.
				Toast.makeText(MiaoShaActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
