/*
 * Sets a new payment password for the user id stored by MyApplication.myshaShareprefence. Both
 * entries are trimmed and must be equal and non-empty. The MD5 of the password is then sent with
 * the uid. A reply of message "1" stores havepwd "1" in the "tanghu" preferences and closes the
 * screen. Any other reply, or a network failure, only shows a toast and keeps the screen open.
 */
package com.example.myfragment.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class SetNewPayPwdActivity extends BaseActivity implements View.OnClickListener {
	TextView title_text,newpwd_tijiao;
	ImageView title_left,title_right;
	EditText newpwd_one_edittext,newpwd_again_text;
	private String pwd1,pwd2;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Taken from the "tel" intent extra and used only in the onStart log line.
	 */
	private String tel;
	private String uid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setnewpay_pwd);
		preferences = getSharedPreferences("tanghu", MODE_PRIVATE);
		// The editor is created once here and reused by the success callback to save the havepwd
		// flag.
		editor = preferences.edit();
		tel = getIntent().getStringExtra("tel");
		// Read once at creation. A later change to the stored uid does not affect this screen.
		uid = MyApplication.myshaShareprefence.readUid();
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

		newpwd_one_edittext = (EditText) findViewById(R.id.newpaypwd_one_edittext);
		newpwd_again_text = (EditText) findViewById(R.id.newpaypwd_again_text);

		newpwd_tijiao = (TextView) findViewById(R.id.newpaypwd_tijiao);
		title_text.setText("设置支付新密码");
		// INVISIBLE hides the right icon but keeps its space in the title bar, unlike GONE.
		title_right.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1_back:
			// Uses the tapped view's window token to hide the keyboard before the screen closes.
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
			//隐藏软键盘
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		case R.id.newpaypwd_tijiao:
			InputMethodManager imm2 = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
			//隐藏软键盘
			imm2.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// Entries are trimmed, so "123 " and "123" count as equal.
			pwd1 = newpwd_one_edittext.getText().toString().trim();
			pwd2 = newpwd_again_text.getText().toString().trim();
			// One toast covers both an empty entry and a mismatch.
			if (pwd1.equals("") || pwd2.equals("") || !(pwd1.equals(pwd2))) {
				Toast.makeText(SetNewPayPwdActivity.this, "输入密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				get_Request();
			}
			
			break;
		default:
			break;
		}
	}

	private void get_Request() {
		FinalHttp fh = new FinalHttp();
		// pwd2 equals pwd1 at this point, and only its getMD5Str hash is sent with the uid.
		fh.get(NetInterface.SetPayPwd + "?" + "uid=" + uid + "&payword=" + MyApplication.getMD5Str(pwd2),
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						MyApplication.dismissDialog();
						JSONObject object;
						try {
							object = new JSONObject(t);
							// getString throws if "message" is missing. The exception is caught
							// and logged, and the dialog is already closed.
							String message = object.getString("message");
							if (message.equals("1")) {
								Toast.makeText(SetNewPayPwdActivity.this, "支付密码设置成功!", Toast.LENGTH_LONG).show();
								// commit writes the flag synchronously before finish closes the
								// screen.
								editor.putString("havepwd", "1");
								editor.commit();
								finish();
							}else{
								Toast.makeText(SetNewPayPwdActivity.this, "支付密码设置失败!", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						MyApplication.dismissDialog();
						Toast.makeText(SetNewPayPwdActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onStart() {
						Log.e("tanghu", NetInterface.NewPwd + "?mobile=" + tel);
						// The dialog opened here is closed in onSuccess or onFailure.
						MyApplication.showProgressDialog(SetNewPayPwdActivity.this, "正在提交", "请稍后...");
					}
				});
	}

}
