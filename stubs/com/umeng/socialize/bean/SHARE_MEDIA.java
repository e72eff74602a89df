package com.umeng.socialize.bean;

/**
 * Stand-in for part of the Umeng social SDK (sign-in and share), whose services can't be had
 * here; see UMSocialService.
 */
public enum SHARE_MEDIA {
	/**
	 * Only five platforms are listed here; the SDK's enum holds more.
	 */
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
