/*
 * Reads a view's tag as base-screen pixel sizes and passes them to the helper's loadView; for
 * example "200, 80" scales width and height, and "200,80,16" also scales the font.
 */
package com.fenrilio.helper.scale;

import android.view.View;

/**
 * 默认的适配规则：控件的标签写成 "宽,高" 或 "宽,高,字体"（基准屏幕下的像素），
 * 按屏幕宽度换算；没有这种标签的控件保持原样。子类可改写 onScale。
 */
public class ScaleBox
{
	// 返回 false 时不再处理该布局的子控件
	public boolean onScale(String tag, View view, ScaleScreenHelper helper)
	{
		String[] values = tag.split(",");
		if (values.length >= 2)
		{
			try
			{
				int w = Integer.parseInt(values[0].trim());
				int h = Integer.parseInt(values[1].trim());
				if (values.length > 2)
				{
					helper.loadView(w, h, Integer.parseInt(values[2].trim()), view);
				}
				else
				{
					helper.loadView(w, h, view);
				}
			}
			catch (NumberFormatException e)
			{
				// 不是尺寸标签
			}
		}
		// Always true here, so children of a layout are always processed.
		return true;
	}
}
