/*
 * Mutable record of six public String fields, each null until assigned.
 */
package com.example.myfragment.entity;

/**
 * Entity
 * 
 * @intro 商品的评价
 */
public class SPPingJiaEntity {

	public String username;
	public String glycontent;
	public String id;
	public String time;
	public String imgurl;
	public String content;
}
