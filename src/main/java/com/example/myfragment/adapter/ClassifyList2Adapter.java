/*
 * Renders third-level category titles from a caller-owned list into classify_list2_item rows.
 * Nothing here tracks selection; every row is drawn the same way and only the title changes.
 */
package com.example.myfragment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.entity.ClassifyThree;

import java.util.ArrayList;
import java.util.List;

/**
 * 三级分类列表：名称。点一行就打开该分类的商品列表，所以这一级不标选中。
 */
public class ClassifyList2Adapter extends BaseAdapter {

	private Activity mContext;
	/**
	 * The constructor replaces this with the caller's list, so the caller's later changes appear
	 * after notifyDataSetChanged.
	 */
	private List<ClassifyThree> list = new ArrayList<ClassifyThree>();

	public ClassifyList2Adapter(Activity ct, List<ClassifyThree> list) {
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
		TextView text;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.classify_list2_item, parent, false);
			text = (TextView) convertView.findViewById(R.id.classify_list2_text);
			// Keeping the TextView as the tag lets recycled rows skip findViewById; getView then
			// only resets the title.
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		text.setText(list.get(position).title);
		return convertView;
	}
}
