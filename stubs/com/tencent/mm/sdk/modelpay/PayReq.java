package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for part of the old WeChat SDK (com.tencent.mm.sdk), a billing service that can't be
 * had here; see WXAPIFactory.
 */
public class PayReq extends BaseReq {
	public String appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign, extData;
}
