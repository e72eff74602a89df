/*
 * Collects a payment password twice and submits it for the stored user id. onCreate opens the
 * "tanghu" preferences, reads uid through MyApplication.myshaShareprefence, binds the views and
 * wires the clicks. Submit requires, in order, MyApplication.networkStatusOK, two non-empty fields
 * and two equal fields. Only then does it stamp time and call set_payword. When the reply's
 * "message" is "1", it writes "havepwd" = "1" into the same preferences, which SetUpActivity
 * blanks again on logout.
 */
package com.example.myfragment.activity;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.network.NetInterface;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPasswordActivity extends BaseActivity implements
		OnClickListener {
	private TextView title_text, tijiao;
	private ImageView title_left, title_right;
	private EditText setpaypwd_edit1, setpaypwd_edit2;

	/**
	 * Set just before set_payword runs; the request reads this field rather than the EditTexts.
	 */
	private String payword;
	// 客户端时间
	private String time;
	// 用户id
	private String uid;

	/**
	 * editor is created once in onCreate and committed only after a successful reply.
	 */
	private SharedPreferences preferences;
	private Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setpaypassword);

		preferences = getSharedPreferences("tanghu", MODE_PRIVATE);
		editor = preferences.edit();

		// uid is read once at creation, so a login change made while this screen is open is not
		// seen here.
		uid = MyApplication.myshaShareprefence.readUid();

		FindById();

		init_listener();
	}

	private void FindById() {
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("设置支付密码");
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);

		tijiao = (TextView) findViewById(R.id.setpaypwd_tijiao);

		setpaypwd_edit1 = (EditText) findViewById(R.id.setpaypwd_edit1);
		setpaypwd_edit2 = (EditText) findViewById(R.id.setpaypwd_edit2);

	}

	private void init_listener() {
		title_left.setOnClickListener(this);
		tijiao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1_back:
			finish();
			break;
		case R.id.setpaypwd_tijiao:
			// 联网提交数据设置新密码
			if (MyApplication.networkStatusOK(this)) {
				String firstpwd = setpaypwd_edit1.getText().toString().trim();
				String secondpwd = setpaypwd_edit2.getText().toString().trim();

				// Each failed check has its own toast and stops the later checks. For example ""
				// and "123" give the empty-password toast even though they also differ.
				if (!firstpwd.equals("") && !secondpwd.equals("")) {
					if (firstpwd.equals(secondpwd)) {
						// 提交数据
						time = MyApplication.getSystemTime();
						payword = firstpwd;
						set_payword();
					} else {
						Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(this, "支付密码不能为空", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	private void set_payword() {
		FinalHttp http = new FinalHttp();
		// time feeds both ctime and the md5 parameter. The md5 value is built from the fixed
		// prefix "th" joined with the same time, so both always come from the one reading taken in
		// onClick.
		http.get(NetInterface.SetPayPwd + "?uid=" + uid + "&payword="
				+ MyApplication.getMD5Str(payword) + "&ctime=" + time + "&md5="
				+ MyApplication.getMD5Str("th" + time),
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						MyApplication.showProgressDialog(
								SetPayPasswordActivity.this, "正在提交", "请稍候...");
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						MyApplication.dismissDialog();
						try {
							JSONObject json = new JSONObject(t);

							// optString yields "" for a missing "message", so a reply without that
							// field shows the failure toast instead of reaching the catch.
							if (json.optString("message").equals("1")) {
								Toast.makeText(SetPayPasswordActivity.this,
										"设置支付密码成功", Toast.LENGTH_SHORT)
										.show();
								// commit writes synchronously before finish, so a screen that
								// reads "havepwd" afterwards sees "1".
								editor.putString("havepwd", "1");
								editor.commit();
								finish();
							} else {
								Toast.makeText(SetPayPasswordActivity.this,
										"设置支付密码失败", Toast.LENGTH_SHORT)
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
						Toast.makeText(SetPayPasswordActivity.this, "请检查你的网络",
								Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
}
