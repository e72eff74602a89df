/*
 * Settings screen that binds the title bar, four rows and a logout text, and checks for updates
 * through UmengUpdateAgent as soon as it opens. Row clicks route to an update check or to the
 * about, feedback and help screens. Logout is offered only when the uid read at creation is
 * non-empty. Confirming it blanks the user's profile and address keys in the "tanghu" preferences,
 * passes 0 to ShopCount.SendCount, calls AppManager's finishAllActivity and starts MainActivity.
 * gengxin_text shows whichever update result arrived last, from CheckUpdate or from a setup_lay1
 * click.
 */
package com.example.myfragment.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.app.AppManager;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.mywidget.ShopCount;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SetUpActivity extends BaseActivity implements OnClickListener {
	private TextView title_text;
	private ImageView title_left, title_right;
	private RelativeLayout setup_lay2, setup_lay3, setup_lay1, setup_lay4;
	private TextView tuichu_text;
	/**
	 * Shows the latest update state and is written only from the update listeners.
	 */
	private TextView gengxin_text;

	private SharedPreferences sharedPreferences;
	private Editor editor;

	/**
	 * Read once in onCreate. Whether logout is offered depends on this snapshot, not on later
	 * changes to the stored uid.
	 */
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setup);

		sharedPreferences = getSharedPreferences("tanghu", MODE_PRIVATE);
		editor = sharedPreferences.edit();

		uid = MyApplication.myshaShareprefence.readUid();
		FindById();

		init_listener();

		// Runs after FindById so that gengxin_text is bound before any update result can be
		// written to it.
		CheckUpdate();
	}

	private void FindById() {
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("设置");
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);

		setup_lay2 = (RelativeLayout) findViewById(R.id.setup_lay2);
		setup_lay3 = (RelativeLayout) findViewById(R.id.setup_lay3);
		tuichu_text = (TextView) findViewById(R.id.tuichu_text);
		setup_lay1 = (RelativeLayout) findViewById(R.id.setup_lay1);
		setup_lay4 = (RelativeLayout) findViewById(R.id.setup_lay4);
		gengxin_text = (TextView) findViewById(R.id.gengxin_text);
	}

	private void init_listener() {
		title_left.setOnClickListener(this);
		setup_lay2.setOnClickListener(this);
		setup_lay3.setOnClickListener(this);
		tuichu_text.setOnClickListener(this);
		setup_lay1.setOnClickListener(this);
		setup_lay4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setup_lay1:
			// Unlike the listener registered by CheckUpdate, this one also opens Umeng's update
			// dialog when an update exists and shows a toast when none does.
			UmengUpdateAgent.update(this);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(
								getApplicationContext(), updateInfo);
						gengxin_text.setText("当前不是最新版本，请升级！");
						break;
					case 1: // has no update
						Toast.makeText(SetUpActivity.this, "当前为最新版本无需升级！",
								Toast.LENGTH_SHORT).show();
						gengxin_text.setText("已是最新版本！");
						break;
					default:
						break;
					}
				}
			});
			break;
		case R.id.setup_lay4:
			// 关于我们
			Intent aboutIntent = new Intent(this, GuanyuwomenActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.setup_lay2:
			// 意见反馈
			Intent feedBackIntent = new Intent(this, FeedBackActivity.class);
			startActivity(feedBackIntent);
			break;
		case R.id.setup_lay3:
			// 帮助
			Intent helpIntent = new Intent(this, HelpActivity.class);
			startActivity(helpIntent);
			break;
		case R.id.tuichu_text:
			// 退出
			if (!uid.equals("")) {
				new AlertDialog.Builder(this)
						.setTitle("确定退出吗？")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									// Cancel does nothing beyond the dialog closing.
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									// 确定
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Each key is overwritten with "" rather than removed, so
										// later reads of these keys get an empty string. This
										// includes "havepwd", which SetPayPasswordActivity sets to
										// "1".
										editor.putString("uid", "");
										editor.putString("picurl", "");
										editor.putString("money", "");
										editor.putString("nickname", "");
										editor.putString("sex", "");
										editor.putString("integral", "");
										editor.putString("vipnum", "");
										editor.putString("havepwd", "");
										editor.putString("mobile", "");
										editor.putString("receivepersion", "");
										editor.putString("telephone", "");
										editor.putString("zipcode", "");
										editor.putString("province", "");
										editor.putString("city", "");
										editor.putString("area", "");
										editor.putString("detailedaddress", "");
										// commit writes synchronously before the activities are
										// finished, so MainActivity starts with the blanked values
										// already stored.
										editor.commit();

										// Passes a count of 0 for the logged-out state.
										ShopCount.SendCount(SetUpActivity.this,
												0);

										// Called before startActivity so that the new MainActivity
										// is not among the activities being finished.
										AppManager.getAppManager()
												.finishAllActivity();
										Intent mainIntent = new Intent(
												SetUpActivity.this,
												MainActivity.class);
										startActivity(mainIntent);
									}
								}).create().show();
			} else {
				Toast.makeText(this, "您还没有登陆哦~", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.title1_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Silent check run when the screen opens: it only rewrites gengxin_text and shows no dialog or
	 * toast. Statuses other than 0 and 1 leave the text unchanged.
	 */
	private void CheckUpdate() {
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					gengxin_text.setText("当前不是最新版本，请升级！");
					break;
				case 1: // has no update
					gengxin_text.setText("已是最新版本！");
					break;
				default:
					break;
				}
			}
		});
	}
}
