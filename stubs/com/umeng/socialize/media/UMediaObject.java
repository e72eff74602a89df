package com.umeng.socialize.media;

/**
 * Stand-in for part of the Umeng social SDK (sign-in and share), whose services can't be had
 * here; see UMSocialService.
 */
public interface UMediaObject {
}
