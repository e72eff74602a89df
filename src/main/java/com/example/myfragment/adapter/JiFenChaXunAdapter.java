/*
 * Shows a list of JifenEntity records as rows of three text fields (time, huode, shiyong) inflated
 * from jf_list_item. Recycled rows are reused through a ViewHolder kept in each row's tag, and the
 * first row is drawn in larger text than the rest.
 */
package com.example.myfragment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.entity.JifenEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分查询Adapter
 * */
public class JiFenChaXunAdapter extends BaseAdapter{

	private Activity mContext;
	/**
	 * The constructor replaces this list with the caller's own list, so the adapter shows whatever
	 * that list holds at the time it is drawn.
	 */
	private List<JifenEntity> list=new ArrayList<JifenEntity>();//列表数据集合
	
	///////////////覆写BaseAdapter方法
	public JiFenChaXunAdapter(Activity context,List<JifenEntity> list){
		mContext=context;
		this.list=list;
	}
	
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position itself rather than the entity, so callers get back an Integer.
	 */
	public Object getItem(int position) {
		return position;
	};

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {//获取每行Item视图
		ViewHolder holder;
		// A row is inflated and its three TextViews looked up only when no recycled row is passed
		// in; recycled rows take the holder from their tag and skip findViewById.
		if(null==convertView){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.jf_list_item, null);
			holder=new ViewHolder();
			holder.text_time=(TextView) convertView.findViewById(R.id.jf_item_time);
			holder.text_money=(TextView) convertView.findViewById(R.id.jf_item_money);
			holder.text_state=(TextView) convertView.findViewById(R.id.jf_item_state);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();			
		}
		
		if(position<list.size()){//显示数据
			// Both branches set all three sizes because a recycled row keeps its old size: if row
			// 0 were reused for row 5, it would otherwise stay at 15sp instead of 12sp.
			if(position==0){
				holder.text_time.setText(list.get(position).time);
				holder.text_money.setText(list.get(position).huode);
				holder.text_state.setText(list.get(position).shiyong);
				
				holder.text_state.setTextSize(15);
				holder.text_money.setTextSize(15);
				holder.text_time.setTextSize(15);
				
			}else {
				holder.text_time.setText(list.get(position).time);
				holder.text_money.setText(list.get(position).huode);
				holder.text_state.setText(list.get(position).shiyong);

				holder.text_state.setTextSize(12);
				holder.text_money.setTextSize(12);
				holder.text_time.setTextSize(12);
			}
		}
		
		return convertView;
	}

	private class ViewHolder//每行Item子View
	{
		private TextView text_time,text_money,text_state;
	}
	
	
}
