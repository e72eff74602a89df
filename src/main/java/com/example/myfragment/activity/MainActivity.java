/*
 * Hosts five tab fragments in R.id.id_content and switches between them from five bottom image
 * buttons, lazily adding each fragment on first use and hiding the rest in a single transaction.
 * Other code can switch tabs through static callbacks (onFramentSelect, ON_CHANG_FRAGMENT,
 * MyApplication.ToHome), all of which route into selectedFragment. onCreate also starts push,
 * registers a broadcast receiver, fetches the user profile into the "tanghu" preferences and sets
 * up an update check. The back key either shows a full-screen exit popup on the first tab or
 * returns to it, and onResume refreshes the fourth or third tab depending on currentIndex.
 */
package com.example.myfragment.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.myfragment.R;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.fragment.Content1Fragment;
import com.example.myfragment.fragment.Content2Fragment;
import com.example.myfragment.fragment.Content3Fragment;
import com.example.myfragment.fragment.Content4Fragment;
import com.example.myfragment.fragment.Content5Fragment;
import com.example.myfragment.network.NetInterface;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate to an anonymous instance that calls selectedFragment, so it holds a
	 * reference to this activity; other classes use it to switch tabs.
	 */
	public static OnFramentSelect onFramentSelect;
	/**
	 * Like onFramentSelect, but choosing index 2 also reloads fragment3's data.
	 */
	public static OnChangFragment ON_CHANG_FRAGMENT;
	private FragmentManager fm;
	private FragmentTransaction transaction;
	/**
	 * Tab buttons for indexes 0 to 4, in this order.
	 */
	private ImageView first, second, thired, fourth, five;
	/**
	 * Each fragment field stays null until its tab is first selected; hideall and selectedFragment
	 * treat null as "not yet added".
	 */
	private Content1Fragment fragment1;
	private Content2Fragment fragment2;
	private Content3Fragment fragment3;
	private Content4Fragment fragment4;
	private Content5Fragment fragment5;
	private Context context = this;
	/**
	 * Set to 1 by onStop and by every selectedFragment call, set to 0 by the ToHome callback;
	 * onResume calls fragment4.onShow only while it is 1.
	 */
	private int num = 1;// 防止staus停止后，resume重复初始化
	private TextView ok_btn, cancel_btn;
	private PopupWindow popupwindow;
	/**
	 * Index of the last tab passed to selectedFragment, read by onResume.
	 */
	private int currentIndex;
	private SharedPreferences preferences;
	/**
	 * Writes into the "tanghu" preferences, where get_data stores the profile fields.
	 */
	private SharedPreferences.Editor editor;
	// 用里获取用户的信息
	private String uid = "";

	private String FILE = "saveUserNamePwd";
	private SharedPreferences sp;

	public interface OnFramentSelect {
		public void onSelect1(int index);
	}

	public interface OnChangFragment {
		public void changfragment(int index);
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that builds the activity, which
	 * lets a worker thread post a toast safely.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 156 is the code sent by the push receiver's worker thread below.
			if (msg.what == 156) {
				Toast.makeText(context, "您有一条新的订单", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Push init failures are swallowed so the rest of onCreate still runs.
		try {
			JPushInterface.init(getApplicationContext());
		} catch (Exception e) {
		}
		sp = getSharedPreferences(FILE, Context.MODE_PRIVATE);
		sp.getBoolean("statu", false);
		setContentView(R.layout.activity_main);
		registerMessageReceiver();
		preferences = getSharedPreferences("tanghu", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// Read once here; if it is empty, get_data requests with "?uid=" and nothing after it.
		uid = MyApplication.myshaShareprefence.readUid();
		fm = getFragmentManager();
		// Views must be found before selectedFragment(0), which sets their images, and after
		// setContentView.
		FindById();
		init_listener();
		selectedFragment(0);
		onFramentSelect = new OnFramentSelect() {
			@Override
			public void onSelect1(int index) {
				selectedFragment(index);
			}
		};
		// Built up front so onKeyDown can show it directly.
		init_popwindow();
		if (MyApplication.networkStatusOK(this))
			get_data();
		else
			Toast.makeText(MainActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();

		MyApplication.ToHome = new MyApplication.ToHome() {
			@Override
			public void onSelect(int index) {
				selectedFragment(index);
				// Runs after selectedFragment has set num to 1. Example: onSelect(3) shows
				// fragment4 (calling onShow if it already existed), then num becomes 0, so the
				// next onResume skips onShow until onStop sets num back to 1.
				num = 0;
			}
		};
		ON_CHANG_FRAGMENT = new OnChangFragment() {

			@Override
			public void changfragment(int index) {
				selectedFragment(index);
				if (index == 2) {
					fragment3.RefrenceData();
				}
			}
		};
		CheckUpdate();
	}

	/**
	 * Update popup is disabled and only Wi-Fi is used, so the listener decides what to show:
	 * status 0 opens the dialog, 3 shows a timeout toast, and every other status is ignored.
	 */
	private void CheckUpdate() {
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0:// 有更新
					UmengUpdateAgent.showUpdateDialog(getApplicationContext(), updateInfo);
					break;
				case 3:// 超时
					Toast.makeText(getApplicationContext(), "连接超时", 100).show();
					break;
				default:
					break;
				}
			}
		});
	}

	private void FindById() {
		first = (ImageView) findViewById(R.id.image1);
		second = (ImageView) findViewById(R.id.image2);
		thired = (ImageView) findViewById(R.id.image3);
		fourth = (ImageView) findViewById(R.id.image4);
		five = (ImageView) findViewById(R.id.image5);
	}

	private void init_listener() {
		first.setOnClickListener(this);
		second.setOnClickListener(this);
		thired.setOnClickListener(this);
		fourth.setOnClickListener(this);
		five.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		num = 1;
	}

	/**
	 * Also runs right after onCreate; currentIndex is 0 then, so neither branch fires.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (currentIndex == 3) {
			if (num == 1)
				fragment4.onShow();
		} else if (currentIndex == 2) {
			fragment3.RefrenceData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image1:
			selectedFragment(0);
			break;
		case R.id.image2:
			selectedFragment(1);
			break;
		case R.id.image3:
			selectedFragment(2);
			break;
		case R.id.image4:
			selectedFragment(3);
			break;
		case R.id.image5:
			// Tab 4 needs a logged-in user: an empty uid opens LoadingActivity and leaves the
			// current tab and icons unchanged.
			if (MyApplication.myshaShareprefence.readUid().equals("")) {
				Intent intent = new Intent(this, LoadingActivity.class);
				startActivity(intent);
			} else
				selectedFragment(4);
			break;
		default:
			break;
		}

	}

	/**
	 * Must run after transaction is assigned, since it only queues hides on the shared transaction
	 * field.
	 */
	private void hideall() {
		if (fragment1 != null)
			transaction.hide(fragment1);
		if (fragment2 != null)
			transaction.hide(fragment2);
		if (fragment3 != null)
			transaction.hide(fragment3);
		if (fragment4 != null)
			transaction.hide(fragment4);
		if (fragment5 != null)
			transaction.hide(fragment5);
	}

	/**
	 * Resets all icons, opens a new transaction, hides every added fragment, then adds or shows
	 * the chosen one and highlights its icon. An index outside 0 to 4 leaves every fragment hidden
	 * and every icon unselected.
	 */
	private void selectedFragment(int index) {
		currentIndex = index;
		clearsrc();
		transaction = fm.beginTransaction();
		hideall();
		// Lets the next onResume call fragment4.onShow again after any tab change.
		num = 1;
		switch (index) {
		case 0:
			first.setImageResource(R.drawable.bot01);
			if (fragment1 == null) {
				fragment1 = new Content1Fragment();
				transaction.add(R.id.id_content, fragment1);
			} else {
				transaction.show(fragment1);
			}
			break;
		case 1:
			second.setImageResource(R.drawable.bot02);
			if (fragment2 == null) {
				fragment2 = new Content2Fragment();
				transaction.add(R.id.id_content, fragment2);
			} else {
				transaction.show(fragment2);
				// Reload happens only on re-show; a newly added fragment loads through its own
				// lifecycle.
				fragment2.getData();
			}
			break;
		case 2:
			thired.setImageResource(R.drawable.bot03);
			if (fragment3 == null) {
				fragment3 = new Content3Fragment();
				transaction.add(R.id.id_content, fragment3);
			} else {
				transaction.show(fragment3);
			}
			break;
		case 3:
			fourth.setImageResource(R.drawable.bot04);
			if (fragment4 == null) {
				fragment4 = new Content4Fragment();
				transaction.add(R.id.id_content, fragment4);
			} else {
				transaction.show(fragment4);
				// Re-shown fragment4 is told it is visible again, since hide/show does not restart
				// its lifecycle.
				fragment4.onShow();
			}
			break;
		case 4:
			five.setImageResource(R.drawable.bot05);
			if (fragment5 == null) {
				fragment5 = new Content5Fragment();
				transaction.add(R.id.id_content, fragment5);
			} else {
				transaction.show(fragment5);
			}
			break;
		}
		// Commits even after state has been saved, so callbacks arriving late do not throw; the
		// change is applied asynchronously.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Puts every tab back on its x-prefixed unselected image before one is highlighted.
	 */
	private void clearsrc() {
		first.setImageResource(R.drawable.xbot01);
		second.setImageResource(R.drawable.xbot02);
		thired.setImageResource(R.drawable.xbot03);
		fourth.setImageResource(R.drawable.xbot04);
		five.setImageResource(R.drawable.xbot05);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// On the first tab, back asks to confirm exit; on any other tab it just returns to tab
			// 0.
			if (fragment1.isVisible()) {
				// The button view is only an anchor that supplies a window token; CENTER with zero
				// offsets centers the popup.
				popupwindow.showAtLocation(thired, Gravity.CENTER, 0, 0);
			} else {
				selectedFragment(0);
			}
			// Back is consumed here; other keys (volume, ...) go on to the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init_popwindow() {

		// Inflated with a null root because the PopupWindow sets its size.
		View popupView = getLayoutInflater().inflate(R.layout.layout_exit, null);

		ok_btn = (TextView) popupView.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming exit finishes this activity.
				MainActivity.this.finish();
			}
		});
		cancel_btn = (TextView) popupView.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				}
			}
		});

		// Full-screen and focusable, so it takes key and touch input while showing.
		popupwindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		popupwindow.setTouchable(true);
		popupwindow.setOutsideTouchable(true);
		// 设置该句代码之后，点击失去焦点
		popupwindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
	}

	/**
	 * 获取信息
	 */
	private void get_data() {
		// A new client per call; the response is parsed on success and only copied into
		// preferences when message is "1".
		FinalHttp http = new FinalHttp();
		String url = NetInterface.GetPersionInfo + "?uid=" + uid;
		http.get(url, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				try {
					JSONObject object = new JSONObject(t);
					String message = object.optString("message");
					// Any other message value leaves the stored profile untouched; a parse error
					// is only printed.
					if (message.equals("1")) {
						// Shadows the field; the value stored is the uid returned by the server.
						String uid = object.optString("uid");
						// The server returns a relative path, so the image host prefix is added
						// before storing.
						String picurl = NetInterface.imghead + object.optString("picurl");
						String money = object.optString("money");
						String nickname = object.optString("nickname");
						String sex = object.optString("sex");
						String integral = object.optString("integral");
						String Viplevel = object.optString("Viplevel");
						String Viplevelname = object.optString("Viplevelname");
						String havepwd = object.optString("havepwd");
						String isopen = object.optString("isopen");
						String pwdmoney = object.optString("pwdmoney");
						String limittype = object.optString("limittype");
						String mobile = object.optString("mobile");
						// Only the first address entry is read, and its values are not stored.
						JSONArray array = object.optJSONArray("address");
						if (array != null && array.length() > 0) {
							JSONObject address_obj = array.getJSONObject(0);
							address_obj.optString("aid");
							address_obj.optString("receivepersion");
							address_obj.optString("telephone");
							address_obj.optString("zipcode");
							address_obj.optString("province");
							address_obj.optString("city");
							address_obj.optString("area");
							address_obj.optString("detailedaddress");
						}
						editor.putString("uid", uid);
						editor.putString("picurl", picurl);
						editor.putString("money", money);
						editor.putString("nickname", nickname);
						editor.putString("sex", sex);
						editor.putString("integral", integral);
						editor.putString("Viplevel", Viplevel);
						editor.putString("Viplevelname", Viplevelname);
						editor.putString("havepwd", havepwd);
						editor.putString("isopen", isopen);
						editor.putString("pwdmoney", pwdmoney);
						editor.putString("limittype", limittype);
						editor.putString("mobile", mobile);
						// Written synchronously in one batch, so readers see either all new fields
						// or none.
						editor.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * 定义接收极光推送的广播接收者
	 */
	public static boolean isForeground = false;
	/**
	 * Broadcasts must use exactly this action to reach MessageReceiver.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

	@SuppressWarnings("unused")
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	@SuppressWarnings("unused")
	public static final String KEY_EXTRAS = "extras";

	private MessageReceiver mMessageReceiver;

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only matters for ordered broadcasts matching this action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerMessageReceiver in onCreate, so the receiver lives exactly as long as
		// the activity.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Other actions are ignored.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
			}
		}
	}

	/**
	 * On each broadcast it posts code 156 for a toast, plays the default notification sound and
	 * reports the message id back to the push service.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The worker thread only sends the message; the handler shows the toast on the main
			// thread.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					handler.sendEmptyMessage(156);
				}
			});
			thread.start();
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
			r.play();

			Bundle bundle = intent.getExtras();
			// The message id comes from the push extras and is passed unchanged to the open
			// report.
			String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
			JPushInterface.reportNotificationOpened(context, msgId);
		}
	};
}
