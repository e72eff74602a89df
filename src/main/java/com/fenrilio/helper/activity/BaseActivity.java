/*
 * Keeps every live BaseActivity on one static stack, whose last element is the newest page.
 * onCreate pushes a page after onBaseCreate unless it is already finishing. onDestroy or
 * finishActivity removes it.
 */
package com.fenrilio.helper.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;
import java.util.Stack;

/**
 * Activity基类：维护一个Activity栈。子类在onBaseCreate中初始化；
 * onBaseCreate执行时，本页还没有入栈。
 */
public class BaseActivity extends Activity
{
	/**
	 * Static, so every page shares it and it outlives any single page.
	 */
	private static final Stack<Activity> ACTIVITY_STACK = new Stack<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			onBaseCreate(savedInstanceState);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		// 已经关闭的页面不入栈
		if (!isFinishing())
		{
			ACTIVITY_STACK.add(this);
		}
	}

	protected void onBaseCreate(Bundle savedInstanceState) throws Exception
	{
	}

	@Override
	protected void onDestroy()
	{
		ACTIVITY_STACK.remove(this);
		super.onDestroy();
	}

	// 栈中的全部Activity，栈顶在最后
	public static List<Activity> getActivityStack()
	{
		// Returns the shared stack itself, so a caller's changes alter it.
		return ACTIVITY_STACK;
	}

	public int getActivityStackSize()
	{
		return ACTIVITY_STACK.size();
	}

	// 栈顶的Activity
	public Activity currentActivity()
	{
		// Throws NoSuchElementException when no page is on the stack.
		return ACTIVITY_STACK.lastElement();
	}

	// 关闭本页并出栈
	public void finishActivity()
	{
		// Removing here and again in onDestroy is harmless, because remove of an absent page just
		// returns false.
		ACTIVITY_STACK.remove(this);
		finish();
	}
}
