/*
 * Changes the user's login password. Tapping submit first checks the network and only then reads
 * and validates the three fields: old password not empty, new password not empty, new password
 * equal to the confirmation. The user id from onCreate and the inputs and timestamp stored in
 * onClick are then read by change_password to build a single GET request. Passwords are hashed
 * with getMD5Str32, while the md5 parameter uses getMD5Str. The reply's message field chooses the
 * toast, and only "1" closes the screen.
 */
package com.example.myfragment.activity;

import android.os.Bundle;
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

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener{
	private TextView tijiao ,title_text;
	private ImageView title_left,title_right;
	private EditText changemm_ymm_edit,changemm_xmm_edit,changemm_cf_edit;
	private String uid,time,old_pwd,new_pwd,cf_pwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_changepwd);
		uid=MyApplication.myshaShareprefence.readUid();
		FindById();
		init_listener();
	}
	private void FindById(){
		changemm_ymm_edit=(EditText) findViewById(R.id.changemm_ymm_edit);
		changemm_xmm_edit=(EditText) findViewById(R.id.changemm_xmm_edit);
		changemm_cf_edit=(EditText) findViewById(R.id.changemm_cf_edit);
		title_text = (TextView)findViewById(R.id.title1_text);
		title_text.setText("修改登录密码");
		title_left = (ImageView)findViewById(R.id.title1_back);
		title_right = (ImageView)findViewById(R.id.title1_right);
		// The right title icon is hidden because this screen gives it no action.
		title_right.setVisibility(View.GONE);
		tijiao = (TextView) findViewById(R.id.changemm_tijiao);
	}
	private void init_listener() {
		title_left.setOnClickListener(this);
		tijiao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		  switch (v.getId()) {
		case R.id.title1_back:
			InputMethodManager manager1 = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
			manager1.hideSoftInputFromWindow(v
					.getWindowToken(),
					0);
			finish();
			break;
		case R.id.changemm_tijiao:
			InputMethodManager manager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// The network is checked before the fields are read, so an offline user gets the
			// network toast even when fields are empty.
			if(MyApplication.networkStatusOK(this)){
				old_pwd=changemm_ymm_edit.getText().toString().trim();
				new_pwd=changemm_xmm_edit.getText().toString().trim();
				// Trimming makes input of only spaces count as empty and ignores spaces around the
				// confirmation.
				cf_pwd=changemm_cf_edit.getText().toString().trim();
				if(old_pwd.equals("")){
					Toast.makeText(this, "原密码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					if(new_pwd.equals("")){
						Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
					}else{
						if(new_pwd.equals(cf_pwd)){
							// The time is taken once so the ctime parameter and the md5 parameter
							// are built from the same value.
							time=MyApplication.getSystemTime();
							change_password();
						}else{
							Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}else{
				Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	private void change_password() {
		FinalHttp finalHttp=new FinalHttp();
		// The md5 parameter hashes "th" joined with the ctime value sent in the same query.
		finalHttp.get(NetInterface.ChangePassword+"?uid="+uid+"&oldpwd="+MyApplication.getMD5Str32(old_pwd)+"&newpwd="+MyApplication.getMD5Str32(new_pwd)+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time),new AjaxCallBack<String>() {

			public void onStart() {
				// The progress dialog opened here is closed in both onFailure and onSuccess.
				MyApplication.showProgressDialog(ChangePwdActivity.this, "正在提交", "请稍候...");
				super.onStart();
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(ChangePwdActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				MyApplication.dismissDialog();
				super.onFailure(t, errorNo, strMsg);
			}

			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject jsonObject=new JSONObject(t);
					String message=jsonObject.optString("message");
					// optString gives an empty string for a missing "message" key, which leads to
					// the generic failure toast.
					if(message.equals("1")){
						Toast.makeText(ChangePwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						// The screen closes only on "1"; for other codes the fields keep their
						// text so the user can correct them and retry.
						finish();
					}else if (message.equals("2")) {
						Toast.makeText(ChangePwdActivity.this, "原密码不正确", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ChangePwdActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply that is not JSON is only printed; the dialog is already dismissed
					// and no toast is shown.
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});
	}
}
