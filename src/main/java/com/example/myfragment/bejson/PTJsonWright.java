/*
 * Turns a shopping cart list and a map of order fields into one compact JSON string for payment.
 * It writes the order fields first, then a "shopMessage" array built by writeArray, which calls
 * writeObject once per cart entry. The uid comes from the id saved in MyApplication's
 * Shareprefence, so an id must be saved before this runs for the order to carry one.
 */
package com.example.myfragment.bejson;

import android.util.JsonWriter;

import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.ShopCarEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class PTJsonWright {

	public static String writeJsonStream(List<ShopCarEntity> shopcarlist,
			Map<String, String> param) throws IOException {
		String stringpay = null;
		// A null or empty cart writes nothing, and the method returns null.
		if (shopcarlist != null && shopcarlist.size() > 0) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JsonWriter writers = new JsonWriter(new OutputStreamWriter(out,
					"UTF-8"));
			// An empty indent gives single-line output with no whitespace between tokens.
			writers.setIndent("");
			writers.beginObject();
			writers.name("uid").value(MyApplication.myshaShareprefence.readUid());
			writers.name("paymode").value(param.get("paymode"));
			writers.name("invoice").value(param.get("invoice"));
			// Free-text fields are URL-encoded, for example "a b" becomes "a+b". URLEncoder.encode
			// throws on null, so the map must hold invoice_info, order_note, name and address.
			writers.name("invoice_info").value(URLEncoder.encode(param.get("invoice_info"),"UTF-8"));
			writers.name("order_note").value(URLEncoder.encode(param.get("order_note"),"UTF-8"));
			writers.name("coupons").value(param.get("coupons"));
			writers.name("coupon_code").value(param.get("coupon_code"));
			writers.name("integral").value(param.get("integral"));
			writers.name("orderPricelast").value(param.get("orderPricelast"));
			writers.name("yunfei").value(param.get("yunfei"));
			writers.name("orderPrice").value(param.get("orderPrice"));
			writers.name("name").value(URLEncoder.encode(param.get("name"),"UTF-8"));
			writers.name("mobile").value(param.get("mobile"));
			writers.name("address_id").value(param.get("address_id"));
			writers.name("address").value(URLEncoder.encode(param.get("address"),"UTF-8"));

			// The key must be written before writeArray opens the array, or the object would hold
			// a value with no name.
			writers.name("shopMessage");
			writeArray(writers, shopcarlist);
			writers.endObject();
			writers.flush();
			writers.close();
			byte array[] = out.toByteArray();
			// Flush and close run first so that every byte reaches out before it is read.
			stringpay = new String(array);
		}
		return stringpay;
	}

	// 接收集合 集合中每一个bean属性写入json
	private static void writeArray(JsonWriter writer, List<ShopCarEntity> message)
			throws IOException {
		writer.beginArray();
		// Entries are written in list order, so the JSON array matches the cart order.
		for (int i = 0; i < message.size(); i++) {
			writeObject(writer, message.get(i));
		}
		writer.endArray();
	}

	// 写入每一个bean属性
	private static void writeObject(JsonWriter writer, ShopCarEntity shInfo)
			throws IOException {
		writer.beginObject();
		writer.name("shopid").value(shInfo.shopid);
		// Only the title is URL-encoded here. A null title throws from URLEncoder.
		writer.name("title").value(URLEncoder.encode(shInfo.title,"UTF-8"));
		writer.name("price").value(shInfo.money);
		writer.name("num").value(shInfo.num);
		writer.endObject();
	}
}
