/*
 * Mutable record of eight public Strings, with newMoney and oldMoney kept side by side as text.
 */
package com.example.myfragment.entity;

/** 
 * Entity
 * @intro 今日热卖
 */
public class TodaySaleEntity {

	public String id;
	public String name;
	public String imgurl;
	public String newMoney;
	public String oldMoney;
	public String name2;
	public String xiang;
	public String salenum;
}
