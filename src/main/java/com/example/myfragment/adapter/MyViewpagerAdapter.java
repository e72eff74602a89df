/*
 * Pages through a fixed list of caller-supplied ImageViews, one page per view. instantiateItem
 * adds the caller's own view to the pager and attaches a click listener that reports the page
 * position; destroyItem removes it again. isViewFromObject can compare by identity because the
 * page object is the view itself.
 */
package com.example.myfragment.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 轮播图的适配器：每页一张图片，图片由调用者加载。点击某页时把该页的位置交给PagerOnclic。
 */
public class MyViewpagerAdapter extends PagerAdapter {
	private List<ImageView> views;
	private PagerOnclic onclic;

	public interface PagerOnclic {
		public void onclicPager(int position);
	}

	public MyViewpagerAdapter(List<ImageView> views, PagerOnclic onclic) {
		this.views = views;
		this.onclic = onclic;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView view = views.get(position);
		// A new listener replaces the old one each time the page is instantiated and captures that
		// page's position.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onclic.onclicPager(position);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
