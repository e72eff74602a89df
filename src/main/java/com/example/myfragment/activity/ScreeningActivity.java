/*
 * Shows filter groups for a category id or a search keyword and lets the user pick one option per
 * group. On confirm it turns the picks into a query suffix passed to
 * ClassifyListActivity.OnScreenData. Groups come from the server as titles with option lists, and
 * each option carries a state string where "1" marks the pick. Group 0 gives the brand id and
 * group 1 the price text. Later groups become URL-encoded title=word pairs.
 * MyApplication.screen_id and MyApplication.list act as a one-entry cache that onDestroy fills and
 * getBundle reuses when the same id or keyword returns.
 */
package com.example.myfragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.adapter.ScreenExpandblelListViewAdapter;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.ScreenChildInfo;
import com.example.myfragment.entity.ScreenParentInfo;
import com.example.myfragment.mywidget.MyExpandbleListView;
import com.example.myfragment.network.NetInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreeningActivity extends BaseActivity implements View.OnClickListener{
	private MyExpandbleListView expandbleListView;
	private ScreenExpandblelListViewAdapter adapter;
	/**
	 * Shared with the adapter. getBundle may swap it for the cached list, so the adapter must be
	 * rebuilt whenever it is replaced.
	 */
	private List<ScreenParentInfo> list = new ArrayList<ScreenParentInfo>();
	private TextView cancel,determine,screening_eliminate;
	private LinearLayout screen_layout;
	private PullToRefreshScrollView scrollView;
	/**
	 * Read from the intent extras. When true the screen filters by cid, otherwise by keywords.
	 */
	private boolean isfenlei = true;//表示分类
	private String cid = "";
	private String keywords = "";
	/**
	 * brand_id and money are set only by the child listener for groups 0 and 1. Clear-all resets
	 * them to "".
	 */
	private String brand_id = "";
	private String money = "";
	/**
	 * Cleared on a cache hit so getBundle skips the network request.
	 */
	private boolean isrefrence = true;//判断是否要从服务器重新获取数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_screening);
		// FindId builds the first adapter and wires the child listener before getBundle may
		// replace the list or replay selections through that listener.
		FindId();
		init_listener();
		
		getBundle();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("tanghu", "destroy");
		// Stores the list, including each option's state, so reopening with the same key restores
		// the previous picks.
		MyApplication.list = list;
	}
	private void getBundle() {
		Intent intent = getIntent();
		// getExtras must not be null here. A missing isfenlei flag reads as false, which selects
		// the keyword mode.
		Bundle bundle = intent.getExtras();
		
		isfenlei = bundle.getBoolean("isfenlei");
		if(isfenlei)//表示分类
		{
			cid = bundle.getString("cid");
			// One cache key serves both modes, so a cid and a keyword with the same text count as
			// a match. An empty cached list always forces a new request.
			if (MyApplication.screen_id.equals(cid) && !MyApplication.list.isEmpty()) {
				isrefrence = false;
				// The adapter from FindId still holds the old empty list, so a new one is bound to
				// the cached list.
				list = MyApplication.list;
				adapter = new ScreenExpandblelListViewAdapter(this, list);
				expandbleListView.setAdapter(adapter);
			}else{
				// Only the key is updated here. MyApplication.list keeps its old content until
				// this activity's onDestroy overwrites it.
				MyApplication.screen_id = cid;
			}
		}else {
			keywords = bundle.getString("keywords");
			if (MyApplication.screen_id.equals(keywords) && !MyApplication.list.isEmpty()) {
				isrefrence = false;
				list = MyApplication.list;
				adapter = new ScreenExpandblelListViewAdapter(this, list);
				expandbleListView.setAdapter(adapter);
			}else {
				MyApplication.screen_id = keywords;
			}
		}
		if(isrefrence)
		{
			if (MyApplication.networkStatusOK(this)) {
				try {
					
					getdata();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(this, "请检查你的网络", Toast.LENGTH_LONG).show();
			}
		}
		// Replays every option in state "1" through the listener to rebuild brand_id and money.
		// The listener ignores its parent and view arguments, so null is passed. On a fresh load
		// the list is still empty at this point.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).list.size(); j++) {
				if (list.get(i).list.get(j).state.equals("1")) {//遍历找出为1的状态
					listener.onChildClick(null, null, i, j, 0);
				}
			}
		}
	}
	private void FindId() {
		cancel = (TextView) findViewById(R.id.sx_quxiao);//取消
		determine = (TextView) findViewById(R.id.sx_queding);//确定
		screen_layout = (LinearLayout) findViewById(R.id.screen_layout);//筛选列表布局

		scrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_screen_list);
		// Pull-to-refresh is off, and the widget only serves as a scroll container for the
		// inflated list.
		scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		View view = LayoutInflater.from(this).inflate(R.layout.screen_content, null);
		expandbleListView = (MyExpandbleListView) view.findViewById(R.id.screening_expandblelistview);//列表
		screening_eliminate = (TextView) view.findViewById(R.id.screening_eliminate);//清除全部设置
		expandbleListView.setOnChildClickListener(listener);
		// The inflated content goes into the inner scroll view, so the expandable list scrolls
		// inside it.
		scrollView.getRefreshableView().addView(view);
		
		adapter = new ScreenExpandblelListViewAdapter(this, list);
		expandbleListView.setAdapter(adapter);
	}
	private void init_listener() {
		cancel.setOnClickListener(this);
		determine.setOnClickListener(this);
		screening_eliminate.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sx_quxiao://取消
			finish();
			// Plays the slide-out animation for the closing screen.
			ScreeningActivity.this.overridePendingTransition(0, R.anim.push_right_out);
			break;
		case R.id.sx_queding://确定
			finish();
			
			ScreeningActivity.this.overridePendingTransition(0, R.anim.push_right_out);
			// Always starts with brand and price, even when empty. For example, no picks gives
			// "&brand=&price=". Groups from index 2 append "&title=word" for each picked option,
			// with both parts UTF-8 URL-encoded.
			String params = "&brand="+brand_id+"&price="+money;
			for (int m = 2; m < list.size(); m++) {
				for (int n = 0; n < list.get(m).list.size(); n++) {
					if (list.get(m).list.get(n).state.equals("1")) {
						try {
							params = params +"&" + URLEncoder.encode(list.get(m).title, "UTF-8") + "="
									+ URLEncoder.encode(list.get(m).list.get(n).title, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Goes through a static callback on ClassifyListActivity, with isfenlei telling it
			// which mode the filters belong to.
			ClassifyListActivity.OnScreenData.onData(params,isfenlei);
			break;
		case R.id.screening_eliminate://清除全部
			// Resets every pick in every group but keeps the loaded groups, so no reload is
			// needed.
			brand_id = "";
			money = "";
			for (int i = 0; i < list.size(); i++) {
				for (int j = 0; j < list.get(i).list.size(); j++) {
					list.get(i).list.get(j).state = "0";
				}
			}
			adapter.notifyDataSetChanged();	
			break;
		default:
			break;
		}
	}
	/**
	 * 筛选列表子项点击监听
	 */
	private ExpandableListView.OnChildClickListener listener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			Log.e("zsy","点击了哈子的的");
			// Groups 0 and 1 feed brand_id and money directly. Other groups are read from state
			// when confirm builds the query.
			if (groupPosition == 0) {
				brand_id = list.get(groupPosition).list.get(childPosition).id;
			}if (groupPosition == 1) {
				money = list.get(groupPosition).list.get(childPosition).title;
			}
			// Keeps a single pick per group: every option is reset to "0" before the chosen one is
			// set to "1".
			for (int i = 0; i < list.get(groupPosition).list.size(); i++) {
				list.get(groupPosition).list.get(i).state = "0";
			}
			list.get(groupPosition).list.get(childPosition).state = "1";
			adapter.notifyDataSetChanged();	
			// Returning false leaves the click unconsumed.
			return false;
		}
	};
	/**
	 * 获取服务器数据
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private void getdata() throws UnsupportedEncodingException {
		FinalHttp fh = new FinalHttp();
		// The keyword is encoded in both modes, but it is used only for the keyword URL. In
		// category mode it is "".
		String encodedKeywords = URLEncoder.encode(keywords, "UTF-8");
		String url = "";
		if (isfenlei) {//通过分类进来的
			 // cid is appended as given. Only the keyword path is URL-encoded.
			 url = NetInterface.ScreenButton + "?cid="+cid;
		}else{//通过关键字进来的
			 url = NetInterface.ScreenButton + "?keywords="+encodedKeywords;
		}
		Log.v("net", url);
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				MyApplication.showProgressDialog(ScreeningActivity.this, "正在加载数据", "请稍候...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject json = new JSONObject(t);
					String success = json.optString("message");
					// Any message other than "1" shows the server error toast and adds nothing.
					if (success.equals("1")) {
						JSONArray arr = json.getJSONArray("infos");
						if (arr.length() > 0) {
							// Each group is appended to the shared list and the adapter is
							// refreshed after every group. The list is not cleared first.
							for (int i = 0; i < arr.length(); i++) {
								JSONObject js_obj = arr.getJSONObject(i);
								ScreenParentInfo info = new ScreenParentInfo();
								info.title = js_obj.optString("title");
								JSONArray array = js_obj.getJSONArray("content");
								for (int j = 0; j < array.length(); j++) {
									JSONObject ob = array.getJSONObject(j);
									ScreenChildInfo childinfo = new ScreenChildInfo();
									childinfo.id = ob.optString("id");
									childinfo.title = ob.optString("word");
									// Fresh options start unpicked, so brand_id and money stay ""
									// until the user taps.
									childinfo.state = "0";
									info.list.add(childinfo);
								}
								list.add(info);
								adapter.notifyDataSetChanged();
								
							}
						} else {
							// A successful reply with no groups leaves the list empty, so the next
							// open with the same key requests again.
							Toast.makeText(ScreeningActivity.this, "暂无筛选数据", Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(ScreeningActivity.this, "服务器数据异常", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The base class handling runs after parsing, whatever the parse result.
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Closes the dialog from onStart before the toast.
				MyApplication.dismissDialog();
				Toast.makeText(ScreeningActivity.this, "请检查你的网络", Toast.LENGTH_LONG).show();
				super.onFailure(t, errorNo, strMsg);
			}

		});

	}
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        //这里重写返回键
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	         // Back closes with the same slide-out as cancel. false is returned for back and for
	         // every other key.
	         finish();
	         ScreeningActivity.this.overridePendingTransition(0, R.anim.push_right_out);
	        }
	        return false;
	    }
}
