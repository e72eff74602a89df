/*
 * Feeds a two-level expandable list in which each ScreenParentInfo is a group with a title and its
 * own nested list of child entries. Group rows show the title and an up or down arrow that follows
 * the expanded flag. Child rows show a title and a marker image that is hidden when the child's
 * state is "0". Counts and items are read straight from the nested lists, and ids are the
 * positions themselves.
 */
package com.example.myfragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.myfragment.R;
import com.example.myfragment.entity.ScreenParentInfo;

import java.util.ArrayList;
import java.util.List;

public class ScreenExpandblelListViewAdapter extends BaseExpandableListAdapter {
private Context context;
private List<ScreenParentInfo> list=new ArrayList<ScreenParentInfo>();
private LayoutInflater mChildInflater,mGroupInflater;

	
	
	// 构造函数
	public ScreenExpandblelListViewAdapter(Context context,
			List<ScreenParentInfo> list) {
		// Both inflaters come from the same system service, so child and group rows are inflated
		// the same way and differ only in their layouts.
		mChildInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGroupInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) { // 获取子控件Item

		// Positions outside the nested list throw IndexOutOfBoundsException, as List.get does.
		return list.get(groupPosition).list.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) { // 获取子控件Item的ID
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		childViewHolder childerholder;
		if (convertView == null) {
			convertView = mChildInflater.inflate(R.layout.screenchild_item,
					null);
			childerholder = new childViewHolder();
			childerholder.title = (TextView) convertView
					.findViewById(R.id.screenchild_title);
			childerholder.imageview = (ImageView) convertView
					.findViewById(R.id.screenchild_image);

			convertView.setTag(childerholder);
		} else {
			childerholder = (childViewHolder) convertView.getTag();
		}
		childerholder.title.setText(list.get(groupPosition).list.get(childPosition).title);
		// INVISIBLE rather than GONE keeps the image's space, so titles stay aligned whether or
		// not the marker shows. The else branch is needed because a recycled row may carry the
		// other state.
		if(list.get(groupPosition).list.get(childPosition).state.equals("0"))
		{
			childerholder.imageview.setVisibility(View.INVISIBLE);
		}else
		{
			childerholder.imageview.setVisibility(View.VISIBLE);
		}
		return convertView;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Reads the size of the group's nested list; this count bounds the child positions passed
		// to getChild and getChildView.
		return list.get(groupPosition).list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		parentViewHolder parentholder;

		if (convertView == null) {
			convertView = mGroupInflater
					.inflate(R.layout.screenparent_item, null);
			parentholder = new parentViewHolder();
			parentholder.title1 = (TextView) convertView
					.findViewById(R.id.screenparent_title1);
			parentholder.imageview=(ImageView) convertView.findViewById(R.id.screenparent_image);
			convertView.setTag(parentholder);
		} else {
			parentholder = (parentViewHolder) convertView.getTag();
		}
		parentholder.title1.setText(list.get(groupPosition).title);		
		// The arrow is reset on each bind because a recycled group row keeps the drawable from its
		// last group.
		if(isExpanded)
		{
			parentholder.imageview.setBackgroundResource(R.drawable.screenparent_up);
		}else
		{
			parentholder.imageview.setBackgroundResource(R.drawable.screenparent_xia);
		}
		return convertView;
	}

	
	
	@Override
	public boolean hasStableIds() {
		// Ids come from positions, so the list view treats the same position as the same item
		// across refreshes.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class parentViewHolder
	{
		private TextView title1;
		private ImageView imageview;
	}
	class childViewHolder
	{
		private TextView title;
		private ImageView imageview;
	}

}
