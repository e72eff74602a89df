package com.umeng.socialize.sso;

/**
 * Stand-in for part of the Umeng social SDK (sign-in and share), whose services can't be had
 * here; see UMSocialService.
 */
public class UMSsoHandler {
	/**
	 * Empty here; in the SDK this adds the handler to the social SDK's setup.
	 */
	public void addToSocialSDK() {
	}
}
