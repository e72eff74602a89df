/*
 * Shows browsing history read from the local TANGHUdb table in a pull-to-refresh list. The list is
 * loaded once in onCreate; pulling in either direction only shows the refresh indicator for two
 * seconds and reloads nothing.
 */
package com.example.myfragment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.adapter.HistoryRecordAdapter;
import com.example.myfragment.db.TANGHUdb;
import com.example.myfragment.entity.HistoryRecordEntity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录界面
 */
public class HistoryRecordActivity extends Activity implements View.OnClickListener {
	
	private TextView his_text;
	private ImageView his_back;
	private PullToRefreshListView his_listView;
	private HistoryRecordAdapter adapter;
	private List<HistoryRecordEntity> list = new ArrayList<HistoryRecordEntity>();
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_history_record);
		FindById();
		
		// init_data runs after FindById because it sets the adapter on the his_listView that
		// FindById assigns.
		init_data();
	}

	
	private void FindById(){
		his_text = (TextView)findViewById(R.id.his_text);
		his_back = (ImageView)findViewById(R.id.his_back);
		
		his_listView = (PullToRefreshListView)findViewById(R.id.his_listView);
		// BOTH enables pull-down and pull-up, and both callbacks below share the same delayed
		// handler.
		his_listView.setMode(PullToRefreshBase.Mode.BOTH);
		his_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// Created while FindById runs in onCreate, so the Handler is bound to the main
			// thread's looper and onRefreshComplete runs on the UI thread.
			private Handler handler = new Handler(){
				public void handleMessage(Message msg) {
					his_listView.onRefreshComplete();
				}
			};
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The message content is ignored; after 2000 ms handleMessage just ends the
				// refresh animation, since no data is reloaded.
				handler.sendEmptyMessageDelayed(0, 2000);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				handler.sendEmptyMessageDelayed(0, 2000);
			}
		});
		
		his_text.setText("历史记录");
		his_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.his_back:
			finish();
			break;

		default:
			break;
		}
		
	}

	private void init_data() {
		// 浏览过的商品，最新的在前
		list.addAll(TANGHUdb.tableHistoryRecord.find());
		adapter = new HistoryRecordAdapter(this, list);
		his_listView.setAdapter(adapter);
	}
}
