/*
 * Converts sizes given against a design width (scaleWidth) to the screen width SCREEN_WIDTH, so
 * views keep their proportions on any screen. Every value goes through scaleValue as value ×
 * SCREEN_WIDTH / scaleWidth, and text sizes are applied in raw pixels. The single-view overloads
 * set layout params or text size directly. The ViewGroup overloads walk a view tree depth first
 * and let a ScaleBox decide per view, using the view's tag.
 */
package com.fenrilio.helper.scale;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * 屏幕适配辅助类，布局适配
 */
public class ScaleScreenHelper extends ScreenWindow
{
	/**
	 * Design width in pixels; every input value is treated as a share of it.
	 */
	private int scaleWidth;	// 适配基准屏幕宽度，以像素为单位

	// 创建一个适配器实例
	public ScaleScreenHelper(Context context, int wVal)
	{
	    super(context);

	    scaleWidth = wVal;
		// 本适配器基于像素进行适配（包括字体），避免显示不同字体大小
	}
	
	// 通过计算方法来修改控件的宽高参数
	public View loadView(int wVal, int hVal, View view)
	{
		// 先把宽度和高度按屏幕宽度进行换算
		wVal = getWidth(wVal);
		// Height also scales by the width ratio, so a view keeps its aspect ratio.
		hVal = getHeight(hVal);
		
		// 开始进行适配
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// With no params, both scaled values are set as given, zero included.
		if (params == null)
		{
			// 设置换算后的宽度和高度
			view.setLayoutParams(new ViewGroup.LayoutParams(wVal, hVal));
		}
		else
		{
			// 设置换算后的宽度和高度参数
			if (wVal != 0)
			{
				// A scaled zero leaves the existing dimension unchanged.
				params.width = wVal;
			}
			if (hVal != 0)
			{
			    params.height = hVal;
			}
		}
		
		// Returns the same view so the combined overload can chain the text step.
		return view;
	}
	
	// 通过计算方法来修改控件中的字体大小
	public View loadView(int textSizeVal, View view)
	{
		// 先把字体大小按屏幕宽度进行换算
		float textVal = getTextSize(textSizeVal);
		
		// 开始适配
		if (view instanceof TextView)
		{
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textVal);
		}
		else if(view instanceof EditText)
		{
			((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textVal);
		}
		else if(view instanceof Button)
		{
			((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textVal);
		}
		else if(view instanceof CheckBox)
		{
			((CheckBox) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textVal);
		}
		else if (view instanceof RadioButton)
		{
			((RadioButton) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textVal);
		}
		
		return view;
	}
	
	// 同时对宽高参数和字体进行适配
	// wVal、hVal:控件的Width和Height
	// textVal:控件字体
	public View loadView(int wVal, int hVal, int textVal, View view)
	{
		// 先对参数进行适配
		View oldView = loadView(wVal, hVal, view);
		
		// 在对字体进行适配
		return loadView(textVal, oldView);
	}
	
	// 对于一个ViewGroup，开始进行布局，使用默认的ScaleBox
	public void loadView(ViewGroup layout)
	{
		loadView(layout, new ScaleBox());
	}
	
	// 对于一个layout，开始层层进行布局，具体要看ScaleBox的onScale方法
	// 是否通过，不通过则不再处理子控件
	public void loadView(ViewGroup layout, ScaleBox scaleBox)
	{
		// 设置本身
		boolean isSuccess = scaleBox.onScale(tagEmpty(layout.getTag()), layout, this);
		// If onScale returns false, this group and its whole subtree are skipped.
		if(!isSuccess)
		{
			return;
		}
		
		// 遍历全部子控件
		for(int i = 0; i < layout.getChildCount(); i++)
		{
			View child = layout.getChildAt(i);
			if (child instanceof ViewGroup)
			{
				// 父控件需要进行递归操作
				ViewGroup childLay = (ViewGroup) child;
				// Nested groups recurse with the same ScaleBox, so each group is checked before
				// its children.
				loadView(childLay, scaleBox);
			}
			else
			{				
				// 通过ScaleBox处理子控件
				scaleBox.onScale(tagEmpty(child.getTag()), child, this);
			}
		}
	}

	// 缩放视图宽度（绝对值）
	public int getWidth(int value)
	{
		// With scaleWidth 720 and SCREEN_WIDTH 1080, 100 becomes 150.
		return (int) scaleValue(SCREEN_WIDTH, scaleWidth, value);
	}
	
	// 缩放视图高度（绝对值）
	public int getHeight(int value)
	{
		return (int) scaleValue(SCREEN_WIDTH, scaleWidth, value);
	}
	
	// 缩放视图文字（绝对值）
	public float getTextSize(int value)
	{
		return scaleValue(SCREEN_WIDTH, scaleWidth, value);
	}
	
	// 计算缩放值
	private float scaleValue(float scaleScreenValue, float oriScreenWidth, float value)
	{
		// Both branches give value × scaleScreenValue / oriScreenWidth; for example,
		// 1080/(720/360)=540. A value of 0 gives 0.
		if (oriScreenWidth > value)
		{
			value = scaleScreenValue / (oriScreenWidth / value);
		}
		else
		{
			value = value / oriScreenWidth * scaleScreenValue;
		}
		return value;
	}
	
	private String tagEmpty(Object object)
	{
		try
		{
			// A null tag throws here, and the catch passes an empty string to ScaleBox instead.
			return object.toString();
		}catch(Exception ex)
		{
			return "";
		}
	}
}
