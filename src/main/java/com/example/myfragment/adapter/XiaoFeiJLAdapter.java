/*
 * Shows consumption records as sy_list_item rows, each holding an order number, a time and an
 * amount. Row 0 uses larger text than the rows below it.
 */
package com.example.myfragment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.entity.XiaoFeiJLInfo;

import java.util.ArrayList;
import java.util.List;

public class XiaoFeiJLAdapter extends BaseAdapter{
	private List<XiaoFeiJLInfo> list=new ArrayList<XiaoFeiJLInfo>();
	private Activity mContext;
	private class ViewHolder {
		private TextView text_order;
		private TextView text_time;
		private TextView text_money;
	}
	public XiaoFeiJLAdapter(Activity context,List<XiaoFeiJLInfo> list){
		this.mContext=context;
		this.list=list;
	}
	public int getCount() {
		return list.size();
	}
	/**
	 * Returns the position as an Integer, not the XiaoFeiJLInfo record.
	 */
	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the root layout params from the XML are not applied.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.sy_list_item, null);
			holder = new ViewHolder();
			holder.text_order=(TextView) convertView.findViewById(R.id.sy_item_order);
			// The field names differ from the view ids: the time goes into sy_item_money and the
			// amount into sy_item_state.
			holder.text_time=(TextView) convertView.findViewById(R.id.sy_item_money);
			holder.text_money=(TextView) convertView.findViewById(R.id.sy_item_state);
			convertView.setTag(holder);
		} else {
		
			holder = (ViewHolder) convertView.getTag();
		}
		if (position<list.size()) {
			// Row 0 gets text size 15 and every other row 12. Both branches set the size, so a
			// recycled view never keeps the other row's size.
			if (position==0) {
				holder.text_order.setText(list.get(position).ordernum);
				holder.text_time.setText(list.get(position).time);
				holder.text_money.setText(list.get(position).money);
				holder.text_money.setTextSize(15);
				holder.text_time.setTextSize(15);
				holder.text_order.setTextSize(15);
			}else {
				holder.text_order.setText(list.get(position).ordernum);
				holder.text_time.setText(list.get(position).time);
				holder.text_money.setText(list.get(position).money);
				holder.text_money.setTextSize(12);
				holder.text_time.setTextSize(12);
				holder.text_order.setTextSize(12);
			}
			
		}
		return convertView;
	}

}
