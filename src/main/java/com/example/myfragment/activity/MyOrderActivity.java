/*
 * Shows the user's orders as a pageable list split into four tabs, and lets each order be
 * cancelled, paid, confirmed or reviewed. Checking a tab slides an indicator bar under it, resets
 * paging and loads page one of that order type. The list view's pull-down reloads from page one
 * and its pull-up appends the next page. Every load and every action is an asynchronous GET whose
 * callback updates the shared `list`, then notifies the adapter. The fields `page`, `allpage`,
 * `type` and `time` carry paging and query state between these callbacks.
 */
package com.example.myfragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.adapter.MyOrdersAdapter;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.NyOrderInfos;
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

/**
 * Also serves as the adapter's `OnItem` callback, so the per-order buttons call back into
 * `cancel`, `pay`, `confirm` and `evaluation` with the clicked order and its index in `list`.
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, MyOrdersAdapter.OnItem {
	private TextView title_text;
	private ImageView title_left, title_right;
	private MyOrdersAdapter adapter;
	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1, mRadioButton2, mRadioButton3,
			mRadioButton4;
	private ImageView mImageView;
	/**
	 * A quarter of the screen width in pixels: the width of one tab and of the indicator, and the
	 * step size for its slide.
	 */
	private int screes_width = 0;
	/**
	 * Index 0–3 of the tab the indicator currently sits under; `onCheckedChanged` reads it to work
	 * out how far to slide.
	 */
	private int position = 0;
	/**
	 * Counts pre-draw passes so that the indicator is placed only on the first one.
	 */
	private int num = 0;
	private PullToRefreshListView listView;
	private RelativeLayout relativeLayout;
	private int re_height;
	private List<NyOrderInfos> list = new ArrayList<NyOrderInfos>();
	private String uid;
	/**
	 * Next page to request; `get_data` overwrites it with the server's `nextpage`.
	 */
	private int page = 1;
	/**
	 * Total page count from the last response; a pull-up stops loading once `page` exceeds it.
	 */
	private int allpage = 1;
	/**
	 * Order type sent to the server, "1" to "4" matching tabs btn1 to btn4.
	 */
	private String type = "1";
	private NyOrderInfos infos;
	private String time;
	/**
	 * Which tab starts checked, read from the "default" extra.
	 */
	private String default_num = "1";
	/**
	 * Ends the pull-to-refresh spinner. It is posted as a message, so it runs after the current
	 * callback returns rather than inside the refresh listener.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			listView.onRefreshComplete();
		};
	};
	/**
	 * True while a load comes from pulling the list, which suppresses the blocking progress dialog
	 * in `get_data`.
	 */
	private boolean isrefrence = false;
	/**
	 * Skips the reload on the first `onResume`, because checking the default tab in `onCreate`
	 * already starts a load.
	 */
	private boolean isfirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_myorders);
		uid = MyApplication.myshaShareprefence.readUid();
		MyApplication.order_state = 0;
		// 初始化
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// For example, a 1080-pixel-wide screen gives 270 pixels per tab.
		screes_width = metric.widthPixels / 4;
		getBundle();
		FindById();
		init_listener();
		// The listener is registered before this point, so checking a button here fires
		// `onCheckedChanged` and triggers the first load. No button is checked for a value outside
		// "1" to "3".
		if (default_num.equals("1")) {
			mRadioButton1.setChecked(true);
		} else if (default_num.equals("2")) {
			mRadioButton2.setChecked(true);
		} else if (default_num.equals("3")) {
			mRadioButton3.setChecked(true);
		}
	}

	@Override
	protected void onResume() {
		// Returning from another screen clears the list and reloads page one of the current tab.
		// This reflects orders changed there, such as one paid or reviewed.
		if (!isfirst) {
			page = 1;
			list.clear();
			adapter.notifyDataSetChanged();
			get_data();
		}
		// Cleared after the first call, so every later resume reloads.
		isfirst = false;
		super.onResume();
	}

	private void getBundle() {
		Intent intent = getIntent();
		// Requires the starting intent to carry extras with a "default" string; `onCreate`
		// compares it with "1", "2" and "3".
		default_num = intent.getExtras().getString("default");
	}

	private void FindById() {
		title_text = (TextView) this.findViewById(R.id.title1_text);
		title_text.setText("我的订单");
		title_left = (ImageView) this.findViewById(R.id.title1_back);
		title_right = (ImageView) this.findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);
		mRadioGroup = (RadioGroup) this.findViewById(R.id.radioGroup);
		mRadioButton1 = (RadioButton) this.findViewById(R.id.btn1);
		mRadioButton2 = (RadioButton) this.findViewById(R.id.btn2);
		mRadioButton3 = (RadioButton) this.findViewById(R.id.btn3);
		mRadioButton4 = (RadioButton) this.findViewById(R.id.btn4);
		mImageView = (ImageView) this.findViewById(R.id.img1);
		listView = (PullToRefreshListView) this
				.findViewById(R.id.myorder_list);
		// BOTH enables pull-down (reload from page one) and pull-up (append the next page).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (MyApplication.networkStatusOK(MyOrderActivity.this)) {
					isrefrence = true;
					list.clear();
					adapter.notifyDataSetChanged();
					page = 1;
					get_data();
				} else {
					Toast.makeText(MyOrderActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
					// Even with no network the spinner must be ended, or the list stays stuck in
					// its refreshing state.
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (MyApplication.networkStatusOK(MyOrderActivity.this)) {
					// For example, after page 3 of 3 the server's nextpage makes `page` 4, so a
					// further pull-up only shows a toast.
					if (page <= allpage) {
						isrefrence = true;
						get_data();
					} else {
						Toast.makeText(MyOrderActivity.this, "暂无更多数据", Toast.LENGTH_SHORT)
								.show();
						handler.sendEmptyMessage(0);
					}
				} else {
					Toast.makeText(MyOrderActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(0);
				}
			}
		});
		relativeLayout = (RelativeLayout) findViewById(R.id.myorder_relativeLayout1);
		ViewTreeObserver vto = relativeLayout.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				// Runs once: it waits for the layout to be measured, then pins the indicator to
				// the bottom of the tab row with a one-tab width.
				if (num < 1) {
					re_height = relativeLayout.getMeasuredHeight();
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							screes_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Places the indicator 8 pixels above the bottom of the tab row's measured
					// height.
					params.setMargins(0, re_height - 8, 0, 0);
					mImageView.setLayoutParams(params);
					num++;
				}
				return true;
			}
		});
		// The adapter holds the same `list` object that the loaders fill and clear, so each change
		// needs only `notifyDataSetChanged`.
		adapter = new MyOrdersAdapter(this, list, this);
		listView.setAdapter(adapter);

	}

	private void init_listener() {
		title_left.setOnClickListener(this);
		mRadioGroup.setOnCheckedChangeListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyOrderActivity.this,
						OrderInfosActivity.class);
				Bundle bundle = new Bundle();
				// The refreshable list counts its header row as position 0, so the first order
				// arrives as position 1.
				bundle.putString("id", list.get(position - 1).order_id);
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
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each branch slides the indicator by the signed distance from the old tab to the new one,
		// then resets paging and reloads. For example, moving from tab 0 to tab 2 with 270-pixel
		// tabs slides it by 540.
		if (checkedId == R.id.btn1) {
			if (position == 0) {
				slideview(0, 0);
			} else if (position == 1) {
				slideview(0, -screes_width);
			} else if (position == 2) {
				slideview(0, -screes_width * 2);
			} else if (position == 3) {
				slideview(0, -screes_width * 3);
			}
			// Updated after the slide, because the distance above depends on the old position.
			position = 0;
			MyApplication.order_state = 0;
			type = "1";
			page = 1;
			list.clear();
			adapter.notifyDataSetChanged();
			if (MyApplication.networkStatusOK(MyOrderActivity.this)) {
				isrefrence = false;
				// A fresh timestamp is taken only when switching tabs. Pull refreshes and resumes
				// reuse it in the `ctime` and `md5` query parameters.
				time = MyApplication.getSystemTime();
				get_data();
			} else {
				Toast.makeText(MyOrderActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		} else if (checkedId == R.id.btn2) {
			if (position == 0) {
				slideview(0, screes_width);
			} else if (position == 1) {
				slideview(0, 0);
			} else if (position == 2) {
				slideview(0, -screes_width);
			} else if (position == 3) {
				slideview(0, -screes_width * 2);
			}
			position = 1;
			MyApplication.order_state = 1;
			type = "2";
			page = 1;
			list.clear();
			adapter.notifyDataSetChanged();
			if (MyApplication.networkStatusOK(MyOrderActivity.this)) {
				isrefrence = false;
				time = MyApplication.getSystemTime();
				get_data();
			} else {
				Toast.makeText(MyOrderActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		} else if (checkedId == R.id.btn3) {
			if (position == 0) {
				slideview(0, screes_width * 2);
			} else if (position == 1) {
				slideview(0, screes_width);
			} else if (position == 2) {
				slideview(0, 0);
			} else if (position == 3) {
				slideview(0, -screes_width);
			}
			position = 2;
			MyApplication.order_state = 2;
			type = "3";
			page = 1;
			list.clear();
			adapter.notifyDataSetChanged();
			if (MyApplication.networkStatusOK(MyOrderActivity.this)) {
				isrefrence = false;
				time = MyApplication.getSystemTime();
				get_data();
			} else {
				Toast.makeText(MyOrderActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		} else if (checkedId == R.id.btn4) {
			if (position == 0) {
				slideview(0, screes_width * 3);
			} else if (position == 1) {
				slideview(0, screes_width * 2);
			} else if (position == 2) {
				slideview(0, screes_width);
			} else if (position == 3) {
				slideview(0, 0);
			}
			position = 3;
			MyApplication.order_state = 3;
			type = "4";
			page = 1;
			list.clear();
			adapter.notifyDataSetChanged();
			if (MyApplication.networkStatusOK(MyOrderActivity.this)) {
				isrefrence = false;
				time = MyApplication.getSystemTime();
				get_data();
			} else {
				Toast.makeText(MyOrderActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Animates the indicator by `to - from` pixels and then moves it there for good. `from` is 0
	 * at every call site, so `to` is the relative offset.
	 */
	public void slideview(final float from, final float to) {
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(from,
				to, 0, 0);

		mTranslateAnimation.setInterpolator(new OvershootInterpolator());
		// 100 ms of movement after a 100 ms start delay; the overshoot interpolator makes the bar
		// briefly pass the target and settle back.
		mTranslateAnimation.setDuration(100);
		mTranslateAnimation.setStartOffset(100);
		mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 动画结束后把指示条真正移到终点位置
				int left = mImageView.getLeft() + (int) (to - from);
				int top = mImageView.getTop();
				int width = mImageView.getWidth();
				int height = mImageView.getHeight();
				// A translate animation moves only the drawn image. Clearing it and shifting both
				// `leftMargin` and the actual layout keeps the bar at its new place, so the next
				// slide starts from there.
				mImageView.clearAnimation();
				((RelativeLayout.LayoutParams) mImageView.getLayoutParams()).leftMargin += (int) (to - from);
				mImageView.layout(left, top, left + width, top + height);
			}
		});
		mImageView.startAnimation(mTranslateAnimation);
	}

	/**
	 * Requests page `page` of order type `type` and appends the parsed orders to `list`. Callers
	 * reset `page` and clear `list` beforehand when they want a fresh first page.
	 */
	private void get_data() {
		FinalHttp http = new FinalHttp();
		Log.v("AS",
				NetInterface.MyOrderList + "?uid=" + uid + "&page=" + page
						+ "&type=" + type + "&ctime=" + time + "&md5="
						+ MyApplication.getMD5Str("th" + time));
		http.get(
				NetInterface.MyOrderList + "?uid=" + uid + "&page=" + page
						+ "&type=" + type + "&ctime=" + time + "&md5="
						+ MyApplication.getMD5Str("th" + time),
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						// A tab switch shows a blocking dialog; a pull refresh relies on the
						// list's own spinner instead.
						if (!isrefrence) {
							MyApplication.showProgressDialog(
									MyOrderActivity.this, "正在加载", "请稍候..");
						}
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						// The spinner and dialog are ended before parsing, so they close even if
						// the JSON turns out malformed.
						handler.sendEmptyMessage(0);
						MyApplication.dismissDialog();
						try {
							JSONObject object = new JSONObject(t);
							// Only a `message` of "1" counts as success; any other value, or a
							// missing one, shows the failure toast.
							if (object.optString("message").equals("1")) {
								JSONArray array = object.getJSONArray("orders");
								// An empty page leaves `page` and `allpage` unchanged and shows a
								// "no orders" toast.
								if (array.length() == 0) {
									Toast.makeText(MyOrderActivity.this, "暂无订单", Toast.LENGTH_SHORT)
											.show();
								}else {
									// `parseInt` throws NumberFormatException if these fields are
									// missing or non-numeric; only JSONException is caught below.
									page = Integer.parseInt(object.optString("nextpage"));
									allpage = Integer.parseInt(object.optString("allpage"));
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										infos = new NyOrderInfos();
										infos.order_id = obj.optString("id");
										infos.order_num = obj.optString("order_num");
										// Money and price get a "￥" prefix for display; `pay`
										// strips it again before passing the amount on.
										infos.all_money = "￥"+obj.optString("money");
										infos.time = obj.optString("time");
										infos.state = obj.optString("isevaluation");
										// Each order holds one set of item fields (image, count,
										// titles, price, shop id) for the row and for the review
										// screen.
										JSONArray array2 = obj.getJSONArray("shops");
										for (int j = 0; j < array2.length(); j++) {
											JSONObject object2 = array2
													.getJSONObject(0);
											infos.imgurl = NetInterface.imghead
													+ object2.optString("imgurl");
											infos.num = "x"
													+ object2.optString("num");
											infos.shop_id = object2.optString("shopid");
											infos.title1 = object2.optString("title1");
											infos.title2 = object2.optString("title2");
											infos.price = "￥"+object2.optString("price");
										}
										// A new `NyOrderInfos` is created per order before adding
										// it, so each row is a separate object although `infos` is
										// a shared field.
										list.add(infos);
									}
								}
								// Also runs when the page is empty, so the cleared list is
								// redrawn.
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(MyOrderActivity.this, "获取数据失败",
										Toast.LENGTH_SHORT).show();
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
						handler.sendEmptyMessage(0);
						Toast.makeText(MyOrderActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}

				});
	}

	@Override
	public void cancel(NyOrderInfos orderInfos, int index) {
		// `index` is the order's position in `list`, which `cancel_order` removes on success.
		cancel_order(orderInfos.order_num,index);
	}

	@Override
	public void pay(NyOrderInfos orderInfos, int index) {
		Intent intent = new Intent(MyOrderActivity.this,ShouYinActivity.class);
		Bundle b = new Bundle();
		b.putString("ordernum", orderInfos.order_num);
		// For example, "￥25.00" becomes "25.00" for the checkout screen.
		b.putString("orderprice", orderInfos.all_money.replace("￥", ""));
		b.putString("id", orderInfos.order_id);
		intent.putExtras(b);
		startActivity(intent);
	}

	@Override
	public void confirm(NyOrderInfos orderInfos, int index) {
		// As with cancelling, the confirmed order is dropped from `list` at `index` once the
		// server accepts it.
		confirm_order(orderInfos.order_num, index);
	}

	@Override
	public void evaluation(NyOrderInfos orderInfos, int index) {
		Intent intent = new Intent(MyOrderActivity.this, PingjiaActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("shopid", orderInfos.shop_id);
		bundle.putString("imgurl", orderInfos.imgurl);
		bundle.putString("title", orderInfos.title1);
		bundle.putString("price", orderInfos.price);
		bundle.putString("order_num", orderInfos.order_num);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**
	 * Sends only the order number. On a "1" message it removes `list[index]` locally instead of
	 * reloading, so `index` must still point at the same order when the reply arrives.
	 */
	private void cancel_order(final String order_num, final int index) {
		FinalHttp http = new FinalHttp();
		Log.v("TAG",NetInterface.CancelOrder+"?order_num="+order_num);
		http.get(NetInterface.CancelOrder+"?order_num="+order_num, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				MyApplication.showProgressDialog(MyOrderActivity.this, "正在取消订单", "请稍候...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject object = new JSONObject(t);
					if (object.optString("message").equals("1")) {
						// `remove(int)` removes by position, shifting later orders up by one.
						list.remove(index);
						adapter.notifyDataSetChanged();
						Toast.makeText(MyOrderActivity.this, "取消成功", Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(MyOrderActivity.this, "取消失败", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(MyOrderActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
			
		});
	}
	/**
	 * Confirms receipt for the order and user. On success it removes the row without a toast; on a
	 * server refusal it shows a failure toast.
	 */
	private void confirm_order(String order_num,final int index) {
		FinalHttp http = new FinalHttp();
		http.get(NetInterface.Confirm+"?order_num="+order_num+"&uid="+uid, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				MyApplication.showProgressDialog(MyOrderActivity.this, "正在确认收货", "请稍候...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject object = new JSONObject(t);
					if (object.optString("message").equals("1")) {
						// Like cancelling, this depends on `list` not having been cleared or
						// reloaded since the index was taken.
						list.remove(index);
						adapter.notifyDataSetChanged();
					}else {
						Toast.makeText(MyOrderActivity.this, "提交失败", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(MyOrderActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
			
		});
	}
}
