/*
 * Serializable record of seven public Strings and an isSelcet flag, false until set; the fixed
 * serialVersionUID keeps saved forms readable after compatible edits.
 */
package com.example.myfragment.entity;

import java.io.Serializable;

/**
 * Entity
 * 
 * @intro 购物车
 */
public class ShopCarEntity implements Serializable{

	/**
	 * 购物车
	 */
	private static final long serialVersionUID = -3693202819651766262L;
	public String title;
	public String imgurl;
	public String shopid;
	public String cartid;
	public String money;
	public String num;
	public String xiaoji;
	public boolean isSelcet;
}
