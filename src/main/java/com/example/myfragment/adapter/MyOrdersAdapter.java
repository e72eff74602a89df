/*
 * Binds order rows from NyOrderInfos and sets each row's buttons from the shared
 * MyApplication.order_state, which applies to the whole list at once (0 unpaid, 1 paid, 2 awaiting
 * receipt, 3 awaiting review, per the code's own comment). Button clicks go to the OnItem
 * callback. The cancel text always calls cancel, while the main button calls confirm, pay or
 * evaluation depending on order_state. After a cancel, the adapter also requests the user's
 * balance for the stored uid and saves it into the "tanghu" preferences under "money".
 */
package com.example.myfragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.NyOrderInfos;
import com.example.myfragment.network.NetInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class MyOrdersAdapter extends BaseAdapter {
	
	private Activity mContext;//上下文
	private List<NyOrderInfos> list=new ArrayList<NyOrderInfos>();//列表数据集合
	private OnItem onItem;//接口，取消订单或确认收货
	//图片开源框架
	private ImageLoader imageLoader;//开源框架图片加载器
	DisplayImageOptions options;     
	private LayoutInflater mInflater;
	/**
	 * Holds the balance from the last successful getMoney response.
	 */
	private String user_money;
	/////////读取账户金额
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String uid;

	
	/////////////////覆写BaseApapte方法
	public MyOrdersAdapter(Activity context,List<NyOrderInfos> list,OnItem onItem) {
		mContext=context;
		this.list=list;
		imageLoader=ImageLoader.getInstance();
		mInflater = LayoutInflater.from(mContext);
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
		        .cacheOnDisk(true).considerExifParams(true).build();
		
		this.onItem=onItem;
		////////////读取金额
		preferences=context.getSharedPreferences("tanghu", Context.MODE_PRIVATE);//实例化SharedPreferences对象
		editor=preferences.edit();//实例化SharedPreferences.Editor对象
		// The uid is read once here, so getMoney keeps querying this user even if the stored uid
		// changes later.
		uid=MyApplication.myshaShareprefence.readUid();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { //获取每行view
		
		ViewHolder holder;
		if(convertView==null)
		{
			convertView = mInflater.inflate(R.layout.myorder_item_layout,null);
			holder = new ViewHolder();
			
			holder.time = (TextView) convertView.findViewById(R.id.myorder_item_time);
			holder.state = (TextView) convertView.findViewById(R.id.myorder_item_state);
			holder.title1 = (TextView) convertView.findViewById(R.id.myorder_item_title1);
			holder.title2 = (TextView) convertView.findViewById(R.id.myorder_item_title2);
			holder.price = (TextView) convertView.findViewById(R.id.myorder_item_price);
			holder.num = (TextView) convertView.findViewById(R.id.myorder_item_num);
			holder.allmoney = (TextView) convertView.findViewById(R.id.myorder_item_allmoney);
			holder.text_btn = (TextView) convertView.findViewById(R.id.myorder_item_btntext);
			holder.qxdd_text=(TextView)convertView.findViewById(R.id.myorder_item_qxdd);
			holder.imgView=(ImageView)convertView.findViewById(R.id.myorder_item_img);
			
			convertView.setTag(holder);

		}else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		if(position<list.size())
		{
			holder.time.setText(list.get(position).time);
			holder.state.setText(list.get(position).state);
			holder.title1.setText(list.get(position).title1);
			holder.title2.setText(list.get(position).title2);
			holder.price.setText(list.get(position).price);
			holder.num.setText(list.get(position).num);
			holder.allmoney.setText(list.get(position).all_money);
			//////////////0未付款，1已付款，2待收货，3待评价/////
			if(MyApplication.order_state==0){
				holder.text_btn.setVisibility(View.VISIBLE);
				holder.text_btn.setText("付款");
				holder.qxdd_text.setVisibility(View.VISIBLE);
			}else if(MyApplication.order_state==1){
				// State 1 only hides the main button without setting its text; INVISIBLE keeps the
				// button's space in the layout.
				holder.text_btn.setVisibility(View.INVISIBLE);
				holder.qxdd_text.setVisibility(View.VISIBLE);
			}else if(MyApplication.order_state==2){
				holder.text_btn.setVisibility(View.VISIBLE);
				holder.text_btn.setText("确认收货");
				holder.qxdd_text.setVisibility(View.GONE);
			}else if(MyApplication.order_state==3){
				holder.text_btn.setVisibility(View.VISIBLE);
				holder.qxdd_text.setVisibility(View.GONE);
				// In the review state, the label comes from the item's own state: "0" shows "评价"
				// and any other value shows "已评价".
				if(list.get(position).state.equals("0")){
					holder.text_btn.setText("评价");
				}else {
					holder.text_btn.setText("已评价");
				}	
			}
			// This text is set on every bind, whatever the order_state.
			holder.qxdd_text.setText("取消订单");
			// The item's imgurl is used as given, with no host prefix added.
			ImageLoader.getInstance().displayImage(list.get(position).imgurl,holder.imgView,options);//加载图片
		}
		// Both listeners are attached again on each bind, so a recycled row acts on its new
		// position.
		holder.qxdd_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//取消订单
				onItem.cancel(list.get(position), position);
				// getMoney runs in the same click, right after cancel returns; the balance request
				// completes later through its callback and saves only on success.
				getMoney();
			}
		});
		holder.text_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For order_state 1 or any other value, the click does nothing. In state 3, a row
				// labelled "已评价" still calls evaluation, because only order_state is checked here.
				if(MyApplication.order_state==2)//确认收货
				{
					onItem.confirm(list.get(position), position);
				}else if(MyApplication.order_state==0){//付款
					onItem.pay(list.get(position), position);
				}else if(MyApplication.order_state==3){//评价
					onItem.evaluation(list.get(position), position);
				}

			}
		});
		
		return convertView;
	}
	private class ViewHolder
	{
		private TextView time,state,title1,title2,price,num,allmoney,text_btn,qxdd_text;
		private ImageView imgView;
	}
	
	///////////////条目1取消订单或2确认收货接口接口，当我的订单条目右下角按钮被点击时被调用
	public interface OnItem
	{
		///////////添加评价接口
		public abstract void evaluation(NyOrderInfos infos,int position);
		//1取消订单
		public abstract void cancel(NyOrderInfos infos,int position);
		//2确认收货
		public abstract void confirm(NyOrderInfos infos,int position);
		//3付款
		public abstract void pay(NyOrderInfos infos,int position);
	}
	
	///////////////付款或余额再次获取
	private void getMoney(){
		// 创建对象
		FinalHttp http = new FinalHttp();
		Log.v("TAG", NetInterface.GetMoneyAndIntegar+"?uid="+uid);
		// 发送请求
		http.get(NetInterface.GetMoneyAndIntegar+"?uid="+uid, new AjaxCallBack<String>() {

					// 请求成功
					@Override
					public void onSuccess(String t) {
						//去掉小菊花
						MyApplication.dismissDialog();
						
						JSONObject object;
						try {
							object = new JSONObject(t);
						// Only a message of "1" stores the balance; other responses, and parse
						// errors caught below, leave user_money and the saved value unchanged. The
						// loading dialog is dismissed before parsing in every case.
						if(object.optString("message").equals("1"))
						{
							//赋值
							user_money=object.optString("user_money");
							
							///////////保存
							editor.putString("money", object.optString("user_money"));
							// commit writes the preference change synchronously before returning.
							editor.commit();	
						}
					    	
						} catch (Exception e) {
							e.printStackTrace();
						}

						super.onSuccess(t);
					}

				});
	}
}
