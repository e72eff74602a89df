/*
 * Shows a list of help topics fetched from the server and opens a topic's detail screen when a row
 * is tapped. onCreate binds the views, attaches the listeners, then requests the list only if the
 * network check passes. The list field is shared with the adapter: the HTTP callback appends
 * parsed entries to it and notifies the adapter, and the row click reads the same list by
 * position.
 */
package com.example.myfragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.adapter.HelpAdapter;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.HelpInfo;
import com.example.myfragment.network.NetInterface;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助中心界面
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

	private TextView title_text;
	private ImageView title_left;
	private ImageView title_right;
	private ListView listView;
	private HelpAdapter adapter;
	/**
	 * Backing list handed to the adapter in FindById; it is filled in place and never replaced, so
	 * the adapter keeps seeing the same object.
	 */
	private List<HelpInfo >list = new ArrayList<HelpInfo>();
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_help);
		
		FindById();
		init_listener();
		
		if (MyApplication.networkStatusOK(this)) {
			get_data();
		}else {
			Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private void FindById() {
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("帮助中心");
		
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);
		
		listView = (ListView) findViewById(R.id.list_help);
		
		// The adapter starts with the still-empty list; rows appear only after get_data appends to
		// it and calls notifyDataSetChanged.
		adapter = new HelpAdapter(this, list);
		listView.setAdapter(adapter);
	}
	
	private void init_listener() {
		title_left.setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(HelpActivity.this,HelpInfoActivity.class);
				Bundle bundle = new Bundle();
				// position indexes list directly, so list must keep the adapter's row order; title
				// and content go to HelpInfoActivity under the keys it reads back.
				bundle.putString("title", list.get(position).title);
				bundle.putString("content", list.get(position).content);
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

		default:
			break;
		}
		
	}
	
	private void get_data(){
		FinalHttp fh = new FinalHttp();
		
		Log.v("TAG", NetInterface.HelpList);
		fh.get(NetInterface.HelpList, new AjaxCallBack<String>() {


			@Override
			public void onStart() {
				// The progress dialog opened here is closed on both the success and the failure
				// path below.
				MyApplication.showProgressDialog(HelpActivity.this,"正在获取数据", "请稍候...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject object = new JSONObject(t);
					
					// Only a message equal to "1" is treated as success; any other value shows the
					// failure toast.
					if (object.optString("message").equals("1")) {
						JSONArray array = object.getJSONArray("titles");
						if (!(array.length()==0)) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject object2 = array.getJSONObject(i);
								HelpInfo info = new HelpInfo();
								info.id = object2.optString("id");
								info.title = object2.optString("title");
								info.content = object2.optString("content");
								// Entries are appended, so a second call would add the topics
								// again; get_data is only called once, from onCreate.
								list.add(info);
							}
							adapter.notifyDataSetChanged();
						}else {
							Toast.makeText(HelpActivity.this, "暂无帮助信息", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(HelpActivity.this, "获取列表失败", Toast.LENGTH_SHORT).show();
					}
					
					
				} catch (JSONException e) {
					// A malformed response is only logged; the dialog was already dismissed and
					// the list stays as it was.
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(HelpActivity.this, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
			
		});
	}
}
