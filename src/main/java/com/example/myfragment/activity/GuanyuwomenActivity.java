/*
 * Shows the about page. The title bar is set up, the back arrow closes the screen, and with
 * network the WebView loads a page from the imghead server; without it only a toast appears.
 * get_data is a separate JSON path that fills content, with a progress dialog around the request.
 */
package com.example.myfragment.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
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

public class GuanyuwomenActivity extends BaseActivity {
	private TextView title1_text;
	private ImageView title1_back;
	private ImageView title1_right;
	private WebView guanyu_web;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guanyuwomen);
		initview();
		listener();
		if (MyApplication.networkStatusOK(GuanyuwomenActivity.this)) {
			// The page is chosen only by this fixed path and id; no JSON is involved on this path.
			guanyu_web.loadUrl(NetInterface.imghead+"app/danyeshow.php?id=57");
		} else {
			Toast.makeText(GuanyuwomenActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
		}
		
	}

	private void get_data() {
		FinalHttp finalHttp = new FinalHttp();

		Log.v("TAG", NetInterface.VIPShuoMing + "?id=" + "57");

		finalHttp.get(NetInterface.VIPShuoMing + "?id=" + "57", new AjaxCallBack<String>() {
			public void onStart() {
				MyApplication.showProgressDialog(GuanyuwomenActivity.this, "正在获取数据", "请稍候...");
				// Shows the dialog first; both onSuccess and onFailure dismiss it.
				super.onStart();
			};

			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject obj = new JSONObject(t);
					String message = obj.optString("message");
					if (message.equals("1")) {
						// Full-width semicolons get a blank line after them, then ASCII ones
						// become full-width with the same break. Already full-width ones are not
						// doubled, e.g. "a;b；c" becomes "a；\n\nb；\n\nc".
						GuanyuwomenActivity.this.content = obj.optString("content").replaceAll("；", "；\n\n").replaceAll(";", "；\n\n");
					} else {
						Toast.makeText(GuanyuwomenActivity.this, "获取列表失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Bad JSON is only logged and content keeps its previous value.
					e.printStackTrace();
				}

				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(GuanyuwomenActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private void initview() {
		title1_back = (ImageView) findViewById(R.id.title1_back);
		title1_right = (ImageView) findViewById(R.id.title1_right);
		title1_text = (TextView) findViewById(R.id.title1_text);
		title1_text.setText("关于我们");
		title1_right.setVisibility(View.INVISIBLE);
		guanyu_web = (WebView) findViewById(R.id.guanyu_web);
	}

	private void listener() {
		title1_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
