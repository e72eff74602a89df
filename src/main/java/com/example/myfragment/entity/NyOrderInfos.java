/*
 * Mutable record of eleven public String fields, including numeric-looking ones such as price and
 * num, so any arithmetic needs parsing first.
 */
package com.example.myfragment.entity;

/**
 * Entity
 * 
 * @intro 订单详情里面的订单信息
 */
public class NyOrderInfos {

	public String state;
	public String all_money;
	public String num;
	public String shop_id;
	public String imgurl;
	public String price;
	public String title1;

	public String order_id;
	public String time;
	public String order_num;
	public String title2;


}
