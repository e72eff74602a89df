package com.umeng.socialize.controller;

/**
 * Stand-in for part of the Umeng social SDK (sign-in and share), whose services can't be had
 * here; see UMSocialService.
 */
public class UMServiceFactory {
	private static final UMSocialService SERVICE = new UMSocialService();

	public static UMSocialService getUMSocialService(String descriptor) {
		return SERVICE;
	}
}
