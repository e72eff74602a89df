/*
 * Closes activities held on BaseActivity's shared activity stack, through a lazily created
 * singleton. Both methods walk a copy of the stack. Removing entries from the real list, or
 * activities popping themselves when destroyed, therefore cannot disturb the loop.
 */
package com.example.myfragment.app;

import android.app.Activity;

import com.fenrilio.helper.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈管理：栈就是 com.fenrilio.helper.activity.BaseActivity 的栈，
 * 每个继承 BaseActivity 的页面创建时入栈、销毁时出栈。
 */
public class AppManager {
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 关闭指定类的全部Activity
	 */
	public void finishActivity(Class<?> cls) {
		List<Activity> stack = BaseActivity.getActivityStack();
		// Iterating a copy avoids ConcurrentModificationException from stack.remove inside the
		// loop; equals on Class matches the exact class only, not subclasses.
		for (Activity activity : new ArrayList<Activity>(stack)) {
			if (activity.getClass().equals(cls)) {
				stack.remove(activity);
				activity.finish();
			}
		}
	}

	/**
	 * 关闭全部Activity
	 */
	public void finishAllActivity() {
		List<Activity> stack = BaseActivity.getActivityStack();
		for (Activity activity : new ArrayList<Activity>(stack)) {
			activity.finish();
		}
		// Emptied at once, because finished activities leave the stack on their own only later,
		// when they are destroyed.
		stack.clear();
	}
}
