/*
 * Lets a signed-in user send free-text feedback. onClick checks that a uid exists and that the
 * trimmed text is not empty before calling feed_back. feed_back sends the text, uid and a
 * timestamp signature as a GET request. A "1" reply shows a success toast and closes the screen,
 * while "2" or a network failure leaves the user on the page to try again.
 */
package com.example.myfragment.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.network.NetInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	private EditText yjfk_edit;
	private TextView tijiao;
	private TextView title_text;
	/**
	 * All three are filled in onClick just before feed_back, which reads them as shared state
	 * rather than as parameters.
	 */
	private String uid, content, time;
	private ImageView title_left, title_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_yijianfankui);

		FindById();
		init_listener();
	}

	private void FindById() {
		yjfk_edit = (EditText) findViewById(R.id.yjfk_edit);
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("反馈信息");
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);
		tijiao = (TextView) findViewById(R.id.yjfk_btn);
	}

	private void init_listener() {
		title_left.setOnClickListener(this);
		tijiao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1_back:
			this.finish();
			break;
		case R.id.yjfk_btn:
			// An empty uid means no one is signed in, so the request is never sent.
			if (MyApplication.myshaShareprefence.readUid().equals("")) {
				Toast.makeText(FeedBackActivity.this, "您还没有登录，请登陆后再反馈",
						Toast.LENGTH_SHORT).show();
			} else {
				// trim() lets an input of only spaces count as empty.
				content = yjfk_edit.getText().toString().trim();
				if (content.equals("")) {
					Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					uid = MyApplication.myshaShareprefence.readUid();
					time = MyApplication.getSystemTime();
					feed_back();
				}
			}
			break;
		default:
			break;
		}
	}

	private void feed_back() {
		FinalHttp fh = new FinalHttp();

		String text = null;
		try {
			// The text is URL-encoded because it is concatenated into the query string.
			text = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = NetInterface.OpinionFeedbackUrl + "?uid="
				+ uid + "&question=" + text +"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time);
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				MyApplication.showProgressDialog(FeedBackActivity.this, "正在提交",
						"请稍候...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();

				try {
					JSONObject json = new JSONObject(t);
					String stateString = json.optString("message");
					// "1" means success and "2" means failure. Any other message closes the
					// progress dialog with no toast and keeps the screen open.
					if (stateString.equals("1")) {
						// The toast is built on the application context because the activity
						// finishes on the next lines. Its gravity centres it vertically and moves
						// it 250 pixels down.
						Toast toast = Toast.makeText(getApplicationContext(),
								"提交成功", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 250);
						toast.show();
						FeedBackActivity.this.finish();
					} else if (stateString.equals("2")) {
						Toast.makeText(FeedBackActivity.this, "提交失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(FeedBackActivity.this, "请检查你的网络",
						Toast.LENGTH_SHORT).show();
				MyApplication.dismissDialog();
				super.onFailure(t, errorNo, strMsg);
			}
		});

	}
}
