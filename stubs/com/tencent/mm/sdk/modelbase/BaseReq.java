package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for part of the old WeChat SDK (com.tencent.mm.sdk), a billing service that can't be
 * had here; see WXAPIFactory.
 */
public abstract class BaseReq {
	public String transaction;
}
