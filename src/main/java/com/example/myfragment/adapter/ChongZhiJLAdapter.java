/*
 * Binds recharge records (time, amount, state) into rows of three text views and reuses inflated
 * rows through a ViewHolder. Row 0 is drawn at 15sp and every other row at 12sp.
 */
package com.example.myfragment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.entity.ChongZhiJLInfo;

import java.util.ArrayList;
import java.util.List;

public class ChongZhiJLAdapter extends BaseAdapter{
	private Activity mContext;
	private List<ChongZhiJLInfo> list=new ArrayList<ChongZhiJLInfo>();
	/**
	 * Keeps the caller's list rather than a copy, so its size and contents drive getCount and
	 * getView directly.
	 */
	public ChongZhiJLAdapter(Activity ct,List<ChongZhiJLInfo> list){
		this.mContext=ct;
		this.list =list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.cz_list_item, null);
			holder=new ViewHolder();
			holder.text_time=(TextView)convertView.findViewById(R.id.cz_item_time);
			holder.text_money=(TextView)convertView.findViewById(R.id.cz_item_money);
			holder.text_state=(TextView)convertView.findViewById(R.id.cz_item_state);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Rows past the end of the list are returned unchanged.
		if(position<list.size()){
			// Size is set in both branches because rows are recycled; without the 12sp branch, a
			// view first used for row 0 would keep 15sp further down.
			if(position==0){
				holder.text_time.setText(list.get(position).time);
				holder.text_money.setText(list.get(position).money);
				holder.text_state.setText(list.get(position).state);
				holder.text_state.setTextSize(15f);
				holder.text_money.setTextSize(15f);
				holder.text_time.setTextSize(15f);
			}else{
				holder.text_time.setText(list.get(position).time);
				holder.text_money.setText(list.get(position).money);
				holder.text_state.setText(list.get(position).state);
				holder.text_state.setTextSize(12f);
				holder.text_money.setTextSize(12f);
				holder.text_time.setTextSize(12f);				
			}
		}
		return convertView;
	}
	private class ViewHolder{
		private TextView text_time;
		private TextView text_money;
		private TextView text_state;
	}
}
