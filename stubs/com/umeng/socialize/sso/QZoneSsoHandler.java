package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for part of the Umeng social SDK (sign-in and share), whose services can't be had
 * here; see UMSocialService.
 */
public class QZoneSsoHandler extends UMSsoHandler {
	/**
	 * The app id and key are dropped; the SDK's handler uses them for QZone sign-in and sharing.
	 */
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}
