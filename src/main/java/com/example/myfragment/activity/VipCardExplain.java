/*
 * Shows the membership-card explanation as a web page. onCreate binds the title bar and WebView
 * through FindById. If the network check passes, it loads a page built from NetInterface.imghead
 * with id 56; otherwise it shows a toast asking the user to check the network. get_data is a
 * separate JSON path to the same id that keeps the reply's content text in a field, with a blank
 * line inserted after each semicolon.
 */
package com.example.myfragment.activity;

import android.app.Activity;
import android.os.Bundle;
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

/****************************************************
 * 
 * @说明 会员卡说明
 *****************************************************/
public class VipCardExplain extends Activity implements View.OnClickListener{

	private WebView vip_web;
	private ImageView title1_back;
	private TextView title1_text;
	private ImageView title1_right;
	private String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_vipcard_explain);
		// Must run before the load below, since vip_web stays null until FindById looks it up.
		FindById();
		
		if (MyApplication.networkStatusOK(VipCardExplain.this)) {
			vip_web.loadUrl(NetInterface.imghead+"app/danyeshow.php?id=56");
		}else {
			Toast.makeText(VipCardExplain.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void get_data()
	{
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(NetInterface.VIPShuoMing+"?id=56", new AjaxCallBack<String>(){
            @Override
			public void onStart() {
            	MyApplication.showProgressDialog(VipCardExplain.this, "正在获取数据", "请稍候...");
				super.onStart();
			}
			@Override
            public void onSuccess(String t) {
                // Closes the progress dialog first, so it goes away even when the reply is not
                // valid JSON.
                MyApplication.dismissDialog();
                try {
                	JSONObject object = new JSONObject(t);
                	if(object.optString("message").equals("1")){
                		// Full-width semicolons are handled before ASCII ones because the next
                		// line emits full-width semicolons, and running it first would make this
                		// line double its breaks. Example: "a;b；c" becomes "a；\n\nb；\n\nc".
                		content = object.optString("content").replaceAll("；", "；\n\n");
                		content = content.replaceAll(";", "；\n\n");
                	}else{
                    	Toast.makeText(VipCardExplain.this, "获取列表失败", Toast.LENGTH_SHORT).show();
                	}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                MyApplication.dismissDialog();
            	Toast.makeText(VipCardExplain.this, "请检查你的网络", Toast.LENGTH_SHORT).show();

                super.onFailure(t, errorNo, strMsg);
            }
        });
	}
	
	private void FindById()
	{
		title1_back = (ImageView) findViewById(R.id.title1_back);
		title1_back.setOnClickListener(this);
		title1_text = (TextView) findViewById(R.id.title1_text);
		title1_text.setText("会员卡说明");
		title1_right = (ImageView) findViewById(R.id.title1_right);
		// INVISIBLE, unlike GONE, keeps the icon's space in the title bar layout.
		title1_right.setVisibility(View.INVISIBLE);
		
		vip_web = (WebView) findViewById(R.id.vip_web);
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

}
