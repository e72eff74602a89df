/*
 * Consumption-record screen. onCreate reads the uid and balance, binds the title bar and list with
 * the balance shown, starts an asynchronous request for the uid's records, and then attaches an
 * adapter backed by the list field. On a reply with message "1" and a non-empty words array, the
 * callback adds a header row followed by one row per record and notifies the adapter.
 */
package com.example.myfragment.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.adapter.XiaoFeiJLAdapter;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.XiaoFeiJLInfo;
import com.example.myfragment.network.NetInterface;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****************************************************
 * 
 * @说明 消费记录
 *****************************************************/
public class XiaoFeiJLActivity extends BaseActivity implements View.OnClickListener
{
	private TextView title_text;
	private ImageView title_left;
	private ImageView title_right;
	
    private TextView sf_money;
    
    private ListView listView;
    /**
     * Shared by reference with the adapter; rows are added here and then announced with
     * notifyDataSetChanged.
     */
    private List<XiaoFeiJLInfo> list = new ArrayList<XiaoFeiJLInfo>();
    private XiaoFeiJLAdapter adapter;
    
    private String uid = "";
    private String money;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_xiaofei);
		uid = MyApplication.myshaShareprefence.readUid();
		// Read before FindById, which puts this value into sf_money.
		money = getSharedPreferences("tanghu", MODE_PRIVATE).getString("money", "");
		FindById();
		init_listener();
		// The request starts before the adapter is created below, so the adapter call in onSuccess
		// relies on the reply arriving after onCreate returns.
		init_data();
		adapter = new XiaoFeiJLAdapter(XiaoFeiJLActivity.this, list);
		listView.setAdapter(adapter);
	}
	
	private void FindById()
	{
		title_text = (TextView) findViewById(R.id.title1_text);
		title_text.setText("消费记录");
		title_left = (ImageView) findViewById(R.id.title1_back);
		title_right = (ImageView) findViewById(R.id.title1_right);
		title_right.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.sf_list);
		sf_money = (TextView) findViewById(R.id.sf_money);
		sf_money.setText(money+"元");
	}
	
	private void init_listener()
	{
		title_left.setOnClickListener(this);
	}

	private void init_data()
	{
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(NetInterface.UseRecord + "?uid=" + uid, new AjaxCallBack<String>()
		{	
			@Override
			public void onStart()
			{
				super.onStart();
				Log.e("tanghu", NetInterface.UseRecord + "?uid=" + uid);
				MyApplication.showProgressDialog(XiaoFeiJLActivity.this, "正在加载", "请稍后...");
			}
			@Override
			public void onSuccess(String t)
			{
				MyApplication.dismissDialog();
				try
				{
					JSONObject jsonObject = new JSONObject(t);
					// getString and getJSONArray throw when a key is missing, and the catch only
					// logs, so such a reply shows nothing after the dialog closes.
					if (jsonObject.getString("message").equals("1"))
					{
						JSONArray jsonArray = jsonObject.getJSONArray("words");
						if (jsonArray.length() == 0)
						{
							Toast.makeText(XiaoFeiJLActivity.this, "暂无消费记录", Toast.LENGTH_SHORT).show();
						}
						else
						{
							// 表头行
							XiaoFeiJLInfo xiaoFeiJLInfo = new XiaoFeiJLInfo();
							// The header row carries column titles and the id "-1"; it is added
							// only when at least one record exists.
							xiaoFeiJLInfo.id = "-1";
							xiaoFeiJLInfo.ordernum = "订单号";
							xiaoFeiJLInfo.time = "消费时间";
							xiaoFeiJLInfo.money = "消费金额";
							list.add(xiaoFeiJLInfo);
							for (int i = 0; i < jsonArray.length(); i++)
							{
								xiaoFeiJLInfo = new XiaoFeiJLInfo();
								JSONObject xiaofeijilu = jsonArray.getJSONObject(i);
								xiaoFeiJLInfo.id = xiaofeijilu.optString("id");
								xiaoFeiJLInfo.time = xiaofeijilu.optString("lc_datatime");
								// A record without lc_ddanbh shows an empty order number.
								xiaoFeiJLInfo.ordernum = xiaofeijilu.optString("lc_ddanbh");
								// A missing lc_je gives just "元".
								xiaoFeiJLInfo.money = xiaofeijilu.optString("lc_je") + "元";
								list.add(xiaoFeiJLInfo);
								
							}
						}
						
						// Also runs for an empty array, where nothing was added.
						adapter.notifyDataSetChanged();
					}
					else
					{
						
						Toast.makeText(XiaoFeiJLActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			// 请求失败
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				// A failed request only closes the dialog and shows no message.
				MyApplication.dismissDialog();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title1_back:
			finish();
			break;
		default:
			break;
		}
	}
}
