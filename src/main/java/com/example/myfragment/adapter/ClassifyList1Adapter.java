/*
 * Renders second-level category titles, drawing the row whose ClassifyTwo.isselected is set in red
 * text on white. The caller owns the list and the selection flags and refreshes through
 * notifyDataSetChanged.
 */
package com.example.myfragment.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.entity.ClassifyTwo;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级分类列表：名称。选中的一行（isselected）字变红、底色变白。
 */
public class ClassifyList1Adapter extends BaseAdapter {

	private Activity mContext;
	private List<ClassifyTwo> list = new ArrayList<ClassifyTwo>();

	public ClassifyList1Adapter(Activity ct, List<ClassifyTwo> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.classify_list1_item, parent, false);
			text = (TextView) convertView.findViewById(R.id.classify_list1_text);
			// The tag holds the TextView itself, so recycled rows need no separate holder class.
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		text.setText(list.get(position).title);
		// Each branch sets both the text color and the background, so a recycled row never keeps
		// another row's highlight.
		if (list.get(position).isselected) {
			text.setTextColor(Color.rgb(224, 24, 61));
			text.setBackgroundColor(Color.WHITE);
		} else {
			text.setTextColor(Color.BLACK);
			text.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}
}
