/*
 * Backs a list of help entries, one text row each, from the list the caller passes in. getView
 * inflates help_item only when the list offers no recycled row. It stores the row's TextView as
 * the view's tag, so reused rows skip findViewById, and every call rewrites the entry's title. The
 * adapter holds the caller's list reference, so edits to that list appear after
 * notifyDataSetChanged.
 */
package com.example.myfragment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.entity.HelpInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助中心列表：每行一个标题。
 */
public class HelpAdapter extends BaseAdapter {

	private Activity mContext;
	private List<HelpInfo> list = new ArrayList<HelpInfo>();

	public HelpAdapter(Activity ct, List<HelpInfo> list) {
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
		// Ids are plain positions, so they are not stable when entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.help_item, parent, false);
			text = (TextView) convertView.findViewById(R.id.help_text);
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		text.setText(list.get(position).title);
		return convertView;
	}
}
