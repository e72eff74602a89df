package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for part of the Umeng social SDK (sign-in and share), whose services can't be had
 * here; see UMSocialService.
 */
public class WXCallbackActivity extends Activity {
}
