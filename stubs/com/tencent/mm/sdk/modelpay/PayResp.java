package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for part of the old WeChat SDK (com.tencent.mm.sdk), a billing service that can't be
 * had here; see WXAPIFactory.
 */
public class PayResp extends BaseResp {
	/** The type of a pay answer. */
	public static final int TYPE = 5;
	public String prepayId, extData;

	@Override
	public int getType() {
		return TYPE;
	}
}
