package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush client: its push server and its native device client can't be had here,
 * so no push ever arrives and these calls do nothing.
 */
public class JPushInterface {
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

	public static void init(Context context) {
	}

	public static void reportNotificationOpened(Context context, String msgId) {
	}
}
