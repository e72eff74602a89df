package com.umeng.socialize.media;

/**
 * Stand-in for part of the Umeng social SDK (sign-in and share), whose services can't be had
 * here; see UMSocialService.
 */
public class BaseShareContent implements UMediaObject {
	public String content, title, targetUrl;
	public UMImage image;

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareMedia(UMImage image) {
		this.image = image;
	}
}
