/*
 * Adapts the PullToRefresh library's list base to this app's own refresh API. setOnRefreshListener
 * stores the app listener and registers a library OnRefreshListener2 that forwards both pull
 * directions, passing this view. doPullRefreshing uses the stored listener to start a refresh from
 * code. setPullLoadEnabled maps onto library modes, and both completion methods end in
 * onRefreshComplete, leaving subclasses to add their own clean-up.
 */
package com.example.myfragment.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * 本项目的下拉刷新列表基类。下拉手势、头部和刷新状态都用 PullToRefresh 库
 * （com.handmark.pulltorefresh.library），这里只换成本项目的用法：一个 OnRefreshListener 同时收下拉和上拉，
 * setPullLoadEnabled 开关上拉，doPullRefreshing 由代码发起一次下拉刷新，结束时调
 * onPullDownRefreshComplete / onPullUpRefreshComplete。
 * 头部不作为列表的 header 行加入，所以列表的 position 就是数据的下标。
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends PullToRefreshAdapterViewBase<T> {

	public interface OnRefreshListener<V extends AbsListView> {
		/** 下拉刷新 */
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 上拉（或滚动到底）加载更多 */
		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Null until setOnRefreshListener runs; kept so doPullRefreshing and subclasses can call the
	 * app listener directly.
	 */
	protected OnRefreshListener<T> mRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener<T> listener) {
		mRefreshListener = listener;
		// The wrapper hands the app listener this subclass instance rather than the library's base
		// type.
		setOnRefreshListener(new OnRefreshListener2<T>() {

			@Override
			public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<T> refreshView) {
				listener.onPullDownToRefresh(PullToRefreshBase.this);
			}

			@Override
			public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<T> refreshView) {
				listener.onPullUpToRefresh(PullToRefreshBase.this);
			}
		});
	}

	/**
	 * 是否可以上拉加载；下拉刷新总是开着。
	 */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		// BOTH allows pulling from the start and the end; PULL_FROM_START allows only the downward
		// pull.
		setMode(pullLoadEnabled ? Mode.BOTH : Mode.PULL_FROM_START);
	}

	/**
	 * delayMillis 之后显示刷新中的头部，并调 onPullDownToRefresh（正在刷新时不再发起）。
	 */
	public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
		// Posted to the view's queue, so it runs on the UI thread after the delay, and the
		// refreshing check happens then rather than at call time.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				// An ongoing refresh means a second one is not started.
				if (isRefreshing()) {
					return;
				}
				setRefreshing(smoothScroll);
				if (mRefreshListener != null) {
					mRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
				}
			}
		}, delayMillis);
	}

	/** 下拉刷新结束，收起头部 */
	public void onPullDownRefreshComplete() {
		onRefreshComplete();
	}

	/** 上拉加载结束 */
	public void onPullUpRefreshComplete() {
		onRefreshComplete();
	}
}
