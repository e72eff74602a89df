package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for part of the old WeChat SDK (com.tencent.mm.sdk), a billing service that can't be
 * had here; see WXAPIFactory.
 */
public interface IWXAPI {
	/**
	 * The SDK's interface also has registerApp and isWXAppInstalled; neither is present here.
	 */
	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
