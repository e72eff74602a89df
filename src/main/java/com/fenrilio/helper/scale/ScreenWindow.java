/*
 * Records the display width in pixels once, when the object is constructed.
 */
package com.fenrilio.helper.scale;

import android.content.Context;

/**
 * 屏幕信息：当前屏幕宽度（像素）
 */
public class ScreenWindow
{
	protected int SCREEN_WIDTH;

	public ScreenWindow(Context context)
	{
		SCREEN_WIDTH = context.getResources().getDisplayMetrics().widthPixels;
	}
}
