package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for part of the old WeChat SDK (com.tencent.mm.sdk), a billing service that can't be
 * had here; see WXAPIFactory.
 */
public abstract class BaseResp {
	/**
	 * Only two codes are defined here; the SDK also has others, such as ERR_COMM (-1).
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	public abstract int getType();
}
