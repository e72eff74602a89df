/*
 * Builds a PayReq from the subclass's merchant settings, signs it and sends it through the SDK's
 * IWXAPI. pay fills the request, then copies its fields and the order details into a name-sorted
 * map. sign turns that map and the API key into an uppercase MD5 hex string, which becomes
 * req.sign. pay returns nothing and reports no result itself.
 */
package com.fenrilio.weixin;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 微信支付：子类提供商户设置；pay 生成签名后的支付请求交给微信，
 * 结果由 <包名>.wxapi.WXPayEntryActivity 收到。
 */
public abstract class WXPay
{
	private final Context context;

	public WXPay(Context context)
	{
		this.context = context;
	}

	protected abstract String appId();

	protected abstract String mchId();

	protected abstract String apiKey();

	protected abstract String notifyUrl();

	protected abstract String spbillCreateIp();

	// body:商品描述  outTradeNo:订单号  totalFee:金额（分）
	public void pay(String body, String outTradeNo, String totalFee)
	{
		PayReq req = new PayReq();
		req.appId = appId();
		req.partnerId = mchId();
		req.prepayId = outTradeNo;
		// A random UUID with its dashes removed gives a 32-character hex nonce.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		// Seconds since the epoch, written as a decimal string.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		req.extData = totalFee;

		// TreeMap keeps keys in String order, which sign relies on to join them sorted.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("appid", req.appId);
		params.put("partnerid", req.partnerId);
		params.put("prepayid", req.prepayId);
		params.put("noncestr", req.nonceStr);
		params.put("timestamp", req.timeStamp);
		params.put("package", req.packageValue);
		params.put("body", body);
		params.put("total_fee", totalFee);
		params.put("notify_url", notifyUrl());
		params.put("spbill_create_ip", spbillCreateIp());
		req.sign = sign(params);

		IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId);
		api.sendReq(req);
	}

	// 微信签名：参数按名字排序拼接，加上key，MD5后转大写
	private String sign(Map<String, String> params)
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet())
		{
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append("key=").append(apiKey());
		try
		{
			StringBuilder hex = new StringBuilder();
			// Each digest byte becomes two uppercase hex digits, so the result is always 32
			// characters. A missing MD5 or UTF-8 surfaces as IllegalStateException.
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8")))
			{
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
