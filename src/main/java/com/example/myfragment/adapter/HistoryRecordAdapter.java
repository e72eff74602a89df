/*
 * Shows browsing-history rows, each with name, name2 and money from a HistoryRecordEntity, in the
 * order of the caller's list (TableHistoryRecord.find returns newest first). A row is inflated
 * from history_record_item only when no recycled view is supplied. Its three TextViews are cached
 * in a ViewHolder set as the view's tag, and every call rebinds all three fields, so a recycled
 * row never shows stale text.
 */
package com.example.myfragment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.entity.HistoryRecordEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录列表：名称、副标题和价格（money 已带 ￥）。
 */
public class HistoryRecordAdapter extends BaseAdapter {

	private Activity mContext;
	private List<HistoryRecordEntity> list = new ArrayList<HistoryRecordEntity>();

	public HistoryRecordAdapter(Activity ct, List<HistoryRecordEntity> list) {
		this.mContext = ct;
		this.list = list;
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
		// holder is non-null after either branch, because a recycled view always came from this
		// adapter and carries a ViewHolder tag.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.history_record_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.his_name);
			holder.name2 = (TextView) convertView.findViewById(R.id.his_name2);
			holder.money = (TextView) convertView.findViewById(R.id.his_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HistoryRecordEntity entity = list.get(position);
		holder.name.setText(entity.name);
		holder.name2.setText(entity.name2);
		holder.money.setText(entity.money);
		return convertView;
	}

	/**
	 * Caches one row's three TextViews so they are looked up once per inflated view.
	 */
	private class ViewHolder {
		private TextView name, name2, money;
	}
}
