package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for part of the Umeng social SDK (sign-in and share), whose services can't be had
 * here; see UMSocialService.
 */
public class SocializeConfig {
	/**
	 * The handler is dropped here; in the SDK the config keeps it for sign-in and sharing.
	 */
	public void setSsoHandler(UMSsoHandler handler) {
	}
}
