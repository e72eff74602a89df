/*
 * Binds a caller-owned list of coupons to can_use_item rows, showing each coupon's name, expiry,
 * amount and minimum-spend text. The adapter keeps the caller's list reference, so the caller
 * changes that list and calls notifyDataSetChanged to refresh.
 */
package com.example.myfragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.entity.YouhuiquanListEntity;

import java.util.List;

/**
 * 确认订单时可用优惠券的列表：名称、有效期、金额和使用条件。
 */
public class CanUseListAdapter extends BaseAdapter {
	private List<YouhuiquanListEntity> list;
	private LayoutInflater mInflater;

	/**
	 * Keeps the four TextViews in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private TextView title, time, money, limit;
	}

	public CanUseListAdapter(Context context, List<YouhuiquanListEntity> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and gets a holder only when no view is recycled; otherwise the tag set
		// here is read back.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.can_use_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.can_use_title);
			holder.time = (TextView) convertView.findViewById(R.id.can_use_time);
			holder.money = (TextView) convertView.findViewById(R.id.can_use_money);
			holder.limit = (TextView) convertView.findViewById(R.id.can_use_limit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		YouhuiquanListEntity entity = list.get(position);
		holder.title.setText(entity.name);
		holder.time.setText("有效期至" + entity.date);
		holder.money.setText("￥" + entity.money);
		holder.limit.setText("满" + entity.use + "元可用");
		return convertView;
	}
}
