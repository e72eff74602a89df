package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK's sign-in and share service, which can't be had here.
 * Sign-in completes only with the account that a test's own call hands over (handAccount);
 * otherwise it reports cancel. A share reports "not shared" (40000) unless a test's own call says
 * the next one succeeds (shareSucceeds); what was handed over is kept in lastShared*. Answers
 * arrive on the main thread, as the SDK's do.
 */
public class UMSocialService {
	private static String pendingUid;
	private static Map<String, Object> pendingProfile;
	private static boolean nextShareSucceeds;
	private static final Map<SHARE_MEDIA, Map<String, Object>> signedIn = new HashMap<SHARE_MEDIA, Map<String, Object>>();
	public static SHARE_MEDIA lastSharedPlatform;
	public static UMediaObject lastSharedMedia;
	public static String lastSharedText;

	private final SocializeConfig config = new SocializeConfig();
	private UMediaObject media;
	private String text;

	/** For tests: the next sign-in completes with this account. */
	public static void handAccount(String uid, Map<String, Object> profile) {
		pendingUid = uid;
		pendingProfile = profile;
	}

	/** For tests: the next share is reported as shared. */
	public static void shareSucceeds() {
		nextShareSucceeds = true;
	}

	/**
	 * No platform sign-in screen opens, onError is never called, and the context is unused.
	 */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		final String uid = pendingUid;
		final Map<String, Object> profile = pendingProfile;
		pendingUid = null;
		pendingProfile = null;
		post(new Runnable() {
			@Override
			public void run() {
				if (uid == null) {
					listener.onCancel(platform);
					return;
				}
				signedIn.put(platform, profile);
				Bundle value = new Bundle();
				value.putString("uid", uid);
				listener.onComplete(value, platform);
			}
		});
	}

	/**
	 * Answers only with the profile handed over at an earlier stub sign-in on the same platform,
	 * with status -101 when there is none; the SDK fetches the profile from the platform itself.
	 */
	public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		post(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> profile = signedIn.get(platform);
				listener.onComplete(profile == null ? -101 : 200, profile);
			}
		});
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(UMediaObject media) {
		this.media = media;
	}

	public void setShareContent(String text) {
		this.text = text;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		share(platform, listener);
	}

	public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		share(platform, listener);
	}

	/**
	 * postShare and directShare both end here. Neither shows the SDK's share editor, and nothing
	 * is posted to the platform.
	 */
	private void share(final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		lastSharedPlatform = platform;
		lastSharedMedia = media;
		lastSharedText = text;
		final int code = nextShareSucceeds ? 200 : 40000;
		nextShareSucceeds = false;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, code, new SocializeEntity());
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
