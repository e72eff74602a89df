/*
 * Mutable record of six public Strings, all of whose names also appear in NyOrderInfos.
 */
package com.example.myfragment.entity;

/**
 * Entity
 * 
 * @intro 订单详情中的商品信息
 */
public class OrderInfosEntity {

	public String imgurl;
	public String state;
	public String price;
	public String num;
	public String title1;
	public String shop_id;
}
