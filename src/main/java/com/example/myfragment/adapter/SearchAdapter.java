/*
 * Fills a grid of search words, each cell a TextView showing SearchInfo.name from the caller's
 * list. Cells are inflated from search_item_layout only when no view is recycled. The TextView is
 * kept as the view's tag, so a reused cell only has its text replaced. Item ids are simply
 * positions.
 */
package com.example.myfragment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.entity.SearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页的词格子：热门搜索或最近搜索的词。
 */
public class SearchAdapter extends BaseAdapter {

	private Activity mContext;
	private List<SearchInfo> list = new ArrayList<SearchInfo>();

	public SearchAdapter(Activity ct, List<SearchInfo> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_item_layout, parent, false);
			text = (TextView) convertView.findViewById(R.id.text_search);
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		// Always overwritten so a recycled cell never keeps the word it showed before.
		text.setText(list.get(position).name);
		return convertView;
	}
}
