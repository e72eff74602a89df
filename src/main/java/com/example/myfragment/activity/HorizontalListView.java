/*
 * Lays out every adapter item side by side in one row and scrolls them by shifting the children's
 * left edges. setAdapter registers mObserver, so any data change goes through fillChildren, which
 * drops and re-creates all children. onMeasure sizes each child at its own width, and onLayout
 * places the children from mScrollX and recomputes mMaxX. The GestureDetector turns drags into
 * scrollByX and taps into performItemClick. Layout and scrolling both read mScrollX and keep it
 * within 0..mMaxX.
 */
package com.example.myfragment.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：子项从左到右排开，手指左右拖动滚动，点击一项时回调OnItemClickListener，
 * position就是数据的位置。子项一次全部创建，只适合项数不多的列表。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/** 已向左滚动的距离，0到mMaxX */
	private int mScrollX = 0;
	/**
	 * The largest scroll offset: total child width plus horizontal padding, minus the view's
	 * width, never below 0. It is recomputed on every layout, so it stays 0 before the first one.
	 */
	private int mMaxX = 0;
	private GestureDetector mGesture;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector go on to report onScroll and
				// onSingleTapUp for the same gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// 横向拖动时不让外层的列表拦截
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is the previous x minus the current x. Dragging the finger left gives
				// a positive value, which raises mScrollX and moves the content left.
				scrollByX((int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Children are matched by their current bounds, which already include the scroll
				// offset. The child index equals the adapter position because fillChildren adds
				// one child per position, in order.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
		// 不识别双击，快速的第二次点击或拖动照常处理
		mGesture.setOnDoubleTapListener(null);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Detaching from the old adapter stops it from triggering rebuilds of this view.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		// New data always starts scrolled to the far left.
		mScrollX = 0;
		fillChildren();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** 没有选中项 */
	@Override
	public void setSelection(int position) {
	}

	/** 按适配器的数据重建全部子项 */
	private void fillChildren() {
		removeAllViewsInLayout();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			// Passing true skips a layout request for each child; the single requestLayout after
			// the loop covers them all.
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// The UNSPECIFIED width lets each child take its natural width, so the row can be
			// wider than the view. The height follows this view's spec minus vertical padding.
			child.measure(
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height));
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			setMeasuredDimension(getMeasuredWidth(), maxHeight + getPaddingTop() + getPaddingBottom());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int allWidth = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			allWidth += getChildAt(i).getMeasuredWidth();
		}
		// Example: three children 120 px wide, 10 px padding on each side, in a 300 px view, give
		// allWidth 380 and mMaxX 80.
		mMaxX = Math.max(0, allWidth - (r - l));
		mScrollX = Math.min(mScrollX, mMaxX);
		int left = getPaddingLeft() - mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	private void scrollByX(int dx) {
		// Example: with mScrollX 70, dx 30 and mMaxX 80, x becomes 80, so the children move only
		// 10 px left.
		int x = Math.max(0, Math.min(mMaxX, mScrollX + dx));
		for (int i = 0; i < getChildCount(); i++) {
			// Moves the children directly instead of laying them out again; a later onLayout
			// reproduces the same positions from mScrollX.
			getChildAt(i).offsetLeftAndRight(mScrollX - x);
		}
		mScrollX = x;
		invalidate();
	}

	/** 触摸都由本控件处理：拖动滚动，轻点选中 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because every event is intercepted, no child ever receives touches, so click listeners
		// inside the items never fire.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}
}
