/*
 * Discards the height spec it is given and measures with an effectively unlimited AT_MOST bound;
 * the width spec is kept as is.
 */
package com.example.myfragment.mywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that sits inside a ScrollView: it measures all of its rows, so it shows at full height
 * and the ScrollView does the scrolling.
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受限制，展开所有行
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The size part of a MeasureSpec has 30 bits, so MAX_VALUE >> 2 is the largest bound that
		// does not spill into the mode bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
