/*
 * Supplies the ListView for the pull-to-refresh base and adds loading more on reaching the bottom.
 * The first setScrollLoadEnabled(true) inflates a footer once, hides its content and registers a
 * last-item listener; later calls only flip the flag. When the last row shows, loading is on, no
 * scroll load or pull refresh is running and a listener exists, the listener's onPullUpToRefresh
 * runs. At that point scrollLoading is set and the footer shown. onPullUpRefreshComplete clears
 * the flag and hides the footer, which allows the next load.
 */
package com.example.myfragment.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.example.myfragment.R;

/**
 * 下拉刷新的 ListView（见 PullToRefreshBase）。setScrollLoadEnabled(true) 后，滚动停在列表底部时
 * 显示“正在加载”的 footer 并调 onPullUpToRefresh，直到 onPullUpRefreshComplete。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private boolean scrollLoadEnabled;
	private boolean scrollLoading;
	/** footer 的内容，不加载时隐藏 */
	private View footerContent;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// Gives the inner list the standard android.R.id.list id.
		listView.setId(android.R.id.list);
		return listView;
	}

	/**
	 * 滚动到底部时自动加载更多。
	 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		this.scrollLoadEnabled = scrollLoadEnabled;
		if (scrollLoadEnabled && footerContent == null) {
			View footer = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_load_footer,
					getRefreshableView(), false);
			footerContent = footer.findViewById(R.id.pull_to_load_footer_content);
			footerContent.setVisibility(View.GONE);
			// Added as a non-selectable footer with no data, so taps on it are not reported as
			// item clicks.
			getRefreshableView().addFooterView(footer, null, false);
			setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

				@Override
				public void onLastItemVisible() {
					// scrollLoading blocks repeat calls while the last row stays visible; the flag
					// is rechecked because disabling leaves the listener registered.
					if (PullToRefreshListView.this.scrollLoadEnabled && !scrollLoading
							&& !isRefreshing() && mRefreshListener != null) {
						scrollLoading = true;
						footerContent.setVisibility(View.VISIBLE);
						mRefreshListener.onPullUpToRefresh(PullToRefreshListView.this);
					}
				}
			});
		}
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		// Guarded by scrollLoading, so footerContent is only touched after setScrollLoadEnabled
		// has created it.
		if (scrollLoading) {
			scrollLoading = false;
			footerContent.setVisibility(View.GONE);
		}
	}
}
