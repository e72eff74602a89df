/*
 * Lets a user whose phone number arrives in the "tel" intent extra choose a new login password.
 * onCreate reads the extra, binds the views and wires the clicks. Pressing submit trims and
 * compares both fields, and only when they match and are non-empty does get_Request send a GET to
 * NetInterface.NewPwd. That request carries the mobile number and the result of
 * MyApplication.getMD5Str32 on the password. A response whose "message" is "1" closes the screen;
 * any other value leaves it open with a failure toast.
 */
package com.example.myfragment.activity;

import android.os.Bundle;
import android.util.Log;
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

/**
 * 设置新密码
 * 
 */

public class SetNewPwdActivity extends BaseActivity implements OnClickListener {
	TextView title_text;
	ImageView title_left, title_right;

	EditText newpwd_one_edittext, newpwd_again_text;
	TextView newpwd_tijiao;
	private String tel;
	private String pwd1, pwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setnew_pwd);
		// tel is read once here and reused in both the request URL and the log line; it is null
		// when the extra is absent.
		tel = getIntent().getStringExtra("tel");
		findId();
		init_Listener();
	}

	private void init_Listener() {
		title_left.setOnClickListener(this);
		newpwd_tijiao.setOnClickListener(this);
	}

	private void findId() {
		title_text = (TextView) findViewById(R.id.title1_text);
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);

		newpwd_one_edittext = (EditText) findViewById(R.id.newpwd_one_edittext);
		newpwd_again_text = (EditText) findViewById(R.id.newpwd_again_text);
		newpwd_tijiao = (TextView) findViewById(R.id.newpwd_tijiao);

		title_text.setText("设置新密码");
		title_right.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1_back:
			finish();
			break;
		case R.id.newpwd_tijiao:
			pwd1 = newpwd_one_edittext.getText().toString().trim();
			pwd2 = newpwd_again_text.getText().toString().trim();
			// Empty fields and mismatched fields share one toast. For example "abc " and "abc"
			// both trim to "abc" and pass, while two empty fields fail.
			if (!pwd1.equals("") && !pwd2.equals("") && pwd1.equals(pwd2)) {
				get_Request();
			} else {
				Toast.makeText(this, "输入密码不一致", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	private void get_Request() {
		FinalHttp finalHttp = new FinalHttp();
		// pwd2 equals pwd1 at this point because of the check in onClick, so either could be sent.
		finalHttp.get(NetInterface.NewPwd + "?mobile=" + tel + "&newpwd="
				+ MyApplication.getMD5Str32(pwd2),
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						// Only the mobile part of the URL is logged, not the password parameter.
						Log.e("tanghu", NetInterface.NewPwd + "?mobile=" + tel);
						MyApplication.showProgressDialog(
								SetNewPwdActivity.this, "正在提交", "请稍后...");
					}

					@Override
					public void onSuccess(String t) {
						MyApplication.dismissDialog();
						try {
							JSONObject jsonObject = new JSONObject(t);
							// getString throws JSONException when "message" is missing. The catch
							// below then prints the stack trace and shows no toast, so the screen
							// stays open with the dialog already dismissed.
							if (jsonObject.getString("message").equals("1")) {
								Toast.makeText(SetNewPwdActivity.this, "密码设置成功!",
										Toast.LENGTH_LONG).show();
								finish();
							} else {
								Toast.makeText(SetNewPwdActivity.this, "密码设置失败!",
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						MyApplication.dismissDialog();
						Toast.makeText(SetNewPwdActivity.this, "请检查网络",
								Toast.LENGTH_LONG).show();
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
}
