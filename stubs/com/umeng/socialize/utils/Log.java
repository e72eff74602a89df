package com.umeng.socialize.utils;

/**
 * Stand-in for part of the Umeng social SDK (see UMSocialService): its log switch.
 */
public class Log {
	public static boolean LOG;
}
